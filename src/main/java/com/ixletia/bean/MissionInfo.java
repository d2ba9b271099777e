/*
 * Holds one mission's descriptive data, its book and audio lists, its time values and counters,
 * with plain accessors that store each value unchecked. It extends RedDotBean, so instances also
 * carry whatever state that class defines.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * If RedDotBean is not itself Serializable, Java serialization skips its fields and rebuilds them
 * through its no-argument constructor.
 */
public class MissionInfo extends RedDotBean implements Serializable {
	
	/**
	 * The setters accept any int, so 1 and 2 are a convention the class does not enforce on type
	 * or taskType.
	 */
	public static final int TYPE_BOOK_TASK = 1;
	public static final int TYPE_PERIOD_TASK = 2;
	
	private String source;
	private String name;
	private String description;
	private ArrayList<BookObj> books;
	private long startTime;
	private long endTime;
	private int type;
	private int taskType;
	/**
	 * The field is isRecommend but the accessors are isRecommend() and setRecommend(), so
	 * bean-style readers see a property named recommend.
	 */
	private boolean isRecommend;
	private int period;
	private int periodProcess;
	private int userCount;
	private long createStamp;
	private long endStamp;
	/**
	 * Unlike the other fields this one is package-private, so classes in com.ixletia.bean can read
	 * or change it without the accessors; it starts false.
	 */
	boolean timeLimited = false;
	private ArrayList<BookObj> audios;
	/**
	 * leftTime is only stored, never derived from endTime or endStamp, so it keeps whatever value
	 * was last set.
	 */
	private long leftTime;
	
	public ArrayList<BookObj> getAudios() {
		return audios;
	}
	public void setAudios(ArrayList<BookObj> audios) {
		this.audios = audios;
	}
	public int getTaskType() {
		return taskType;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPeriodProcess() {
		return periodProcess;
	}
	public void setPeriodProcess(int periodProcess) {
		this.periodProcess = periodProcess;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public boolean isRecommend() {
		return isRecommend;
	}
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	public long getCreateStamp() {
		return createStamp;
	}
	public void setCreateStamp(long createStamp) {
		this.createStamp = createStamp;
	}
	public long getEndStamp() {
		return endStamp;
	}
	public void setEndStamp(long endStamp) {
		this.endStamp = endStamp;
	}
	public boolean isTimeLimited() {
		return timeLimited;
	}
	public void setTimeLimited(boolean timeLimited) {
		this.timeLimited = timeLimited;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<BookObj> getBooks() {
		return books;
	}
	public void setBooks(ArrayList<BookObj> books) {
		this.books = books;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getLeftTime() {
		return leftTime;
	}
	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
	
}
