/*
 * Stores and reads WebView cookies by host name, so a cookie set for one page URL is found under
 * the same host later. The constructor turns on cookie acceptance and creates the sync manager.
 * Every write is followed by sync so the change is saved.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.MalformedURLException;
import java.net.URL;

public class MyCookieManager {
	
	CookieSyncManager cookieSyncManager;
    CookieManager cookieManager;
       
    public MyCookieManager(Activity activity){
    	// createInstance must be called before the sync calls below can be used.
    	cookieSyncManager = CookieSyncManager.createInstance(activity);
    	cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
    }
    
    public void clearCookie(){
    	// Removes every cookie held by the WebView cookie store, not only those added here.
    	cookieManager.removeAllCookie();
    	cookieSyncManager.sync();
    }
    
    public void addCookie(String url, String cookie){
    	try {
			URL httpURL = new URL(url);
			// A full URL is reduced to its host, dropping scheme, path and query. If the string
			// does not parse, the stack trace is printed and the original string is used as the
			// key.
			url = httpURL.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	cookieManager.setCookie(url, cookie);
    	cookieSyncManager.sync();
    }
    
    public void addCookie(URL url, String cookie){
    	cookieManager.setCookie(url.getHost(), cookie);
    	cookieSyncManager.sync();    	
    }
    
    public String getCookie(String url){
    	try {
			URL httpURL = new URL(url);
			url = httpURL.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}    	
    	return cookieManager.getCookie(url);    	
    }
    
    public String getCookie(URL url){
    	return cookieManager.getCookie(url.getHost());
    }
}
