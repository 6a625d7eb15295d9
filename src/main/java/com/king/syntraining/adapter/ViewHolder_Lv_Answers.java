/*
 * Binds one answer row's views and drives whichever of its text, related-question, audio or video
 * parts the caller turns on. The constructor looks up the views once. The setters then choose what
 * shows: setRelatedAnswer rewrites the content and wires a tap that reveals the answer, setVideo
 * hides the content and requests a playable address on tap, and setAudio hides the content and
 * wires play, stop and seeking. Asynchronous results come back through the one handler, which
 * fills in durations, moves the audio seek bar and starts video playback. The click, handler,
 * completion and seek callbacks all read and write isPlaying_Audio.
 */
package com.king.syntraining.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;
import com.king.syntraining.util.AudioPlayer;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpGetThread;
import com.king.syntraining.util.VideoPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class ViewHolder_Lv_Answers implements View.OnClickListener, MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {
	private final String Tag = ViewHolder_Lv_Answers.class.getSimpleName();
	private PercentRelativeLayout parent_related_answer, parent_video_bottom, parent_video;
	private TextView tv_title, tv_content;
	private TextView tv_show_answer, tv_related_answer, video_tv_currTime, video_tv_totalTime;
	private ImageButton ib_start;
	private PercentLinearLayout parent_audio;
	private ImageView iv_stop_audio, iv_start_audio;
	private SeekBar bar_audio;
	private TextView tv_time;
	/**
	 * Flipped on each start tap, and cleared by stop, by completion and by any exception in
	 * onClick; the handler's refresh loop keeps going only while it is true.
	 */
	private boolean isPlaying_Audio;

	/**
	 * Total length in milliseconds, taken from a duration message; while it is zero the seek bar
	 * is not moved. Both the audio and the video duration messages write it.
	 */
	private int audioDuration = 0;
	private String urlAudio;

	// 视频相关的元素
	private ImageButton video_ib_play, video_btn_full;
	private SurfaceView video_surface;
	private SeekBar video_seekbar_time;
	private boolean isPlaying_Video;
	private Activity activity;

	/**
	 * Views are looked up once here. A missing id leaves its field null, so the setter that uses
	 * that field would throw later.
	 */
	public ViewHolder_Lv_Answers(Activity activity, View convertView) {
		this.activity = activity;
		tv_title = (TextView) convertView.findViewById(R.id.tv_title_answer);
		tv_content = (TextView) convertView.findViewById(R.id.tv_content);

		parent_related_answer = (PercentRelativeLayout) convertView.findViewById(R.id.parent_related_answer);

		// 视频
		parent_video = (PercentRelativeLayout) convertView.findViewById(R.id.parent_video);
		video_ib_play = (ImageButton) convertView.findViewById(R.id.video_ib_play);
		video_tv_currTime = (TextView) convertView.findViewById(R.id.video_tv_currTime);
		video_seekbar_time = (SeekBar) convertView.findViewById(R.id.video_seekbar_time);
		video_tv_totalTime = (TextView) convertView.findViewById(R.id.video_tv_totalTime);
		video_btn_full = (ImageButton) convertView.findViewById(R.id.video_btn_full);
		video_surface = (SurfaceView) convertView.findViewById(R.id.videoView);

		tv_show_answer = (TextView) convertView.findViewById(R.id.tv_show_answer);
		tv_related_answer = (TextView) convertView.findViewById(R.id.tv_related_answer);
		ib_start = (ImageButton) convertView.findViewById(R.id.ib_start_vedio);

		// 音频
		parent_audio = (PercentLinearLayout) convertView.findViewById(R.id.parent_audio);
		iv_stop_audio = (ImageView) convertView.findViewById(R.id.iv_stop_audio);
		iv_start_audio = (ImageView) convertView.findViewById(R.id.iv_start_audio);
		bar_audio = (SeekBar) convertView.findViewById(R.id.bar_audio);
		tv_time = (TextView) convertView.findViewById(R.id.tv_time);
	}

	/** 第几套的第几页 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/** 内容区域 */
	public void setContent(String content) {
		tv_content.setText(content);
	}

	/**
	 * 有相关问答
	 * 
	 * @param list_related
	 *            最后一项为答案，其余各项为问题内容
	 */
	public void setRelatedAnswer(ArrayList<String> list_related) {
		// A null or empty list leaves the row as it was.
		if (list_related != null && list_related.size() > 0) {
			String content_related = "";
			int size = list_related.size();
			// Joins every item but the last with newlines and no trailing newline, e.g.
			// ["q1","q2","ans"] gives "q1\nq2" with "ans" as the hidden answer; a one-item list
			// gives empty content and that item as the answer.
			for (int j = 0; j < size - 1; j++) {
				if (j < size - 2) {
					content_related += list_related.get(j) + "\n";
				} else {
					content_related += list_related.get(j);
				}
			}
			tv_content.setText(content_related);

			tv_related_answer.setText(list_related.get(size - 1));
			parent_related_answer.setVisibility(View.VISIBLE);
			tv_show_answer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_related_answer.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * 视频讲解，边下载，边播放
	 */
	public void setVideo(final String url) {
		tv_content.setVisibility(View.GONE);
		parent_video.setVisibility(View.VISIBLE);

		ib_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the start button means the address request can be sent only once per
				// bound view.
				ib_start.setVisibility(View.GONE);
				// Swaps the last path segment, up to the first '?' or the end, for GetMP4URL.ashx
				// and keeps the query, e.g. "a/b/Play.aspx?id=3" becomes "a/b/GetMP4URL.ashx?id=3".
				String urlNew = url.replace(url.substring(url.lastIndexOf("/") + 1,
						url.contains("?") ? url.indexOf("?") : url.length()), "GetMP4URL.ashx");
				// The handler is passed along so the reply can reach handleMessage, where the
				// address case parses it.
				new HttpGetThread(activity, handler, urlNew);

			}
		});

	}

	/**
	 * 音频讲解，边下载边播放
	 */
	public void setAudio(final String url) {

		tv_content.setVisibility(View.GONE);
		parent_audio.setVisibility(View.VISIBLE);
		iv_stop_audio.setOnClickListener(this);
		iv_start_audio.setOnClickListener(this);
		bar_audio.setOnSeekBarChangeListener(this);
		this.urlAudio = url;
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.iv_stop_audio:
				isPlaying_Audio = false;
				iv_start_audio.setImageResource(R.drawable.icon_play_start_audio);
				AudioPlayer.stopPlayer();
				break;
			case R.id.iv_start_audio:
				// Starts the refresh loop: handling the refresh message runs this runnable again
				// while the audio plays, so it keeps posting about every 100 ms.
				updateAudioProgress.run();
				if (!isPlaying_Audio) {
					// A position of zero is taken to mean the player has not been prepared, so it
					// is prepared with the saved URL and this handler; otherwise playback resumes
					// from where it paused.
					if (AudioPlayer.getInstance().getCurrentPosition() == 0) {
						// 还未执行准备工作
						AudioPlayer.prepareOnLine(urlAudio, handler);
						AudioPlayer.getInstance().setOnCompletionListener(this);
					} else {
						AudioPlayer.getInstance().start();
					}
					iv_start_audio.setImageResource(R.drawable.icon_play_pause_audio);
				} else {
					AudioPlayer.pausePlayer();
					iv_start_audio.setImageResource(R.drawable.icon_play_start_audio);
				}
				// Toggled only after the branch succeeds; if a call above throws, the catch sets
				// the flag to false instead.
				isPlaying_Audio = !isPlaying_Audio;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isPlaying_Audio = false;
		}

	}

	/** 更新音频播放进度 */
	private Runnable updateAudioProgress = new Runnable() {
		@Override
		public void run() {
			// Only one refresh message is ever pending, however often start is tapped.
			handler.removeMessages(Configure.Handler_Update_Progress);
			handler.sendEmptyMessageDelayed(Configure.Handler_Update_Progress, 100);
		}
	};

	/**
	 * 
	 * @param millis
	 * @return 格式化的秒数:如格式化为00:00
	 */
	private String timeParse(int millis) {
		String time = "";
		// Example: 125400 rounds to 125 seconds, so "02:05", and 119600 to "02:00".
		// Minutes are not capped, so 100 minutes or more shows three digits.
		int seconds = Math.round((float) millis / 1000);
		int min = seconds / 60;
		int second = seconds % 60;
		if (min < 10) {
			time += "0";
		}
		time += min + ":";
		if (second < 10) {
			time += "0";
		}
		time += second;
		return time;

	}

	/** 异步刷新UI界面，需传入文件时长以及状态等信息 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Configure.Handler_Duration_Audion:// 获取到了在线音频的总时长
					// Video and audio share audioDuration, so a video duration message changes the
					// scale used by the audio seek bar.
					audioDuration = msg.arg1;
					tv_time.setText(timeParse(msg.arg1));
					break;
				case Configure.Handler_Duration_Video:// 获取到了在线视频的总时长
					audioDuration = msg.arg1;
					video_tv_totalTime.setText(timeParse(msg.arg1));
					break;
				case Configure.Handler_Update_Progress:// 刷新播放进度
					// When the flag is false the runnable is not re-posted, so the loop stops
					// until the next start tap runs it again.
					if (isPlaying_Audio) {
						updateAudioProgress.run();
						if (audioDuration != 0) {
							int currentPosition = AudioPlayer.getInstance().getCurrentPosition();
							// Scales the position to 0–10000 of the duration, e.g. 30000 of 120000
							// gives 2500. The long multiply keeps it from overflowing int.
							bar_audio.setProgress((int) ((long) currentPosition * 10000 / audioDuration));
						}
					}
					break;
				case Configure.Handler_Success_True_Get:// 获取到了视频地址
					// The first and last characters of the reply text are dropped before it is
					// parsed as JSON.
					JSONObject jsObject_temp = new JSONObject(msg.obj.toString().subSequence(1,
							msg.obj.toString().length() - 1).toString());
					boolean isSuccess = jsObject_temp.getBoolean("Success");
					if (isSuccess) {
						String url = jsObject_temp.getString("URL");
						VideoPlayer.prepareOnLine(url, handler);
						// The surface is attached right after prepareOnLine is called with the
						// received address.
						VideoPlayer.getInstance().setDisplay(video_surface.getHolder());
					} else {
						Toast.makeText(activity, "获取视频资源失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// Any message code without its own case shows the network-failure toast, so a
					// new code needs its own case.
					Toast.makeText(activity, "无法连接网络", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false passes the message on to the Handler's own handleMessage, which this
			// Handler does not override.
			return false;
		}
	});

	/** 一首音频播放结束后响应的方法 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (isPlaying_Audio) {
			iv_start_audio.setImageResource(R.drawable.icon_play_start_audio);
			isPlaying_Audio = false;
		} else if (isPlaying_Video) {
			isPlaying_Video = false;
			video_ib_play.setImageResource(R.drawable.icon_play_start_audio);
		}
	}

	/** 播放停止的回调接口 */
	public interface OnStop {
		public void onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags made during playback seek. Progress set by the handler has fromUser false, so
		// it never triggers a seek. Example: max 10000, progress 2500 and duration 120000 seek to
		// 30000 ms.
		if (fromUser && isPlaying_Audio) {
			AudioPlayer.getInstance().seekTo((int) ((long) audioDuration * progress / seekBar.getMax()));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
