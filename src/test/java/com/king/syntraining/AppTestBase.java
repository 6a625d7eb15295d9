package com.king.syntraining;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.dao.DbOperator;
import com.king.syntraining.stub.StubServer;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the server stand-in once per sandbox and points the app at it before any app code runs. */
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("syntraining.server", server.base());
            System.setProperty("syntraining.upload", server.base() + "UploadHandler.ashx");
        }
    }

    /** Runs the main looper until done holds; background threads get up to ten seconds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The app's start as a user makes it, past the first-run guide and overlay. */
    protected static MainActivity startApp() {
        Utils.sharePreSave(RuntimeEnvironment.getApplication(), "guide", "true");
        Utils.sharePreSave(RuntimeEnvironment.getApplication(), "dialog", "true");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app and swipes to its personal center page. */
    protected static MainActivity openCenter() {
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Starts the app, then imports the sample book the way QRSannerActivity does once it has
     * fetched the book's address.
     */
    protected static void importBook() throws Exception {
        importBook(1, "七年级英语上册（示例）");
    }

    /** Imports the sample book under another id and name. */
    protected static void importBook(int bookId, String bookName) throws Exception {
        startApp();
        String line;
        try (InputStream in = new URL(server.bookAddress()).openStream()) {
            line = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject book = new JSONObject(new JSONObject(line).getString("json"));
        book.put("BookID", bookId).put("BookName", bookName);
        AtomicInteger result = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            result.set(msg.what);
            return true;
        });
        new DbOperator(RuntimeEnvironment.getApplication()).creatBookTableAndInsertData(
                RuntimeEnvironment.getApplication(), handler, new JSONObject().put("json", book.toString()));
        waitFor(() -> result.get() == Configure.Handler_Insert_True);
    }

    /** Launches the activity that from started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
