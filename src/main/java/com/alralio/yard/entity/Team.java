/*
 * A plain holder for one cooperative entry: a numeric id plus title, description and image path
 * strings. Each field is stored exactly as given, with no validation and no base address added.
 */
package com.alralio.yard.entity;

/**
 * 一个合作社：标题、简介和图片路径。
 */
public class Team {

	private long id;	//合作社id
	private String title;	//合作社标题
	private String message;	//合作社简介
	private String imageUrl;	//合作社图片地址

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
