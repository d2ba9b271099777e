/*
 * Holds a mission record: the per-book detail list, progress and effective time, the last read
 * time and last progress, and the linked MissionInfo, all through unchecked accessors.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

public class MissionRecord implements Serializable {

	/**
	 * Declared as List, so Java serialization works only if the list actually set is a
	 * Serializable implementation.
	 */
	private List<MissionTaskBook> detail;
	private int process;
	private long effectiveTime;
	private MissionInfo task;
	private String id;
	private String expirationPrompt;//过期提示
	private String source;
	private long lastReadTime;
	private int lastProcess;
	
	public long getLastReadTime() {
		return lastReadTime;
	}
	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	public int getLastProcess() {
		return lastProcess;
	}
	public void setLastProcess(int lastProcess) {
		this.lastProcess = lastProcess;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getExpirationPrompt() {
		return expirationPrompt;
	}
	public void setExpirationPrompt(String expirationPrompt) {
		this.expirationPrompt = expirationPrompt;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getProcess() {
		return process;
	}
	public void setProcess(int process) {
		this.process = process;
	}
	public long getEffectiveTime() {
		return effectiveTime;
	}
	public void setEffectiveTime(long effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	/**
	 * The field is task but the accessors are named taskInfo, so field-based mapping sees task
	 * while getter-based mapping sees taskInfo.
	 */
	public MissionInfo getTaskInfo() {
		return task;
	}
	public void setTaskInfo(MissionInfo task) {
		this.task = task;
	}
	public List<MissionTaskBook> getDetail() {
		return detail;
	}
	public void setDetail(List<MissionTaskBook> detail) {
		this.detail = detail;
	}
}
