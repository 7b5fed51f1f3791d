/*
 * Posts the registration fields to the server in the background. On a status-1 reply it saves the
 * account in the local customer table and closes the calling activity. Each stage first checks
 * that the activity is not finishing. Whatever the reply, onPostExecute re-enables the register
 * button, which it finds by id in that activity.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册异步提交
 */
public class RegisterAsyncTask extends AsyncTask<String, Void, String> {

	/**
	 * 其它类
	 */
	Activity myActivity;
	MyHttpURLConnection myHttpURLConnection;
	MyProgressDialog myProgressDialog;
	MyMessageDialog myMessageDialog;

	/**
	 * 注册提交的数据
	 */
	String Passport;
	String Password;
	String NickName;
	String Sex;
	String RecNumber;
	String Figure;

	/**
	 * 构造函数
	 */
	public RegisterAsyncTask(Activity activity, MyMessageDialog messageDialog, MyProgressDialog progressDialog) {
		// The references are stored only when the activity is not already finishing; otherwise
		// every field stays null.
		if (!activity.isFinishing()) {
			myActivity = activity;
			myProgressDialog = progressDialog;
			myMessageDialog = messageDialog;
			myHttpURLConnection = new MyHttpURLConnection(myActivity);
		}
	}

	/**
	 * 执行异步任务
	 */
	@Override
	protected String doInBackground(String... params) {
		String ResultJSONString = null;
		if (!myActivity.isFinishing()) {
			myProgressDialog.openProgressDialog("注册中...");
			Passport = params[0];
			Password = params[1];
			NickName = params[2];
			Sex = params[3];
			RecNumber = params[4];
			Figure = params[5];
			/**
			 * 传递参数
			 */
			Map<String, Object> params_map = new HashMap<>();
			params_map.put("passport",MySecurity.URLEncode(Passport));
			params_map.put("password",MySecurity.URLEncode(Password));
			params_map.put("nickname", MySecurity.URLEncode(NickName));
			params_map.put("sex", MySecurity.URLEncode(Sex));
			params_map.put("recnumber",MySecurity.URLEncode(RecNumber));
			params_map.put("figure", MySecurity.URLEncode(Figure));
			/**
			 * 提交注册
			 */
			ResultJSONString = myHttpURLConnection.postServerReturnString(
					myActivity.getResources().getString(
							R.string.app_register_url), params_map);
		}
		// Null is returned when the activity was finishing; if the activity is still alive,
		// onPostExecute then shows the failure message.
		return ResultJSONString;
	}

	/**
	 * 处理注册结果
	 */
	@Override
	protected void onPostExecute(String ResultJSONString) {
		if (!myActivity.isFinishing()) {
			myProgressDialog.closeProgressDialog();
			((Button) myActivity.findViewById(R.id.btnRegister)).setEnabled(true);
			// The reply must be JSON with an integer status and a string msg. A missing key throws
			// JSONException and shows the generic failure message. On a status other than 1, msg
			// is URL-decoded before display.
			if (ResultJSONString != null && !ResultJSONString.isEmpty()) {
				try {
					JSONObject ResultJSONObject = new JSONObject(
							ResultJSONString);
					int Status = ResultJSONObject.getInt("status");
					String Message = ResultJSONObject.getString("msg");
					if (Status == 1) {
						myMessageDialog.openMessageDialog("注册成功");
						/**
						 * 把帐号信息写入数据库
						 */
						MyDatabase myDatabase = new MyDatabase(myActivity);
						myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
						ContentValues myContentValues = new ContentValues();
						myContentValues.put("passport", Passport);
						myContentValues.put("phone", "");
						myContentValues.put("phone_confirmed", false);
						myContentValues.put("nickname", NickName);
						myContentValues.put("figure", Figure);
						if (Sex.equals("1")) {
							myContentValues.put("sex", true);
						} else {
							myContentValues.put("sex", false);
						}
						String TableName = "customer";
						String Columns[] = { "passport" };
						String Selection = "passport=?";
						String SelectionArgs[] = { Passport };
						// The row is keyed by account name: an existing row is updated, otherwise
						// a new one is inserted, so registering the same account twice keeps one
						// row. The phone is stored empty and unconfirmed, and sex is stored as
						// true for "1".
						Cursor myCursor = myDatabase.query(TableName, Columns,
								Selection, SelectionArgs, null, null, null,
								null);
						if (myCursor.getCount() > 0) {
							myDatabase.update(TableName, myContentValues,
									Selection, SelectionArgs);
						} else {
							myDatabase.insert(TableName, myContentValues);
						}
						myCursor.close();
						myDatabase.closeDatabase();
						myProgressDialog.dismissProgressDialog();
						myActivity.finish();
					} else {
						myMessageDialog.openMessageDialog(MySecurity.URLDecode(Message));
					}
				} catch (JSONException e) {
					// A JSON parse failure, including a missing status or msg key, is reported
					// with the generic failure message.
					e.printStackTrace();
					myMessageDialog.openMessageDialog("注册失败");
				} catch (Exception e) {
					// Any other exception, for example from the database calls, is only logged,
					// and the activity is not finished.
					e.printStackTrace();
				}
			} else {
				myMessageDialog.openMessageDialog("注册失败");
			}
		}
	}
}
