package com.king.syntraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.HttpGetThread;
import com.king.syntraining.util.HttpPostThread;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends AppTestBase {

    @After
    public void withdraw() {
        server.publish(null, null);
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog()
                .isShowing() && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertInstallerOpened(MainActivity main, byte[] apk) throws Exception {
        waitFor(main::isFinishing);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void newerVersionOnWifiIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = "apk of version 2.0".getBytes();
        server.publish("2.0", apk);
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = startApp();
        AlertDialog notice = awaitDialog("有新的功能哟！赶快下载试试吧");
        assertEquals("更新通告", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstallerOpened(main, apk);
    }

    @Test
    public void onMobileDataTheDownloadIsAskedFirst() throws Exception {
        byte[] apk = "apk of version 2.1".getBytes();
        server.publish("2.1", apk);
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = startApp();
        awaitDialog("有新的功能哟！赶快下载试试吧").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("当前不是WIFI网络，确定下载？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstallerOpened(main, apk);
    }

    @Test
    public void wrongMd5IsReportedAndTheVersionCheckedAgain() throws Exception {
        byte[] apk = "apk of version 3.0".getBytes();
        server.publish("3.0", apk);
        File leftover = new File(Configure.folder_Temp + "syntraining_3.0.apk");
        leftover.getParentFile().mkdirs();
        Files.write(leftover.toPath(), "corrupted download".getBytes()); // as long as the APK: nothing to resume
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = startApp();
        AlertDialog first = awaitDialog("有新的功能哟！赶快下载试试吧");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "文件校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        server.publish("1.0", "same version".getBytes());
        startApp();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpPostThread));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDownloadFailingForAnotherReasonIsReportedAndItsProgressCloses() throws Exception {
        server.publish("4.0", new byte[64 * 1024]);
        File blocked = new File(Configure.folder_Temp + "syntraining_4.0.apk");
        blocked.mkdirs(); // the download cannot be written there
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = startApp();
        awaitDialog("有新的功能哟！赶快下载试试吧").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "网络连接失败，请检查网络设置后重试".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("dialog"));
        blocked.delete();
    }

    @Test
    public void requestsHandOnWholeMultiLineAnswersAndReportServerErrors() throws Exception {
        server.publish("lines", "{\"Success\":true,\n\"URL\":\"x\"}".getBytes());
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(Message.obtain(msg)));
        MainActivity main = startApp();
        new HttpGetThread(main, handler, server.base() + "Apk/syntraining_lines.apk");
        waitFor(() -> got.size() == 1);
        assertEquals(Configure.Handler_Success_True_Get, got.get(0).what);
        assertEquals("{\"Success\":true,\n\"URL\":\"x\"}", got.get(0).obj);

        new HttpPostThread(main, server.base() + "Missing.ashx", "GetApplicationVersion", "ApplicationImplement",
                new JSONObject(), handler, false).start();
        waitFor(() -> got.size() == 2);
        assertEquals(Configure.Handler_Success_False, got.get(1).what);
    }
}
