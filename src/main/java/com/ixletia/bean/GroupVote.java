/*
 * Holds one group vote with its questions and the reader's answer state, and builds two request
 * bodies from it. The creation body carries the vote's settings and questions. The submission body
 * carries the vote ID plus each question's answer. Both builders hand per-question JSON to
 * GVQuestion and return null instead of throwing when building fails.
 */
package com.ixletia.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so each Person and GVQuestion it holds must also be Serializable at runtime for
 * the whole object to be written.
 */
public class GroupVote implements Serializable{
	private String id;//群通知ID
	private String groupID;//群聊ID
	private String groupName;//群聊名称
	private String title;//标题
	private Person createBy;//发布人
	/**
	 * createTime is a long while startTime and endTime are strings; only the two strings go into
	 * the creation body, unchanged.
	 */
	private long createTime;//发布时间
	private String startTime;//开始时间
	private String endTime;//结束时间
	private ArrayList<GVQuestion> questions;//表决问题
	private boolean secret;//是否保密
	private boolean answered;//是否回答过
	private boolean inprocess;//是否进行中
	private int submitCount;//提交表决的数目
	private String draft;//草稿
	private String editorPhone;
	private String answerID;
	public String getAnswerID() {
		return answerID;
	}
	public void setAnswerID(String answerID) {
		this.answerID = answerID;
	}
	private boolean answerable;//作为会议关联的属性，是否可以撤销关联
	public boolean isAnswerable() {
		return answerable;
	}
	public void setAnswerable(boolean answerable) {
		this.answerable = answerable;
	}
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
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public ArrayList<GVQuestion> getQuestions() {
		return questions;
	}
	public void setQuestions(ArrayList<GVQuestion> questions) {
		this.questions = questions;
	}
	public boolean isSecret() {
		return secret;
	}
	public void setSecret(boolean secret) {
		this.secret = secret;
	}
	public boolean isAnswered() {
		return answered;
	}
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}
	public boolean isInprocess() {
		return inprocess;
	}
	public void setInprocess(boolean inprocess) {
		this.inprocess = inprocess;
	}
	public int getSubmitCount() {
		return submitCount;
	}
	public void setSubmitCount(int submitCount) {
		this.submitCount = submitCount;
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
	 * 群通知 request
	 */
	public static JSONObject setGroupVoteObject(GroupVote vote){
		// Only groupID, title, startTime, endTime, secret, questions and draft are sent; id,
		// groupName, createBy and the answer state are left out. A null string getter makes put
		// drop that key, while secret is always written as true or false.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("groupID", vote.getGroupID());
			jsonObject.put("title", vote.getTitle());
			jsonObject.put("startTime", vote.getStartTime());
			jsonObject.put("endTime", vote.getEndTime());
			jsonObject.put("secret", vote.isSecret());
			JSONArray jsonArray = new JSONArray();
			// A null or empty question list leaves the questions key out entirely instead of
			// sending an empty array.
			if(vote.getQuestions() != null && vote.getQuestions().size() > 0){
				for(GVQuestion question : vote.getQuestions()){
					jsonArray.put(GVQuestion.setGVQuestionJObject(question));
				}
				jsonObject.put("questions", jsonArray);
			}
			// TextUtils.isEmpty is true for both null and "", so a blank draft adds no key.
			if(!TextUtils.isEmpty(vote.getDraft())){
				jsonObject.put("draft", vote.getDraft());
			}
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 回复群通知 request
	 */
	public static JSONObject setSubmitGroupVoteObject(GroupVote vote){
		// The answers array has one entry per question, in list order. A null questions list
		// throws in the loop, and the catch below turns that into a null return.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("voteID", vote.getId());
			JSONArray jsonArray = new JSONArray();
			for(GVQuestion question : vote.getQuestions()){
				jsonArray.put(GVQuestion.setSubmitGVQuestionJObject(question));
			}
			jsonObject.put("answers", jsonArray);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
