/*
 * Collects app-wide constants. These are the message codes that worker threads and timers put in
 * Message.what for UI Handlers, the server endpoint strings, the external storage folder paths,
 * and the field name lists for question records. Everything is static and is computed once when
 * the class loads. The system properties and the storage directory are therefore read only at that
 * moment, and later changes to them do not affect these values.
 */
package com.king.syntraining.util;

import android.os.Environment;

import java.io.File;

public class Configure {
	/**
	 * Message.what codes posted to Handlers. HttpPostThread uses Success_True, Success_False and
	 * NetWork_Unavailable. HttpGetThread uses Success_True_Get, AudioPlayer uses Duration_Audion,
	 * and MyCountDownTimer uses Countdown_Finish.
	 */
	public final static int Handler_Success_True = 0x10000;
	public final static int Handler_Success_False = 0x10001;
	public final static int Handler_NetWork_Unavailable = 0x10002;
	public final static int Handler_NetWork_Timeout = 0x10003;
	public final static int Handler_Countdown_Finish = 0x10004;
	public final static int Handler_Success_True_Get = 0x10005;
	public final static int Handler_Update_Progress = 0x10006;
	public final static int Handler_Duration_Audion = 0x10007;
	public final static int Handler_Duration_Video = 0x10008;
	public final static int Handler_Insert_False = 0x10010;
	public final static int Handler_Insert_True = 0x10011;

	// The server and upload addresses can be set with the Java system properties
	// syntraining.server and syntraining.upload.
	private static String ipAddress = System.getProperty("syntraining.server", "http://192.168.3.7:8089/");
	private static String queryContent = "Handler.ashx";
	/**
	 * Endpoint for HttpPostThread requests. It is the server base from syntraining.server with the
	 * handler path appended directly, so the property value must end with a slash.
	 */
	public static String urlAccount = ipAddress + queryContent;
	// 上传图片的地址
	public static String urlUpload = System.getProperty("syntraining.upload", "http://203.0.113.7:8029/UploadHandler.ashx");

	public static final String AppId_WX = "YOUR_WX_APP_ID";
	/*
	 * AppTools
	 */
	public static final String ROOT_DIRECTORY = Environment
			.getExternalStorageDirectory() + File.separator;
	/**
	 * All app folders sit under the external storage root. Each one ends with a separator, so
	 * callers can append names directly, as HeadIconUtil does with Img/.
	 */
	public static final String folder_Root = ROOT_DIRECTORY + "SysTraining"
			+ File.separator;
	public static final String folder_Res = folder_Root + "Res"
			+ File.separator;
	public static final String folder_Temp = folder_Root + "Temp"
			+ File.separator;

	public static final String CRASH_BUG_LOG = folder_Root + "Bug_Logs";

	/**
	 * Field names of a question record; RelatedQuestionNames below holds the names for one related
	 * question item.
	 */
	public static final String[] FIELDNAME = { "UnitID", "BookPageNumber",
			"PageSortNumber", "QuestionsType", "QuestionsNumber", "TestTips",
			"GrammarExplanation", "Tapescripts", "ContentValidity",
			"Analysistypes", "WhatStrategy", "EntryAnalysis", "Analysis",
			"ReferenceAnswers", "RelatedQuestions", "ModelEssay",
			"VideoAddress", "AudioData", "QuestionIamge" };
	public static final String[] RelatedQuestionNames = { "Corrnumber",
			"QuestionsContext", "answerA", "answerB", "answerC", "answerD",
			"RightAnswers" };
}
