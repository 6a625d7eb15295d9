/*
 * Holds one saved question entry as plain data: the owning user ID, the book's ID and name, and
 * the unit, page, question type and question number that locate the question, plus a collected
 * timestamp. Values go in through the full constructor or the setters and come out through
 * matching getters. Nothing is checked or derived, so nulls and any numbers are stored exactly as
 * given.
 */
package com.king.syntraining.data;

/**
 * ClassName：CollectionInfo.java<br>
 * Description 收藏列表信息类<br>
 */

public class CollectionInfo {
     private String UserID;
     private int bookId;
     private String bookName;
     private int UnitID;
     private int BookPageNumber;
     private String QuestionsType;
     private int QuestionsNumber;
     private long collectedTime;
     
     
	/**
	 * Leaves the strings null and the numbers zero, for callers that fill the entry through the
	 * setters.
	 */
	public CollectionInfo() {
		super();
	}


	/**
	 * Copies each argument into the field of the same name. The parameters shadow the fields, so
	 * the this. prefix is required on every assignment.
	 */
	public CollectionInfo(String UserID, int bookId,
			String bookName, int UnitID, int BookPageNumber,
			String QuestionsType, int QuestionsNumber, long collectedTime) {
		super();
		this.UserID = UserID;
		this.bookId = bookId;
		this.bookName = bookName;
		this.UnitID = UnitID;
		this.BookPageNumber = BookPageNumber;
		this.QuestionsType = QuestionsType;
		this.QuestionsNumber = QuestionsNumber;
		this.collectedTime = collectedTime;
	}
	
	
	public String getUserID() {
		return UserID;
	}
	
	public void setUserID(String UserID) {
		this.UserID = UserID;
	}
	
	public int getBookId() {
		return bookId;
	}
	
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	public String getBookName() {
		return bookName;
	}
	
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	public int getUnitID() {
		return UnitID;
	}
	
	public void setUnitID(int UnitID) {
		this.UnitID = UnitID;
	}
	
	public int getBookPageNumber() {
		return BookPageNumber;
	}
	
	public void setBookPageNumber(int BookPageNumber) {
		this.BookPageNumber = BookPageNumber;
	}
	
	public String getQuestionsType() {
		return QuestionsType;
	}
	
	public void setQuestionsType(String QuestionsType) {
		this.QuestionsType = QuestionsType;
	}
	
	public int getQuestionsNumber() {
		return QuestionsNumber;
	}
	
	public void setQuestionsNumber(int QuestionsNumber) {
		this.QuestionsNumber = QuestionsNumber;
	}
	
	public long getCollectedTime() {
		return collectedTime;
	}
	
	public void setCollectedTime(long collectedTime) {
		this.collectedTime = collectedTime;
	}


	/**
	 * Lists every field in declaration order for logging; null strings print as "null".
	 */
	@Override
	public String toString() {
		return "CollectionInfo [UserID=" + UserID + ", bookId=" + bookId
				+ ", bookName=" + bookName + ", UnitID=" + UnitID
				+ ", BookPageNumber=" + BookPageNumber + ", QuestionsType="
				+ QuestionsType + ", QuestionsNumber=" + QuestionsNumber
				+ ", collectedTime=" + collectedTime + "]";
	}

     
}
