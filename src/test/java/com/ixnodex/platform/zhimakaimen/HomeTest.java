/*
 * Drives the logged-in home screen: each test stores a passport, marks the network online and
 * starts HomeActivity. It then reads the recent, product and detail lists through their adapters,
 * taps rows, and checks which activity is started next and with which extras. The list helper
 * records one adapter per list id in shown, so each later call waits for a newly loaded adapter
 * instead of returning the one already read. Tests that switch tabs must call list again to see
 * the reordered rows. titles, tap and page all rely on the row maps that the adapters hold.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.click;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.idle;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.start;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    HomeActivity home;
    /**
     * Recent-shortcut list from listview1. It is reassigned after each tab round trip, because
     * list only returns once a new adapter has replaced the recorded one.
     */
    ListView recent;

    /**
     * The passport is committed to the zhimakaimen preferences before HomeActivity starts, so it
     * is already present when the activity is created. recent then holds the first filled
     * listview1.
     */
    @Before
    public void logIn() throws Exception {
        AppTestSupport.online(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                .putString("passport", "wukong").commit();
        home = start(HomeActivity.class, new Intent());
        recent = list(R.id.listview1);
    }

    /**
     * Last adapter handed out for each list id. It starts empty, so the first call for an id
     * accepts any adapter.
     */
    final Map<Integer, Adapter> shown = new HashMap<>();

    /** The list once a load has filled it anew and laid it out. */
    ListView list(int id) {
        // The supplier yields null until the view exists and has an adapter different from the
        // recorded one, at least one child and no pending layout. Child indexes then line up with
        // adapter positions when tap uses them.
        ListView list = waitFor(() -> {
            ListView view = (ListView) home.findViewById(id);
            return view != null && view.getAdapter() != null && view.getAdapter() != shown.get(id)
                    && view.getChildCount() > 0 && !view.isLayoutRequested() ? view : null;
        });
        // Recording the adapter makes the next call for this id wait for a different one.
        shown.put(id, list.getAdapter());
        return list;
    }

    /**
     * Each adapter item is a map: rows with a catalog key use that value, other rows use product.
     * This lets one helper serve both the recent list and the product lists. A row with neither
     * key adds null.
     */
    List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            titles.add((String) (row.containsKey("catalog") ? row.get("catalog") : row.get("product")));
        }
        return titles;
    }

    /**
     * Uses the adapter index as child index, position and id together, which holds because list
     * waited for children and layout before returning.
     */
    void tap(ListView list, String title) {
        int position = titles(list).indexOf(title);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    void tab(int radio) {
        click(home, radio);
    }

    /**
     * The next activity started from home must be WebActivity, with the given title extra and a
     * url extra equal to the string resource.
     */
    WebActivity page(String title, int url) {
        WebActivity web = startNext(home, WebActivity.class);
        assertEquals(title, web.getIntent().getStringExtra("title"));
        assertEquals(home.getString(url), web.getIntent().getStringExtra("url"));
        return web;
    }

    @Test
    public void recentShortcutsOpenTheirPagesAndMoveToTheTop() {
        // The first load supplies five seeded shortcuts; only membership is checked here, not
        // their order.
        List<String> seeded = titles(recent);
        assertEquals(5, seeded.size());
        assertTrue(seeded.containsAll(Arrays.asList("签到", "师徒", "体力", "等级", "排行")));
        View row = recent.getChildAt(seeded.indexOf("体力"));
        assertEquals("嘿咻！嘿咻！无体力，不工作", ((TextView) row.findViewById(R.id.itemDes)).getText().toString());
        // The time label is a day-part prefix followed by a two-digit hour and minute, the same
        // form getOperTime gives for today in the last test.
        assertTrue(((TextView) row.findViewById(R.id.itemTime)).getText().toString().matches("(早上|下午|晚上)\\d\\d:\\d\\d"));
        assertTrue(((ImageView) row.findViewById(R.id.itemIcon)).getDrawable() != null);

        // Resource ids are kept as strings so that title and id fit in one array; parseInt turns
        // them back. Tapping in this order should put each shortcut at the head of the list.
        String[][] pages = {{"排行", "" + R.string.app_rank_url}, {"等级", "" + R.string.app_grade_url},
                {"体力", "" + R.string.app_power_url}, {"师徒", "" + R.string.app_disciple_url}, {"签到", "" + R.string.app_sign_url}};
        for (String[] page : pages) {
            tap(recent, page[0]);
            page(page[0], Integer.parseInt(page[1]));
            // Going to the second tab and back is expected to reload the recent list, and list
            // waits for the new adapter before the top row is read.
            tab(R.id.radio2);
            tab(R.id.radio1);
            recent = list(R.id.listview1);
            assertEquals(page[0], titles(recent).get(0));
        }
        // After the round trips the pager is on its first page again, matching radio1.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager_home)).getCurrentItem());
    }

    @Test
    public void aProductInUseIsRecordedOnceAndShowsOnTheRecentTab() {
        // radio2 maps to pager page 1, where listview2 holds the three products.
        tab(R.id.radio2);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager_home)).getCurrentItem());
        ListView products = list(R.id.listview2);
        assertEquals(Arrays.asList("轻悦读", "名人堂", "时间街"), titles(products));
        // Opening the same product twice must still add it only once: the count below is seven,
        // that is five seeded shortcuts plus two products.
        for (int time = 0; time < 2; time++) {
            tap(products, "名人堂");
            page("名人堂", R.string.app_reading_url);
        }
        tap(products, "轻悦读");
        page("轻悦读", R.string.app_reading_url);
        ((ViewPager) home.findViewById(R.id.viewPager_home)).setCurrentItem(0);
        idle();
        assertTrue(((RadioButton) home.findViewById(R.id.radio1)).isChecked());
        List<String> recent = titles(list(R.id.listview1));
        assertEquals(7, recent.size());
        // The most recently used item comes first: 轻悦读 was opened last, so it precedes 名人堂.
        assertEquals("轻悦读", recent.get(0));
        assertEquals("名人堂", recent.get(1));
    }

    @Test
    public void productDetailsOpenReadingOrWait() {
        // radio3 shows listview3, whose rows open ApplyActivity instead of a web page.
        tab(R.id.radio3);
        ListView products = list(R.id.listview3);
        tap(products, "名人堂");
        ApplyActivity apply = startNext(home, ApplyActivity.class);
        assertEquals("名人堂", ((TextView) apply.findViewById(R.id.txtProduct)).getText().toString());
        assertTrue(((TextView) apply.findViewById(R.id.txtIntroduction)).getText().toString().startsWith("芸芸众生"));
        assertTrue(((ImageView) apply.findViewById(R.id.imgBanner)).getDrawable() instanceof BitmapDrawable);
        Button wait = (Button) apply.findViewById(R.id.btnAttention);
        // A product without an entry gets a disabled button with the text asserted here. The
        // reading product gets an enabled button that opens the reading url.
        assertEquals("敬请期待", wait.getText().toString());
        assertFalse(wait.isEnabled());

        tap(products, "轻悦读");
        apply = startNext(home, ApplyActivity.class);
        assertEquals("轻悦读", ((TextView) apply.findViewById(R.id.txtTitle)).getText().toString());
        Button enter = (Button) apply.findViewById(R.id.btnAttention);
        assertEquals("进入轻悦读", enter.getText().toString());
        enter.performClick();
        WebActivity web = startNext(apply, WebActivity.class);
        assertEquals(home.getString(R.string.app_reading_url), web.getIntent().getStringExtra("url"));

        // radio4 is pager page 3; each of its three rows starts a different activity from home.
        tab(R.id.radio4);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPager_home)).getCurrentItem());
        assertTrue(((ImageView) home.findViewById(R.id.myFigure)).getDrawable() != null);
        click(home, R.id.lytUser);
        startNext(home, UserActivity.class);
        click(home, R.id.lytWallet);
        startNext(home, WalletActivity.class);
        click(home, R.id.lytSetting);
        startNext(home, SettingActivity.class);
    }

    @Test
    public void operTimeSaysTodayYesterdayTheDayBeforeOrTheDate() {
        PageAsyncTask1 task = new PageAsyncTask1(home);
        Calendar at = Calendar.getInstance();
        // Each case is days back, hour and expected label, with the minute fixed at 5. Today
        // splits into three prefixes by hour (9, 14 and 20 here), while one and two days back get
        // their own prefixes. Every case keeps the two-digit HH:mm.
        String[][] cases = {{"0", "9", "早上09:05"}, {"0", "14", "下午14:05"}, {"0", "20", "晚上20:05"},
                {"1", "14", "昨天14:05"}, {"2", "8", "前天08:05"}};
        for (String[] when : cases) {
            at = Calendar.getInstance();
            at.add(Calendar.DATE, -Integer.parseInt(when[0]));
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(when[1]));
            at.set(Calendar.MINUTE, 5);
            assertEquals(when[2], task.getOperTime(at.getTimeInMillis()));
        }
        // After the loop, at is two days back from the last case, so this step makes it three days
        // back, which gives the MM-dd form. Calendar months are zero-based, hence the +1. For
        // example, on the 10th of March this gives 03-07.
        at.add(Calendar.DATE, -1);
        assertEquals(String.format("%02d-%02d", at.get(Calendar.MONTH) + 1, at.get(Calendar.DATE)), task.getOperTime(at.getTimeInMillis()));
        // A date one month back also uses MM-dd, with no year.
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        assertEquals(String.format("%02d-%02d", monthAgo.get(Calendar.MONTH) + 1, monthAgo.get(Calendar.DATE)), task.getOperTime(monthAgo.getTimeInMillis()));
    }
}
