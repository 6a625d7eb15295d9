package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.util.AudioPlayer;
import com.king.syntraining.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestBase {

    @Test
    public void audioPlaysShowsItsLengthMovesTheBarPausesAndStops() throws Exception {
        importBook();
        String url = server.base() + "Audio/1.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(125600, 0));
        AnswerActivity answer = AnswerTest.openAnswer(1).get();
        assertTrue(answer.findViewById(R.id.parent_audio).isShown());
        SeekBar bar = (SeekBar) answer.findViewById(R.id.bar_audio);

        answer.findViewById(R.id.iv_start_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MediaPlayer player = AudioPlayer.getInstance();
        assertTrue(player.isPlaying());
        assertEquals("02:06", AnswerTest.text(answer, R.id.tv_time));
        assertTrue(bar.getProgress() > 0);

        answer.findViewById(R.id.iv_start_audio).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        answer.findViewById(R.id.iv_start_audio).performClick();
        assertTrue(player.isPlaying());
        answer.findViewById(R.id.iv_stop_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(0, player.getCurrentPosition());

        answer.findViewById(R.id.iv_start_audio).performClick(); // from the start again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        float y = bar.getHeight() / 2f, middle = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125600 * bar.getProgress() / 10000, player.getCurrentPosition(), 200);
        assertTrue(player.getCurrentPosition() > 50000);
    }

    @Test
    public void videoPlaysTheStreamAddressTheServerGives() throws Exception {
        importBook();
        AnswerActivity answer = AnswerTest.openAnswer(1).get();
        assertTrue(answer.findViewById(R.id.parent_video).isShown());
        VideoView video = (VideoView) answer.findViewById(R.id.videoView);
        answer.findViewById(R.id.ib_start_vedio).performClick();
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        String stream = server.base() + "Video/sample.mp4?id=1";
        assertEquals(stream, shadowOf(video).getVideoPath());
        assertTrue(video.isShown());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        MediaPlayer prepared = new MediaPlayer();
        prepared.setDataSource(stream);
        prepared.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(prepared);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("10:00", AnswerTest.text(answer, R.id.video_tv_totalTime));

        SeekBar bar = (SeekBar) answer.findViewById(R.id.video_seekbar_time);
        float y = bar.getHeight() / 2f, middle = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(600000L * bar.getProgress() / 10000, video.getCurrentPosition());
        assertTrue(video.getCurrentPosition() > 200000);
        assertEquals(AnswerTest.text(answer, R.id.video_tv_currTime).substring(0, 2), "0" + (video.getCurrentPosition() / 60000));

        answer.findViewById(R.id.video_ib_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }
}
