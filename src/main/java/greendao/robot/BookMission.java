/*
 * Serializable bean for a reading task on a book. It holds string ids for the task, the book, the
 * latest subtask and the version, plus progress, time and character counts, book-record and
 * chapter strings, and a new-chapter flag. Boxed types let every field stay null until set.
 */
package greendao.robot;

import java.io.Serializable;

public class BookMission implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 8999530160888459459L;
	private String id; //任务id
	
	private String bookId; //书籍id
	
	private String taskId; //最新子任务id
	
	private String version; //版本
	
	private Integer process; //当前进度
	
	private Long effectiveTime; //有效时间
	
	private Long total; //应学习时间
	
	private Long readTxt; //阅读总字数
	private String bookRecord; //书籍记录
	private String chapters; //书籍章节
	private Boolean newChapter;//是否更新章节
	
	/**
	 * Leaves every field null.
	 */
	public BookMission() {
		super();
	}
	/**
	 * Sets only id; every other field stays null.
	 */
	public BookMission(String id) {
		super();
		this.id = id;
	}

	/**
	 * Assigns every field exactly as given, including nulls.
	 */
	public BookMission(String id, String bookId, String taskId, String version,
			Integer process, Long effectiveTime, Long total, Long readTxt, String bookRecord,
			String chapters, Boolean newChapter) {
		this.id = id;
		this.bookId = bookId;
		this.taskId = taskId;
		this.version = version;
		this.process = process;
		this.effectiveTime = effectiveTime;
		this.total = total;
		this.readTxt = readTxt;
		this.bookRecord = bookRecord;
		this.chapters = chapters;
		this.newChapter = newChapter;
	}
	
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * Being an Integer, the value may be null, and unboxing it into an int would throw.
	 */
	public Integer getProcess() {
		return process;
	}
	public void setProcess(Integer process) {
		this.process = process;
	}
	public Long getEffectiveTime() {
		return effectiveTime;
	}
	public void setEffectiveTime(Long effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public Long getTotal() {
		return total;
	}
	public void setTotal(Long total) {
		this.total = total;
	}
	public Long getReadTxt() {
		return readTxt;
	}
	public void setReadTxt(Long readTxt) {
		this.readTxt = readTxt;
	}
	public String getBookRecord() {
		return bookRecord;
	}
	public void setBookRecord(String bookRecord) {
		this.bookRecord = bookRecord;
	}
	public String getChapters() {
		return chapters;
	}
	public void setChapters(String chapters) {
		this.chapters = chapters;
	}
	public Boolean getNewChapter() {
		// Reports an unset flag as false, so this getter never returns null, even after
		// setNewChapter(null) has left the field itself null.
		return newChapter != null?newChapter:false;
	}
	public void setNewChapter(Boolean newChapter) {
		this.newChapter = newChapter;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
