package com.beldero.elseplatform.data;

import android.graphics.drawable.Drawable;

/**
 * One entry of an invite list: a title, a subtitle and its picture.
 */
public class EInviteFriendObject {

	private String title;
	private String subTitle;
	private Drawable inviteDrawable;

	public EInviteFriendObject(String title, String subTitle, Drawable inviteDrawable) {
		this.title = title;
		this.subTitle = subTitle;
		this.inviteDrawable = inviteDrawable;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public Drawable getInviteDrawable() {
		return inviteDrawable;
	}
}
