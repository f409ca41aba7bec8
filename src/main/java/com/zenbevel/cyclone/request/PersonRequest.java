/*
 * Adds a nickname and a head image to BaseRequest; the image travels as text, the kind
 * StringUtil.bitmaptoString produces, and both stay null until set.
 */
package com.zenbevel.cyclone.request;

/**
 * Command 110: the user's nickname and head image (Base64 text).
 */
public class PersonRequest extends BaseRequest {

	private String nickname;
	private String headImage;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

}
