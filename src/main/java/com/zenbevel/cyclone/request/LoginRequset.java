/*
 * Adds one field, the nickname, to what BaseRequest carries; it stays null until set.
 */
package com.zenbevel.cyclone.request;

/**
 * Command 101 (business card): the nickname, with the address and phone.
 */
public class LoginRequset extends BaseRequest {

	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
