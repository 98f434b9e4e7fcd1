package com.beldero.elseplatform.data;

/**
 * One picture of a hostel: its URL, its size in pixels and a description.
 */
public class EPicture {

	private String pictureUrl;
	private int width;
	private int height;
	private String pictureDescription;

	public EPicture(String pictureUrl, int width, int height, String pictureDescription) {
		this.pictureUrl = pictureUrl;
		this.width = width;
		this.height = height;
		this.pictureDescription = pictureDescription;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPictureDescription() {
		return pictureDescription;
	}
}
