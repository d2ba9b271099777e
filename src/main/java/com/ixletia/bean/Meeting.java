/*
 * Holds a meeting record with its people, images, team and linked group votes, and builds two
 * request bodies from it. Both builders read only getters and add the scalar fields first. Then
 * come each people list through Person.setMeetingPerson, the images, team fields, linked vote IDs
 * and draft, each list only when non-empty. setGroupLabelActObject also sends company, group,
 * user, tagType and a recorder list, and leaves out tagID. Either builder returns null if any step
 * throws.
 */
package com.ixletia.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every Person and GroupVote held in its lists is written with it and must also
 * be Serializable at runtime.
 */
public class Meeting implements Serializable {
	private String id;//会议ID
	private String groupID;//群组ID
	private String groupName;//群组名称
	private String tagID;//标签ID
	private String tagName;//标签名称
	private String title;//标题
	private Person createBy;//发布人
	private long createTime;//发布时间
	private String time;//会议时间
	private String place;//会议地点
	private String content;//会议内容
	private ArrayList<String> images;//会议资料图片
	private String teamID;//团队ID
	private String teamName;//团队名称
	/**
	 * Linked votes are kept as whole GroupVote objects, but both request bodies send only each
	 * one's ID.
	 */
	private ArrayList<GroupVote> related;//会议关联
	private String draft;//表决草稿
	private String editorPhone;
	//两种会议类型不同的字段
	private Integer tagType;
	private String user;//企业用户ID
	private String group;//群组ID
	
	private String company;//企业名称;
	
	private ArrayList<Person> host;//主持人
	private ArrayList<Person> attendees;//出席者
	private ArrayList<Person> absentees;//未出席者
	private ArrayList<Person> recorder;//会议记录人
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getTagID() {
		return tagID;
	}
	public void setTagID(String tagID) {
		this.tagID = tagID;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Person getCreateBy() {
		return createBy;
	}
	public void setCreateBy(Person createBy) {
		this.createBy = createBy;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public ArrayList<Person> getHost() {
		return host;
	}
	public void setHost(ArrayList<Person> host) {
		this.host = host;
	}
	public ArrayList<Person> getAttendees() {
		return attendees;
	}
	public void setAttendees(ArrayList<Person> attendees) {
		this.attendees = attendees;
	}
	public ArrayList<Person> getAbsentees() {
		return absentees;
	}
	public void setAbsentees(ArrayList<Person> absentees) {
		this.absentees = absentees;
	}
	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	public String getTeamID() {
		return teamID;
	}
	public void setTeamID(String teamID) {
		this.teamID = teamID;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public ArrayList<GroupVote> getRelated() {
		return related;
	}
	public void setRelated(ArrayList<GroupVote> related) {
		this.related = related;
	}
	public String getDraft() {
		return draft;
	}
	public void setDraft(String draft) {
		this.draft = draft;
	}
	public String getEditorPhone() {
		return editorPhone;
	}
	public void setEditorPhone(String editorPhone) {
		this.editorPhone = editorPhone;
	}
	
	/**
	 * 企业会议Request
	 */
	public static JSONObject setGroupVoteObject(Meeting meeting){
		// Every scalar is put as returned; a null getter removes that key, so the body carries
		// only the fields that are set.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tagID", meeting.getTagID());
			jsonObject.put("tagName", meeting.getTagName());
			jsonObject.put("title", meeting.getTitle());
			jsonObject.put("time", meeting.getTime());
			jsonObject.put("place", meeting.getPlace());
			jsonObject.put("content", meeting.getContent());
			// The host and attendee arrays are built before the size check but attached only when
			// the list holds at least one person, so an empty list sends no key.
			JSONArray hostArray = new JSONArray();
			if(meeting.getHost() != null && meeting.getHost().size() > 0){
				// Each person is converted by Person.setMeetingPerson; if that throws, the whole
				// builder returns null.
				for(Person hostPerson : meeting.getHost()){
					hostArray.put(Person.setMeetingPerson(hostPerson));
				}
				jsonObject.put("host", hostArray);
			}
			JSONArray attendersArray = new JSONArray();
			if(meeting.getAttendees() != null && meeting.getAttendees().size() > 0){
				for(Person attenderPerson : meeting.getAttendees()){
					attendersArray.put(Person.setMeetingPerson(attenderPerson));
				}
				jsonObject.put("attendees", attendersArray);
			}
			if(meeting.getAbsentees() != null && meeting.getAbsentees().size() > 0){
				JSONArray absenteesArray = new JSONArray();
				for(Person absentPerson : meeting.getAbsentees()){
					absenteesArray.put(Person.setMeetingPerson(absentPerson));
				}
				jsonObject.put("absentees", absenteesArray);
			}
			
			// Image entries are copied by index, in list order, as the strings stored.
			if(meeting.getImages() != null && meeting.getImages().size() > 0){
				JSONArray imageArray = new JSONArray();
				for(int i = 0; i < meeting.getImages().size(); i ++){
					imageArray.put(meeting.getImages().get(i));
				}
				jsonObject.put("images", imageArray);
			}
			
			// teamID and teamName are added only when non-empty; TextUtils.isEmpty treats null and
			// "" alike, so neither sends a key.
			if(!TextUtils.isEmpty(meeting.getTeamID())){
				jsonObject.put("teamID", meeting.getTeamID());
			}
			if(!TextUtils.isEmpty(meeting.getTeamName())){
				jsonObject.put("teamName", meeting.getTeamName());
			}
			// Only getId() of each linked GroupVote goes into related; two linked votes with IDs a
			// and b give related: [a, b].
			if(meeting.getRelated() != null && meeting.getRelated().size() > 0){
				JSONArray relatedArray = new JSONArray();
				for(int reIndex = 0; reIndex < meeting.getRelated().size(); reIndex ++){
					relatedArray.put(meeting.getRelated().get(reIndex).getId());
				}
				jsonObject.put("related", relatedArray);
			}
			if(!TextUtils.isEmpty(meeting.getDraft())){
				jsonObject.put("draft", meeting.getDraft());
			}
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the second meeting body. It handles content, people, images, team, related and draft
	 * the same way as setGroupVoteObject, adds company, group, user, tagType and recorder, and
	 * leaves out tagID. Returns null if any put or Person conversion throws.
	 */
	public static JSONObject setGroupLabelActObject(Meeting meeting){
		try {
			// company, group, user and tagType are the fields the other builder never sends; each
			// one left null drops its key.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("company", meeting.getCompany());
			jsonObject.put("group", meeting.getGroup());
			jsonObject.put("user", meeting.getUser());
			jsonObject.put("tagType", meeting.getTagType());
			
			jsonObject.put("tagName", meeting.getTagName());
			jsonObject.put("title", meeting.getTitle());
			jsonObject.put("time", meeting.getTime());
			jsonObject.put("place", meeting.getPlace());
			jsonObject.put("content", meeting.getContent());
			JSONArray hostArray = new JSONArray();
			if(meeting.getHost() != null && meeting.getHost().size() > 0){
				for(Person hostPerson : meeting.getHost()){
					hostArray.put(Person.setMeetingPerson(hostPerson));
				}
				jsonObject.put("host", hostArray);
			}
			// The recorder list follows the same rule as host: an array is always created but
			// attached only for a non-empty list.
			JSONArray recorderArray = new JSONArray();
			if(meeting.getRecorder() != null && meeting.getRecorder().size() > 0){
				for(Person recorderPerson : meeting.getRecorder()){
					recorderArray.put(Person.setMeetingPerson(recorderPerson));
				}
				jsonObject.put("recorder", recorderArray);
			}
			JSONArray attendersArray = new JSONArray();
			if(meeting.getAttendees() != null && meeting.getAttendees().size() > 0){
				for(Person attenderPerson : meeting.getAttendees()){
					attendersArray.put(Person.setMeetingPerson(attenderPerson));
				}
				jsonObject.put("attendees", attendersArray);
			}
			if(meeting.getAbsentees() != null && meeting.getAbsentees().size() > 0){
				JSONArray absenteesArray = new JSONArray();
				for(Person absentPerson : meeting.getAbsentees()){
					absenteesArray.put(Person.setMeetingPerson(absentPerson));
				}
				jsonObject.put("absentees", absenteesArray);
			}
			
			if(meeting.getImages() != null && meeting.getImages().size() > 0){
				JSONArray imageArray = new JSONArray();
				for(int i = 0; i < meeting.getImages().size(); i ++){
					imageArray.put(meeting.getImages().get(i));
				}
				jsonObject.put("images", imageArray);
			}
			
			if(!TextUtils.isEmpty(meeting.getTeamID())){
				jsonObject.put("teamID", meeting.getTeamID());
			}
			if(!TextUtils.isEmpty(meeting.getTeamName())){
				jsonObject.put("teamName", meeting.getTeamName());
			}
			// Linked votes are reduced to their IDs here too, so nothing else on a GroupVote
			// reaches this body.
			if(meeting.getRelated() != null && meeting.getRelated().size() > 0){
				JSONArray relatedArray = new JSONArray();
				for(int reIndex = 0; reIndex < meeting.getRelated().size(); reIndex ++){
					relatedArray.put(meeting.getRelated().get(reIndex).getId());
				}
				jsonObject.put("related", relatedArray);
			}
			if(!TextUtils.isEmpty(meeting.getDraft())){
				jsonObject.put("draft", meeting.getDraft());
			}
			// A non-null return means every step succeeded; callers must check for the null that
			// the catch below signals.
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Accessors for the type-specific fields; of the two builders, only setGroupLabelActObject
	 * reads them.
	 */
	public Integer getTagType() {
		return tagType;
	}
	public void setTagType(Integer tagType) {
		this.tagType = tagType;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public ArrayList<Person> getRecorder() {
		return recorder;
	}
	public void setRecorder(ArrayList<Person> recorder) {
		this.recorder = recorder;
	}
}
