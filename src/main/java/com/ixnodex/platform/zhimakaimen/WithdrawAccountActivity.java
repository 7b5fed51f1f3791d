/*
 * Lets the user edit a real name and payout account handed in through the launching Intent, and
 * posts changed values to a wallet server URL. onCreate reads the extras, fills both fields, and
 * attaches text watchers that keep the save button enabled only while both fields hold text. Save
 * compares the trimmed input with the last saved values: unchanged input just finishes, and
 * changed input goes to postPayAccount. postPayAccount posts on a background thread and, on status
 * 1, writes the new values into the same Intent and returns RESULT_OK. Every other exit keeps the
 * RESULT_CANCELED set in onCreate.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccountActivity extends ActionBarActivity {
	//定义变量
	Intent intent;

	Button btnBack;
	EditText txtRealName;
	EditText txtPayAccount;
	Button btnClearRealName;
	Button btnClearPayAccount;
	Button btnSave;

	MyProgressDialog myProgressDialog;
	MyMessageDialog myMessageDialog;
	MyHttpURLConnection myHttpURLConnection;

	/**
	 * Last values known to be saved on the server: they start from the Intent extras, change only
	 * after a successful post, and Save compares the edited text against them.
	 */
	String RealName = "";
	String PayAccount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_account);

		//获取Intent传递的数据
		intent = this.getIntent();
		RealName = intent.getStringExtra("realname");
		PayAccount = intent.getStringExtra("payaccount");
		// Leaving without a successful save reports a cancel.
		this.setResult(RESULT_CANCELED, intent);

		myProgressDialog = new MyProgressDialog(WithdrawAccountActivity.this);
		myMessageDialog = new MyMessageDialog(WithdrawAccountActivity.this);
		myHttpURLConnection = new MyHttpURLConnection(WithdrawAccountActivity.this);

		//获取UI
		btnBack = (Button) findViewById(R.id.btnBack);
		txtRealName = (EditText) findViewById(R.id.txtRealName);
		txtPayAccount = (EditText) findViewById(R.id.txtPayAccount);
		btnClearRealName = (Button) findViewById(R.id.btnClearRealName);
		btnClearPayAccount = (Button) findViewById(R.id.btnClearPayAccount);
		btnSave = (Button) findViewById(R.id.btnSave);

		//显示获取的数据
		txtRealName.setText(RealName);
		txtRealName.requestFocus();
		// Puts the cursor after the last character, e.g. a 4-character name gives selection 4.
		txtRealName.setSelection(RealName.length());
		txtPayAccount.setText(PayAccount);

		// Sets the initial save state from the incoming values only; after this the two watchers
		// keep it up to date.
		if (RealName.isEmpty() || PayAccount.isEmpty()) {
			btnSave.setEnabled(false);
		} else {
			btnSave.setEnabled(true);
		}

		//后退btn单击事件
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes any progress dialog left by a pending post before leaving.
				myProgressDialog.dismissProgressDialog();
				finish();
			}

		});

		//携带的真实姓名改变事件
		txtRealName.addTextChangedListener(new TextWatcher() {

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
				// These checks use the untrimmed length, so text that is only spaces still enables
				// save; the trimmed check in the save handler then rejects it. An empty name
				// disables save whatever the account field holds.
				if (txtRealName.getText().toString().length() > 0) {
					btnClearRealName.setVisibility(View.VISIBLE);

					if (txtRealName.getText().toString().length() > 0 && txtPayAccount.getText().toString().length() > 0) {
						btnSave.setEnabled(true);
					}
				} else {
					btnSave.setEnabled(false);
					btnClearRealName.setVisibility(View.GONE);
				}
			}

		});

		//清除携带的真实姓名btn单击事件
		btnClearRealName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") also fires the watcher, which hides the clear button and disables
				// save.
				txtRealName.setText("");
				btnSave.setEnabled(false);
			}

		});

		//携带的支付账号改变事件
		txtPayAccount.addTextChangedListener(new TextWatcher() {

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
				// Mirrors the name watcher: save is enabled only when both fields have text.
				if (txtPayAccount.getText().toString().length() > 0) {
					btnClearPayAccount.setVisibility(View.VISIBLE);

					if (txtRealName.getText().toString().length() > 0 && txtPayAccount.getText().toString().length() > 0) {
						btnSave.setEnabled(true);
					}
				} else {
					btnSave.setEnabled(false);
					btnClearPayAccount.setVisibility(View.GONE);
				}
			}

		});

		//清除携带的支付账号btn单击事件
		btnClearPayAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtPayAccount.setText("");
				btnSave.setEnabled(false);
			}

		});

		//保存btn单击事件
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means that surrounding spaces alone do not count as a change, e.g. "
				// abc " matches a saved "abc".
				String temp_RealName = txtRealName.getText().toString().trim();
				String temp_PayAccount = txtPayAccount.getText().toString().trim();

				if (!temp_RealName.isEmpty() && !temp_PayAccount.isEmpty()) {
					if (!temp_RealName.equals(RealName) || !temp_PayAccount.equals(PayAccount)) {
						// The fields take the new values only once the server has saved them,
						// so a failed save can be sent again.
						// Disabled to stop a second submit. The thread re-enables it once the
						// response arrives.
						btnSave.setEnabled(false);

						postPayAccount(temp_RealName, temp_PayAccount);
					} else {
						// Nothing changed, so the activity closes with RESULT_CANCELED still set
						// and the caller keeps its values.
						finish();
					}
				} else {
					// Reached when either trimmed field is empty, including input made only of
					// spaces.
					myMessageDialog.openMessageDialog("请认真填写");
				}
			}

		});
	}

	//提交数据
	private void postPayAccount(final String realName, final String payAccount) {
		// Runs the request off the UI thread; realName and payAccount are final so the later UI
		// runnable can copy them into the fields.
		new Thread() {

			public void run() {
				myProgressDialog.openProgressDialog("兑换中...");

				Map<String, Object> map = new HashMap<String, Object>();
				// The local payout account is sent under the key "paycode".
				map.put("realname", realName);
				map.put("paycode", payAccount);
				String result = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_wallet_postpayaccount_url), map);

				// View changes must run on the UI thread, so the re-enable is posted there; it
				// happens for every response, including a null one.
				WithdrawAccountActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnSave.setEnabled(true);
					}
				});
				myProgressDialog.closeProgressDialog();

				String Message = "";
				int Status = 0;
				// A null or empty response, or unparseable JSON, shows a failure message.
				if (result != null && !result.isEmpty()) {
					try {
						JSONObject json = new JSONObject(result);
						Status = json.getInt("status");
						Message = json.getString("msg");
						// Status 1 means the server saved the account; any other status shows the
						// server's own msg text.
						if (Status == 1) {
							myMessageDialog.openMessageDialog("保存成功");

							// The caller reads "realname" and "payaccount" from this same Intent
							// together with RESULT_OK.
							WithdrawAccountActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									RealName = realName;
									PayAccount = payAccount;
									intent.putExtra("realname", RealName);
									intent.putExtra("payaccount", PayAccount);
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						} else {
							myMessageDialog.openMessageDialog(Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myMessageDialog.openMessageDialog("账号保存失败");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					myMessageDialog.openMessageDialog("账号保存失败");
				}
			}

		}.start();
	}

	@Override
	protected void onDestroy() {

		// Dismisses a dialog that a pending post may have left open, before the window goes away.
		myProgressDialog.dismissProgressDialog();
		super.onDestroy();
	}

}
