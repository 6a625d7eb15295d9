/*
 * Checks the personal-center tab of the main screen. It covers the name and joined-days lines and
 * which screen each of the five rows and the profile header opens, both logged out and logged in.
 * It also checks that a recycled row view is rebound to its new position. Finally, it checks that
 * the description screen shows content and closes from its back button. assertRowOpens clicks a
 * row and compares the class name of the next started activity.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.king.syntraining.activity.CollectionNewActivity;
import com.king.syntraining.activity.DescriptionActivity;
import com.king.syntraining.activity.EditPersonalInfoActivity;
import com.king.syntraining.activity.FeedbackActivity;
import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.activity.MyBooksActivity;
import com.king.syntraining.activity.SettingActivity;
import com.king.syntraining.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends AppTestBase {

    /**
     * Each call consumes one recorded intent from the shadow, so it must follow exactly one click;
     * if the click started nothing, getNextStartedActivity gives null and the chained getComponent
     * throws.
     */
    private static void assertRowOpens(MainActivity main, int position, Class<?> screen) {
        ListView rows = (ListView) main.findViewById(R.id.lv_pc);
        rows.performItemClick(rows.getChildAt(position), position, 0);
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutShowsUnloggedAndSendsToLogin() {
        MainActivity main = openCenter();
        assertEquals("未登录", AnswerTest.text(main, R.id.tv_name_pc));
        assertEquals("我已加入同步练0天", AnswerTest.text(main, R.id.tv_time_pc));
        assertRowOpens(main, 0, MyBooksActivity.class);
        // Logged out, row 1 leads to LoginActivity; the logged-in test expects the same row to
        // open CollectionNewActivity instead.
        assertRowOpens(main, 1, LoginActivity.class);
        assertRowOpens(main, 2, FeedbackActivity.class);
        assertRowOpens(main, 3, DescriptionActivity.class);
        assertRowOpens(main, 4, SettingActivity.class);
        main.findViewById(R.id.parent_personal_info).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a recycled row shows its new position's entry
        ListView rows = (ListView) main.findViewById(R.id.lv_pc);
        // Row 1's view is passed as the convertView for position 4, and its text must match a view
        // built fresh with null for position 4, so the adapter rebinds the label; the spacer must
        // also end up GONE for that position rather than keep row 1's state.
        View recycled = rows.getAdapter().getView(4, rows.getChildAt(1), rows);
        assertEquals(((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.tv_item_pc)).getText(),
                ((TextView) recycled.findViewById(R.id.tv_item_pc)).getText());
        assertEquals(View.GONE, recycled.findViewById(R.id.layout_interval_item_pc).getVisibility());
    }

    @Test
    public void loggedInShowsNameAndDaysAndOpensProfileAndCollections() throws Exception {
        // LoginActivity is built directly with requestCode -1 in its extras, not reached through
        // the center's rows.
        LoginTest.logIn(Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("requestCode", -1)).setup().get(), "13100131000");
        MainActivity main = openCenter();
        assertEquals(Utils.sharePreGet(main, "userName"), AnswerTest.text(main, R.id.tv_name_pc));
        // Right after logging in, the joined-days line reads 1天, while the logged-out screen reads
        // 0天.
        assertEquals("我已加入同步练1天", AnswerTest.text(main, R.id.tv_time_pc));
        assertRowOpens(main, 1, CollectionNewActivity.class);
        main.findViewById(R.id.parent_personal_info).performClick();
        // Logged in, the header is started for a result, so the test reads the for-result record
        // rather than getNextStartedActivity.
        assertEquals(EditPersonalInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void descriptionOpensWithItsTextAndBackClosesIt() {
        MainActivity main = openCenter();
        ListView rows = (ListView) main.findViewById(R.id.lv_pc);
        rows.performItemClick(rows.getChildAt(3), 3, 0);
        DescriptionActivity description = follow(main, DescriptionActivity.class).get();
        // Content is only checked as present: the content view has children and the description
        // string resource is not empty.
        assertTrue(((android.view.ViewGroup) description.findViewById(android.R.id.content)).getChildCount() > 0);
        assertTrue(description.getString(R.string.text_description).length() > 0);
        description.findViewById(R.id.ib_back_description).performClick();
        assertTrue(description.isFinishing());
    }
}
