package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.king.syntraining.activity.AnswerActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.activity.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest extends AppTestBase {

    /** Looks page 5 of the imported book up and opens the row at the list's flat position. */
    static ActivityController<AnswerActivity> openAnswer(int flatPosition) {
        return openAnswer(startApp(), flatPosition);
    }

    /** Looks page 5 up on a running main screen and opens the question at the list position. */
    static ActivityController<AnswerActivity> openAnswer(MainActivity main, int flatPosition) {
        ((EditText) main.findViewById(R.id.et_search)).setText("5");
        main.findViewById(R.id.ib_search).performClick();
        PageActivity page = follow(main, PageActivity.class).get();
        ((ExpandableListView) page.findViewById(R.id.expand_list_page)).performItemClick(null, flatPosition, 0);
        return follow(page, AnswerActivity.class);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldsShowUnderTheirTitlesAndPreviousNextStayInThePage() throws Exception {
        importBook();
        AnswerActivity answer = openAnswer(1).get();
        assertEquals("听力-1", text(answer, R.id.tv_title));
        assertEquals("测试要点", text(answer, R.id.tv_title_answer1));
        assertEquals("听对话，选择正确答案。", text(answer, R.id.tv_content1));
        assertEquals(View.GONE, answer.findViewById(R.id.parent_text2).getVisibility()); // empty field
        assertEquals("听力材料", text(answer, R.id.tv_title_answer3));
        assertEquals("W: What's your name?\nM: My name is Tom.", text(answer, R.id.tv_content3));
        assertEquals("参考答案", text(answer, R.id.tv_title_answer9));
        assertEquals("B", text(answer, R.id.tv_content9));

        assertTrue(answer.findViewById(R.id.parent_related_answer).isShown());
        assertEquals("— What's your name?\n— ___ name is Tom.\nA. My\nB. I\nC. Me\nD. Mine",
                text(answer, R.id.tv_content10));
        View related = answer.findViewById(R.id.tv_related_answer);
        assertFalse(related.isShown());
        answer.findViewById(R.id.tv_show_answer).performClick();
        assertTrue(related.isShown());
        assertEquals("答案：A", text(answer, R.id.tv_related_answer));

        View previous = answer.findViewById(R.id.tv_previous), next = answer.findViewById(R.id.tv_next);
        assertFalse(previous.isEnabled());
        next.performClick();
        assertEquals("听力-2", text(answer, R.id.tv_title));
        assertFalse(answer.findViewById(R.id.parent_related_answer).isShown());
        next.performClick();
        assertEquals("单项选择-1", text(answer, R.id.tv_title));
        assertEquals("be动词的用法。", text(answer, R.id.tv_content2));
        assertFalse(next.isEnabled());
        previous.performClick();
        assertEquals("听力-2", text(answer, R.id.tv_title));
        assertTrue(previous.isEnabled() && next.isEnabled());

        ((EditText) answer.findViewById(R.id.et_page_answer)).setText("6");
        answer.findViewById(R.id.ib_search_answer).performClick();
        PageActivity page6 = follow(answer, PageActivity.class).get();
        assertEquals("第6页", text(page6, R.id.title_page));
        assertEquals("写作", ((ExpandableListView) page6.findViewById(R.id.expand_list_page))
                .getExpandableListAdapter().getGroup(0));
    }
}
