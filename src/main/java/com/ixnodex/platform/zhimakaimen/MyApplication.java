/*
 * Holds process-wide login state: a passport, password, session id and first-run flag, each reset
 * to its class constant in onCreate. A static header map is shared by all callers. Other
 * components read and change these values through the Application object's getters and setters.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Application;

import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	private static final String PASSPORT = "";
	private static final String PASSWORD = "";
	private static final String SESSIONID = "";
	private static final Boolean ISFIRST = true;
	
	private String Passport;
	private String Password;	
	private String SessionId;	
	private Boolean IsFirst;
	
	/**
	 * This field is static and public, so it lasts for the whole process and any code can replace
	 * it. This class never assigns it, so it stays null until other code does.
	 */
	public static Map<String, List<String>> headers;
	
	@Override
	public void onCreate() {
		super.onCreate();
		setPassport(PASSPORT);
		setPassword(PASSWORD);
		setSessionid(SESSIONID);
		setIsFirst(ISFIRST);
	}

	public String getPassport() {
		return Passport;
	}

	public void setPassport(String Passport) {
		this.Passport = Passport;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String Password) {
		this.Password = Password;
	}

	public String getSessionid() {
		return SessionId;
	}

	public void setSessionid(String SessionId) {
		this.SessionId = SessionId;
	}

	public Boolean getIsFirst() {
		return IsFirst;
	}

	public void setIsFirst(Boolean IsFirst) {
		this.IsFirst = IsFirst;
	}

}
