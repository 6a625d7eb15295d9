/*
 * Manages the app's SQLite store: it creates the shared tables, loads a downloaded book into its
 * own book_<id> table, and reads and writes pages, related questions and per-user collections.
 * Each method opens a database through dbHelper and stores it in the one db field, so close()
 * releases only the handle opened most recently. Most queries return open cursors that the caller
 * must close. The load, delete and collection methods expect the bookInfo, RelatedQuestion and
 * collectionInfo tables that creatTables creates. Loading runs on a background thread and reports
 * its result through a Handler.
 */
package com.king.syntraining.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.king.syntraining.data.CollectionInfo;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbOperator {
	private final String Tag = DbOperator.class.getSimpleName();
	private DbHelper dbHelper;
	/**
	 * Shared by all methods and the loading thread; each call replaces it with a newly opened
	 * handle.
	 */
	private SQLiteDatabase db;

	public DbOperator(Context context) {
		dbHelper = new DbHelper(context);
	}

	public void creatTables() {

		db = dbHelper.getWritableDatabase();

		// 创建相关问题表
		db.execSQL("create table if not exists RelatedQuestion (Corrnumber int primary key,"// 相关问题编号
				+ "QuestionsContext varchar(" + Integer.MAX_VALUE + ')'// 问题内容
				+ ",answerA varchar(" + Integer.MAX_VALUE + ')'// 答案A
				+ ",answerB varchar(" + Integer.MAX_VALUE + ')'// 答案B
				+ ",answerC varchar(" + Integer.MAX_VALUE + ')'// 答案C
				+ ",answerD varchar(" + Integer.MAX_VALUE + ')'// 答案D
				+ ",RightAnswers varchar(" + Integer.MAX_VALUE + ')'// 正确答案
				+ ")");

		// 下载的电子书总信息表
		db.execSQL("create table if not exists bookInfo (bookId int primary key,"// 书籍ID
				+ "bookName varchar(100),"// 书籍名称
				+ "updateTime Long"// 下载时间
				+ ")");

		// 收藏表
		db.execSQL("create table if not exists collectionInfo (" + "UserID varchar(20),"// 用户ID
				+ "bookId int," + "bookName varchar(100),"// 书籍名称
				+ "UnitID int," + "BookPageNumber int,"// 所在页
				+ "QuestionsType varchar(20),"// 问题类型
				+ "QuestionsNumber int," + "collectedTime Long"// 收藏时间
				+ ",primary key (UserID,bookId,BookPageNumber,QuestionsType,QuestionsNumber)" + ")");
		// Closes the handle opened at the top of this method, so later methods open their own.
		db.close();
	}

	/**
	 * 在子线程中解析{json:{...}}数据，创建书籍表并写入问答、相关问题及书籍信息
	 * 
	 * @param context
	 * @param handler
	 *            用于通知创建结果
	 * @param jsonInfo
	 */
	public void creatBookTableAndInsertData(final Context context, final Handler handler, final JSONObject jsonInfo) {
		// Runs off the calling thread. The result comes back only through handler: Handler_Insert_True
		// after all inserts and preference saves, Handler_Insert_False on any exception.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Expects the field "json" to hold a JSON string with QuestionsAnswer and
					// CorrectedItem arrays, BookName and BookID; a missing key throws and is
					// reported as Handler_Insert_False.
					JSONObject jsonObj_temp = new JSONObject(jsonInfo.getString("json"));
					JSONArray arrays_Answer = jsonObj_temp.getJSONArray("QuestionsAnswer");
					JSONArray arrays_Related = jsonObj_temp.getJSONArray("CorrectedItem");
					String bookName = jsonObj_temp.getString("BookName");
					int bookId = jsonObj_temp.getInt("BookID");

					db = dbHelper.getWritableDatabase();

					// One table per book id. If it already exists it is reused, and rows whose key
					// is already present fail to insert.
					db.execSQL("create table if not exists book_" + bookId + " (UnitID int," + // 单元ID
					"BookPageNumber int," + // 所在页
					"PageSortNumber int," + // 本页排序号
					"QuestionsType varchar(20)," + // 问题分析类型
					"QuestionsNumber int," + // 本页某类问题编号或本页某类问题排序号
					"TestTips varchar(" + Integer.MAX_VALUE + ')' + // 测试要点或试题
					",GrammarExplanation varchar(" + Integer.MAX_VALUE + ')' + // 语法解释
					",Tapescripts varchar(" + Integer.MAX_VALUE + ')' + // 听力材料
					",ContentValidity varchar(" + Integer.MAX_VALUE + ')' + // 内容概要
					",Analysistypes varchar(" + Integer.MAX_VALUE + ')' + // 分析类型

					",WhatStrategy varchar(" + Integer.MAX_VALUE + ')' + // 答题技巧
					",EntryAnalysis varchar(" + Integer.MAX_VALUE + ')' + // 考点分析
					",Analysis varchar(" + Integer.MAX_VALUE + ')' + // 逐句分析
					",ReferenceAnswers varchar(" + Integer.MAX_VALUE + ')' + // 相关答案
					",RelatedQuestions int," +// 正确答案在CorrectedItem中的编号（关联ID）
					"ModelEssay varchar(" + Integer.MAX_VALUE + ')' + // 参考范文
					",VideoAddress varchar(" + Integer.MAX_VALUE + ')' + // 视频地址
					",AudioData varchar(" + Integer.MAX_VALUE + ')' + // 音频地址
					",QuestionIamge varchar(" + Integer.MAX_VALUE + ')' + // 问题图片
					",primary key (BookPageNumber,QuestionsType,QuestionsNumber)" + ")");

					// Reused for every row. put overwrites each key, so a field the current object
					// lacks keeps the value from the row before.
					ContentValues values_answers = new ContentValues();
					for (int i = 0; i < arrays_Answer.length(); i++) {
						JSONObject jsonObj_temp_answer = new JSONObject(arrays_Answer.getString(i));

						// Reads the first n names of Configure.FIELDNAME, n being the object's
						// field count; indices 0, 1, 2, 4 and 14 are read as ints and the rest as
						// strings.
						for (int j = 0; j < jsonObj_temp_answer.length(); j++) {
							if (j == 0 || j == 1 || j == 2 || j == 4 || j == 14) {
								values_answers.put(Configure.FIELDNAME[j], jsonObj_temp_answer.getInt(Configure.FIELDNAME[j]));
							} else {
								values_answers.put(Configure.FIELDNAME[j], jsonObj_temp_answer.getString(Configure.FIELDNAME[j]));
							}
						}
						// insert returns -1 instead of throwing on a key conflict, so a duplicate
						// row is skipped and loading goes on.
						db.insert("book_" + bookId, null, values_answers);
					}

					ContentValues values_related = new ContentValues();
					for (int i = 0; i < arrays_Related.length(); i++) {
						JSONObject jsonObj_temp_related = new JSONObject(arrays_Related.getString(i));
						for (int j = 0; j < jsonObj_temp_related.length(); j++) {
							// Same index-by-field-count scheme using RelatedQuestionNames; every
							// value is stored as a string.
							values_related.put(Configure.RelatedQuestionNames[j], jsonObj_temp_related
									.getString(Configure.RelatedQuestionNames[j]));
						}
						db.insert("RelatedQuestion", null, values_related);
					}

					ContentValues values_bookInfo = new ContentValues();

					values_bookInfo.put("bookId", bookId);
					values_bookInfo.put("bookName", bookName);
					values_bookInfo.put("updateTime", System.currentTimeMillis());
					// bookId is the key, so loading the same book again leaves its first bookInfo
					// row and timestamp unchanged.
					db.insert("bookInfo", null, values_bookInfo);
					// These saved preferences record the book loaded most recently.
					Utils.sharePreSave(context, "bookId", bookId + "");
					Utils.sharePreSave(context, "bookName", bookName);
					handler.sendEmptyMessage(Configure.Handler_Insert_True);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Configure.Handler_Insert_False);
				} finally {
					// Runs on success and on failure, closing both the handle and the helper.
					db.close();
					dbHelper.close();
				}
			}
		}.start();
		
	}

	public void upDateAnswerInfo(JSONObject jsObj) {

	}

	/**
	 * Returns this page's sort number, type and number columns ordered for display, or null if the
	 * query throws; the caller must close the cursor.
	 */
	public Cursor getPageData(String bookId, int bookPage) {
		Cursor c_getData = null;
		boolean tag = false;
		try {
			db = dbHelper.getReadableDatabase();
			String[] columns = { "PageSortNumber", "QuestionsType", "QuestionsNumber" };
			String selection = "BookPageNumber=?";
			String orderBy = "PageSortNumber ASC,QuestionsNumber ASC";
			c_getData = db.query(" book_" + bookId, columns, selection, new String[] { bookPage + "" }, null, null,
					orderBy);
		} catch (Exception e) {
			e.printStackTrace();
			if (tag) {
				c_getData.close();
			}
			dbHelper.close();
		}
		return c_getData;
	}

	/**
	 * Same selection and order as getPageData but with every column; null if the query fails.
	 */
	public Cursor getPageAnswerData(String bookId, int bookPage) {
		Cursor c_getData = null;
		try {
			db = dbHelper.getReadableDatabase();
			String selection = "BookPageNumber=?";
			String orderBy = "PageSortNumber ASC,QuestionsNumber ASC";
			c_getData = db.query(" book_" + bookId, null, selection, new String[] { bookPage + "" }, null, null,
					orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c_getData;
	}

	public void deleteTable(int bookId) {
		// Removes the book's bookInfo row, then the collections of that book for every user, then
		// its table. The handle stays open until close().
		db = dbHelper.getWritableDatabase();
		// 生成删除数据表的SQL语句
		String sql2 = "DROP TABLE IF EXISTS book_" + bookId;
		try {

			db.delete("bookInfo", "bookId=?", new String[] { bookId + "" });
			// 只删除该书的收藏，其它书本的收藏保留
			db.delete("collectionInfo", "bookId=?", new String[] { bookId + "" });

			db.execSQL(sql2);
			Log.e("1", "数据表删除成功！");
		} catch (SQLException ex) {
			Log.e("2", "数据表删除错误！");
			ex.printStackTrace();
		}
	}

	/** 查询具体试题的相关知识点 */
	public ArrayList<String> getRelatedQuestion(int bookRelatedIndex) {
		// Returns an empty list, never null, when no row matches, because moving to the missing
		// row makes getString throw and the catch keeps the empty list.
		ArrayList<String> list_result = null;
		Cursor c_Related = null;
		try {
			list_result = new ArrayList<String>();
			db = dbHelper.getReadableDatabase();

			String selection = "Corrnumber=?";
			c_Related = db.query("RelatedQuestion", null, selection, new String[] { bookRelatedIndex + "" },
					null, null, null);
			// 将返回的数据压入List
			c_Related.moveToNext();
			// Starts at 1 to skip Corrnumber, so items follow column order from QuestionsContext
			// to RightAnswers. The right answer ends up last, as setRelatedAnswer expects; empty
			// values are dropped by Utils.isNotNull.
			for (int i = 1; i < c_Related.getColumnCount(); i++) {
				String str = c_Related.getString(i).replace("#@", "\n");
				if (Utils.isNotNull(str)) {
					list_result.add(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
		} finally {
			if (c_Related != null) {
				c_Related.close();
			}
		}
		return list_result;
	}

	/** 查询本地数据库中已存储电子书的总信息 */
	public Cursor getAllBookData() {
		// Returns every bookInfo row, or null if the query throws; the caller closes the cursor.
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query("bookInfo", null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 在数据库中创建一行数据（某试题为一行数据）
	 */
	public void setCollected(ArrayList<CollectionInfo> collection_singleQuestion, String userId, String bookId,
			int bookPage) {

		try {
			db = dbHelper.getWritableDatabase();
			// 删除数据表中该页的数据: the list replaces the page's collection, so an empty list
			// clears it.
			String whereClause = "UserID=? and bookId=? and BookPageNumber=?";
			String[] whereArgs = { userId, bookId, bookPage + "" };
			db.delete("collectionInfo", whereClause, whereArgs);

			// Each list item becomes one row; items whose key repeats within the list fail to
			// insert and are skipped.
			for (int i = 0; i < collection_singleQuestion.size(); i++) {
				ContentValues values_answers = new ContentValues();
				CollectionInfo ci = collection_singleQuestion.get(i);
				Log.e("Db-setCollected-collection数据", "第" + i + "条" + ci.toString());

				values_answers.put("UserID", ci.getUserID());
				values_answers.put("bookId", ci.getBookId());
				values_answers.put("bookName", ci.getBookName());
				values_answers.put("UnitID", ci.getUnitID());
				values_answers.put("BookPageNumber", ci.getBookPageNumber());
				values_answers.put("QuestionsType", ci.getQuestionsType());
				values_answers.put("QuestionsNumber", ci.getQuestionsNumber());
				values_answers.put("collectedTime", ci.getCollectedTime());
				db.insert("collectionInfo", null, values_answers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询某页有没有收藏
	 */
	public ArrayList<CollectionInfo> getCollectionData(String userId, String bookId, int bookPage) {
		// Returns an empty list when nothing matches or the query fails. User, book and page come
		// from the arguments, not the cursor. A bookId that is not an integer makes
		// Integer.valueOf throw, so only rows read before that are returned.
		ArrayList<CollectionInfo> list_result = new ArrayList<CollectionInfo>();
		try {
			db = dbHelper.getReadableDatabase();
			String selection = "UserID=? and bookId=? and BookPageNumber=?";
			String[] selectionArgs = { userId, bookId, bookPage + "" };
			String orderBy = "collectedTime DESC";
			Cursor cursor_result = db.query(" collectionInfo", null, selection, selectionArgs, null, null, orderBy);
			while (cursor_result.moveToNext()) {
				CollectionInfo ci = new CollectionInfo();
				ci.setUserID(userId);
				ci.setBookId(Integer.valueOf(bookId));
				ci.setUnitID(cursor_result.getInt(3));
				ci.setBookPageNumber(bookPage);
				// Indices follow the collectionInfo column order: 2 bookName, 3 UnitID, 5
				// QuestionsType, 6 QuestionsNumber, 7 collectedTime.
				ci.setBookName(cursor_result.getString(2));
				ci.setQuestionsType(cursor_result.getString(5));
				ci.setQuestionsNumber(cursor_result.getInt(6));
				ci.setCollectedTime(cursor_result.getLong(7));
				Log.e("Db-getCollectionData数据", ci.toString());
				list_result.add(ci);
			}
			cursor_result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_result;

	}

	/** 查询当前用户全部收藏 */
	public Cursor getAllCollectionData(int bookId, String userId) {
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String orderBy = "collectedTime DESC";
			String[] columns = { "UnitID", "BookPageNumber", "QuestionsType", "QuestionsNumber", "collectedTime", "bookName" };
			// SQLite column names ignore case, so userId matches the UserID column.
			String selection = "bookId=? and userId=?";
			cursor = db.query("collectionInfo", columns, selection, new String[] { bookId + "", userId }, null, null,
					orderBy);

		} catch (Exception e) {
			e.printStackTrace();
			db.close();
		}
		return cursor;
	}

	public void deleteOneItemAtAllCollection(int bookPageNumber, String questionType, int questionNumber,
			String userId, int bookId) {
		db = dbHelper.getWritableDatabase();
		// Limited to this user's row of this book.
		String whereClause = "BookPageNumber=? and QuestionsType=? and QuestionsNumber=? and UserID=? and bookId=?";
		String[] selectionArgs = { bookPageNumber + "", questionType, questionNumber + "", userId, bookId + "" };
		// Deletes at most one row, as these five values cover the table's whole key; the handle
		// stays open.
		db.delete("collectionInfo", whereClause, selectionArgs);

	}

	/** 关闭数据库 */
	public void close() {
		// Closes only the handle stored last; if no method has opened one yet, db is null and this
		// throws.
		if (db.isOpen()) {
			db.close();
		}
	}
}
