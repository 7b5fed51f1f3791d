/*
 * Posts a passport and password to the login URL in the background, then reads the JSON reply on
 * the UI thread. On status 1 it updates or inserts the user's row in the customer table, saves
 * passport, password and figure to preferences, and replaces a splash or login caller with
 * HomeActivity. Otherwise it shows the server message, or a generic failure, and sends callers
 * other than LoginActivity to the login screen. Either dialog may be null and is then skipped;
 * LoadActivity relies on this to run without dialogs. Routing depends on the exact class of the
 * calling activity.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<String, Void, String> {
    Activity myActivity;
    MySharedPreferences mySharedPreferences;
    MyHttpURLConnection myHttpURLConnection;
    MyProgressDialog myProgressDialog;
    MyMessageDialog myMessageDialog;
    String Passport, Password;

    public LoginAsyncTask(Activity activity, MyMessageDialog myMessageDialog, MyProgressDialog myProgressDialog) {
        if (!activity.isFinishing()) {
            this.myActivity = activity;

            this.myProgressDialog = myProgressDialog;
            this.myMessageDialog = myMessageDialog;

            mySharedPreferences = new MySharedPreferences(activity);
            myHttpURLConnection = new MyHttpURLConnection(activity);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        // Once the caller is finishing, nothing is sent and null is returned.
        if (!myActivity.isFinishing()) {
            if(myProgressDialog != null) {
                myProgressDialog.openProgressDialog("登陆中...");
            }

            Passport = params[0];
            Password = params[1];

            // "passport" and "password" are the form field names posted; both values are
            // URL-encoded first.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("passport", MySecurity.URLEncode(Passport));
            map.put("password", MySecurity.URLEncode(Password));
            // An empty or null reply falls through to the generic "登陆失败" branch in onPostExecute.
            result = myHttpURLConnection.postServerReturnString(myActivity.getResources().getString(R.string.app_login_url), map);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!myActivity.isFinishing()) {
                if(myProgressDialog != null) {
                    myProgressDialog.closeProgressDialog();
                }

                // Only LoginActivity has this button. The exact class comparison means a subclass
                // would not match.
                if (myActivity.getClass() == LoginActivity.class) {
                    Button btnLogin = (Button) myActivity.findViewById(R.id.btnLogin);
                    btnLogin.setEnabled(true);
                }

                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The reply must carry an int "status" and a string "msg". A missing key
                        // throws JSONException, which is only logged, so the caller stays on its
                        // current screen.
                        int Status = json.getInt("status");
                        String Message = json.getString("msg");
                        if (Status == 1) {
                            // These defaults are kept when "data" is absent or JSON null: an
                            // unconfirmed phone, sex "1" and an empty figure.
                            String NickName = "", Phone = "", Phone_Confirmed = "0", Sex = "1", Figure = "";
                            if(!json.isNull("data")) {
                                // json now points at the nested object. Every profile key must be
                                // present, or getString throws and the exception is logged.
                                json = json.getJSONObject("data");
                                Phone = MySecurity.URLDecode(json.getString("phone"));
                                Phone_Confirmed = MySecurity.URLDecode(json.getString("phone_confirmed"));
                                Sex = MySecurity.URLDecode(json.getString("sex"));
                                NickName = MySecurity.URLDecode(json.getString("nickname"));
                                Figure = MySecurity.URLDecode(json.getString("figure"));
                            }

                            MyDatabase myDatabase = new MyDatabase(myActivity);
                            myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
                            ContentValues values = new ContentValues();
                            values.put("passport", Passport);
                            values.put("phone", Phone);
                            // Flags arrive as strings and only exactly "1" maps to true; "0",
                            // "true" or "" all store false.
                            if(Phone_Confirmed.equals("1")){
                                values.put("phone_confirmed", true);
                            }else{
                                values.put("phone_confirmed", false);
                            }
                            values.put("nickname", NickName);
                            values.put("figure", Figure);
                            if(Sex.equals("1")){
                                values.put("sex", true);
                            }else{
                                values.put("sex", false);
                            }
                            String[] columns={"nickname"};
                            // Looking up by passport chooses update or insert, so a repeat login
                            // rewrites the existing row instead of adding another.
                            Cursor cursor = myDatabase.query("customer", columns, "passport=?", new String[]{Passport}, null, null, null, null);
                            if (cursor.getCount() > 0) {
                                myDatabase.update("customer", values, "passport=?", new String[]{Passport});
                            } else {
                                myDatabase.insert("customer", values);
                            }
                            cursor.close();
                            myDatabase.closeDatabase();

                            mySharedPreferences.putString("passport", Passport);
                            // The password is saved exactly as it was sent, for example the
                            // MD5Encrypt output when LoginActivity started the task.
                            mySharedPreferences.putString("password", Password);
                            mySharedPreferences.putString("figure", Figure);
                            mySharedPreferences.commit();

                            // Only splash and login callers are replaced by home; any other caller
                            // stays open after a successful login.
                            if (myActivity.getClass() == LoadActivity.class || myActivity.getClass() == LoginActivity.class) {
                                Intent intent = new Intent(myActivity, HomeActivity.class);
                                myActivity.startActivity(intent);
                                if(myProgressDialog != null) {
                                    myProgressDialog.dismissProgressDialog();
                                }

                                myActivity.finish();
                            }
                        } else {
                            if(myMessageDialog != null) {
                                myMessageDialog.openMessageDialog(MySecurity.URLDecode(Message));
                            }

                            // On the login screen the message alone is shown; any other caller is
                            // replaced by LoginActivity.
                            if (myActivity.getClass() != LoginActivity.class) {
                                Intent intent = new Intent(myActivity, LoginActivity.class);
                                myActivity.startActivity(intent);
                                myActivity.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if(myMessageDialog != null) {
                        myMessageDialog.openMessageDialog("登陆失败");
                    }

                    // The same routing as a rejected login: LoadActivity is sent to the login
                    // screen, while LoginActivity stays open.
                    if (myActivity.getClass() != LoginActivity.class) {
                        Intent intent = new Intent(myActivity, LoginActivity.class);
                        myActivity.startActivity(intent);
                        myActivity.finish();
                    }
                }
        }
    }
}
