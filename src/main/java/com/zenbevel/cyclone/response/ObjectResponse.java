/*
 * Models only the outer envelope, and data stays a string. A caller parses the envelope, checks
 * returnCode and cmd, and then parses data a second time into the command's own type, such as
 * LoginResponse or VersionInfoResponse. Every field is 0 or null until the parser or a setter
 * fills it.
 */
package com.zenbevel.cyclone.response;

/**
 * The server's answer to every command: {"response": {"returnCode": N, "cmd": N, "data": "..."}}.
 * A return code of 200 or more is success; cmd is the command answered; data is JSON text.
 */
public class ObjectResponse {

	private Body response;

	public Body getResponse() {
		return response;
	}

	public void setResponse(Body response) {
		this.response = response;
	}

	/** The answer's body. */
	public static class Body {

		private int returnCode;
		private int cmd;
		private String data;

		public int getReturnCode() {
			return returnCode;
		}

		public void setReturnCode(int returnCode) {
			this.returnCode = returnCode;
		}

		public int getCmd() {
			return cmd;
		}

		public void setCmd(int cmd) {
			this.cmd = cmd;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}

}
