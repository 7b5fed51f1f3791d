/*
 * Checks a first start: LoadActivity hands over to GuideActivity and finishes. The guide's three
 * pages each enable only their own dot, and the page with a click listener leads to LoginActivity,
 * after which the guide finishes.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.start;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheGuideWhoseLastPageOpensLogin() {
        LoadActivity load = start(LoadActivity.class, new Intent());
        GuideActivity guide = startNext(load, GuideActivity.class);
        assertTrue(load.isFinishing());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.layout_guide_nav);
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are visited out of order, including a jump back to 0, so every dot's state must
        // follow the current page.
        for (int page : new int[]{1, 2, 0, 2}) {
            pager.setCurrentItem(page, false);
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page, dots.getChildAt(dot).isEnabled());
            }
        }
        // Only the last page is expected to have a click listener; the loop keeps the last such
        // child the pager holds.
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.performClick();
        startNext(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }
}
