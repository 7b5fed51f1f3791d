/*
 * Manages a comment dialog anchored to the bottom of the screen, with a text field and a send
 * image. Callers on any thread can fill it, read it, show it and hide it. The constructor builds
 * the dialog once and keeps both views. Each public call returns early if the activity is
 * finishing and otherwise posts its view work to the UI thread. getCommentMessage is the only call
 * that blocks: it waits on a latch until the UI thread has read the text.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.concurrent.CountDownLatch;

public class MyCommentDialog {

	Activity myActivity; 
	Dialog myCommentDialog;
    EditText txtComment;
    ImageView imgSendMessage;
    String Message;
    
    public MyCommentDialog(Activity activity){
		myActivity = activity;
		createCommentDialog(true,false);
	}
	
	public MyCommentDialog(Activity activity, Boolean cancelable, Boolean canceledOnTouchOutside){
		myActivity = activity;
		createCommentDialog(cancelable, canceledOnTouchOutside);
	}
	
	private void createCommentDialog(Boolean cancelable, Boolean canceledOnTouchOutside){
		myCommentDialog = new Dialog(myActivity,R.style.MyCommentDialog);
		myCommentDialog.setContentView(R.layout.dialog_comment);
		myCommentDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Gravity.BOTTOM pins the dialog content to the lower edge of the screen, where it sits
		// above the soft keyboard.
		myCommentDialog.getWindow().setGravity(Gravity.BOTTOM);
		myCommentDialog.setCancelable(cancelable);
		myCommentDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		txtComment = (EditText)myCommentDialog.findViewById(R.id.txtComment);
		imgSendMessage = (ImageView)myCommentDialog.findViewById(R.id.imgSendMessage);
	}
	
	public void setCancelable(Boolean cancelable){
		myCommentDialog.setCancelable(cancelable);
	}
	
	public void setCanceledOnTouchOutside(Boolean canceledOnTouchOutside){
		myCommentDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void setCommentMessage(String message){
		if (myActivity.isFinishing())
			return;
		final String finalMessage = message;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				txtComment.setText(finalMessage);
			}
		});
	}

	/**
	 * Returns the field's text with surrounding spaces trimmed, so "  nice  " yields "nice". If
	 * the activity is finishing, it returns at once without reading the view. On the UI thread
	 * itself, runOnUiThread runs the Runnable immediately, so the latch is already released when
	 * await is reached.
	 */
	public String getCommentMessage(){
		Message = "";
		if (myActivity.isFinishing())
			return Message;
		// Waits for the UI thread to read the field, so a caller on another thread gets it too.
		final CountDownLatch read = new CountDownLatch(1);
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Message = txtComment.getText().toString().trim();
				read.countDown();
			}
		});
		try {
			read.await();
		} catch (InterruptedException e) {
			// After an interrupt, only the stack trace is printed, and Message is returned as it
			// stands, possibly before the UI thread has filled it.
			e.printStackTrace();
		}
		return Message;
	}

	public void openCommentDialog(OnClickListener imgClickListener){
		if (myActivity.isFinishing())
			return;
		final OnClickListener finalImgClickListener = imgClickListener;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Only the send image's listener is replaced; the field keeps whatever text it
				// held before.
				imgSendMessage.setOnClickListener(finalImgClickListener);
				myCommentDialog.show();
			}		
		});		
	}

	public void openCommentDialog(String message,OnClickListener imgClickListener){
		if (myActivity.isFinishing())
			return;
		final String finalMessage = message;
		final OnClickListener finalImgClickListener = imgClickListener;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// After prefilled text is set, the cursor moves to its end so typing continues
				// after it. A null or empty message keeps the field's current text.
				if (finalMessage != null && !finalMessage.isEmpty()){
					txtComment.setText(finalMessage);
					CharSequence text = txtComment.getText();
					Spannable spatext = (Spannable) text;
					Selection.setSelection(spatext, text.length());
				}
				imgSendMessage.setOnClickListener(finalImgClickListener);				
				myCommentDialog.show();
			}		
		});		
	}

	public void closeCommentDialog(){
		if (myActivity.isFinishing())
			return;
		myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The soft keyboard is hidden before the dialog so it does not stay on screen over
				// the activity.
				InputMethodManager imm = (InputMethodManager) 
		                  myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				//强制隐藏Android输入法窗口
				imm.hideSoftInputFromWindow(txtComment.getWindowToken(),0);
				// hide keeps the typed text, so reopening shows it again unless setCommentMessage
				// or the two-argument open replaces it.
				myCommentDialog.hide();
			}
		});
	}
	
	public void dismissCommentDialog() {
		if (myActivity.isFinishing())
			return;
        myActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Only a dialog that is currently showing is dismissed.
				if (myCommentDialog != null && myCommentDialog.isShowing()){
					myCommentDialog.dismiss();
				}
			}		
        });
	}	
}
