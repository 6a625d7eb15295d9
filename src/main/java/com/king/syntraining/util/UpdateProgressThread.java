/*
 * Runs one shared background thread that posts Handler_Update_Progress to a given Handler about
 * every 100 ms until disableAlive.
 */
package com.king.syntraining.util;

import android.os.Handler;

/**
 * 更新进度线程
 *
 */
public class UpdateProgressThread extends Thread{
	private static UpdateProgressThread instance;
	private static volatile boolean isAlive;
	private Handler handler;
	private UpdateProgressThread(){
	}
	/**
	 * The handler is only taken when a new thread is made; later calls ignore their argument.
	 */
	public static UpdateProgressThread getInstance(Handler handler){
		if (instance==null) {
			instance=new UpdateProgressThread();
			instance.handler=handler;
			isAlive=true;
		}
		return instance;
	}
	/**
	 * 每100毫秒发送一次刷新消息，直到disableAlive
	 */
	@Override
	public void run() {
		super.run();
		while (isAlive) {
			handler.sendEmptyMessageDelayed(Configure.Handler_Update_Progress,100);
			try {
				sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	/**
	 * 释放该线程
	 */
	public static void disableAlive(){
		// Clearing instance lets the next getInstance make a new thread, since a finished thread
		// cannot be started again.
		isAlive=false;
		instance=null;
	}
}
