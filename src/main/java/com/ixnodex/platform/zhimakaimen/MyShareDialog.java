/*
 * Builds the share sheet once per instance as a bottom-anchored dialog. openShareDialog stores the
 * page's callbacks in static fields and then, on the UI thread, rebinds every button to the given
 * title, description, link and image before showing the sheet. The WeChat buttons go through
 * shareToWX. The QQ buttons make a new QQShare each time. Every button hides the sheet first, so
 * the same dialog can be shown again.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.ixnodex.platform.zhimakaimen.qqapi.QQShare;
import com.ixnodex.platform.zhimakaimen.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Share sheet built from dialog_share: WeChat friends, WeChat moments, QQ and QZone. The page's
 * callbacks are kept in the static fields that WebActivity reads when the "wxshare" or "qqshare"
 * result arrives.
 */
public class MyShareDialog {

	/**
	 * Static, so the last open on any instance wins, and its values stay until the next open.
	 */
	static String OkCallback = "";
	static String CancelCallback = "";

	private Activity myActivity;
	private Dialog myShareDialog;
	private Button wxFriendButton;
	private Button wxMomentsButton;
	private Button qqButton;
	private Button qzoneButton;
	private Button cancelButton;

	public MyShareDialog(Activity activity, Boolean cancelable, Boolean canceledOnTouchOutside){
		myActivity = activity;
		myShareDialog = new Dialog(myActivity,R.style.MyDialog);
		myShareDialog.setContentView(R.layout.dialog_share);
		// Full width and content height, pinned to the bottom, so it sits like a sheet over the
		// page.
		myShareDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		myShareDialog.getWindow().setGravity(Gravity.BOTTOM);
		myShareDialog.setCancelable(cancelable);
		myShareDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		wxFriendButton = (Button)myShareDialog.findViewById(R.id.share_dialog_wxfriend);
		wxMomentsButton = (Button)myShareDialog.findViewById(R.id.share_dialog_wxmoments);
		qqButton = (Button)myShareDialog.findViewById(R.id.share_dialog_qq);
		qzoneButton = (Button)myShareDialog.findViewById(R.id.share_dialog_qzone);
		cancelButton = (Button)myShareDialog.findViewById(R.id.share_dialog_cancelButton);
	}

	/**
	 * The listeners are replaced on each call, so a click always shares the arguments of the
	 * latest open. The arguments are final so that the listeners can capture them.
	 */
	public void openShareDialog(final String title, final String description, final String link, final String imgUrl, String okCallback, String cancelCallback){
		if (myActivity.isFinishing())
			return;
		// Set on the calling thread before the UI post, so they are already in place when any
		// result arrives.
		OkCallback = okCallback;
		CancelCallback = cancelCallback;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				wxFriendButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// hide rather than dismiss keeps the dialog and its views for the next
						// open.
						myShareDialog.hide();
						shareToWX(SendMessageToWX.Req.WXSceneSession, title, description, link);
					}
				});
				wxMomentsButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myShareDialog.hide();
						shareToWX(SendMessageToWX.Req.WXSceneTimeline, title, description, link);
					}
				});
				qqButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myShareDialog.hide();
						new QQShare(myActivity).shareToQQ(title, description, link, imgUrl);
					}
				});
				qzoneButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myShareDialog.hide();
						new QQShare(myActivity).shareToQQZone(title, description, link, imgUrl);
					}
				});
				cancelButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myShareDialog.hide();
					}
				});
				myShareDialog.show();
			}
		});
	}

	/**
	 * Sends the page as a web page message. WeChat answers through .wxapi.WXEntryActivity.
	 */
	private void shareToWX(int scene, String title, String description, String link){
		// A WeChat API object is created and registered on every share, with the app id taken from
		// WXEntryActivity.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(myActivity, WXEntryActivity.APP_ID, false);
		wxapi.registerApp(WXEntryActivity.APP_ID);
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(link));
		message.title = title;
		message.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, so two shares in the same
		// millisecond would get the same id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = scene;
		wxapi.sendReq(req);
	}

	public void dismissShareDialog() {
		if (myActivity.isFinishing())
			return;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The check makes a second call, or a call before any open, do nothing.
				if (myShareDialog != null && myShareDialog.isShowing()){
					myShareDialog.dismiss();
				}
			}
		});
	}
}
