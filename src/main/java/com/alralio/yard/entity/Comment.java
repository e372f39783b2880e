/*
 * Holds one yard comment: ids, text, date, star level, author name, avatar path and image paths.
 * Not every field has a getter, and it implements Serializable so a Comment can be passed through
 * Intent or Bundle extras.
 */
package com.alralio.yard.entity;

import java.util.List;

import java.io.Serializable;

/**
 * 一条小院评论：评论人、星级、内容和附带的图片路径。
 */
public class Comment implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	private long commentId;	//评论id
	private String commentMessage; //评论内容
	private String commentDate;	//评论时间
	private int starLevel;	//星级
	private long userId;	//评论人id
	private String userName;	//评论人名字
	private String headUrl;	//评论人头像地址
	/**
	 * The image paths are read out by adapters such as PicGridAdapter.
	 */
	private List<String> imageList; //评论图片列表

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getCommentMessage() {
		return commentMessage;
	}

	public void setCommentMessage(String commentMessage) {
		this.commentMessage = commentMessage;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

}
