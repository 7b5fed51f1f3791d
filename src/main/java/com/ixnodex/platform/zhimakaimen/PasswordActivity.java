/*
 * Lets the user change the account password. Three fields feed text watchers that show each
 * field's clear button and enable Save only while all three are non-empty. Save checks the
 * lengths, the confirmation and, when a hash is stored locally, the old password; if the new
 * password equals the old one, it reports success without a request. Otherwise setPassword runs on
 * a worker thread, posts MD5 hashes to the server and parses a JSON status; on success it blanks
 * the stored hash and closes the screen.
 */
package com.ixnodex.platform.zhimakaimen;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends ActionBarActivity {

    Button btnBack;
    Button btnSave;
    Button btnClearPassword;
    Button btnClearNewPassword;
    Button btnClearReNewPassword;

    MySharedPreferences mySharedPreferences;
    MyHttpURLConnection myHttpURLConnection;
    MyProgressDialog myProgressDialog;
    MyMessageDialog myMessageDialog;

    TextView txtPassword;
    TextView txtNewPassword;
    TextView txtReNewPassword;

    /**
     * Written by the Save click on the UI thread and read by setPassword on the worker thread that
     * the click starts.
     */
    String Password;
    String NewPassword;
    String ReNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        myHttpURLConnection = new MyHttpURLConnection(this);
        mySharedPreferences = new MySharedPreferences(this);
        myProgressDialog = new MyProgressDialog(PasswordActivity.this);
        myMessageDialog = new MyMessageDialog(PasswordActivity.this);
        txtPassword = (TextView) findViewById(R.id.txtPassword);
        txtNewPassword = (TextView) findViewById(R.id.txtNewPassword);
        txtReNewPassword = (TextView) findViewById(R.id.txtReNewPassword);
        btnClearPassword = (Button) findViewById(R.id.btnClearPassword);
        btnClearNewPassword = (Button) findViewById(R.id.btnClearNewPassword);
        btnClearReNewPassword = (Button) findViewById(R.id.btnClearReNewPassword);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myProgressDialog.dismissProgressDialog();
                finish();
            }
        });

        // Save starts disabled; the watchers below enable it once all three fields have text.
        btnSave.setEnabled(false);
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only when this field and both others are non-empty; emptying
                // this field disables Save and hides its clear button.
                if (txtPassword.getText().toString().length() > 0) {
                    btnClearPassword.setVisibility(View.VISIBLE);
                    if (txtNewPassword.getText().toString().length() > 0 && txtReNewPassword.getText().toString().length() > 0) {
                        btnSave.setEnabled(true);
                    }
                } else {
                    btnSave.setEnabled(false);
                    btnClearPassword.setVisibility(View.GONE);
                }
            }
        });

        btnClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also triggers the watcher above, which hides the clear
                // button; Save is disabled here as well.
                txtPassword.setText("");
                btnSave.setEnabled(false);
            }
        });

        txtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the old-password watcher, applied to the new-password field.
                if (txtNewPassword.getText().toString().length() > 0) {
                    btnClearNewPassword.setVisibility(View.VISIBLE);
                    if (txtPassword.getText().toString().length() > 0 && txtReNewPassword.getText().toString().length() > 0) {
                        btnSave.setEnabled(true);
                    }
                } else {
                    btnSave.setEnabled(false);
                    btnClearNewPassword.setVisibility(View.GONE);
                }
            }
        });

        btnClearNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNewPassword.setText("");
                btnSave.setEnabled(false);
            }
        });

        txtReNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the old-password watcher, applied to the confirmation field.
                if (txtReNewPassword.getText().toString().length() > 0) {
                    btnClearReNewPassword.setVisibility(View.VISIBLE);
                    if (txtPassword.getText().toString().length() > 0 && txtNewPassword.getText().toString().length() > 0) {
                        btnSave.setEnabled(true);
                    }
                } else {
                    btnSave.setEnabled(false);
                    btnClearReNewPassword.setVisibility(View.GONE);
                }
            }
        });

        btnClearReNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtReNewPassword.setText("");
                btnSave.setEnabled(false);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Password = txtPassword.getText().toString().trim();
                NewPassword = txtNewPassword.getText().toString().trim();
                ReNewPassword = txtReNewPassword.getText().toString().trim();
                // Checks run in order and the first failure shows its message; for example, an old
                // password of five characters fails here before the new one is looked at.
                if (Password.length() < 6) {
                    myMessageDialog.openMessageDialog("原密码错误");
                } else if (NewPassword.length() < 6) {
                    myMessageDialog.openMessageDialog("新密码至少6位");
                } else if (! NewPassword.equals(ReNewPassword)) {
                    myMessageDialog.openMessageDialog("新密码不一致");
                } else if (!mySharedPreferences.getString("password", "").isEmpty() && !mySharedPreferences.getString("password", "").equals(MySecurity.MD5Encrypt(Password))) {
                    myMessageDialog.openMessageDialog("原密码错误！");
                } else if (MySecurity.MD5Encrypt(Password).equals(MySecurity.MD5Encrypt(NewPassword))) {
                    myMessageDialog.openMessageDialog("密码设置成功");
                    myProgressDialog.dismissProgressDialog();
                    finish();
                } else {
                    // Save is disabled so a second tap cannot start another request while this one
                    // runs; the network call has to stay off the UI thread.
                    btnSave.setEnabled(false);
                    new Thread() {
                        @Override
                        public void run() {
                            setPassword();
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by Save and blocks on the POST; both passwords go as
     * URL-encoded MD5 hashes under the keys password and newpassword, to the URL from the
     * app_setpassword_url string.
     */
    private void setPassword() {
        myProgressDialog.openProgressDialog("处理中...");
        Map<String, Object> params = new HashMap<>();
        params.put("password", MySecurity.URLEncode(MySecurity.MD5Encrypt(Password)));
        params.put("newpassword", MySecurity.URLEncode(MySecurity.MD5Encrypt(NewPassword)));
        String setpasswordresult = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_setpassword_url), params);
        // Field and button changes are posted to the UI thread because views may only be touched
        // there; the fields are cleared whatever the outcome, which through the watchers also
        // leaves Save disabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtPassword.setText("");
                txtNewPassword.setText("");
                txtReNewPassword.setText("");
                btnClearPassword.setVisibility(View.GONE);
                btnClearNewPassword.setVisibility(View.GONE);
                btnClearReNewPassword.setVisibility(View.GONE);
            }
        });
        myProgressDialog.closeProgressDialog();
        // A null or empty response counts as failure.
        if (setpasswordresult != null && !setpasswordresult.isEmpty()) {
            try {
                JSONObject json = new JSONObject(setpasswordresult);
                // The response must be JSON with an integer status and a msg string; a missing key
                // throws JSONException, which shows the failure message.
                int Status = json.getInt("status");
                String Message = json.getString("msg");
                if (Status == 1) {
                    // Status 1 is success: the stored hash is blanked, so the next visit skips the
                    // local old-password check, and then the screen closes.
                    mySharedPreferences.putString("password", "");
                    mySharedPreferences.commit();
                    myMessageDialog.openMessageDialog("密码设置成功");
                    myProgressDialog.dismissProgressDialog();
                    finish();
                } else {
                    // Any other status shows the server's msg text.
                    myMessageDialog.openMessageDialog(Message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                myMessageDialog.openMessageDialog("密码设置失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myMessageDialog.openMessageDialog("密码设置失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismisses the progress dialog on Back before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myProgressDialog.dismissProgressDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog so it does not outlive the activity.
        myProgressDialog.dismissProgressDialog();
        super.onDestroy();
    }

}
