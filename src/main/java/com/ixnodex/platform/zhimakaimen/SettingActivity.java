/*
 * Shows the settings screen, with links to the account and about screens and a sign-out dialog
 * offering two choices. The launching intent is returned as the result. By default the result is
 * cancelled. Choosing a sign-out option returns OK with an action extra of SignoutAccount or
 * SignoutApp, and the activity then finishes. Both choices clear cookies, and the account sign-out
 * also blanks the saved password.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class SettingActivity extends ActionBarActivity {

	/**
	 * 我的Layout控件
	 */
	Button btnBack;
	LinearLayout lytAccount;
	LinearLayout lytAbout;
	LinearLayout lytSignout;
	RadioButton radioSignoutAccount;
	RadioButton radioSignoutApp;

	/**
	 * 我的自定义控件
	 */
	MyDialog myDialog;
	MyCookieManager myCookieManager;
	MySharedPreferences mySharedPreferences;
	
	/**
	 * 我的其它类
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		/**
		 * 初始化intent
		 */
		intent = getIntent();
		// Setting a cancelled result up front means that leaving by the back button or the back
		// key reports no sign-out.
		setResult(RESULT_CANCELED, intent);
		/**
		 * 设置自定义控件
		 */
		myDialog = new MyDialog(SettingActivity.this, R.layout.dialog_signout);
		myDialog.setCancelable(true);
		myDialog.setCanceledOnTouchOutside(true);
		myCookieManager = new MyCookieManager(SettingActivity.this);
		mySharedPreferences = new MySharedPreferences(SettingActivity.this);
		/**
		 * 设置控件
		 */
		btnBack = (Button) findViewById(R.id.btnBack);
		// The two sign-out buttons belong to the dialog's layout, so they are looked up through
		// the dialog rather than the activity.
		radioSignoutAccount = (RadioButton) myDialog.findViewById(R.id.radioSignoutAccount);
		radioSignoutApp = (RadioButton) myDialog.findViewById(R.id.radioSignoutApp);
		lytAccount = (LinearLayout) findViewById(R.id.lytAccount);
		lytAbout = (LinearLayout) findViewById(R.id.lytAbout);
		lytSignout = (LinearLayout) findViewById(R.id.lytSignout);
		/**
		 * 绑定事件
		 */
		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismissDialog();
				finish();
			}
		});
		// 退出账号
		radioSignoutAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myCookieManager.clearCookie();
				// Storing an empty password and committing it removes the saved credential; the
				// app sign-out below leaves preferences untouched.
				mySharedPreferences.putString("password", "");
				mySharedPreferences.commit();
				myDialog.closeDialog();
				intent.putExtra("action", "SignoutAccount");
				// The result is set before finish so the caller receives the action extra.
				setResult(RESULT_OK, intent);
				myDialog.dismissDialog();
				finish();
			}
		});
		// 退出应用
		radioSignoutApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myCookieManager.clearCookie();
				myDialog.closeDialog();
				intent.putExtra("action", "SignoutApp");
				setResult(RESULT_OK, intent);
				myDialog.dismissDialog();
				finish();
			}
		});
		// 账号
		lytAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AccountActivity.class);
				startActivity(intent);
			}
		});
		// 关于
		lytAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		// 退出
		lytSignout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.openDialog();
			}
		});
	}

	/**
	 * 按返回键时关闭对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The event still reaches the superclass, so the default back handling runs after the
			// dialog is dismissed.
			myDialog.dismissDialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so that it does not stay attached to this
		// activity's window.
		myDialog.dismissDialog();
		super.onDestroy();
	}
}
