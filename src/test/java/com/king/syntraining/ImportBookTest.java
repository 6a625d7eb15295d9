/*
 * Tests for importing a book from a QR code. frameWithQr draws a QR code into a 640x480 NV21
 * camera frame, and show passes it to the scanner's camera preview callback as if the camera saw
 * it. On success the scanner finishes with RESULT_OK, and the main screen shows the book name and
 * stores book id "1". On a failed download the scanner stays open and shows a toast.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.activity.QRSannerActivity;
import com.king.syntraining.util.Utils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImportBookTest extends AppTestBase {

    /** A 640x480 NV21 preview frame showing the QR code of text. */
    static byte[] frameWithQr(String text) throws Exception {
        // QRCodeWriter scales the code to fit 640x480 with a margin of four modules.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480,
                Collections.singletonMap(EncodeHintType.MARGIN, 4));
        // NV21 holds a full-size luma plane and then half as many chroma bytes: 307200 + 153600 =
        // 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Luma only: dark modules become 0 and light ones 255.
                frame[y * 640 + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // Chroma bytes of 128 carry no colour, so the frame is greyscale.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        return frame;
    }

    private QRSannerActivity openScanner(MainActivity main) {
        main.findViewById(R.id.ib_sacnner).performClick();
        // Peek leaves the request queued, so the test can take it later with
        // getNextStartedActivityForResult to return the result.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(QRSannerActivity.class, intent).setup().get();
    }

    private static void show(QRSannerActivity scanner, String text) throws Exception {
        // The camera comes from the private field "camera" so its shadow can fire the preview
        // callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frameWithQr(text));
    }

    @Test
    public void scannedBookIsImportedAndNamedOnTheSearchPage() throws Exception {
        MainActivity main = startApp();
        QRSannerActivity scanner = openScanner(main);
        show(scanner, server.bookAddress());
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Returning RESULT_OK to main through the original request makes it load and show the
        // imported book.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);

        assertEquals("七年级英语上册（示例）", ((TextView) main.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals("可以开始使用了！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Utils.sharePreGet(main, "bookId"));
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        QRSannerActivity scanner = openScanner(startApp());
        // A book address the test expects the download to fail on.
        show(scanner, server.base() + "Book/404");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("课本下载失败，请重新扫描", ShadowToast.getTextOfLatestToast());
        // The scanner stays open so the user can scan again.
        assertFalse(scanner.isFinishing());
    }
}
