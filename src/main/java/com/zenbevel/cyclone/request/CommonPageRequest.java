/*
 * Adds a page number and a page size to what BaseRequest carries; both stay 0 until their setters
 * run, and nothing here checks their range.
 */
package com.zenbevel.cyclone.request;

/**
 * Command 103 (backup list): one page of this device's backups.
 */
public class CommonPageRequest extends BaseRequest {

	private int pageNum;
	private int numPerPage;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

}
