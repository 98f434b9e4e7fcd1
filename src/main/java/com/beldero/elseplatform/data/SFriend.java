package com.beldero.elseplatform.data;

/**
 * A friend from the device's contacts that can be invited: name, e-mail address and picture.
 */
public class SFriend {

	private String full_name;
	private String firstName;
	private String lastName;
	private String email;
	/** URL of a picture on the web. */
	private String image;
	/** URI of a picture on the device (a contact's thumbnail). */
	private String imgPath;

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
