package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.util.Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectTest extends AppTestBase {

    static int icon(AnswerActivity answer) {
        return shadowOf(((ImageButton) answer.findViewById(R.id.ib_collection)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the collect button, then leaves the screen. */
    static void collectAndLeave(ActivityController<AnswerActivity> answer, String toast) {
        answer.get().findViewById(R.id.ib_collection).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        answer.pause().stop();
    }

    @Test
    public void collectingNeedsLoginThenIsSavedAndSentOnLeaving() throws Exception {
        importBook();
        ActivityController<AnswerActivity> answer = AnswerTest.openAnswer(1);
        answer.get().findViewById(R.id.ib_collection).performClick();
        Intent login = shadowOf(answer.get()).peekNextStartedActivity();
        assertEquals(-1, login.getIntExtra("requestCode", 0));
        LoginTest.logIn(follow(answer.get(), LoginActivity.class).get(), "13300133000");
        String key = Utils.sharePreGet(answer.get(), "userId") + "/1/5";

        answer.pause().stop().restart().resume();
        assertEquals(R.drawable.icon_collected_false, icon(answer.get()));
        collectAndLeave(answer, "收藏成功");
        waitFor(() -> server.collections.containsKey(key));
        JSONArray sent = server.collections.get(key).getJSONArray("bookData");
        assertEquals(1, sent.length());
        assertEquals("听力", sent.getJSONObject(0).getString("QuestionsType"));

        ActivityController<AnswerActivity> again = AnswerTest.openAnswer(1);
        assertEquals(R.drawable.icon_collected_true, icon(again.get()));
        collectAndLeave(again, "取消收藏成功");
        waitFor(() -> server.collections.get(key).optJSONArray("bookData").length() == 0);
        assertEquals(R.drawable.icon_collected_false, icon(AnswerTest.openAnswer(1).get()));

        collectAndLeave(AnswerTest.openAnswer(2), "收藏成功"); // 听力-2, then reached with next
        ActivityController<AnswerActivity> moved = AnswerTest.openAnswer(1);
        moved.get().findViewById(R.id.tv_next).performClick();
        assertEquals(R.drawable.icon_collected_true, icon(moved.get()));
        collectAndLeave(moved, "取消收藏成功");
    }
}
