/*
 * Playback tests for the answer screen, the answer list adapter and the shared AudioPlayer,
 * VideoPlayer and UpdateProgressThread singletons. ShadowMediaPlayer.addMediaInfo registers a
 * duration for each URL so the shadow player can prepare it. The tests advance the main looper
 * clock to move playback and progress updates. They reach private handler fields by reflection to
 * check that Configure.Handler_Update_Progress messages stop after pause or destroy. Because the
 * players are static, one test's state can reach the next, so some tests reset or destroy them
 * first.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.adapter.Adapter_Lv_Answer;
import com.king.syntraining.util.AudioPlayer;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.UpdateProgressThread;
import com.king.syntraining.util.VideoPlayer;
import com.king.syntraining.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestBase {

    @Test
    public void audioPlaysShowsItsLengthMovesTheBarPausesAndStops() throws Exception {
        importBook();
        String url = server.base() + "Audio/1.wav";
        // Registers a 125600 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(125600, 0));
        ActivityController<AnswerActivity> screen = AnswerTest.openAnswer(1);
        AnswerActivity answer = screen.get();
        assertTrue(answer.findViewById(R.id.parent_audio).isShown());
        SeekBar bar = (SeekBar) answer.findViewById(R.id.bar_audio);

        answer.findViewById(R.id.iv_start_audio).performClick();
        // 30 seconds of looper time let playback and the progress updates advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MediaPlayer player = AudioPlayer.getInstance();
        assertTrue(player.isPlaying());
        // 125600 ms shows as 02:06, so 125.6 s is rounded up rather than cut to 02:05.
        assertEquals("02:06", AnswerTest.text(answer, R.id.tv_time));
        assertTrue(bar.getProgress() > 0);

        // The start button toggles between pause and resume.
        answer.findViewById(R.id.iv_start_audio).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        answer.findViewById(R.id.iv_start_audio).performClick();
        assertTrue(player.isPlaying());
        // Stop leaves the shadow player PAUSED at position 0, not stopped.
        answer.findViewById(R.id.iv_stop_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(0, player.getCurrentPosition());

        answer.findViewById(R.id.iv_start_audio).performClick(); // from the start again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        // A tap at the middle of the bar seeks there.
        float y = bar.getHeight() / 2f, middle = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The bar runs from 0 to 10000, so a progress near 5000 maps to about 62800 ms, within 200
        // ms.
        assertEquals(125600 * bar.getProgress() / 10000, player.getCurrentPosition(), 200);
        assertTrue(player.getCurrentPosition() > 50000);

        // The answer screen's private "handler" field has update messages pending while audio
        // plays.
        Handler progress = ReflectionHelpers.getField(answer, "handler");
        assertTrue(progress.hasMessages(Configure.Handler_Update_Progress));
        // After destroy, a second of looper time and a short real sleep for the progress thread
        // leave no update messages queued.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(100);
        assertFalse(progress.hasMessages(Configure.Handler_Update_Progress));
    }

    @Test
    public void videoPlaysTheStreamAddressTheServerGives() throws Exception {
        importBook();
        AnswerActivity answer = AnswerTest.openAnswer(1).get();
        assertTrue(answer.findViewById(R.id.parent_video).isShown());
        VideoView video = (VideoView) answer.findViewById(R.id.videoView);
        answer.findViewById(R.id.ib_start_vedio).performClick();
        // The video path is set only once the server returns the stream address, so the test waits
        // for it.
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        String stream = server.base() + "Video/sample.mp4?id=1";
        assertEquals(stream, shadowOf(video).getVideoPath());
        assertTrue(video.isShown());

        // ShadowVideoView does not prepare media, so the test prepares a shadow MediaPlayer on the
        // stream and calls the view's prepared listener itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        MediaPlayer prepared = new MediaPlayer();
        prepared.setDataSource(stream);
        prepared.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(prepared);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // 600000 ms shows as 10:00.
        assertEquals("10:00", AnswerTest.text(answer, R.id.video_tv_totalTime));

        SeekBar bar = (SeekBar) answer.findViewById(R.id.video_seekbar_time);
        float y = bar.getHeight() / 2f, middle = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The video position is exactly the bar's share of 600000; a middle tap near 5000 gives
        // about 300000.
        assertEquals(600000L * bar.getProgress() / 10000, video.getCurrentPosition());
        assertTrue(video.getCurrentPosition() > 200000);
        // The current time starts with the two-digit minutes, zero-padded under ten; 300000 ms
        // gives "05".
        assertEquals(AnswerTest.text(answer, R.id.video_tv_currTime).substring(0, 2), "0" + (video.getCurrentPosition() / 60000));

        // The play button pauses while the video is playing.
        answer.findViewById(R.id.video_ib_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void answerListRowsShowTitlesPlayVideoOnItsSurfaceAndLongAudio() throws Exception {
        // Resets the shared audio player so an earlier test's player cannot affect this one.
        AudioPlayer.accidentDestroyPlayer();
        // The list row is expected to play the "?null" stream for a video address that has no
        // query.
        String audio = server.base() + "Audio/long.wav", stream = server.base() + "Video/sample.mp4?null";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(725600, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // Row keys and values are parallel lists: a tips text, a video address and an audio URL.
        list.setAdapter(new Adapter_Lv_Answer(activity,
                new ArrayList<>(Arrays.asList("TestTips", "VideoAddress", "AudioData")),
                new ArrayList<>(Arrays.asList("听对话。", server.base() + "Video/Play.aspx", audio)), null));
        shadowOf(Looper.getMainLooper()).idle();
        View text = list.getChildAt(0), video = list.getChildAt(1), row = list.getChildAt(2);
        // The tips row's title is entry 0 of R.array.title_answer.
        assertEquals(activity.getResources().getStringArray(R.array.title_answer)[0],
                ((TextView) text.findViewById(R.id.tv_title_answer)).getText().toString());
        assertEquals("听对话。", ((TextView) text.findViewById(R.id.tv_content)).getText().toString());

        video.findViewById(R.id.ib_start_vedio).performClick(); // an address without a query
        // The total time reads 10:00 only once the player has prepared the registered stream.
        waitFor(() -> "10:00".equals(((TextView) video.findViewById(R.id.video_tv_totalTime)).getText().toString()));
        assertTrue(VideoPlayer.getInstance().isPlaying());
        // The video player draws to the row's own SurfaceView holder.
        assertSame(((SurfaceView) video.findViewById(R.id.videoView)).getHolder(),
                ReflectionHelpers.getField(VideoPlayer.getInstance(), "mSurfaceHolder"));

        View start = row.findViewById(R.id.iv_start_audio);
        start.performClick();
        // Four minutes of looper time; the bar should track position out of 725600 within 5 of its
        // 10000 steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        MediaPlayer player = AudioPlayer.getInstance();
        SeekBar bar = (SeekBar) row.findViewById(R.id.bar_audio);
        assertEquals(player.getCurrentPosition() * 10000L / 725600, bar.getProgress(), 5);
        float y = bar.getHeight() / 2f, x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(725600L * bar.getProgress() / 10000, player.getCurrentPosition(), 200);

        // Inside the list row, the progress handler is held by the start button's click listener,
        // not by an activity.
        Handler progress = ReflectionHelpers.getField(shadowOf(start).getOnClickListener(), "handler");
        start.performClick(); // pause: the progress polling stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(100);
        assertFalse(progress.hasMessages(Configure.Handler_Update_Progress));
    }

    @Test
    public void videoPlayerPlaysAgainAfterItIsStoppedOrDestroyed() throws Exception {
        // A URL with its own duration entry, separate from the other tests' streams.
        String stream = server.base() + "Video/sample.mp4?id=2";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Handler handler = new Handler(Looper.getMainLooper());
        VideoPlayer.prepareOnLine(stream, handler);
        shadowOf(Looper.getMainLooper()).idle();
        // Stop followed by a new prepare must play again.
        VideoPlayer.stopPlayer();
        VideoPlayer.prepareOnLine(stream, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoPlayer.getInstance().isPlaying());

        // Destroy followed by a new prepare must also play again.
        VideoPlayer.accidentDestroyPlayer();
        VideoPlayer.prepareOnLine(stream, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoPlayer.getInstance().isPlaying());

        MediaPlayer left = VideoPlayer.getInstance();
        // Leaving the page releases the player, so its shadow state becomes END.
        VideoPlayer.nextPage();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
    }

    @Test
    public void progressThreadTicksUntilDisabled() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // Counts update messages; the callback returns true, marking them handled, because ticks
        // is above 0 after the increment.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> msg.what == Configure.Handler_Update_Progress && ticks.incrementAndGet() > 0);
        UpdateProgressThread.getInstance(handler).start();
        // Up to 200 rounds of a 20 ms real sleep and 100 ms of looper time, ending early at 3
        // ticks.
        for (int i = 0; i < 200 && ticks.get() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Stops the progress thread's ticking so it does not carry on into other tests.
        UpdateProgressThread.disableAlive();
        assertTrue(ticks.get() >= 3);
    }
}
