/*
 * Shows one answer at a time from a page of a book's questions, read from a local database cursor.
 * The user can step to the previous or next question, play an attached audio clip or video,
 * collect the question, and jump to another page. onResume calls getData, which finds the row
 * matching the intent's type and number. setAdapterData copies that row's non-empty columns into
 * parallel name and content lists, and makeView turns those lists into visible sections. One
 * Handler receives durations, progress ticks and a video URL, and the isPlaying_Audio and
 * isPlaying_Video flags decide whether a tick drives the audio bar or the video bar. Collection
 * changes stay in memory until onStop, which saves and posts them once needUpload is set.
 */
package com.king.syntraining.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.data.CollectionInfo;
import com.king.syntraining.util.AudioPlayer;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpGetThread;
import com.king.syntraining.util.HttpPostThread;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, seek bar and completion listener for both the audio controls and the video
 * player, so each callback tells the two apart by view id or by the playing flags.
 */
public class AnswerActivity extends Activity implements OnClickListener,
        android.widget.AbsListView.OnScrollListener,
        OnCompletionListener, OnSeekBarChangeListener {
    private final String Tag = "AnswerActivity";
    /**
     * Set by the collect button when signed in. onStop checks it before writing list_collection to
     * the database and posting it.
     */
    private boolean needUpload;
    /**
     * Column 0 of the current row, copied into each new CollectionInfo.
     */
    private int UnitId;
    private TextView tv_title, tv_time, tv_previous, tv_next;
    /**
     * Title slot i is paired with Configure.FIELDNAME[i + 5] in makeView, so all 13 slots must be
     * filled in that order.
     */
    private TextView[] tv_title_text;
    private TextView[] tv_content_text;
    private TextView[] tv_relative_text;
    private ImageButton ib_back, ib_collect, ib_search;
    private ImageButton ib_start;
    private EditText et_search_page;
    private ScrollView sv_answer;
    private ImageView iv_start_audio, iv_stop_audio;
    private PercentLinearLayout previous_next;
    private View view;
    /**
     * The cursor's position is the current question. The previous and next buttons move it
     * directly, and setTVState reads isFirst and isLast from it.
     */
    private Cursor cursor;
    private DbOperator db;
    private String type;
    /**
     * Defaults to 1 when the intent has no number. setAdapterData overwrites it, and type, from
     * the row it reads.
     */
    private int number;
    /**
     * isCollected mirrors whether the current type and number are in list_collection. Both moves
     * reset it to false before setAdapterData recomputes it.
     */
    private boolean isCollected, isPlaying_Audio;
    /**
     * Filtered by user, book and page in getData. It is loaded only when userId is not null, so it
     * can stay null for a signed-out user.
     */
    private ArrayList<CollectionInfo> list_collection;
    /**
     * list_typeName and list_content are parallel. Entry k of each holds the column name and the
     * text of the same non-empty column, in column order.
     */
    private ArrayList<String> list_typeName;
    private ArrayList<String> list_content;
    private ArrayList<String> list_related;
    private String bookId, userId, bookName;
    /**
     * Page number from the intent, defaulting to 1. It selects the cursor rows and tags
     * collections.
     */
    private int page;
    private SeekBar bar_audio;
    // 播放音频
    private String urlAudio;
    /**
     * Set when makeView meets a video field. Message 111 and the video play button reuse it.
     */
    private String urlVideo;
    // 进度表示
    private int audioDuration = 0;
    private boolean visible;// 显示检索页面
    /**
     * Indexes 0 to 8 wrap fields 0 to 8, index 9 wraps field 10, and index 10 wraps the audio
     * controls. percentRelativeLayouts[0] wraps the related questions and [1] wraps the video.
     */
    private PercentLinearLayout[] percentLinearLayouts;
    private PercentRelativeLayout[] percentRelativeLayouts;// 相关问题、视频相对布局

    // 处理播放线程的handler
    private Handler handler = new Handler(new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Created in a field initializer, this Handler is bound to the thread that builds
                // the activity. Every case below therefore runs on that thread and may touch
                // views.
                switch (msg.what) {

                    // arg1 is the audio length in milliseconds. It is shown via timeParse and
                    // stored for the progress scaling.
                    case Configure.Handler_Duration_Audion:// 获取音频总时长
                        tv_time.setText(timeParse(msg.arg1));
                        audioDuration = msg.arg1;
                        break;
                    // 111 is sent by the error listener in videoFirstPlay. This case shows the
                    // start button again and calls videoFirstPlay once more with urlVideo.
                    case 111:
                        Log.e("111", "111事件");
                        ib_start.setVisibility(View.VISIBLE);
                        videoFirstPlay(urlVideo, handler);
                        break;
                    case Configure.Handler_Success_True_Get:
                        // The reply has its first and last characters cut off before parsing. For
                        // example, a JSON object wrapped in one pair of brackets parses as that
                        // inner object.
                        String str = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    str.subSequence(1, str.length() - 1)
                                            .toString());
                            // getBoolean and getString throw JSONException when the key is missing
                            // or mistyped. The catch below prints it and nothing plays.
                            boolean success = jsonObject
                                    .getBoolean("Success");
                            if (success) {
                                Log.e("handleMessage", "handeleMessage");
                                videoFirstPlay(
                                        jsonObject.getString("URL"),
                                        handler);

                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "获取视频资源失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Each tick first schedules the next one through updateAudioProgress. It then
                    // updates whichever player's flag is set, with audio checked first.
                    case Configure.Handler_Update_Progress:
                        updateAudioProgress.run();
                        if (isPlaying_Audio) {
                            if (audioDuration != 0) {
                                int currentPosition = AudioPlayer.getInstance()
                                        .getCurrentPosition();
                                // Progress is scaled to 0..10000 per bar unit. For example,
                                // position 30000 ms of 120000 ms gives 2500. The long multiply
                                // keeps it from overflowing int.
                                bar_audio.setProgress((int) ((long) currentPosition * 10000
                                        / audioDuration));
                            }
                        } else if (isPlaying_Video) {
                            if (audioDuration != 0) {
                                int pos = view_to_video.getCurrentPosition();
                                // Maps the video position onto a 0 to 10000 scale. For example,
                                // 45000 ms of 180000 ms gives 2500.
                                int bar = (int) (pos * 10000f / audioDuration);
                                video_seekbar_time.setProgress(bar);
                                video_tv_currTime.setText(timeParse(pos));
                                // The buffered percentage is scaled to the bar's max. With a max
                                // of 10000 and 40 percent buffered, the secondary progress is
                                // 4000.
                                int p = view_to_video
                                        .getBufferPercentage();
                                video_seekbar_time.setSecondaryProgress(video_seekbar_time
                                        .getMax() * p / 100);
                            }
                        }

                        break;
                    // Sent from onPrepared in videoFirstPlay. It shares audioDuration, so from
                    // then on the video bar scales against the video length.
                    case Configure.Handler_Duration_Video:
                        Log.e("视频总时长", "视频总时长" + msg.arg1);
                        audioDuration = msg.arg1;
                        video_tv_totalTime.setText(timeParse(msg.arg1));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    // 更新播放进度条
    private Runnable updateAudioProgress = new Runnable() {

        @Override
        public void run() {
            // Each tick posts Handler_Update_Progress after 100 ms, and the handler runs this
            // runnable again on every one. Once started, the progress polling repeats about every 100 ms
            // until onDestroy. A pending tick is replaced, so play clicks never start a second one.
            handler.removeMessages(Configure.Handler_Update_Progress);
            handler.sendEmptyMessageDelayed(Configure.Handler_Update_Progress, 100);
        }
    };

    private PercentRelativeLayout video;
    private ImageButton video_btn_full, video_ib_play;
    private TextView video_tv_currTime, video_tv_totalTime;
    private SeekBar video_seekbar_time;
    private PercentRelativeLayout video_parent_bottom;
    private boolean isPlaying_Video = false;// 视频播放标记
    private VideoView view_to_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_answer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 获取控件实例
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_previous = (TextView) findViewById(R.id.tv_previous);
        tv_next = (TextView) findViewById(R.id.tv_next);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_collect = (ImageButton) findViewById(R.id.ib_collection);
        et_search_page = (EditText) findViewById(R.id.et_page_answer);
        ib_search = (ImageButton) findViewById(R.id.ib_search_answer);
        previous_next = (PercentLinearLayout) findViewById(R.id.previous_next);
        sv_answer = (ScrollView) findViewById(R.id.sv_answer);

        // initView fills the view arrays that every later step indexes into, so it must run before
        // any data is shown.
        initView();

        Intent intent = getIntent();
        // The caller must supply type, because getData calls type.equals on it for every row.
        type = intent.getStringExtra("type");
        number = intent.getIntExtra("number", 1);
        page = intent.getIntExtra("page", 1);
        visible = intent.getBooleanExtra("visible", false);
        ib_back.setOnClickListener(this);
        ib_collect.setOnClickListener(this);
        ib_search.setOnClickListener(this);
        tv_previous.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        // With visible set, the previous/next bar is removed and the scroll view takes the full
        // parent size.
        if (visible) {
            previous_next.setVisibility(View.GONE);
            sv_answer.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Resolves the views inside the answer item and the video include. The array index order set
     * here is the order makeView and setAdapterData depend on.
     */
    private void initView() {
        view = findViewById(R.id.item_lv_answer);
        // 提示-提示内容、提示相关
        tv_title_text = new TextView[13];
        tv_title_text[0] = (TextView) view.findViewById(R.id.tv_title_answer1);
        tv_title_text[1] = (TextView) view.findViewById(R.id.tv_title_answer2);
        tv_title_text[2] = (TextView) view.findViewById(R.id.tv_title_answer3);
        tv_title_text[3] = (TextView) view.findViewById(R.id.tv_title_answer4);
        tv_title_text[4] = (TextView) view.findViewById(R.id.tv_title_answer5);
        tv_title_text[5] = (TextView) view.findViewById(R.id.tv_title_answer6);
        tv_title_text[6] = (TextView) view.findViewById(R.id.tv_title_answer7);
        tv_title_text[7] = (TextView) view.findViewById(R.id.tv_title_answer8);
        tv_title_text[8] = (TextView) view.findViewById(R.id.tv_title_answer9);
        tv_title_text[9] = (TextView) view.findViewById(R.id.tv_title_answer10);
        tv_title_text[10] = (TextView) view.findViewById(R.id.tv_title_answer11);
        tv_title_text[11] = (TextView) view.findViewById(R.id.tv_title_answer12);
        tv_title_text[12] = (TextView) view.findViewById(R.id.tv_title_answer13);

        // 显示相关问题
        tv_relative_text = new TextView[2];
        tv_relative_text[0] = (TextView) view.findViewById(R.id.tv_show_answer);
        tv_relative_text[1] = (TextView) view
                .findViewById(R.id.tv_related_answer);

        // 音频播放
        iv_start_audio = (ImageView) view.findViewById(R.id.iv_start_audio);
        iv_stop_audio = (ImageView) view.findViewById(R.id.iv_stop_audio);
        bar_audio = (SeekBar) view.findViewById(R.id.bar_audio);
        tv_time = (TextView) view.findViewById(R.id.tv_time);

        // 详细提示
        tv_content_text = new TextView[11];
        tv_content_text[0] = (TextView) view.findViewById(R.id.tv_content1);
        tv_content_text[1] = (TextView) view.findViewById(R.id.tv_content2);
        tv_content_text[2] = (TextView) view.findViewById(R.id.tv_content3);
        tv_content_text[3] = (TextView) view.findViewById(R.id.tv_content4);
        tv_content_text[4] = (TextView) view.findViewById(R.id.tv_content5);
        tv_content_text[5] = (TextView) view.findViewById(R.id.tv_content6);
        tv_content_text[6] = (TextView) view.findViewById(R.id.tv_content7);
        tv_content_text[7] = (TextView) view.findViewById(R.id.tv_content8);
        tv_content_text[8] = (TextView) view.findViewById(R.id.tv_content9);
        tv_content_text[9] = (TextView) view.findViewById(R.id.tv_content10);
        tv_content_text[10] = (TextView) view.findViewById(R.id.tv_content11);
        // 获取下面所有控件的父布局
        percentLinearLayouts = new PercentLinearLayout[11];
        percentLinearLayouts[0] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text1);
        percentLinearLayouts[1] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text2);
        percentLinearLayouts[2] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text3);
        percentLinearLayouts[3] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text4);
        percentLinearLayouts[4] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text5);
        percentLinearLayouts[5] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text6);
        percentLinearLayouts[6] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text7);
        percentLinearLayouts[7] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text8);
        percentLinearLayouts[8] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text9);
        // Index 9 holds parent_text11. makeView shows it for field 10, while field 9 uses
        // percentRelativeLayouts[0] instead.
        percentLinearLayouts[9] = (PercentLinearLayout) view
                .findViewById(R.id.parent_text11);
        percentLinearLayouts[10] = (PercentLinearLayout) view
                .findViewById(R.id.parent_audio);
        percentRelativeLayouts = new PercentRelativeLayout[2];
        percentRelativeLayouts[0] = (PercentRelativeLayout) view
                .findViewById(R.id.parent_related_answer);
        percentRelativeLayouts[1] = (PercentRelativeLayout) view
                .findViewById(R.id.parent_video);
        // 获取开始播放按钮
        ib_start = (ImageButton) view.findViewById(R.id.ib_start_vedio);

        // The video controls live in the included video layout. The same view is stored again in
        // the video field below.
        View videoView = findViewById(R.id.video);
        video_tv_totalTime = (TextView) videoView
                .findViewById(R.id.video_tv_totalTime);
        video_tv_currTime = (TextView) videoView
                .findViewById(R.id.video_tv_currTime);
        video_btn_full = (ImageButton) videoView
                .findViewById(R.id.video_btn_full);
        video_seekbar_time = (SeekBar) videoView
                .findViewById(R.id.video_seekbar_time);
        video_ib_play = (ImageButton) videoView
                .findViewById(R.id.video_ib_play);
        video = (PercentRelativeLayout) findViewById(R.id.video);

        view_to_video = (VideoView) findViewById(R.id.videoView);

    }

    /**
     * Data is reloaded on every resume rather than in onCreate. A user who signs in from the
     * collect button therefore returns with userId and list_collection filled in.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A null userId is treated as signed out by getData, setAdapterData and the collect
        // button.
        userId = Utils.sharePreGet(this, "userId");// 用户id
        // 从收藏打开时用该收藏所属的书本，否则用当前书本
        Intent intent = getIntent();
        // Book extras in the intent take precedence over the stored current book.
        if (intent.hasExtra("bookId")) {
            bookId = intent.getStringExtra("bookId");
            bookName = intent.getStringExtra("bookName");
        } else {
            bookId = Utils.sharePreGet(this, "bookId");// 书本id
            bookName = Utils.sharePreGet(this, "bookName");// 书本名称
        }
        Log.i(Tag, "userId=" + userId + ";bookId=" + bookId + ";bookName="
                + bookName);

        getData();
    }

    /**
     * getData leaves the cursor on the matching row, and the previous and next buttons step from
     * there. If no row matches, the loop ends past the last row and no section is drawn.
     */
    private void getData() {
        // A new DbOperator and cursor are created on every resume, and the previous ones closed.
        // onStop and onDestroy use the ones from the latest call.
        if (cursor != null) {
            cursor.close();
            db.close();
        }
        db = new DbOperator(this);
        cursor = db.getPageAnswerData(bookId, page);
        if (userId != null) {
            list_collection = db.getCollectionData(userId, bookId, page);
        }
        // Fresh lists on each call keep a second resume from appending the same fields twice.
        list_typeName = new ArrayList<String>();
        list_content = new ArrayList<String>();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                // Column 3 is the question type and column 4 is its number. A row with the
                // intent's type "A" and number 2 is the one displayed.
                if (type.equals(cursor.getString(3))
                        && number == cursor.getInt(4)) {

                    // The order matters. setTVState needs the cursor position, setAdapterData
                    // fills the lists, and makeView reads them.
                    setTVState();
                    setAdapterData();
                    makeView();
                    break;
                }
            }
        }

    }

    /**
     * Walks the 13 title slots with a pointer k into list_typeName. A slot is shown only when the
     * name at k equals that slot's field name, and then k advances. For example, names [F5, F8]
     * show slot 0, skip slots 1 and 2, then show slot 3. k never moves past the last name, so the
     * final name is compared against every later slot without matching.
     */
    private void makeView() {
        // The string array supplies one title per slot and must hold at least 13 entries.
        String[] titles = getResources().getStringArray(R.array.title_answer);
        // The previous question's fields are hidden first; only this question's show again.
        for (PercentLinearLayout parent : percentLinearLayouts) {
            parent.setVisibility(View.GONE);
        }
        percentRelativeLayouts[0].setVisibility(View.GONE);
        int k = 0;
        int j = list_typeName.size();
        for (int i = 0; i < 13; i++) {
            // With no non-empty fields, j is 0 and every section stays hidden.
            if (j != 0) {
                if (list_typeName.get(k).equals(Configure.FIELDNAME[(i + 5)])) {

                    tv_title_text[i].setText(titles[i]);

                    switch (i) {
                        // Related questions. All but the last entry are joined with newlines into
                        // tv_content_text[9], and the last entry goes to the answer text, which
                        // stays hidden until the show view is clicked. For example, [a, b, c]
                        // shows "a\nb" and hides "c". A list of one shows an empty string and
                        // hides its only entry.
                        case 9:
                            percentRelativeLayouts[0].setVisibility(View.VISIBLE);
                            if (null != list_related && list_related.size() > 0) {
                                String str = "";
                                int size = list_related.size();
                                for (int m = 0; m < size - 1; m++) {
                                    if (m < size - 2) {
                                        str = str + list_related.get(m) + "\n";
                                    } else {
                                        str = str + list_related.get(m);
                                    }
                                }
                                tv_content_text[9].setText(str);
                                tv_relative_text[1].setText(list_related
                                        .get(size - 1));
                                tv_relative_text[0]
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                tv_relative_text[1]
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        });
                            }
                            if (k < list_typeName.size() - 1) {
                                k++;
                            }
                            break;
                        case 10:// 可视化动画
                            percentLinearLayouts[9].setVisibility(View.VISIBLE);

                            tv_content_text[10].setText(list_content.get(k));
                            if (k < list_typeName.size() - 1) {
                                k++;

                            }

                            break;
                        // The video section shows a start button, and the stream is not requested
                        // until that button is clicked.
                        case 11:// 视频
                            percentRelativeLayouts[1].setVisibility(View.VISIBLE);

                            ib_start.setVisibility(View.VISIBLE);
                            final String url = list_content.get(k);
                            this.urlVideo = url;

                            ib_start.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ib_start.setVisibility(View.GONE);

                                    // The request URL replaces the last path segment, up to any
                                    // query string, with GetMP4URL.ashx. For example,
                                    // a/v/play.aspx?id=3 becomes a/v/GetMP4URL.ashx?id=3.
                                    // String.replace substitutes every occurrence of that segment
                                    // text. A reply is handled by the Handler_Success_True_Get
                                    // case, which plays the returned URL.
                                    new HttpGetThread(
                                            AnswerActivity.this,
                                            handler,
                                            url.replace(url.substring(url.lastIndexOf("/") + 1, url.contains("?") ? url.indexOf("?") : url.length()), "GetMP4URL.ashx"));
                                    // The thread only runs updateAudioProgress, which posts a
                                    // delayed message and returns. The ticks themselves are
                                    // handled on the Handler's thread.
                                    new Thread(updateAudioProgress).start();
                                    isPlaying_Video = true;

                                }
                            });
                            // Inside makeView, "this" is the activity. The play button, seek bar
                            // and completion callbacks are wired only when the row has a video
                            // field.
                            video_ib_play.setOnClickListener(this);
                            video_seekbar_time.setOnSeekBarChangeListener(this);
                            view_to_video.setOnCompletionListener(this);
                            if (k < list_typeName.size() - 1) {
                                k++;
                            }
                            break;
                        // Only the audio URL and listeners are set here. Playback waits for the
                        // play button.
                        case 12:// 音频
                            percentLinearLayouts[10].setVisibility(View.VISIBLE);

                            String url_audio = list_content.get(k);
                            iv_start_audio.setOnClickListener(this);
                            iv_stop_audio.setOnClickListener(this);
                            bar_audio.setOnSeekBarChangeListener(this);
                            urlAudio = url_audio;
                            Log.e("音频的url", "音频的url:" + urlAudio);
                            if (k < list_typeName.size() - 1) {
                                k++;
                            }
                            break;
                        // Slots 0 to 8 use the same index i into both the layout array and the
                        // content array.
                        default:
                            percentLinearLayouts[i]
                                    .setVisibility(View.VISIBLE);
                            tv_content_text[i].setText(list_content.get(k));
                            if (k < list_typeName.size() - 1) {
                                k++;

                            }
                            break;

                    }

                }

            }

        }
    }

    /**
     * Reads the cursor's current row, so the cursor must be on a valid row and the caller must
     * clear both lists first. Columns 5 to 18, except 14, are text where "#@" marks a line break,
     * and each is kept only when Utils.isNotNull accepts its content. Column 14 is a related
     * question id, where 0 means none.
     */
    private void setAdapterData() {
        UnitId = cursor.getInt(0);
        type = cursor.getString(3);
        number = cursor.getInt(4);
        // Signed-out users skip the lookup, because list_collection may be null then.
        if (userId != null) {
            isCollected = isCollected(type, number);
        }
        if (isCollected) {
            ib_collect.setImageResource(R.drawable.icon_collected_true);
        } else {
            ib_collect.setImageResource(R.drawable.icon_collected_false);
        }

        // 设置换行效果
        tv_title.setText(type + "-" + number);// 设置标题： 类型-题号
        for (int i = 5; i < 19; i++) {
            if (i != 14) {
                String str = cursor.getString(i).replace("#@", "\n");
                String head = cursor.getColumnName(i).replace("#@", "\n");
                if (Utils.isNotNull(str)) {
                    list_typeName.add(head);
                    list_content.add(str);
                    Log.e("List_typeName", list_typeName.toString());
                }
            } else {
                // A non-zero id is stored as text under its column name, so makeView's slot 9
                // matches it. The related questions are loaded into list_related at the same time.
                int relaed = cursor.getInt(14);
                if (relaed != 0) {
                    list_typeName.add(cursor.getColumnName(14).replace("#@",
                            "\n"));
                    list_content.add(relaed + "");
                    list_related = db.getRelatedQuestion(relaed);
                } else {
                    list_related = null;
                }
            }
        }
    }

    /**
     * 提示是否已被收藏
     */
    private boolean isCollected(String type, int number) {
        boolean isCollected = false;
        for (int i = 0; i < list_collection.size(); i++) {
            if (list_collection.get(i).getQuestionsType().equals(type)
                    && list_collection.get(i).getQuestionsNumber() == number) {
                isCollected = true;
                break;
            }
        }

        return isCollected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_collection:// 收藏按钮
                // A signed-out user is sent to LoginActivity instead. The next onResume reloads
                // userId.
                if (userId != null) {
                    needUpload = true;
                    // 寻找收藏列表中是否已存在
                    if (!isCollected) {
                        CollectionInfo info = new CollectionInfo();
                        info.setUserID(userId);
                        // Integer.valueOf throws NumberFormatException if bookId is not a decimal
                        // integer.
                        info.setBookId(Integer.valueOf(bookId));
                        info.setBookName(bookName);
                        info.setBookPageNumber(page);
                        info.setUnitID(UnitId);
                        info.setQuestionsType(type);
                        info.setQuestionsNumber(number);
                        // The collected time is stored in milliseconds since the epoch.
                        info.setCollectedTime(System.currentTimeMillis());
                        boolean ret = list_collection.add(info);
                        if (ret) {
                            isCollected = !isCollected;
                            ib_collect
                                    .setImageResource(R.drawable.icon_collected_true);
                            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(this, "收藏失败，请重试",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Removes the entry whose type and number match the current question, then
                        // flips the flag and icon.
                        for (int i = 0; i < list_collection.size(); i++) {
                            CollectionInfo info = list_collection.get(i);
                            if (info.getQuestionsType().equals(type)
                                    && info.getQuestionsNumber() == number) {
                                info = list_collection.remove(i);
                                if (info != null) {
                                    isCollected = !isCollected;
                                    Toast.makeText(this, "取消收藏成功",
                                            Toast.LENGTH_SHORT).show();
                                    ib_collect
                                            .setImageResource(R.drawable.icon_collected_false);
                                } else {
                                    Toast.makeText(this, "取消收藏失败，请重试",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }

                } else {
                    Intent intent = new Intent(this, LoginActivity.class)
                            .putExtra("requestCode", -1);
                    startActivity(intent);
                }
                break;
            case R.id.ib_search_answer:// 页码跳转
                Editable pageEdit = et_search_page.getText();
                // The page text is opened in PageActivity only if Utils.checkFormatting accepts it
                // with argument 1. Request code 1 pairs with onActivityResult.
                if (Utils.checkFormatting(pageEdit.toString(), 1)) {
                    startActivityForResult(new Intent(AnswerActivity.this,
                            PageActivity.class).putExtra("page",
                            pageEdit.toString()), 1);
                    // The screen that opened this one also receives an OK result.
                    AnswerActivity.this.setResult(RESULT_OK);
                } else {
                    Toast.makeText(AnswerActivity.this, "请输入正确的页码",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            // Steps back one row, then rebuilds the screen. The lists must be cleared before
            // setAdapterData refills them, or the old fields would stay. Audio and video state is
            // reset before makeView redraws. setTVState disables this button on the first row, so
            // the cursor cannot move before it.
            case R.id.tv_previous:// 上一问
                cursor.moveToPrevious();
                setTVState();
                list_content.clear();
                list_typeName.clear();
                isCollected = false;
                setAdapterData();
                tv_time.setText("00:00");
                bar_audio.setProgress(0);
                isPlaying_Audio = false;
                iv_start_audio
                        .setImageResource(R.drawable.icon_play_start_audio);
                AudioPlayer.nextPage();// 清除音频文件
                tv_relative_text[1].setVisibility(View.GONE);
                percentLinearLayouts[10].setVisibility(View.GONE);
                // 视频
                video_seekbar_time.setProgress(0);
                video_tv_currTime.setText("00:00");
                video_tv_totalTime.setText("00:00");
                video_ib_play.setImageResource(R.drawable.icon_play_pause_audio);
                isPlaying_Video = false;
                turnPage();
                percentRelativeLayouts[1].setVisibility(View.GONE);
                makeView();
                break;
            // Mirrors the previous-question steps, one row forward. Because setTVState disables
            // this button on the last row, the cursor cannot move past the end.
            case R.id.tv_next:// 下一问
                cursor.moveToNext();
                setTVState();
                list_content.clear();
                list_typeName.clear();
                isCollected = false;
                setAdapterData();
                tv_time.setText("00:00");
                bar_audio.setProgress(0);
                isPlaying_Audio = false;
                iv_start_audio
                        .setImageResource(R.drawable.icon_play_start_audio);
                AudioPlayer.nextPage();// 清除音频文件
                tv_relative_text[1].setVisibility(View.GONE);
                percentLinearLayouts[10].setVisibility(View.GONE);
                // 视频
                video_seekbar_time.setProgress(0);
                video_tv_currTime.setText("00:00");
                video_tv_totalTime.setText("00:00");
                video_ib_play.setImageResource(R.drawable.icon_play_pause_audio);
                isPlaying_Video = false;
                turnPage();
                percentRelativeLayouts[1].setVisibility(View.GONE);
                makeView();
                break;
            // Stops the audio and resets the icon. A later play then sees the flag as false and
            // checks the position again.
            case R.id.iv_stop_audio:
                isPlaying_Audio = false;
                iv_start_audio
                        .setImageResource(R.drawable.icon_play_start_audio);
                AudioPlayer.stopPlayer();
                break;
            case R.id.iv_start_audio:
                // Starts or refreshes the progress tick. updateAudioProgress drops any pending
                // tick first, so repeated clicks keep a single chain.
                new Thread(updateAudioProgress).start();

                if (!isPlaying_Audio) {
                    int currentPosition = AudioPlayer.getInstance()
                            .getCurrentPosition();
                    // A current position of 0 means nothing has been played yet (a new or reset
                    // player), so the online URL is loaded. Any other position resumes the
                    // existing player.
                    if (currentPosition == 0) {
                        // 网络资源，注册监听并准备完毕后自动开始播放
                        AudioPlayer.prepareOnLine(urlAudio, handler);
                        AudioPlayer.getInstance().setOnCompletionListener(
                                AnswerActivity.this);
                    } else {
                        AudioPlayer.getInstance().start();
                    }
                    iv_start_audio
                            .setImageResource(R.drawable.icon_play_pause_audio);
                } else {
                    AudioPlayer.pausePlayer();
                    iv_start_audio
                            .setImageResource(R.drawable.icon_play_start_audio);
                }
                // The flag flips after either branch, so it always matches the icon just set.
                isPlaying_Audio = !isPlaying_Audio;
                break;
            // Toggles the video. A position of exactly 1 reloads urlVideo through videoFirstPlay,
            // and any other position resumes the VideoView where it is.
            case R.id.video_ib_play:
                new Thread(updateAudioProgress).start();

                if (!isPlaying_Video) {
                    int currentPosition = view_to_video
                            .getCurrentPosition();
                    if (currentPosition == 1) {
                        // 网络资源，注册监听并准备完毕后自动开始播放
                        videoFirstPlay(urlVideo, handler);
                    } else {
                        view_to_video.start();
                    }
                    video_ib_play
                            .setImageResource(R.drawable.icon_play_pause_audio);
                } else {
                    view_to_video.pause();
                    video_ib_play
                            .setImageResource(R.drawable.icon_play_start_audio);
                }
                isPlaying_Video = !isPlaying_Video;
                break;
        }
    }

    /**
     * 控制两个textview的的可点击状态
     */
    private void setTVState() {
        if (cursor.isFirst()) {
            tv_previous.setEnabled(false);
        } else {

            tv_previous.setEnabled(true);
        }
        if (cursor.isLast()) {
            tv_next.setEnabled(false);
        } else {

            tv_next.setEnabled(true);
        }
    }

    /**
     * When PageActivity returns OK, this screen closes too. Together with the setResult call in
     * onClick, this returns to the screen that opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Runs on every stop. Once needUpload is set, each stop writes and posts the whole current
     * list again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        view_to_video.stopPlayback();

        if (needUpload) {
            db.setCollected(list_collection, userId, bookId, page);
            uploadCollection();
        }

    }

    /**
     * The cursor and db are the ones opened by the last getData call, which onResume always runs
     * first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress polling, which would otherwise keep this screen alive.
        handler.removeCallbacksAndMessages(null);
        cursor.close();
        AudioPlayer.stopPlayer();
        db.close();
    }

    /**
     * Posts the page's full collection list, with only the type and number of each entry, plus the
     * user, book and page. The Handler is passed along, so a reply can come back through
     * handleMessage. Any exception while building the JSON is printed, and nothing is sent.
     */
    private void uploadCollection() {
        try {
            String function = "AddCollectionList";
            String SKEY = "CollectionImplement";
            JSONObject data = new JSONObject();
            JSONArray bookData = new JSONArray();
            for (int i = 0; i < list_collection.size(); i++) {
                JSONObject bookObject = new JSONObject();
                bookObject.put("QuestionsType", list_collection.get(i)
                        .getQuestionsType());
                bookObject.put("QuestionsNumber", list_collection.get(i)
                        .getQuestionsNumber());
                bookData.put(bookObject);
            }
            data.put("UserID", userId);
            data.put("BookID", bookId);
            data.put("BookName", bookName);
            data.put("QuestionsPageID", page);
            data.put("bookData", bookData);
            new HttpPostThread(this, Configure.urlAccount, function, SKEY,
                    data, handler, false).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                break;
            default:
                break;
        }
    }

    /**
     * 对时长进行解析
     */
    private String timeParse(int totalTime) {
        // Formats milliseconds as mm:ss, with seconds rounded. For example, 125600 rounds to 126
        // seconds, so "02:06", and 119600 to "02:00". Minutes of 100 or more print with three
        // digits.
        String time = "";
        int seconds = Math.round((float) totalTime / 1000);
        int minute = seconds / 60;
        int second = seconds % 60;
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }


    /**
     * 准备并播放视频
     */
    private void videoFirstPlay(String url, final Handler handler) {
        view_to_video.setVideoPath(url);
        view_to_video.setVisibility(View.VISIBLE);
        view_to_video
                .setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts as soon as the stream is prepared. The duration goes to
                        // the handler as Handler_Duration_Video in arg1.
                        view_to_video.start();
                        Message msg = new Message();
                        msg.what = Configure.Handler_Duration_Video;
                        msg.arg1 = mp.getDuration();
                        handler.sendMessage(msg);
                    }
                });
        view_to_video
                .setOnErrorListener(new OnErrorListener() {

                    // On a playback error the view is stopped and hidden. Message 111 then shows
                    // the start button and calls this method again with urlVideo.
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // 停止播放，释放资源
                        view_to_video.stopPlayback();
                        view_to_video
                                .setVisibility(View.INVISIBLE);
                        handler.sendEmptyMessage(111);
                        return false;
                    }
                });

    }

    /**
     * Stops and hides the video only while it is playing. A paused video is left as it is.
     */
    public void turnPage() {
        // 视频播放页面翻页
        if (null != view_to_video && view_to_video.isPlaying()) {
            view_to_video.stopPlayback();

            // 隐藏视频
            view_to_video.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek. The target player is chosen by the playing flags, not by which bar
        // moved. Progress maps back to milliseconds: duration 200000, progress 2500 of max 10000
        // gives 50000. The long multiply keeps duration * progress from overflowing int.
        if (fromUser && isPlaying_Audio) {
            AudioPlayer.getInstance().seekTo(
                    (int) ((long) audioDuration * progress / seekBar.getMax()));
        } else if (fromUser && isPlaying_Video) {
            view_to_video.seekTo((int) ((long) audioDuration * progress
                    / seekBar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Completion is shared by the audio player and the VideoView, so the playing flags pick which
     * control to reset, with audio checked first.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isPlaying_Audio) {
            iv_start_audio.setImageResource(R.drawable.icon_play_start_audio);
            isPlaying_Audio = false;
        } else if (isPlaying_Video) {
            isPlaying_Video = false;
            video_ib_play.setImageResource(R.drawable.icon_play_start_audio);
            view_to_video.setVisibility(View.INVISIBLE);
        }
    }
}
