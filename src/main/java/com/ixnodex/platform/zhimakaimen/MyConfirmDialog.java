/*
 * Wraps one full-screen confirmation Dialog with a title, a message shown as HTML, and OK and
 * Cancel buttons, and lets any thread show, hide or dismiss it. The constructor builds the dialog
 * once and keeps all four views, which every open call reuses. Each public call returns early if
 * the activity is finishing and otherwise posts its view work to the UI thread. The two-string
 * open installs handlers that only hide the dialog, while the listener-taking open hands both
 * buttons to the caller.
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

public class MyConfirmDialog {

	private Activity myActivity; 
	private Dialog myConfirmDialog;
	private TextView myConfirmDialogTitle;
	private TextView myConfirmDialogMessage;
	private Button myConfirmDialogOkButton;
	private Button myConfirmDialogCancelButton;

	/**
	 * Defaults to a dialog that the back key can cancel but a touch outside it cannot.
	 */
	public MyConfirmDialog(Activity activity){
		myActivity = activity;
		createConfirmDialog(true,false);
	}
	
	public MyConfirmDialog(Activity activity, Boolean cancelable, Boolean canceledOnTouchOutside){
		myActivity = activity;
		createConfirmDialog(cancelable, canceledOnTouchOutside);
	}
	
	private void createConfirmDialog(Boolean cancelable, Boolean canceledOnTouchOutside){
		// Uses the same MyDialog style as the alert dialog, so both kinds of dialog look alike.
		myConfirmDialog = new Dialog(myActivity,R.style.MyDialog);
		myConfirmDialog.setContentView(R.layout.dialog_confirm);
		// FILL_PARENT on both axes stretches the window over the whole screen.
		myConfirmDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myConfirmDialog.setCancelable(cancelable);
		myConfirmDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		// These views are looked up once and reused, so the confirm layout must contain all four
		// ids.
		myConfirmDialogTitle = (TextView)myConfirmDialog.findViewById(R.id.confirm_dialog_title);
		myConfirmDialogMessage = (TextView)myConfirmDialog.findViewById(R.id.confirm_dialog_message);
		myConfirmDialogOkButton = (Button)myConfirmDialog.findViewById(R.id.confirm_dialog_okButton);		
		myConfirmDialogCancelButton = (Button)myConfirmDialog.findViewById(R.id.confirm_dialog_cancelButton);		
	}
	
	public void setCancelable(Boolean cancelable){
		myConfirmDialog.setCancelable(cancelable);
	}
	
	public void setCanceledOnTouchOutside(Boolean canceledOnTouchOutside){
		myConfirmDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}
	
	/**
	 * Passes a null title, so the title view keeps its previous text.
	 */
	public void openConfirmDialog(String message){
		openConfirmDialog(null,message);
	}

	public void openConfirmDialog(String title,String message){
		if (myActivity.isFinishing())
			return;
		final String finalTitle = title;
		final String finalMessage = message;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Both default handlers only hide the dialog. They replace any listeners set by an
				// earlier call to the four-argument form.
				myConfirmDialogOkButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								myConfirmDialog.hide();
							}
						});
					}				
				});			
				myConfirmDialogCancelButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						myActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								myConfirmDialog.hide();
							}
						});
					}				
				});			

				// A null or empty title or message leaves the earlier text showing. The message
				// goes through Html.fromHtml, so markup in it is rendered rather than shown as
				// text.
				if (finalTitle != null && !finalTitle.isEmpty())
					myConfirmDialogTitle.setText(finalTitle);
				if (finalMessage != null && !finalMessage.isEmpty())
					myConfirmDialogMessage.setText(Html.fromHtml(finalMessage));	
				myConfirmDialog.show();
			}		
		});
	}

	public void openConfirmDialog(String message,OnClickListener okButtonClickListener,OnClickListener cancelButtonClickListener){
		openConfirmDialog(null,message,okButtonClickListener,cancelButtonClickListener);
	}
	
	public void openConfirmDialog(String title,String message,OnClickListener okButtonClickListener,OnClickListener cancelButtonClickListener){
		if (myActivity.isFinishing())
			return;
		final String finalTitle = title;
		final String finalMessage = message;
		final OnClickListener finalOkButtonClickListener = okButtonClickListener;
		final OnClickListener finalCancelButtonClickListener = cancelButtonClickListener;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The caller's listeners replace the default ones, so neither button hides the
				// dialog unless its listener calls closeConfirmDialog or dismissConfirmDialog.
				myConfirmDialogOkButton.setOnClickListener(finalOkButtonClickListener);
				myConfirmDialogCancelButton.setOnClickListener(finalCancelButtonClickListener);
				if (finalTitle != null && !finalTitle.isEmpty())
					myConfirmDialogTitle.setText(finalTitle);
				if (finalMessage != null && !finalMessage.isEmpty())
					myConfirmDialogMessage.setText(Html.fromHtml(finalMessage));	
				myConfirmDialog.show();
			}		
		});
	}
	
	/**
	 * hide keeps the dialog and its views, so the next open call reuses them.
	 */
	public void closeConfirmDialog() {
		if (myActivity.isFinishing())
			return;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				myConfirmDialog.hide();
			}
		});
	}

	/**
	 * dismiss runs only when the dialog is showing; a hidden dialog is left untouched.
	 */
	public void dismissConfirmDialog() {
		if (myActivity.isFinishing())
			return;
        myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (myConfirmDialog != null && myConfirmDialog.isShowing()){
					myConfirmDialog.dismiss();
				}
			}		
        });
	}
}
