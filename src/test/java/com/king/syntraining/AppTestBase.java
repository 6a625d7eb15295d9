package com.king.syntraining;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.stub.StubServer;
import com.king.syntraining.util.Utils;

import java.util.function.BooleanSupplier;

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
        try (java.io.InputStream in = new java.net.URL(server.bookAddress()).openStream()) {
            line = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
        }
        org.json.JSONObject book = new org.json.JSONObject(new org.json.JSONObject(line).getString("json"));
        line = new org.json.JSONObject().put("json", book.put("BookID", bookId).put("BookName", bookName).toString()).toString();
        java.util.concurrent.atomic.AtomicInteger result = new java.util.concurrent.atomic.AtomicInteger();
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper(), msg -> {
            result.set(msg.what);
            return true;
        });
        new com.king.syntraining.dao.DbOperator(RuntimeEnvironment.getApplication()).creatBookTableAndInsertData(
                RuntimeEnvironment.getApplication(), handler, new org.json.JSONObject(line));
        waitFor(() -> result.get() == 65553);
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
