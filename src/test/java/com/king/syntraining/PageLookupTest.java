/*
 * Types a page number into the main screen's search box and checks the outcome. With a book
 * present, page 5 opens a page screen titled 第5页 whose expandable list groups the page's questions
 * by type, with every group expanded. With no book, or with page 0, a toast explains the refusal,
 * and for page 0 no screen is started.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.activity.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageLookupTest extends AppTestBase {

    /**
     * Setting the text and clicking the search button is the whole input path; results are read
     * from the next started activity or the latest toast.
     */
    private static void search(MainActivity main, String page) {
        ((EditText) main.findViewById(R.id.et_search)).setText(page);
        main.findViewById(R.id.ib_search).performClick();
    }

    @Test
    public void pageListsItsQuestionsGroupedByType() throws Exception {
        importBook();
        MainActivity main = startApp();
        search(main, "5");
        PageActivity page = follow(main, PageActivity.class).get();

        assertEquals("第5页", ((TextView) page.findViewById(R.id.title_page)).getText().toString());
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expand_list_page);
        // Groups come in order 听力 then 单项选择, and the first holds two questions, so grouping keeps
        // both questions of one type under a single header.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("听力", list.getExpandableListAdapter().getGroup(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("单项选择", list.getExpandableListAdapter().getGroup(1));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
    }

    @Test
    public void badPageNumberAndMissingBookAreRefused() throws Exception {
        // This first search runs before importBook, which covers the no-book case; startApp is
        // then called again so the page-0 check runs with a book present.
        MainActivity main = startApp();
        search(main, "5");
        assertEquals("请扫描课本下载后使用", ShadowToast.getTextOfLatestToast());

        importBook();
        main = startApp();
        search(main, "0");
        assertEquals("请输入正确的页码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
