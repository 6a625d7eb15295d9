/*
 * Carries the location of a saved question for upload (unit, page, question type and question
 * number) together with its collected time, but no user or book fields. It mirrors part of
 * CollectionInfo, but the question-number accessors are spelled getQustionsNumber and
 * setQustionsNumber. Code that copies between the two types must pair those accessors by hand.
 */
package com.king.syntraining.data;

/**
 * ClassName：CollectionItemBean.java<br>
 * Description 收藏上传信息类<br>
 */

public class CollectionItemBean {
	private int UnitID; //练习册单元号
	private int BookPageNumber;//页码
	private String QuestionsType;//题目类型
	private int QustionsNumber;//题号
	private long collectedTime;//收藏时间
	
	public CollectionItemBean() {
		super();
	}
	public CollectionItemBean(int UnitID, int BookPageNumber,
			String QuestionsType, int QustionsNumber, long collectedTime) {
		super();
		this.UnitID = UnitID;
		this.BookPageNumber = BookPageNumber;
		this.QuestionsType = QuestionsType;
		this.QustionsNumber = QustionsNumber;
		this.collectedTime = collectedTime;
	}
	public int getUnitID() {
		return UnitID;
	}
	/**
	 * The parameter is lower-case, so this plain assignment reaches the capitalized field without
	 * needing this.
	 */
	public void setUnitID(int unitID) {
		UnitID = unitID;
	}
	public int getBookPageNumber() {
		return BookPageNumber;
	}
	public void setBookPageNumber(int bookPageNumber) {
		BookPageNumber = bookPageNumber;
	}
	public String getQuestionsType() {
		return QuestionsType;
	}
	public void setQuestionsType(String questionsType) {
		QuestionsType = questionsType;
	}
	public int getQustionsNumber() {
		return QustionsNumber;
	}
	public void setQustionsNumber(int qustionsNumber) {
		QustionsNumber = qustionsNumber;
	}
	public long getCollectedTime() {
		return collectedTime;
	}
	public void setCollectedTime(long collectedTime) {
		this.collectedTime = collectedTime;
	}
	
	
}
