/*
 * Withdrawal screen: it takes the available balance from the "money" extra and looks up the user's
 * phone in the local customer table using the stored passport. It then shows either a
 * phone-verification panel or the withdrawal panel. With a phone, getPayAccount fetches the saved
 * payout account on a background thread. Tapping the account opens WithdrawAccountActivity
 * (request 200), and the verify text opens PhoneActivity (request 100); onActivityResult handles
 * both. Apply checks the amount against the balance and a minimum of 1, then postWithdraw posts it
 * and, on success, returns the remaining balance in the same Intent with RESULT_OK.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends ActionBarActivity{
	//定义变量
	Intent intent;
	
	MyProgressDialog myProgressDialog;
	MyMessageDialog myMessageDialog;
	MyHttpURLConnection myHttpURLConnection;
	
	MySharedPreferences mySharedPreferences;
	MyDatabase myDatabase;
	
	LinearLayout lytPhone;
	LinearLayout lytWithdraw;
	Button btnBack;
	TextView txtValid;
	TextView txtPayAccount;
	EditText txtMoney;
	Button btnClearMoney;
	Button btnApply;
	
	String Passport = "";
	String Phone = "";
	String RealName = "";
	String PayoutAccount = "";
	/**
	 * Available balance from the caller; it sets the upper limit and the hint and is never reduced
	 * here, since the remaining balance is computed only when returning.
	 */
	double Money = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		
		//获取Intent传递的数据
		intent = this.getIntent();
		Money = intent.getDoubleExtra("money", 0.0);
		this.setResult(RESULT_CANCELED, intent);
		
		myProgressDialog = new MyProgressDialog(WithdrawActivity.this);
		myMessageDialog = new MyMessageDialog(WithdrawActivity.this);
		myHttpURLConnection = new MyHttpURLConnection(WithdrawActivity.this);
		
		mySharedPreferences = new MySharedPreferences(WithdrawActivity.this);
		// Passport defaults to "" when nothing is stored, and the customer lookup then finds no
		// row.
		Passport = mySharedPreferences.getString("passport", "");
		myDatabase = new MyDatabase(WithdrawActivity.this);
		
		//获取UI
		btnBack = (Button)findViewById(R.id.btnBack);
		lytPhone = (LinearLayout)findViewById(R.id.lytPhone);
		lytWithdraw = (LinearLayout)findViewById(R.id.lytWithdraw);
		txtValid = (TextView)findViewById(R.id.txtValid);
		txtPayAccount = (TextView)findViewById(R.id.txtPayAccount);
		txtMoney = (EditText)findViewById(R.id.txtMoney);
		btnClearMoney = (Button)findViewById(R.id.btnClearMoney);
		btnApply = (Button)findViewById(R.id.btnApply);
		
		//后退btn单击事件
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myProgressDialog.dismissProgressDialog();
				finish();
			}
			
		});
		
		//获取本地手机号
		myDatabase.openDatabase(MyDatabase.DatabaseType.ReadableDatabase);
		String tableName = "customer";
		String[] columns = {"phone"};
		String selection = "passport=?";
		String[] selectionArgs = {Passport};
		Cursor cursor = myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Phone = cursor.getString(cursor.getColumnIndex("phone"));
			}
		}
		cursor.close();
		myDatabase.closeDatabase();
		
		//获取验证btn单击事件
		txtValid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 selects the phone branch in onActivityResult.
				Intent intent = new Intent(WithdrawActivity.this, PhoneActivity.class);
				intent.putExtra("phone", Phone);
				startActivityForResult(intent, 100);
			}
			
		});
		
		//金额改变事件
		txtMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most two decimals. Typing "12.345" gives posDot 2 and 6-2-1 = 3 digits,
				// so index 5 is deleted, leaving "12.34". The delete re-enters this watcher with
				// the shorter text, which then passes. A leading dot (posDot 0) skips the trim.
				String temp = s.toString();
				// 删除“.”后面超过2位后的数据
				int posDot = temp.indexOf(".");
				if (posDot > 0) {
					if (temp.length() - posDot - 1 > 2) {
						s.delete(posDot + 3, posDot + 4);
					}
				}
				
				if (txtMoney.getText().toString().length() > 0) {
					btnClearMoney.setVisibility(View.VISIBLE);
					
					// The account text comes from getPayAccount or onActivityResult, so apply
					// stays off until an account is shown.
					if (txtMoney.getText().toString().length() > 0 && txtPayAccount.getText().toString().length() > 0) {
						btnApply.setEnabled(true);
					}
				} else {
					btnApply.setEnabled(false);
					btnClearMoney.setVisibility(View.GONE);
				}
			}
			
		});
		
		//清除金额btn单击事件
		btnClearMoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtMoney.setText("");
				btnApply.setEnabled(false);
			}
			
		});
		
		//提示剩余余额
		txtMoney.setHint("可提现余额:".concat(String.valueOf(Money)).concat("元"));
		
		//账号单击事件
		txtPayAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 200; the current name and account prefill the editor.
				Intent intent = new Intent(WithdrawActivity.this, WithdrawAccountActivity.class);
				intent.putExtra("realname", RealName);
				intent.putExtra("payaccount", PayoutAccount);
				startActivityForResult(intent, 200);
			}
			
		});
		
		//申请btn单击事件
		btnApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The displayed account text overwrites the stored field here.
				PayoutAccount = txtPayAccount.getText().toString().trim();
				String money = txtMoney.getText().toString().trim();
				
				if (PayoutAccount.isEmpty() || money.isEmpty()) {
					myMessageDialog.openMessageDialog("请确定账号和提现金额");
				} else {
					// Unparseable input leaves dMoney at 0, which fails the range check and shows
					// the insufficient-balance message.
					double dMoney = 0;
					try {
						dMoney = Double.valueOf(money);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Accepts amounts from 1 up to Money. With Money 5: 0.5 gets the minimum
					// message, 6 gets the balance message, and 3 is posted.
					if (dMoney > 0 && dMoney <= Money) {
						if (dMoney >= 1) {
							btnApply.setEnabled(false);
							postWithdraw(dMoney);
						} else {
							myMessageDialog.openMessageDialog("最低提现额度1元");
						}
					} else {
						myMessageDialog.openMessageDialog("余额不足");
					}
				}
			}
			
		});
		
		if (Phone == null || Phone.isEmpty()) {
			lytPhone.setVisibility(View.VISIBLE);
			lytWithdraw.setVisibility(View.GONE);
		} else {
			lytPhone.setVisibility(View.GONE);
			lytWithdraw.setVisibility(View.VISIBLE);
			
			//获取支付账号
			getPayAccount();
		}
	}
	
	//获取账号数据
	private void getPayAccount() {
		new  Thread() {
			
			public void run() {
				// GET with no parameters; the fields are written on this worker thread and the
				// text view is set on the UI thread. When data is null, the text shows the current
				// PayoutAccount. JSON errors are only logged.
				String result = myHttpURLConnection.getServerReturnString(getResources().getString(R.string.app_wallet_getpayaccount_url), null);
				
				if (result != null) {
					Log.i("result", result);
				}
				
				String Message = "";
				int Status = 0;
				if (result != null && !result.isEmpty()) {
					try {
						JSONObject json = new JSONObject(result);
						Status = json.getInt("status");
						Message = json.getString("msg");
						if (Status == 1) {
							if (!json.isNull("data")) {
								json = json.getJSONObject("data");
								RealName = json.getString("realname");
								PayoutAccount = json.getString("paycode");
							}
							
							WithdrawActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									txtPayAccount.setText(PayoutAccount);
								}
							});
						} else {
							myMessageDialog.openMessageDialog(Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	//提交数据
	private void postWithdraw(final double money) {
		new Thread() {
			
			public void run() {
				myProgressDialog.openProgressDialog("提现中...");
				
				Map<String, Object> map = new HashMap<String, Object>();
				// The amount goes out as a Double under "money".
				map.put("money", money);
				String result = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_wallet_withdraw_url), map);
				
				WithdrawActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnApply.setEnabled(true);
					}
				});
				myProgressDialog.closeProgressDialog();
				
				String Message = "";
				int Status = 0;
				if (result != null && !result.isEmpty()) {
					try {
						JSONObject json = new JSONObject(result);
						Status = json.getInt("status");
						Message = json.getString("msg");
						if (Status == 1) {
							myMessageDialog.openMessageDialog("提现成功");
							
							WithdrawActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Rounds the remainder to at most two decimals with '.' as the
									// separator on every locale, so Double.valueOf can parse it.
									// With Money 10 and money 3.33 this returns 6.67; with money
									// 10 it formats "0", which becomes 0.0.
									NumberFormat format = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
									
									intent.putExtra("money", Double.valueOf(format.format(Money - money)));
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						} else {
							myMessageDialog.openMessageDialog(Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myMessageDialog.openMessageDialog("提现失败");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					myMessageDialog.openMessageDialog("提现失败");
				}
			}
		}.start();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing on this screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				Phone = data.getStringExtra("phone");
				// A verified phone swaps in the withdrawal panel and loads the account; an empty
				// or missing phone leaves the verify panel showing.
				if (Phone != null && !Phone.isEmpty()) {
					lytPhone.setVisibility(View.GONE);
					lytWithdraw.setVisibility(View.VISIBLE);
					getPayAccount();
				}
			}
			if (requestCode == 200) {
				// RealName is always replaced, but the shown account changes only when the
				// returned value is non-empty.
				RealName = data.getStringExtra("realname");
				PayoutAccount = data.getStringExtra("payaccount");
				if (PayoutAccount != null && !PayoutAccount.isEmpty()) {
					txtPayAccount.setText(PayoutAccount);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		
		// Dismisses a progress dialog left open by a pending withdrawal.
		myProgressDialog.dismissProgressDialog();
		super.onDestroy();
	}
	
}
