package com.king.syntraining.util;

import android.os.Handler;

/**
 * 更新进度线程
 *
 */
public class UpdateProgressThread extends Thread{
	private static UpdateProgressThread instance;
	private static boolean isAlive;
	private Handler handler;
	private UpdateProgressThread(){
	}
	public UpdateProgressThread getInstance(Handler handler){
		if (instance==null) {
			instance=new UpdateProgressThread();
			this.handler=handler;
		}
		return instance;
	}
	@Override
	public void run() {
		super.run();
		if (isAlive) {
			handler.sendEmptyMessageDelayed(65542,100);
			
		}
	}
	/**
	 * 释放该线程
	 */
	public static void disableAlive(){
		isAlive=false;
	}
}
