package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

/**
 * Reusable full-screen progress dialog built from dialog_progress. Every call posts to the UI
 * thread, so any thread may call it, and does nothing once the activity is finishing.
 */
public class MyProgressDialog {

	private Activity myActivity;
	private Dialog myProgressDialog;
	private TextView myProgressDialogMessage;

	public MyProgressDialog(Activity activity){
		myActivity = activity;
		myProgressDialog = new Dialog(myActivity,R.style.MyDialog);
		myProgressDialog.setContentView(R.layout.dialog_progress);
		myProgressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myProgressDialog.setCancelable(true);
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialogMessage = (TextView)myProgressDialog.findViewById(R.id.progress_dialog_message);
	}

	public void openProgressDialog(String message){
		if (myActivity.isFinishing())
			return;
		final String finalMessage = message;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				myProgressDialogMessage.setText(finalMessage);
				myProgressDialog.show();
			}
		});
	}

	/**
	 * hide keeps the dialog so it can be opened again.
	 */
	public void closeProgressDialog(){
		if (myActivity.isFinishing())
			return;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				myProgressDialog.hide();
			}
		});
	}

	public void dismissProgressDialog(){
		if (myActivity.isFinishing())
			return;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
			}
		});
	}
}
