/*
 * Tests for the feedback screen, plus openRow, which other test classes use to reach screens from
 * the personal center list. The first test submits while logged out: the screen finishes into
 * login, the draft survives the login, and the sent feedback carries the phone, the user name and
 * edition "1.0". After sending, the "feebdata" preference is gone. The second test checks the
 * 300-character cap and the refusal of blank text.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.king.syntraining.activity.FeedbackActivity;
import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

    /** Opens a personal center row of the main screen and follows it to its screen. */
    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> openRow(int position, Class<T> type) {
        // Clicks the list row at position and returns the controller for the activity of the given
        // type that the main screen started; position counts visible children.
        MainActivity main = openCenter();
        ListView rows = (ListView) main.findViewById(R.id.lv_pc);
        rows.performItemClick(rows.getChildAt(position), position, 0);
        return follow(main, type);
    }

    @Test
    public void draftIsKeptThroughLoginThenSentWithTheUserName() throws Exception {
        // Row 2 of the personal center list leads to feedback.
        FeedbackActivity feedback = openRow(2, FeedbackActivity.class).get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加更多课本");
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        // Submitting without a login finishes the screen, and login is the next screen it started.
        assertTrue(feedback.isFinishing());

        LoginActivity login = LoginTest.logIn(follow(feedback, LoginActivity.class).get(), "13700137000");
        FeedbackActivity again = follow(login, FeedbackActivity.class).get();
        EditText text = (EditText) again.findViewById(R.id.et_feedback);
        assertEquals("希望增加更多课本", text.getText().toString());
        again.findViewById(R.id.tv_feedback_commit).performClick();
        waitFor(again::isFinishing);

        assertEquals("提交成功，感谢您的宝贵意见和建议！", ShadowToast.getTextOfLatestToast());
        // The most recent feedback the fake server received.
        JSONObject sent = server.feedbacks.get(server.feedbacks.size() - 1);
        assertEquals("希望增加更多课本", sent.getString("ProblemDesc"));
        assertEquals("13700137000", sent.getString("Telephone"));
        assertEquals("1.0", sent.getString("Edition"));
        assertEquals(Utils.sharePreGet(again, "userName"), sent.getString("UserName"));
        // The draft stored under "feebdata" is removed once it is sent.
        assertNull(Utils.sharePreGet(again, "feebdata"));
    }

    @Test
    public void textIsLimitedTo300AndMustNotBeEmpty() throws Exception {
        // Setting userId directly stands in for a login so that submitting stays on the feedback
        // screen.
        Utils.sharePreSave(org.robolectric.RuntimeEnvironment.getApplication(), "userId", "u300"); // logged in
        FeedbackActivity feedback = openRow(2, FeedbackActivity.class).get();
        EditText text = (EditText) feedback.findViewById(R.id.et_feedback);
        // 299 copies of one character, one short of the cap.
        text.setText(new String(new char[299]).replace('\0', '字'));
        text.setSelection(299);
        // The counter hint shows the remaining allowance, here 1.
        assertEquals("（您可以输入1个字符）", ((TextView) feedback.findViewById(R.id.tv_feedback_count)).getHint());
        // Two characters are appended one at a time; the second goes over the cap and is dropped,
        // so the length stays 300.
        text.getText().append("多");
        text.getText().append("余");
        assertEquals(300, text.length());

        // Three spaces count as empty text.
        text.setText("   ");
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        assertEquals("请填写您的意见或建议！", ShadowToast.getTextOfLatestToast());
    }
}
