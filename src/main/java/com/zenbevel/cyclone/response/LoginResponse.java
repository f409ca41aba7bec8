/*
 * A single-field holder for command 101's data; its Base64 text is what
 * MediaUtil.stringtoBitmapFile turns into a JPEG file.
 */
package com.zenbevel.cyclone.response;

/**
 * Command 101's data: the head image stored for this phone, as Base64 text (null if none).
 */
public class LoginResponse {

	private String headImage;

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

}
