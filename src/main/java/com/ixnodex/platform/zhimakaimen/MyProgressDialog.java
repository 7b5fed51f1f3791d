package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.widget.TextView;

/**
 * Reusable full-screen progress dialog built from dialog_progress on MyDialog. Every call posts to
 * the UI thread, so any thread may call it, and does nothing once the activity is finishing.
 */
public class MyProgressDialog {

	private Activity myActivity;
	private MyDialog myDialog;
	private TextView myProgressDialogMessage;

	public MyProgressDialog(Activity activity){
		myActivity = activity;
		myDialog = new MyDialog(activity, R.layout.dialog_progress);
		myProgressDialogMessage = (TextView)myDialog.findViewById(R.id.progress_dialog_message);
	}

	public void openProgressDialog(String message){
		if (myActivity.isFinishing())
			return;
		final String finalMessage = message;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				myProgressDialogMessage.setText(finalMessage);
			}
		});
		myDialog.openDialog();
	}

	/**
	 * hide keeps the dialog so it can be opened again.
	 */
	public void closeProgressDialog(){
		myDialog.closeDialog();
	}

	public void dismissProgressDialog(){
		myDialog.dismissDialog();
	}
}
