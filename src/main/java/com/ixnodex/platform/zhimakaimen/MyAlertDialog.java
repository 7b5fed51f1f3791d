/*
 * Wraps one full-screen Dialog built from the alert layout, with a title, a message shown as HTML
 * and one button, and lets any thread show, hide or dismiss it. The constructor builds the dialog
 * once and keeps its title, message and button views, and every later call reuses them. Each open,
 * close and dismiss call first returns quietly if the activity is finishing. Otherwise it posts
 * its view work to the UI thread with runOnUiThread, because the views may only be touched there.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

public class MyAlertDialog {

	private Activity myActivity; 
	private Dialog myAlertDialog;
	private TextView myAlertDialogTitle;
	private TextView myAlertDialogMessage;
	private Button myAlertDialogButton;

	/**
	 * Defaults to a dialog that the back key can cancel but a touch outside it cannot.
	 */
	public MyAlertDialog(Activity activity){
		myActivity = activity;
		createAlertDialog(true,false);
	}
	
	public MyAlertDialog(Activity activity, Boolean cancelable, Boolean canceledOnTouchOutside){
		myActivity = activity;
		createAlertDialog(cancelable, canceledOnTouchOutside);
	}
	
	private void createAlertDialog(Boolean cancelable, Boolean canceledOnTouchOutside){
		myAlertDialog = new Dialog(myActivity,R.style.MyDialog);
		myAlertDialog.setContentView(R.layout.dialog_alert);
		// FILL_PARENT on both axes makes the dialog window cover the whole screen; the style and
		// layout decide where the visible box sits inside it.
		myAlertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myAlertDialog.setCancelable(cancelable);
		myAlertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		// The views are looked up once here and reused by every open call, so the layout must
		// contain these ids.
		myAlertDialogTitle = (TextView)myAlertDialog.findViewById(R.id.alert_dialog_title);
		myAlertDialogMessage = (TextView)myAlertDialog.findViewById(R.id.alert_dialog_message);
		myAlertDialogButton = (Button)myAlertDialog.findViewById(R.id.alert_dialog_button);		
	}
	
	public void setCancelable(Boolean cancelable){
		myAlertDialog.setCancelable(cancelable);
	}
	
	public void setCanceledOnTouchOutside(Boolean canceledOnTouchOutside){
		myAlertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}
	
	/**
	 * Same as the two-argument form with no title, so the title view keeps whatever text it showed
	 * last.
	 */
	public void openAlertDialog(String message){
		openAlertDialog(null,message);
	}

	public void openAlertDialog(String title,String message){
		if (myActivity.isFinishing())
			return;
		final String finalTitle = title;
		final String finalMessage = message;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Installs a default handler that only hides the dialog. It replaces any listener
				// left by the three-argument form.
				myAlertDialogButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								myAlertDialog.hide();
							}
						});
					}				
				});
				// A null or empty title or message leaves that view's previous text in place
				// rather than clearing it. The message is parsed as HTML, so tags such as <b> are
				// rendered as formatting.
				if (finalTitle != null && !finalTitle.isEmpty())
					myAlertDialogTitle.setText(finalTitle);
				if (finalMessage != null && !finalMessage.isEmpty())
					myAlertDialogMessage.setText(Html.fromHtml(finalMessage));	
				myAlertDialog.show();
			}		
		});
	}

	public void openAlertDialog(String message,OnClickListener buttonClickListener){
		openAlertDialog(null,message,buttonClickListener);
	}
	
	public void openAlertDialog(String title,String message,OnClickListener buttonClickListener){
		if (myActivity.isFinishing())
			return;
		final String finalTitle = title;
		final String finalMessage = message;
		final OnClickListener finalButtonClickListener = buttonClickListener;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The caller's listener replaces the button handler, so the dialog stays open
				// unless that listener calls closeAlertDialog or dismissAlertDialog.
				myAlertDialogButton.setOnClickListener(finalButtonClickListener);
				if (finalTitle != null && !finalTitle.isEmpty())
					myAlertDialogTitle.setText(finalTitle);
				if (finalMessage != null && !finalMessage.isEmpty())
					myAlertDialogMessage.setText(Html.fromHtml(finalMessage));	
				myAlertDialog.show();
			}		
		});
	}
	
	/**
	 * hide keeps the dialog and its views, so a later open call can show them again.
	 */
	public void closeAlertDialog() {
		if (myActivity.isFinishing())
			return;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				myAlertDialog.hide();
			}
		});
	}

	/**
	 * Only a dialog that is currently showing is dismissed; a hidden dialog is left as it is.
	 */
	public void dismissAlertDialog() {
		if (myActivity.isFinishing())
			return;
        myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (myAlertDialog != null && myAlertDialog.isShowing()){
					myAlertDialog.dismiss();
				}
			}		
        });
	}
}
