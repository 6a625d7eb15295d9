package com.king.syntraining.data;

/**
 * 已下载书籍信息
 */
public class MyBookInfo {
	private int bookId;
	private String bookName;

	public MyBookInfo(int bookId, String bookName) {
		this.bookId = bookId;
		this.bookName = bookName;
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}
}
