/*
 * Tests for the personal info screen. openProfile logs in, opens the personal center and follows
 * its info row to the edit screen, and it stores the main screen for later use. The avatar test
 * goes from gallery pick through crop to a PNG saved under the app folder, then checks that the
 * same bytes reach the fake server. The nickname test drives the name editor's validation and
 * server save. It then hands each screen's result back up by hand, first to the edit screen and
 * then to the main screen, since Robolectric does not deliver results itself.
 */
package com.king.syntraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.syntraining.activity.EditPersonalInfoActivity;
import com.king.syntraining.activity.EditUserNameActivity;
import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the saved avatar for real
public class EditProfileTest extends AppTestBase {
    /**
     * Set by openProfile; the nickname test needs it to hand the edit screen's result back, so
     * openProfile must run first.
     */
    private MainActivity main;

    private EditPersonalInfoActivity openProfile(String phone) throws Exception {
        LoginTest.logIn(Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("requestCode", -1)).setup().get(), phone);
        main = openCenter();
        main.findViewById(R.id.parent_personal_info).performClick();
        return follow(main, EditPersonalInfoActivity.class).get();
    }

    @Test
    public void pickedAndCroppedAvatarIsSavedUploadedAndSetOnTheAccount() throws Exception {
        // External storage must report mounted before the avatar is saved under
        // Configure.folder_Res.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditPersonalInfoActivity edit = openProfile("13500135000");
        String userId = Utils.sharePreGet(edit, "userId");
        edit.findViewById(R.id.iv_circle_edit_personal_info).performClick();
        // The popup is read from the private field "popWindow"; renaming that field breaks this
        // lookup.
        PopupWindow popup = ReflectionHelpers.getField(edit, "popWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_photo_select).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // Returning the gallery pick with a file URI makes the screen start a crop request on that
        // same file.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/me.jpg"))));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("/sdcard/DCIM/me.jpg", crop.getData().getPath());

        // A 32x32 solid-colour bitmap is the crop result, passed in the "data" extra.
        Bitmap cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff2e9e5b);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The saved file is named headIcon_<userId>.png, the same path the login avatar test
        // reads.
        File saved = new File(Configure.folder_Res + "Img/headIcon_" + userId + ".png");
        assertTrue(saved.length() > 0);
        waitFor(() -> !server.userImage(userId).isEmpty());
        // The server's stored image must match the saved file byte for byte.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), server.file("Image/" + server.userImage(userId)));
    }

    @Test
    public void nicknameIsSavedOnTheServerThenShownBack() throws Exception {
        EditPersonalInfoActivity edit = openProfile("13400134000");
        String userId = Utils.sharePreGet(edit, "userId");
        edit.findViewById(R.id.parent_name_edit).performClick();
        // The edit screen starts the name editor for a result, so the test builds it from the
        // captured intent.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditUserNameActivity name = Robolectric.buildActivity(EditUserNameActivity.class, request).setup().get();
        EditText field = (EditText) name.findViewById(R.id.et_username);
        TextView done = (TextView) name.findViewById(R.id.tv_ok_edit_username);
        // The field starts with the server's nickname, and Done stays disabled until the text
        // changes.
        assertEquals(server.nickName(userId), field.getText().toString());
        assertFalse(done.isEnabled());

        // Clearing the field enables Done, so an empty name is caught on click with a toast rather
        // than by disabling the button.
        name.findViewById(R.id.iv_clear_edit_username).performClick();
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        field.setText("小明");
        done.performClick();
        // The name editor finishes only after the server save, so the test waits for that before
        // reading the server.
        waitFor(name::isFinishing);
        assertEquals("小明", server.nickName(userId));
        assertEquals("小明", Utils.sharePreGet(name, "userName"));

        // Passes the editor's result back to the edit screen, which updates the shown name.
        shadowOf(edit).receiveResult(request, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("小明", ((TextView) edit.findViewById(R.id.tv_name_edit)).getText().toString());
        edit.finish();
        // Finishing the edit screen sets its result, which goes to main through the request main
        // started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name_pc)).getText().toString());
    }
}
