/*
 * Public fields, no accessors; version starts as "2", newChapter as false, and set membership
 * follows BookChapter's equals and hashCode.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.HashSet;

public class MissionTaskBook implements Serializable {
	public String book;
	public int period;
	public int process;
	public long total;
	public long effectiveTime;
	public String taskId;
	public boolean newChapter = false;
	public String version = "2";
	public String bookRecord;
	
	public HashSet<BookChapter> bookChapterSet;
}
