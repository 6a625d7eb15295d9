/*
 * Robolectric tests for the collections screen and its tab strip. The first test builds
 * collections in two books through login and the answer screen. It then drives the list with
 * synthetic touches to check the tabs, the row text and date, swipe-to-delete and tap-to-open, and
 * a row that belongs to the non-current book. The gesture helpers stack on one another: touch
 * sends a single MotionEvent, slideLeft and tap build gestures from it, and tapDelete aims a tap
 * at the button a slide reveals. The second test only measures where the tab strip places its
 * labels.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.activity.CollectionNewActivity;
import com.king.syntraining.activity.LoginActivity;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.IndicatorBarCollection;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends AppTestBase {

    /**
     * Down time, event time and meta state are all zero, so the list treats the event like a
     * finger touch, and swipe handling in its rows sees the same stream.
     */
    static void touch(ListView list, int action, float x, float y) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * getChildAt counts visible children, so position matches the adapter position only while the
     * list sits at its top.
     */
    static float rowMiddle(ListView list, int position) {
        View row = list.getChildAt(position);
        // Vertical centre of the row in list coordinates; a row with top 120 and height 80 gives
        // 160.
        return row.getTop() + row.getHeight() / 2f;
    }

    /** Slides the row left with a finger, as far as its delete button is wide. */
    static View slideLeft(ListView list, int position) {
        // The finger starts at 80% of the list width, so a 480-wide list starts at x 384.
        float y = rowMiddle(list, position), x = list.getWidth() * 0.8f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 40 px carry the finger 400 px left in small steps rather than one jump.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x - step * 40, y);
        }
        // The finger lifts where the last move ended, 400 px left of the start.
        touch(list, MotionEvent.ACTION_UP, x - 400, y);
        // The child is read again after the gesture so the caller gets the view now at that slot.
        return list.getChildAt(position);
    }

    static void tap(ListView list, float x, float y) {
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        // Half a second of looper time lets delayed click handling and scroll animations posted by
        // the list run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the delete button of a slid-open row. */
    static void tapDelete(ListView list, int position) {
        // Aims at the centre of the delete button, taking it to sit flush with the right edge when
        // the row is open; a 480-wide list and a 120-wide button give x 420.
        int width = list.getChildAt(position).findViewById(R.id.tv_delete).getWidth();
        tap(list, list.getWidth() - width / 2f, rowMiddle(list, position));
    }

    /**
     * Row text joins unit, page and question title with tabs, which the assertions compare
     * against.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_content_collection)).getText().toString();
    }

    /**
     * Collects book 2's question 1, then questions 4 and 1 of book 1, and checks that book 1's two
     * show under the English tab and that book 2's shows under the Chinese tab.
     */
    @Test
    public void tabsListCollectionsWithTheirUnitsRowsSlideToDeleteAndOpen() throws Exception {
        importBook(2, "七年级语文上册（示例）");
        // requestCode -1 makes the login screen return to its caller instead of opening another
        // screen.
        LoginTest.logIn(Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("requestCode", -1)).setup().get(), "13200132000");
        CollectTest.collectAndLeave(AnswerTest.openAnswer(1), "收藏成功"); // book 2's 听力-1
        importBook(); // book 1 becomes current
        CollectTest.collectAndLeave(AnswerTest.openAnswer(4), "收藏成功"); // 单项选择-1, unit 2
        // Advances the looper clock a second so the next collection, marked newer, gets a later
        // time than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CollectTest.collectAndLeave(AnswerTest.openAnswer(1), "收藏成功"); // 听力-1, unit 1, same page, newer

        // Row 1 of the personal center list leads to the collections screen.
        CollectionNewActivity collections = FeedbackTest.openRow(1, CollectionNewActivity.class).get();
        ListView list = (ListView) collections.findViewById(R.id.lv_collections);
        View tips = collections.findViewById(R.id.parent_null_tips);
        collections.findViewById(R.id.english).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, collections.findViewById(R.id.englishbar).getVisibility());
        assertEquals(View.INVISIBLE, collections.findViewById(R.id.mathbar).getVisibility());
        assertEquals(2, list.getCount());
        // Compared as sets, so this check does not depend on row order; order is asserted
        // separately before the delete.
        assertEquals(new HashSet<>(Arrays.asList("Unit2\t第5页\t单项选择-1", "Unit1\t第5页\t听力-1")),
                new HashSet<>(Arrays.asList(row(list, 0), row(list, 1))));
        // Only row 0's date is checked, formatted as today's yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_date_collection)).getText().toString());

        // No collections fall under the math tab, so the empty-list tips view is shown.
        collections.findViewById(R.id.math).performClick();
        assertTrue(tips.isShown());
        assertEquals(View.VISIBLE, collections.findViewById(R.id.mathbar).getVisibility());
        collections.findViewById(R.id.english).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The open row must be scrolled by exactly the delete button's width, not merely by some
        // amount.
        View slid = slideLeft(list, 0);
        assertTrue(slid.getScrollX() > 0);
        assertEquals(slid.findViewById(R.id.tv_delete).getWidth(), slid.getScrollX());
        // A tap on another row while one is open closes the open row and starts no activity.
        tap(list, 10, rowMiddle(list, 1)); // elsewhere: closes it, opens nothing
        assertEquals(0, slid.getScrollX());
        assertNull(shadowOf(collections).getNextStartedActivity());

        // Row 1 is saved before the delete so the surviving row can be recognised afterwards.
        String kept = row(list, 1);
        assertEquals("Unit1\t第5页\t听力-1", row(list, 0)); // book 2 has it too, and keeps it
        // Deletes book 1's copy of the listening question; book 2's copy stays and is used at the
        // end.
        slideLeft(list, 0);
        tapDelete(list, 0);
        assertEquals(1, list.getCount());
        assertEquals(kept, row(list, 0));

        // Tapping a closed row opens the answer screen and finishes the collections screen.
        tap(list, 10, rowMiddle(list, 0));
        assertTrue(collections.isFinishing());
        AnswerActivity answer = follow(collections, AnswerActivity.class).get();
        // The answer title is the last tab-separated field; "Unit2\t第5页\t单项选择-1" gives "单项选择-1".
        assertEquals(kept.substring(kept.lastIndexOf('\t') + 1), AnswerTest.text(answer, R.id.tv_title));

        // a row of another book opens that book's question and collects under it; the current book stays
        collections = FeedbackTest.openRow(1, CollectionNewActivity.class).get();
        // Book 2's collection is listed under the Chinese tab.
        collections.findViewById(R.id.chinese).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list = (ListView) collections.findViewById(R.id.lv_collections);
        assertEquals("Unit1\t第5页\t听力-1", row(list, 0));
        tap(list, 10, rowMiddle(list, 0));
        ActivityController<AnswerActivity> other = follow(collections, AnswerActivity.class);
        // The question opened from another book's row already shows the collected icon.
        assertEquals(R.drawable.icon_collected_true, CollectTest.icon(other.get()));
        // The server keys collections by user id, book id and page, here book 2 and page 5.
        String key = Utils.sharePreGet(collections, "userId") + "/2/5";
        CollectTest.collectAndLeave(other, "取消收藏成功");
        // Un-collecting leaves the server entry in place with an empty bookData array instead of
        // removing the key.
        waitFor(() -> server.collections.containsKey(key) && server.collections.get(key).optJSONArray("bookData").length() == 0);
        assertEquals("七年级语文上册（示例）", server.collections.get(key).getString("BookName"));
        // The stored current book id stays "1" after opening book 2's question.
        assertEquals("1", Utils.sharePreGet(collections, "bookId"));
    }

    /**
     * Bare activity with only the bar as content, so the labels are laid out against the full
     * display width.
     */
    @Test
    public void tabStripCentresItsLabelsOnTheQuarterMarks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndicatorBarCollection bar = new IndicatorBarCollection(activity);
        bar.initNav();
        activity.setContentView(bar);
        // Idling runs the layout pass so the label positions are set.
        shadowOf(Looper.getMainLooper()).idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 3; i++) {
            View label = bar.getChildAt(i);
            // Label i is centred at (i+1)/4 of the width; for a width of 320 that gives 80, 160
            // and 240, within 1 px.
            assertEquals((i + 1) * width / 4f, label.getX() + label.getWidth() / 2f, 1);
        }
    }
}
