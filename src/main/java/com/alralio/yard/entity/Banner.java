/*
 * Holds a banner's id, its image path and the url a tap opens. id has only a setter.
 */
package com.alralio.yard.entity;

/**
 * 首页轮播图：图片路径和点击后打开的网址。
 */
public class Banner {

	private long id;	//轮播图id
	private String image;	//图片地址
	private String url;	//点击打开的网址

	public void setId(long id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
