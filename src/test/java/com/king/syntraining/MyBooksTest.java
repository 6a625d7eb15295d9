/*
 * Checks the books screen: which row carries the selected mark, and what deleting a row by sliding
 * it left does. Each delete drops that book's table from syntraining.db and leaves the stored
 * bookId on the remaining book. The remaining book's collected state keeps working in the already
 * running app. Once no book is left, reopening the screen shows the "暂无记录" toast. The private
 * helper looks tables up in sqlite_master to see what each delete removed.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.activity.MyBooksActivity;
import com.king.syntraining.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBooksTest extends AppTestBase {

    /**
     * Opens the app's database read-only on every call and counts sqlite_master rows with that
     * exact name, so a table dropped by the app reads as false; the finally block closes the
     * handle even if the query throws.
     */
    private static boolean tableExists(String name) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("syntraining.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master", "name=?",
                    new String[] { name }) > 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void currentBookIsMarkedAndSlidingDeletesThatBook() throws Exception {
        importBook();
        importBook(2, "七年级语文上册（示例）");
        LoginTest.logIn(LoginTest.openLogin(), "13400134000");
        MainActivity main = startApp();
        CollectTest.collectAndLeave(AnswerTest.openAnswer(main, 1), "收藏成功"); // in book 2
        MyBooksActivity books = FeedbackTest.openRow(0, MyBooksActivity.class).get();
        ListView list = (ListView) books.findViewById(R.id.list_book);
        // Both imported books are listed; the English sample comes first and is unmarked, while
        // the second row, the book collected in above, is the one marked as current.
        assertEquals(2, list.getCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("七年级英语上册（示例）", ((TextView) first.findViewById(R.id.tv_title_bookname)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_selected).getVisibility());

        // Deleting row 0 must drop only table book_1; book_2 survives and the stored bookId stays
        // the string "2".
        CollectionsTest.slideLeft(list, 0);
        CollectionsTest.tapDelete(list, 0);
        assertEquals(1, list.getCount());
        assertEquals(false, tableExists("book_1"));
        assertEquals(true, tableExists("book_2"));
        assertEquals("2", Utils.sharePreGet(books, "bookId"));
        // book 2's collection outlives book 1's delete, and the same running app still collects
        ActivityController<AnswerActivity> answer = AnswerTest.openAnswer(main, 1);
        assertEquals(R.drawable.icon_collected_true, CollectTest.icon(answer.get()));
        CollectTest.collectAndLeave(answer, "取消收藏成功");
        CollectTest.collectAndLeave(AnswerTest.openAnswer(main, 1), "收藏成功");

        // Book 2 is now the only row, at position 0, so this second delete empties the list; the
        // toast is checked on a freshly opened books screen.
        CollectionsTest.slideLeft(list, 0);
        CollectionsTest.tapDelete(list, 0);
        assertEquals(false, tableExists("book_2"));
        FeedbackTest.openRow(0, MyBooksActivity.class);
        assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
    }
}
