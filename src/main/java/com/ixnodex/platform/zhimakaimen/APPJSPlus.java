/*
 * Exposes native dialogs, history navigation and a version check to JavaScript running in a
 * WebView, through methods marked for the JavaScript bridge. The constructor builds every dialog
 * and manager for one activity and WebView, and each bridge method forwards its arguments to one
 * of them. Where a dialog takes listeners, the listener closes the dialog on the UI thread and
 * then runs a page-supplied JavaScript snippet through loadUrl with a javascript: prefix. Some
 * snippets first have a quoted placeholder filled with the user's input. The dialogs sit in static
 * fields so that dismissDialog can close them without an instance.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class APPJSPlus
{
	private Activity myActivity;
	private WebView myWebView;
	
    /**
     * Static, so each new APPJSPlus replaces these for the whole process, and dismissDialog then
     * acts on the dialogs of the most recently constructed bridge.
     */
    static MyProgressDialog myProgressDialog;
	static MyMessageDialog myMessageDialog;
	static MyAlertDialog myAlertDialog;
	static MyConfirmDialog myConfirmDialog;	
	static MyDatePickerDialog myDatePickerDialog;
	static MyTimePickerDialog myTimePickerDialog;
    static MyShareDialog myShareDialog;
    static MyCommentDialog myCommentDialog;
    
    private MyHistoryManager myHistoryManager;
    private MyVersionManager myVersionManager;
	
	public APPJSPlus(Activity activity, WebView webView)
	{
		myActivity = activity;
		myWebView = webView;
        
        // These assignments must have run at least once before the static dismissDialog is called,
        // because it dereferences each field without a null check.
        myProgressDialog = new MyProgressDialog(activity);
		myMessageDialog = new MyMessageDialog(activity);
		myAlertDialog = new MyAlertDialog(activity);
		myConfirmDialog = new MyConfirmDialog(activity);
		myDatePickerDialog = new MyDatePickerDialog(activity);
		myTimePickerDialog = new MyTimePickerDialog(activity);
		myShareDialog = new MyShareDialog(activity, true, true);
		myCommentDialog = new MyCommentDialog(activity, true, true);
        
        myHistoryManager = new MyHistoryManager(activity, webView);        
		myVersionManager = new MyVersionManager(activity, true);
	}
    
    /**
     * Bridge methods are called on the WebView's JavaScript thread, not the UI thread. The
     * listeners below post their work with runOnUiThread because loadUrl and dialog changes belong
     * on the UI thread.
     */
    @JavascriptInterface
	public void openProgressDialog(String message)
	{
		myProgressDialog.openProgressDialog(message);
	}
	
    @JavascriptInterface
	public void closeProgressDialog()
	{
		myProgressDialog.closeProgressDialog();
	}
	
    @JavascriptInterface
    public void openMessageDialog(String message,String duration)
    {
		myMessageDialog.openMessageDialog(message,duration);
    }
	
    @JavascriptInterface
	public void openAlertDialog(String title, String message, final String callback)
	{
		myAlertDialog.openAlertDialog(title, message, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
				myActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						myAlertDialog.closeAlertDialog();
						// The callback string is evaluated as it is, so a callback of done() loads
						// javascript:done().
						myWebView.loadUrl("javascript:" + callback);
					}
				});
            }
		});
	}
    
    @JavascriptInterface
	public void openConfirmDialog(String title, String message, final String okCallback, final String cancelCallback)
	{
		myConfirmDialog.openConfirmDialog(title, message, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
				myActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						myConfirmDialog.closeConfirmDialog();
						// Both buttons close the same shared dialog first, and only the chosen
						// button's callback is then run.
						myWebView.loadUrl("javascript:" + okCallback);
					}
				});
            }
		}, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
		    	myActivity.runOnUiThread(new Runnable()
		    	{
		    		@Override
		    		public void run()
		    		{
                        myConfirmDialog.closeConfirmDialog();
                        myWebView.loadUrl("javascript:" + cancelCallback);
		    		}
		    	});
            }
		});
	}
    
    @JavascriptInterface
    public void openDatePickerDialog(String title, String date, String minDate, String maxDate, final String okCallback, final String cancelCallback)
    {
		myDatePickerDialog.openDatePickerDialog(title, date, minDate, maxDate, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
		    	myActivity.runOnUiThread(new Runnable()
		    	{
		    		@Override
		    		public void run()
		    		{
                        myDatePickerDialog.closeDatePickerDialog();
                        // The selected date is read after closing and substituted for every
                        // occurrence of the quoted token 'date' in okCallback. For example,
                        // pick('date') becomes pick('V'), where V is getDateStr(). A callback
                        // without that token runs unchanged.
                        myWebView.loadUrl("javascript:" + okCallback.replace("'date'", "'" + myDatePickerDialog.getDateStr() + "'"));
		    		}
		    	});
            }
		}, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
		    	myActivity.runOnUiThread(new Runnable()
		    	{
		    		@Override
		    		public void run()
		    		{
                        myDatePickerDialog.closeDatePickerDialog();
                        myWebView.loadUrl("javascript:" + cancelCallback);
		    		}
		    	});
            }
		});
    }
    
    @JavascriptInterface
    public void openTimePickerDialog(String title, String time, final String okCallback, final String cancelCallback)
    {
    	myTimePickerDialog.openTimePickerDialog(title, time, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
		    	myActivity.runOnUiThread(new Runnable()
		    	{
		    		@Override
		    		public void run()
		    		{
                        myTimePickerDialog.closeTimePickerDialog();
                        // Same substitution as the date picker, using the token 'time' and
                        // getTimeStr().
                        myWebView.loadUrl("javascript:" + okCallback.replace("'time'", "'" + myTimePickerDialog.getTimeStr() + "'"));
		    		}
		    	});
            }
		}, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
		    	myActivity.runOnUiThread(new Runnable()
		    	{
		    		@Override
		    		public void run()
		    		{
                        myTimePickerDialog.closeTimePickerDialog();
                        myWebView.loadUrl("javascript:" + cancelCallback);
		    		}
		    	});
            }
		});
    }
    
    @JavascriptInterface
	public void openShareDialog(String title, String description, String link, String imgUrl, String okCallback, String cancelCallback)
    {
		// The callbacks go to the share dialog as raw strings, and no listener is built here.
		myShareDialog.openShareDialog(title, description, link, imgUrl, okCallback, cancelCallback);
	}
    
    @JavascriptInterface
	public void openCommentDialog(String message, final String callback)
	{
		myCommentDialog.openCommentDialog(message, new View.OnClickListener()
		{
            @Override
            public void onClick(View arg0)
            {
				myActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String message = myCommentDialog.getCommentMessage();
						// A null or empty comment leaves the dialog open and sends nothing to the
						// page.
						if (message != null && !message.isEmpty())
						{
							// Clearing the stored text means a later getCommentMessage call will
							// not return this comment again.
							myCommentDialog.setCommentMessage("");
							myCommentDialog.closeCommentDialog();
							
							// escape the user text for the single-quoted JavaScript string literal
							String escaped = message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
							// For example, the text it's becomes it\'s, so the callback
							// save('message') turns into save('it\'s') and the quoted literal
							// stays closed.
							myWebView.loadUrl("javascript:" + callback.replace("'message'", "'" + escaped + "'"));
						}
					}
				});
            }
		});
	}
    
    @JavascriptInterface
    public void historyBack()
    {
    	myHistoryManager.historyBack();
    }
    
    @JavascriptInterface
    public void checkVersion()
	{
    	// The URL checked comes from a string resource, so the page cannot choose it.
    	String version_url = myActivity.getResources().getString(R.string.app_version_url);
    	myVersionManager.execute(version_url);
	}

    /**
     * Dismisses the progress, alert, confirm, picker, share and comment dialogs. It can be called
     * without an instance, but only after a constructor has filled the static fields.
     */
    public static void dismissDialog()
    {
        myProgressDialog.dismissProgressDialog();
    	myAlertDialog.dismissAlertDialog();
    	myConfirmDialog.dismissConfirmDialog();
    	myDatePickerDialog.dismissDatePickerDialog();
    	myTimePickerDialog.dismissTimePickerDialog();
        myShareDialog.dismissShareDialog();
        myCommentDialog.dismissCommentDialog();
	}
}
