/*
 * Tests WebActivity and the APPJSPlus bridge it registers on its WebView, with Robolectric's
 * ShadowWebView in place of a real engine. Nothing renders, so each test calls the WebViewClient
 * and WebChromeClient callbacks itself and reads back the last URL the view was asked to load.
 * Bridge calls that answer the page do so by loading a javascript: URL, so calling loaded() after
 * a dialog click shows which script ran and with what argument. Dialogs are found as
 * ShadowDialog's latest one, and the main looper is idled after bridge calls so that work posted
 * to the UI thread has run.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.click;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.idle;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.latestDialog;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.message;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.online;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.start;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnodex.platform.zhimakaimen.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    WebActivity web;
    WebView view;
    ShadowWebView shadow;
    APPJSPlus bridge;

    /**
     * Each test opens the local backend's sign page under a title; the bridge is the object the
     * activity added under the name APPJSPlus, which the page's script would call.
     */
    @Before
    public void openPage() throws Exception {
        online(true);
        Intent intent = new Intent().putExtra("title", "签到").putExtra("url", "http://127.0.0.1:18080/page/sign");
        web = start(WebActivity.class, intent);
        view = (WebView) web.findViewById(R.id.webView);
        shadow = shadowOf(view);
        bridge = (APPJSPlus) shadow.getJavascriptInterface("APPJSPlus");
    }

    /**
     * Idles first, so that loads posted to the main looper have happened before the last URL is
     * read.
     */
    String loaded() {
        idle();
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void thePageLoadsShowsItsStateAndGoesBack() {
        assertEquals("签到", ((TextView) web.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("http://127.0.0.1:18080/page/sign", loaded());
        View error = web.findViewById(R.id.lytError);
        assertEquals(View.GONE, error.getVisibility());

        // The callbacks run in a real load's order: onPageStarted clears the error flag, so the
        // error must come after it for lytError to stay visible when the page finishes.
        shadow.getWebViewClient().onPageStarted(view, "http://127.0.0.1:18080/page/sign", null);
        shadow.getWebViewClient().onReceivedError(view, -2, "net::ERR", "http://127.0.0.1:18080/page/sign");
        shadow.getWebViewClient().onPageFinished(view, "http://127.0.0.1:18080/page/sign");
        assertEquals(View.VISIBLE, error.getVisibility());
        // Refresh is expected to reload the view once; the clean load after it hides the error
        // layout again.
        click(web, R.id.btnRefresh);
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageStarted(view, "http://127.0.0.1:18080/page/sign", null);
        shadow.getWebViewClient().onPageFinished(view, "http://127.0.0.1:18080/page/sign");
        assertEquals(View.GONE, error.getVisibility());
        // Returning true after loading the URL into the same view keeps the link inside the app.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/page/rank"));
        assertEquals("http://127.0.0.1:18080/page/rank", loaded());

        ProgressBar bar = (ProgressBar) web.findViewById(R.id.progressBar);
        // Progress under 100 shows the bar at that value; 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        FrameLayout video = (FrameLayout) web.findViewById(R.id.lytVideoView);
        View player = new View(web);
        AtomicBoolean hidden = new AtomicBoolean();
        // A full-screen player replaces the WebView inside lytVideoView; hiding it restores the
        // WebView and must call the callback the engine passed in.
        shadow.getWebChromeClient().onShowCustomView(player, () -> hidden.set(true));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(player, video.getChildAt(0));
        assertEquals(View.GONE, view.getVisibility());
        shadow.getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(hidden.get());

        // With history left, the back button and the back key each go back in the page, two goBack
        // calls in all, and the activity stays open; without history, back finishes it.
        shadow.setCanGoBack(true);
        click(web, R.id.btnBack);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        click(web, R.id.btnBack);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theBridgeOpensDialogsAndAnswersThePage() {
        // Opening the progress dialog is posted to the UI thread, hence the idle before checking
        // that it shows; closing it hides it.
        bridge.openProgressDialog("加载中...");
        idle();
        Dialog progress = latestDialog();
        assertTrue(progress.isShowing());
        bridge.closeProgressDialog();
        idle();
        assertFalse(progress.isShowing());

        // A duration of "500" ms has hidden the message dialog by the time the looper has run 600
        // ms.
        bridge.openMessageDialog("你好", "500");
        message("你好");
        Dialog messageDialog = latestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(messageDialog.isShowing());

        bridge.openAlertDialog("提示", "完成", "done()");
        idle();
        latestDialog().findViewById(R.id.alert_dialog_button).performClick();
        assertEquals("javascript:done()", loaded());

        bridge.openConfirmDialog("确认", "确定吗", "yes()", "no()");
        idle();
        // The second confirm is clicked on the Dialog object from the first, so the test expects
        // the bridge to reuse one confirm dialog.
        Dialog confirm = latestDialog();
        confirm.findViewById(R.id.confirm_dialog_cancelButton).performClick();
        assertEquals("javascript:no()", loaded());
        bridge.openConfirmDialog("确认", "确定吗", "yes()", "no()");
        idle();
        confirm.findViewById(R.id.confirm_dialog_okButton).performClick();
        assertEquals("javascript:yes()", loaded());

        // The word date in the callback script is replaced by the picked date, with month and day
        // unpadded: 2024-03-05 comes back as 2024-3-5.
        bridge.openDatePickerDialog("日期", "2024-03-05", "", "", "onDate('date')", "none()");
        idle();
        latestDialog().findViewById(R.id.datePicker_dialog_okButton).performClick();
        assertEquals("javascript:onDate('2024-3-5')", loaded());
        Calendar today = Calendar.getInstance();
        // The fourth argument caps the picker at today: moving it to 1 January of next year still
        // reports today's date.
        bridge.openDatePickerDialog("日期", "", "", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(today.getTime()), "onDate('date')", "none()");
        idle();
        Dialog dates = latestDialog();
        ((DatePicker) dates.findViewById(R.id.date_picker)).updateDate(today.get(Calendar.YEAR) + 1, 0, 1);
        dates.findViewById(R.id.datePicker_dialog_okButton).performClick();
        assertEquals("javascript:onDate('" + today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE) + "')", loaded());
        // Times come back unpadded, 08:30 as 8:30; a bare hour of 9 is expected to come back as
        // 9:30.
        bridge.openTimePickerDialog("时间", "08:30", "onTime('time')", "none()");
        idle();
        latestDialog().findViewById(R.id.timePicker_dialog_okButton).performClick();
        assertEquals("javascript:onTime('8:30')", loaded());
        bridge.openTimePickerDialog("时间", "9", "onTime('time')", "none()");
        idle();
        latestDialog().findViewById(R.id.timePicker_dialog_okButton).performClick();
        assertEquals("javascript:onTime('9:30')", loaded());

        bridge.openCommentDialog("", "say('message')");
        idle();
        Dialog comment = latestDialog();
        // The comment bar is expected to sit at the very bottom of the dialog's window: its bottom
        // edge equals the decor view's height.
        View bar = (View) comment.findViewById(R.id.txtComment).getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertEquals(comment.getWindow().getDecorView().getHeight(), at[1] + bar.getHeight());
        // An empty comment keeps the dialog open and loads nothing, so the last URL is still the
        // time callback.
        comment.findViewById(R.id.imgSendMessage).performClick();
        idle();
        assertTrue(comment.isShowing());
        assertEquals("javascript:onTime('9:30')", loaded());
        ((EditText) comment.findViewById(R.id.txtComment)).setText("it's");
        // The word message in the script is replaced by the typed text, with its apostrophe
        // escaped so it stays inside the quoted string, and sending closes the dialog.
        comment.findViewById(R.id.imgSendMessage).performClick();
        assertEquals("javascript:say('it\\'s')", loaded());
        assertFalse(comment.isShowing());

        shadow.setCanGoBack(true);
        // historyBack goes back in the view when it has history; the count starts from zero
        // because each test has a new activity and view.
        bridge.historyBack();
        idle();
        assertEquals(1, shadow.getGoBackInvocations());

        // The version check answers only after a request, so the test waits for the alert that
        // says the version is current.
        bridge.checkVersion();
        waitFor(() -> latestDialog().findViewById(R.id.alert_dialog_message) != null
                && "当前版本已是最新版本!".equals(((TextView) latestDialog().findViewById(R.id.alert_dialog_message)).getText().toString()));
    }

    /**
     * Loads about:blank first, so that loaded() afterwards shows only the script this share ran;
     * the last two arguments are the scripts for success and for cancel.
     */
    void share(String link, int target) {
        view.loadUrl("about:blank");
        bridge.openShareDialog("签到", "每天签到", link, "", "shared()", "cancelled()");
        idle();
        latestDialog().findViewById(target).performClick();
        idle();
    }

    @Test
    public void sharesAnswerThePageThroughWeChatAndQQ() {
        // A share to WeChat friends reaches the page only once WXEntryActivity, which the app asks
        // for, has been started.
        share("http://127.0.0.1:18080/page/sign", R.id.share_dialog_wxfriend);
        startNext(web, WXEntryActivity.class);
        assertEquals("javascript:shared()", loaded());

        // QZone and QQ shares are expected to answer the page directly, with no activity to start.
        share("http://127.0.0.1:18080/page/sign", R.id.share_dialog_qzone);
        assertEquals("javascript:shared()", loaded());
        share("http://127.0.0.1:18080/page/sign", R.id.share_dialog_qq);
        assertEquals("javascript:shared()", loaded());

        // An empty link to WeChat Moments still starts WXEntryActivity, which is expected to
        // report failure in a message.
        share("", R.id.share_dialog_wxmoments);
        startNext(web, WXEntryActivity.class);
        message("分享失败");

        view.loadUrl("about:blank");
        // WXEntryActivity started with an error code of -2 is expected to run the cancel script of
        // the last share.
        Intent cancelled = new Intent(web, WXEntryActivity.class).putExtra("wxapi_resp_errcode", -2);
        start(WXEntryActivity.class, cancelled);
        assertEquals("javascript:cancelled()", loaded());
    }
}
