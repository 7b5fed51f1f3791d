package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A short message, built from dialog_message, that hides itself after a while. It takes no
 * touches, so the screen under it stays usable. Every call posts to the UI thread and does
 * nothing once the activity is finishing.
 */
public class MyMessageDialog {
	private static final long DEFAULT_DURATION = 2000;

	private Activity myActivity;
	private Dialog myMessageDialog;
	private TextView myMessageDialogMessage;
	private Handler myHandler = new Handler(Looper.getMainLooper());
	private Runnable hideRunnable = new Runnable(){
		@Override
		public void run() {
			if (!myActivity.isFinishing())
				myMessageDialog.hide();
		}
	};

	public MyMessageDialog(Activity activity){
		myActivity = activity;
		myMessageDialog = new Dialog(myActivity,R.style.MyDialog);
		myMessageDialog.setContentView(R.layout.dialog_message);
		myMessageDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myMessageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		myMessageDialogMessage = (TextView)myMessageDialog.findViewById(R.id.message_dialog_message);
	}

	public void openMessageDialog(String message){
		openMessageDialog(message, null);
	}

	/**
	 * duration is in milliseconds; a null, empty or non-numeric one gives the default.
	 */
	public void openMessageDialog(String message,String duration){
		if (myActivity.isFinishing())
			return;
		long millis = DEFAULT_DURATION;
		try {
			millis = Long.parseLong(duration.trim());
		} catch (NullPointerException | NumberFormatException e) {
			millis = DEFAULT_DURATION;
		}
		final String finalMessage = message;
		final long finalMillis = millis;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				myMessageDialogMessage.setText(finalMessage);
				myMessageDialog.show();
				myHandler.removeCallbacks(hideRunnable);
				myHandler.postDelayed(hideRunnable, finalMillis);
			}
		});
	}
}
