/*
 * Covers the settings screen. The cache line shows the reported size, and clearing deletes the
 * cache file, toasts, and resets the line to 0KB; a reported size of 0 gives a different toast.
 * The bottom button reads 登录 when logged out and leads through login. After a pause and resume it
 * reads 退出登录. Logging out then records the phone on the test server and clears userId, userName
 * and firstAddTime from preferences.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageStats;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.activity.SettingActivity;
import com.king.syntraining.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "page.tmp");
        // The cache file and the registered PackageStats.cacheSize are both 2048 bytes, so the
        // expected text is formatFileSize of 2048 whichever source the screen reads.
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        PackageStats stats = new PackageStats(app.getPackageName());
        stats.cacheSize = 2048;
        shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(app.getPackageName(), 0), stats);

        SettingActivity settings = FeedbackTest.openRow(4, SettingActivity.class).get();
        // Idling the main looper lets work the screen posted during setup finish before the size
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView size = (TextView) settings.findViewById(R.id.tv_clear_cache);
        assertEquals(Formatter.formatFileSize(settings, 2048), size.getText().toString());
        settings.findViewById(R.id.parent_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("清除缓存成功啦", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", size.getText().toString());

        // The same stats object registered above is set to 0 before a fresh SettingActivity is
        // built, and that screen is expected to answer a clear with the empty-cache toast.
        stats.cacheSize = 0;
        SettingActivity empty = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        empty.findViewById(R.id.parent_clear_cache).performClick();
        assertEquals("没有缓存了哟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutWhenLoggedInLoginWhenNot() throws Exception {
        ActivityController<SettingActivity> controller = FeedbackTest.openRow(4, SettingActivity.class);
        SettingActivity settings = controller.get();
        TextView button = (TextView) settings.findViewById(R.id.tv_logout);
        assertEquals("登录", button.getText().toString());
        button.performClick();
        LoginTest.logIn(follow(settings, LoginActivity.class).get(), "13600136000");

        // The label is checked only after the controller goes through pause and resume following
        // the login.
        controller.pause().resume();
        assertEquals("退出登录", button.getText().toString());
        button.performClick();
        // The test waits until the screen is finishing before reading server.quits and the
        // preferences.
        waitFor(settings::isFinishing);
        assertTrue(server.quits.contains("13600136000"));
        assertNull(Utils.sharePreGet(settings, "userId"));
        assertNull(Utils.sharePreGet(settings, "userName"));
        assertNull(Utils.sharePreGet(settings, "firstAddTime"));
    }
}
