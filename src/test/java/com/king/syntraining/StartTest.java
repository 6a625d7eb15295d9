/*
 * Follows three launches of the main screen. The first launch starts GuideActivity and shows an
 * overlay dialog. Cancelling that dialog does not count, so the second launch shows it again but
 * starts no guide. Walking through it stores "dialog" as "true", after which the third launch
 * shows no new dialog. The indicator bar's icons then switch the ViewPager between pages 0 and 1,
 * swapping each icon between its selected and default drawable.
 */
package com.king.syntraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.king.syntraining.activity.GuideActivity;
import com.king.syntraining.activity.MainActivity;
import com.king.syntraining.util.Utils;
import com.king.syntraining.widget.IndicatorBarMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void guideOnceOverlayUntilWalkedThroughPagesSwapByIcons() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(first, GuideActivity.class);
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        overlay.cancel(); // closed without walking through it

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The guide activity starts only on the first launch, even though the overlay was not
        // walked through.
        assertNull(shadowOf(second).getNextStartedActivity());
        overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        View page = overlay.findViewById(R.id.guide_page);
        // guide_page starts GONE; clicking guide_san shows it, and clicking the page then
        // guide_last closes the overlay.
        assertEquals(View.GONE, page.getVisibility());
        overlay.findViewById(R.id.guide_san).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        page.performClick();
        overlay.findViewById(R.id.guide_last).performClick();
        assertFalse(overlay.isShowing());
        assertEquals("true", Utils.sharePreGet(second, "dialog"));

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog is still the one closed above, which shows the third launch created no
        // overlay.
        assertEquals(overlay, ShadowDialog.getLatestDialog());

        ViewPager vp = (ViewPager) third.findViewById(R.id.vp_main);
        IndicatorBarMain icons = (IndicatorBarMain) third.findViewById(R.id.ib_main_indicator);
        assertEquals(0, vp.getCurrentItem());
        assertTrue(third.findViewById(R.id.ib_sacnner).isShown());
        icons.getChildAt(1).performClick();
        assertEquals(1, vp.getCurrentItem());
        // The shadow's created-from resource id identifies which drawable each icon holds after
        // the switch to page 1.
        assertEquals(R.drawable.icon_myself_selected,
                shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_search_default,
                shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        icons.getChildAt(0).performClick();
        assertEquals(0, vp.getCurrentItem());
    }
}
