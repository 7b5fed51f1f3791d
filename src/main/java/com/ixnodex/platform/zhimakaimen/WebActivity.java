/*
 * Hosts a WebView whose title and URL come from the launching intent, and MyWebView wires the
 * progress bar, error view and video container to it. The back button and back key step through
 * the page history before closing the screen. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, turns "wxshare" and "qqshare" results into JavaScript callbacks named
 * by MyShareDialog, or into a failure message. The page history is kept across recreation through
 * WebView.saveState and restoreState.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebActivity extends ActionBarActivity{
	
	String strTitle;
	String strUrl;
	Intent intent;
	Button btnBack;
	TextView txtTitle;
	
	WebView webView;
	ProgressBar progressBar;
	
	LinearLayout lytError;
	Button btnRefresh;
	FrameLayout lytVideoView;
	MyWebView myWebView;
	
	MyMessageDialog myMessageDialog;
	BroadcastReceiver bReceiver;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		// 接收传入的参数
        intent=this.getIntent();
        // Either extra may be null; a missing title leaves the layout's default text.
        strTitle=intent.getStringExtra("title");
        strUrl=intent.getStringExtra("url");
        
        myMessageDialog=new MyMessageDialog(this);
		
		btnBack=(Button) findViewById(R.id.btnBack);
        txtTitle=(TextView) findViewById(R.id.txtTitle);
        webView=(WebView) findViewById(R.id.webView);		
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        lytError=(LinearLayout) findViewById(R.id.lytError);
        btnRefresh=(Button) findViewById(R.id.btnRefresh);
        lytVideoView=(FrameLayout) findViewById(R.id.lytVideoView);
        
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Reloads the current page; this button sits in the error view, which starts
				// hidden.
				webView.reload();
			}
		});
        
        // 设置页面属性
		lytError.setVisibility(View.GONE);
        // 设置标题
        if(strTitle!=null && !strTitle.isEmpty()){
    		txtTitle.setText(strTitle);
    	}
        // 添加监听事件
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// 监听webView是否有上一页
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
	    });
        
        // 设置客户端MyWebView
		myWebView=new MyWebView(this,webView,progressBar,lytError,lytVideoView);
        // Nothing is loaded when the url extra is missing or empty, or when the history saved in
        // onSaveInstanceState is restored.
        if(strUrl!=null && !strUrl.isEmpty() && (savedInstanceState==null || webView.restoreState(savedInstanceState)==null)){
		    // 加载网页
        	myWebView.LoadUrl(strUrl);
		}
        // 创建广播
        createBroadcastReceiver();
    }
    
    private void createBroadcastReceiver(){
    	// One receiver serves both actions: code 100 runs OkCallback, 200 runs CancelCallback, and
    	// anything else, including 0 from a missing extra, shows the failure message.
    	bReceiver=new BroadcastReceiver(){
    		@Override
    		public void onReceive(Context context,Intent intent) {
    			String action=intent.getAction();
    			if(action.equals("wxshare")){
    				int wxcode=intent.getExtras().getInt("wxcode");
    				// 微信分享的回调
    			    if(wxcode==100){
    			    	webView.loadUrl("javascript:".concat(MyShareDialog.OkCallback));
     			    }else if(wxcode==200){
     			    	webView.loadUrl("javascript:".concat(MyShareDialog.CancelCallback));
     			    }else{
     			    	myMessageDialog.openMessageDialog("分享失败");
     			    }
    			}
    			if(action.equals("qqshare")){
    				int qqcode=intent.getExtras().getInt("qqcode");
    				// qq分享的回调
    			    if(qqcode==100){
    			    	webView.loadUrl("javascript:".concat(MyShareDialog.OkCallback));
     			    }else if(qqcode==200){
     			    	webView.loadUrl("javascript:".concat(MyShareDialog.CancelCallback));
     			    }else{
     			    	myMessageDialog.openMessageDialog("分享失败");
     			    }
    			}
    		}
    	};
    	// 微信分享广播的过滤器
    	IntentFilter wxFilter=new IntentFilter("wxshare");
    	// QQ分享数据的过滤器
    	IntentFilter qqFilter=new IntentFilter("qqshare");
    	// 注册广播
        registerReceiver(bReceiver,wxFilter);
        // The same receiver is registered once per filter; the single unregisterReceiver call in
        // clearBroadcastReceiver removes both registrations.
        registerReceiver(bReceiver,qqFilter);
    }
    
    private void clearBroadcastReceiver(){
    	unregisterReceiver(bReceiver);
    	bReceiver.clearAbortBroadcast();
    }
    
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Returning true consumes the key, so the activity stays open while there is history.
		if(keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
    
    @Override
    // ------------------------------------------------------------------------------------------
 	// 功       能：保存实例状态
 	// ------------------------------------------------------------------------------------------
	public void onSaveInstanceState(Bundle outState){		
		// The WebView state goes into the same bundle that onCreate later hands to restoreState.
		super.onSaveInstanceState(outState);
		// 保存webview状态
		webView.saveState(outState);
	}
    
    @Override
    protected void onDestroy() {
    	// 清除广播    	
    	clearBroadcastReceiver();
    	
    	APPJSPlus.dismissDialog();
    	webView.destroy();
    	super.onDestroy();
    }
}
