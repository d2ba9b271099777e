/*
 * Holds a name with an int progress value and a long effective time through plain accessors with
 * no checks, so any value, negatives included, is stored as given.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class MemberMissionObj implements Serializable {

	private String name;
	private int process;
	private long effectiveTime;

	public void setName(String name) {
		this.name = name;
	}
	public void setProcess(int process) {
		this.process = process;
	}
	public void setEffectiveTime(long effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public String getName() {
		return name;
	}
	public int getProcess() {
		return process;
	}
	public long getEffectiveTime() {
		return effectiveTime;
	}
	
}
