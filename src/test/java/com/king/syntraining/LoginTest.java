/*
 * Tests for logging in by phone number and SMS code against the fake server. logIn is the shared
 * helper that other test classes use to get a logged-in account. The first test covers when the
 * code button is enabled, the countdown across a rebuilt screen and its end after 61 seconds, a
 * rejected wrong code, and the preferences saved on success. The second checks that logging in
 * again downloads the account's avatar file.
 */
package com.king.syntraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Without a login, the personal info row of the main screen leads to the login screen.
     */
    static LoginActivity openLogin() {
        MainActivity main = openCenter();
        main.findViewById(R.id.parent_personal_info).performClick();
        return follow(main, LoginActivity.class).get();
    }

    /** Types the phone, asks for the code and logs in with it; returns the finished screen. */
    static LoginActivity logIn(LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        // tv_timer is both the request-code button and the countdown display.
        TextView timer = (TextView) login.findViewById(R.id.tv_timer);
        timer.performClick();
        // Waits until the server has a code for this phone and the button is disabled because its
        // countdown is running.
        waitFor(() -> server.lastCode(phone) != null && !timer.isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void codeCountdownWrongCodeThenLoginSavesTheAccount() throws Exception {
        LoginActivity login = openLogin();
        EditText phone = (EditText) login.findViewById(R.id.et_phone);
        TextView timer = (TextView) login.findViewById(R.id.tv_timer);
        TextView submit = (TextView) login.findViewById(R.id.tv_login);
        // Ten digits leave the code button disabled; eleven enable it.
        phone.setText("1380013800");
        assertFalse(timer.isEnabled());
        phone.setText("13800138000");
        assertTrue(timer.isEnabled());

        timer.performClick();
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(timer.isEnabled());
        assertNotNull(server.lastCode("13800138000"));
        // A new instance built from the same intent is still disabled, so the countdown outlives a
        // single activity instance.
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup().get();
        assertFalse(((TextView) reopened.findViewById(R.id.tv_timer)).isEnabled());
        // 61 seconds of looper time outlast the countdown, after which the button shows its retry
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", timer.getText().toString());
        assertTrue(timer.isEnabled());

        String code = server.lastCode("13800138000");
        ((EditText) login.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        submit.performClick();
        waitFor(login::isFinishing);
        // Saved preferences: userId, the phone, the server nickname as userName, and firstAddTime
        // in epoch milliseconds.
        String userId = Utils.sharePreGet(login, "userId");
        assertEquals("13800138000", Utils.sharePreGet(login, "phone"));
        assertEquals(server.nickName(userId), Utils.sharePreGet(login, "userName"));
        // firstAddTime must be within the last minute.
        assertTrue(System.currentTimeMillis() - Long.parseLong(Utils.sharePreGet(login, "firstAddTime")) < 60000);
        assertNull(shadowOf(login).getNextStartedActivity()); // requestCode -1: back to the caller
    }

    @Test
    public void loginDownloadsTheAccountsAvatar() throws Exception {
        LoginActivity first = logIn(openLogin(), "13900139000");
        String userId = Utils.sharePreGet(first, "userId");
        // Four arbitrary bytes are set as the avatar on the server after the first login.
        byte[] avatar = { 1, 2, 3, 4 };
        server.setUserImage(userId, avatar);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                first.getIntent()).setup().get(); // as Settings opens it after a logout
        logIn(again, "13900139000");
        File file = new File(Configure.folder_Res + "Img/headIcon_" + userId + ".png");
        // The download runs asynchronously, so the test waits until the file reaches the avatar's
        // length before comparing contents.
        waitFor(() -> file.length() == avatar.length);
        assertArrayEquals(avatar, Files.readAllBytes(file.toPath()));
    }
}
