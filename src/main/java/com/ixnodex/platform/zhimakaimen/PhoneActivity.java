/*
 * Binds a phone number to the user's account in two steps and reports the result to whoever
 * launched this screen. A user with no phone from the launching intent first enters a number,
 * which is posted to a server to request an SMS code. The code is then posted with that same
 * number for verification. One button, btnSave, drives both steps and picks its action from its
 * current label. On successful verification the local customer row for the stored passport is
 * marked as phone-confirmed, and the phone is returned with RESULT_OK. Network calls run on plain
 * background threads, and view changes are posted back through runOnUiThread.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends ActionBarActivity {

    /**
     * Helper objects, each built in onCreate with this activity as context; the worker threads in
     * sendPhoneCode and sendValidCode call them too.
     */
    MyHttpURLConnection myHttpURLConnection;
    MyProgressDialog myProgressDialog;
    MyMessageDialog myMessageDialog;
    MySharedPreferences mySharedPreferences;
    MyDatabase myDatabase;
    /**
     * The launching intent, reused as the result intent so the verified phone can be added to it
     * as an extra.
     */
    Intent intent;

    Button btnBack, btnClearPhone, btnStatus, btnSave;
    TextView txtStatus, txtPhone, txtValidCode, txtTimer;
    ImageView imgPhone;
    LinearLayout lytStatus, lytPhone, lytValidCode, lytDes;

    /**
     * Holds the phone from the launching intent at first, then the typed and trimmed number set in
     * sendPhoneCode; sendValidCode sends this same value, so verification uses the number the SMS
     * was requested for.
     */
    String Phone = "";
    String ValidCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone);

        intent = getIntent();
        // The default result is canceled, so the back button, the back key, timer expiry and every
        // failed request return RESULT_CANCELED; only a successful verification replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED, intent);

        // getStringExtra yields null when the extra is absent, which the null check below treats
        // the same as an empty string.
        Phone = intent.getStringExtra("phone");

        myHttpURLConnection = new MyHttpURLConnection(this);
        mySharedPreferences = new MySharedPreferences(this);
        myDatabase = new MyDatabase(this);
        myProgressDialog = new MyProgressDialog(this);
        myMessageDialog = new MyMessageDialog(this);

        imgPhone = (ImageView) findViewById(R.id.imgPhone);

        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtValidCode = (TextView) findViewById(R.id.txtValidCode);
        txtTimer = (TextView) findViewById(R.id.txtTimer);

        btnStatus = (Button) findViewById(R.id.btnStatus);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnClearPhone = (Button) findViewById(R.id.btnClearPhone);

        lytStatus = (LinearLayout) findViewById(R.id.lytStatus);
        lytPhone = (LinearLayout) findViewById(R.id.lytPhone);
        lytValidCode = (LinearLayout) findViewById(R.id.lytValidCode);
        lytDes = (LinearLayout) findViewById(R.id.lytDes);

        // Leaving through this button keeps the canceled result set in onCreate.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myProgressDialog.dismissProgressDialog();
                finish();
            }
        });

        // A bound user gets a disabled status button and so can never open the entry form on this
        // screen.
        if (Phone == null || Phone.isEmpty()) {
            imgPhone.setImageResource(R.mipmap.icon_phone_error);
            txtStatus.setText("你还没有绑定手机");
            btnStatus.setText("绑定手机号");
            btnStatus.setEnabled(true);
        } else {
            imgPhone.setImageResource(R.mipmap.icon_phone_ok);
            txtStatus.setText("你已经绑定手机");
            btnStatus.setText("已经绑定手机号");
            btnStatus.setEnabled(false);
        }

        // The starting screen shows only the status section; btnSave stays hidden and disabled
        // until btnStatus is pressed.
        txtPhone.setText("");
        txtValidCode.setText("");
        txtTimer.setText("");
        btnSave.setText("发送");
        btnSave.setEnabled(false);
        btnSave.setVisibility(View.GONE);
        lytStatus.setVisibility(View.VISIBLE);
        lytPhone.setVisibility(View.GONE);
        lytValidCode.setVisibility(View.GONE);
        lytDes.setVisibility(View.GONE);

        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables sending; the number's format is checked only when the
                // button is pressed. Both text watchers toggle the same btnSave, so the field
                // edited last decides its state.
                if (txtPhone.getText().toString().length() > 0) {
                    btnClearPhone.setVisibility(View.VISIBLE);
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                    btnClearPhone.setVisibility(View.GONE);
                }
            }
        });
        btnClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires the watcher above, which hides this clear button.
                txtPhone.setText("");
                btnSave.setEnabled(false);
            }
        });
        txtValidCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txtValidCode.getText().toString().length() > 0) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
            }
        });
        // Opens the number entry step. Setting the label back to "发送" makes the click handler
        // route to sendPhoneCode.
        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lytStatus.setVisibility(View.GONE);
                lytPhone.setVisibility(View.VISIBLE);
                lytValidCode.setVisibility(View.GONE);
                lytDes.setVisibility(View.VISIBLE);
                btnSave.setText("发送");
                btnSave.setEnabled(false);
                btnSave.setVisibility(View.VISIBLE);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label marks the current step: "发送" requests the SMS, and any other label (it
                // becomes "确定" once the SMS is sent) verifies the code. The strings here and in
                // the places that set the label must match.
                if (btnSave.getText().toString().trim().equals("发送")){
                    sendPhoneCode();
                } else {
                    sendValidCode();
                }
            }
        });
    }

    private void sendPhoneCode(){
        // validPhoneCode reads this field, so it has to be assigned before the check.
        Phone = txtPhone.getText().toString().trim();
        if (validPhoneCode()) {
            // Disabled so a second tap cannot start another request; the worker thread re-enables
            // it after the response, whatever the outcome.
            btnSave.setEnabled(false);

            new Thread() {
                @Override
                public void run() {
                    myProgressDialog.openProgressDialog("发送中...");

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("phone", MySecurity.URLEncode(Phone));

                    // A blocking POST on the worker thread. When the result is null or empty,
                    // nothing follows except re-enabling the button, and no message is shown.
                    String result = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_setphonesms_url), map);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSave.setEnabled(true);
                        }
                    });
                    myProgressDialog.closeProgressDialog();

                    if (result != null && !result.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // The reply must be JSON with an integer "status" and a string "msg".
                            // Status 1 means success; any other status shows msg. A missing key
                            // throws JSONException, which is only printed.
                            int Status = json.getInt("status");
                            String Message = json.getString("msg");

                            if (Status == 1) {
                                myMessageDialog.openMessageDialog("短信发送成功");

                                // Moves to the code entry step. The new label "确定" sends the next
                                // tap to sendValidCode.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lytStatus.setVisibility(View.GONE);
                                        lytPhone.setVisibility(View.GONE);
                                        lytValidCode.setVisibility(View.VISIBLE);
                                        lytDes.setVisibility(View.VISIBLE);
                                        btnSave.setText("确定");
                                        btnSave.setEnabled(false);
                                        btnSave.setVisibility(View.VISIBLE);

                                        // The page closes when the code expires
                                        new CountDownTimer(90000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                // Shows the whole seconds left of the 90-second
                                                // window: at 89500 ms remaining, 89500 / 1000 gives
                                                // "89".
                                                txtTimer.setText(String.valueOf(millisUntilFinished / 1000));
                                            }
                                            @Override
                                            public void onFinish() {
                                                // Finishing here leaves the canceled result in
                                                // place.
                                                myProgressDialog.dismissProgressDialog();
                                                finish();
                                            }
                                        }.start();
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
        } else {
            // A number that fails the pattern only shows this message and sends no request.
            myMessageDialog.openMessageDialog("手机号错误");
        }
    }

    private void sendValidCode(){
        // The code is only trimmed. The only guard is the text watcher, which enables the button
        // for any non-empty input.
        ValidCode = txtValidCode.getText().toString().trim();
        btnSave.setEnabled(false);

        new Thread() {
            @Override
            public void run() {
                myProgressDialog.openProgressDialog("验证中...");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("phone", MySecurity.URLEncode(Phone));
                map.put("validcode", MySecurity.URLEncode(ValidCode));

                String result = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_setphonevalid_url), map);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSave.setEnabled(true);
                    }
                });
                myProgressDialog.closeProgressDialog();

                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int Status = json.getInt("status");
                        String Message = json.getString("msg");

                        if (Status == 1) {
                            // The passport saved in shared preferences selects which local
                            // customer row receives the confirmed phone.
                            String Passport = mySharedPreferences.getString("passport", "");

                            myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);

                            String tableName = "customer";
                            ContentValues values = new ContentValues();
                            values.put("phone", Phone);
                            values.put("phone_confirmed", true);
                            String[] columns = new String[]{"passport"};
                            String selections = "passport=?";
                            String[] selectionArgs = new String[]{Passport};
                            // The query only checks that a matching row exists. The update runs
                            // just when one does, so nothing is inserted when there is no match.
                            Cursor cursor = myDatabase.query(tableName, columns, selections, selectionArgs, null, null, null, null);
                            if (cursor.getCount() > 0) {
                                myDatabase.update(tableName, values, selections, selectionArgs);
                            }

                            // The cursor is closed before its database is closed.
                            cursor.close();
                            myDatabase.closeDatabase();

                            myMessageDialog.openMessageDialog("验证成功");

                            // The result extra and RESULT_OK are set on the UI thread right before
                            // finish, so the caller receives the verified phone.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    intent.putExtra("phone", Phone);
                                    setResult(RESULT_OK, intent);

                                    myProgressDialog.dismissProgressDialog();
                                    finish();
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

    /**
     * Accepts exactly eleven digits starting with 1: "12345678901" matches, while a ten-digit
     * string or one starting with 2 does not.
     */
    private boolean validPhoneCode() {
        Pattern pattern = Pattern.compile("^(1[0-9][0-9])\\d{8}$");
        Matcher matcher = pattern.matcher(Phone);
        return matcher.matches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The progress dialog is dismissed before the default back handling, the same as the
        // on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            myProgressDialog.dismissProgressDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, including when it closes
        // through finish after the countdown or after verification.
        myProgressDialog.dismissProgressDialog();
        super.onDestroy();
    }
}
