/*
 * Process-wide settings for the analytics SDK, held in one eagerly created instance reached
 * through getInstance. Callers set values through plain setters, and other classes read them, for
 * example ConfigLoader reads the current host and app key. Endpoint paths depend on the host:
 * while currentHost equals host1 (the default), the path2/path3 pair is used, and after
 * setCurrentHost changes it, the path5/path6 pair is used. There is no synchronization around any
 * field.
 */
package com.sdk.analytics.analytics;

/**
 * 类说明：</br> 统计配置
 */
public class AgentConfig {
	/**
	 * 30 * 1000 ms means 30 seconds.
	 */
	private long sendInterval = 30 * 1000;
	private int retryCount = 4;
	private long pollInterval = 30 * 1000;
	/**
	 * 5 * 1000 ms means 5 seconds.
	 */
	private int connectTimeout = 5 * 1000;
	private int logLevel = 1;
	private int sessionMode = 1;
	/**
	 * Stays null until setAppKey runs. buildConfigUrl would then append the text "null".
	 */
	private String appKey = null;
	private String channel = null;
	private String host1 = "m.api.analytics.example";
	private String path2 = "/2.0/onlineconfig";
	private String path3 = "/2.0/multi";
	private String path4 = "/rec";
	/**
	 * Starts equal to host1, which selects the path2/path3 endpoints.
	 */
	private String currentHost = "m.api.analytics.example";
	private  String extra = "";
	private String path5 = "/probes/2.0/config/UserAction";
	private  String path6 = "/probes/2.0/multiInput/UserAction";
	private  String sessionId = null;
	private String token = null;
	private String customParam = null;
	private String userId;
	private String deviceId;

	private String authToken = null;
	private String accountName = null;
	private String host2 = "psearch.api.analytics.example";
	private String path7 = "/2.0/Search.do?";

	private int samplingRate = -1;
	private int eventLimit = -1;
	private int schemaVersion = 1;

	private boolean optOut = false;
	private int maxBatchSize = 20;
	private boolean debugMode = false;
	private boolean uploadEnabled = true;

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static AgentConfig instance = new AgentConfig();

	private AgentConfig() {
	}

	public static AgentConfig getInstance() {
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setUploadEnabled(boolean toSend) {
		this.uploadEnabled = toSend;
	}

	public boolean isUploadEnabled() {
		return uploadEnabled;
	}

	public void setSendIntervalMillis(long millis) {
		this.sendInterval = millis;
	}

	public long getSendIntervalMillis() {
		return sendInterval;
	}

	public void setMaxRetries(int maxRetries) {
		this.retryCount = maxRetries;
	}

	public int getMaxRetries() {
		return retryCount;
	}

	public void setPollIntervalMillis(long millis) {
		this.pollInterval = millis;
	}

	public long getPollIntervalMillis() {
		return this.pollInterval;
	}

	public void setConnectTimeoutMillis(int millis) {
		this.connectTimeout = millis;
	}

	public int getConnectTimeoutMillis() {
		return this.connectTimeout;
	}

	public void setLogLevel(int level) {
		this.logLevel = level;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setSessionMode(int mode) {
		this.sessionMode = mode;
	}

	public int getSessionMode() {
		return sessionMode;
	}

	public void setAppKey(String key) {
		this.appKey = key;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return this.channel;
	}

	public String getUploadPath() {
		// With the default host this returns "/2.0/multi". After setCurrentHost("other") it
		// returns "/probes/2.0/multiInput/UserAction". A null current host also selects path6,
		// because equals(null) is false.
		return host1.equals(currentHost) ? this.path3 : this.path6;
	}

	public String getConfigPath() {
		// Works like getUploadPath: "/2.0/onlineconfig" for the default host, otherwise
		// "/probes/2.0/config/UserAction".
		return host1.equals(currentHost) ? this.path2 : this.path5;
	}

	/**
	 * Accepts null or empty. ConfigLoader.buildConfigUrl then returns null instead of a URL.
	 */
	public void setCurrentHost(String currentHost) {
		this.currentHost = currentHost;
	}

	public String getCurrentHost() {
		return currentHost;
	}

	public void setCustomParam(String custom) {
		this.customParam = custom;
	}

	public String getCustomParam() {
		return this.customParam;
	}

	public boolean isOptOut() {
		return optOut;
	}

	public void setSamplingRate(int samplingRate) {
		this.samplingRate = samplingRate;
	}

	public void setEventLimit(int eventLimit) {
		this.eventLimit = eventLimit;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}
}
