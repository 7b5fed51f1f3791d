/*
 * Wraps a reusable full-window dialog built either from a layout resource id or from a ready-made
 * view, with the same back-key and outside-touch defaults in both cases. Callers reach the inner
 * views through findViewById, then open, hide or dismiss the dialog; each of these three steps
 * runs on the UI thread and does nothing when the activity is finishing.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

public class MyDialog {
    private Activity myActivity;
    private Dialog myDialog;

    /**
     * Defaults to closing on the back key but not on a touch outside the window; the four-argument
     * constructors let callers choose both.
     */
    public MyDialog(Activity activity, int xml) {
        myActivity = activity;
        createDialog(xml, true, false);
    }

    public MyDialog(Activity activity, View contentView) {
        myActivity = activity;
        createDialog(contentView, true, false);
    }

    public MyDialog(Activity activity, int xml, Boolean cancelable, Boolean cancelableOutSide) {
        myActivity = activity;
        createDialog(xml, cancelable, cancelableOutSide);
    }

    public MyDialog(Activity activity, View contentView, Boolean cancelable, Boolean cancelableOutSide) {
        myActivity = activity;
        createDialog(contentView, cancelable, cancelableOutSide);
    }

    private void createDialog(int xml, Boolean cancelable, Boolean cancelableOutSide) {
        myDialog = new Dialog(myActivity, R.style.MyDialog);
        myDialog.setContentView(xml);
        // The window is stretched to fill the screen after the content is set, the same as in the
        // view-based builder below.
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.setCancelable(cancelable);
        myDialog.setCanceledOnTouchOutside(cancelableOutSide);
    }

    private void createDialog(View contentView, Boolean cancelable, Boolean cancelableOutSide) {
        myDialog = new Dialog(myActivity, R.style.MyDialog);
        myDialog.setContentView(contentView);
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.setCancelable(cancelable);
        myDialog.setCanceledOnTouchOutside(cancelableOutSide);
    }

    public void setCancelable(Boolean cancelable) {
        myDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(Boolean cancelableOutSide) {
        myDialog.setCanceledOnTouchOutside(cancelableOutSide);
    }

    /**
     * Returns the plain Object, so callers must cast it, and it gives null when the id is not in
     * the content.
     */
    public Object findViewById(int id) {
        return myDialog.findViewById(id);
    }

    public void openDialog() {
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myDialog.show();
                }
            });
        }
    }

    public void closeDialog() {
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides without destroying, so the views and their state remain for the next
                    // openDialog.
                    myDialog.hide();
                }
            });
        }
    }

    public void dismissDialog() {
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismisses only when the dialog is currently showing; a hidden dialog is left
                    // in place.
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
            });
        }
    }

}
