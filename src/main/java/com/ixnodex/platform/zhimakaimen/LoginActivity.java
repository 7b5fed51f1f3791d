/*
 * Collects a passport and password and hands checked input, with this screen's dialogs, to
 * LoginAsyncTask, which routes to home on success. The login button is enabled only while both
 * fields hold text. The saved passport and avatar from preferences prefill the form, and any edit
 * to the passport resets the avatar to the default image. Links open registration and a help page
 * in WebActivity. The progress dialog is dismissed on back and on destroy.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LoginActivity extends ActionBarActivity {
    MyDevice myDevice;
    MySharedPreferences mySharedPreferences;
    MyMessageDialog myMessageDialog;
    MyProgressDialog myProgressDialog;
    /**
     * These start as preference snapshots; Passport and Password are overwritten with the typed
     * values when login is tapped.
     */
    String Passport = "", Password = "", Figure = "";
    RoundImageView myFigure;
    EditText txtPassport;
    EditText txtPassword;
    Button btnClearPassport;
    Button btnClearPassword;
    Button btnLogin;
    TextView linkRegister;
    TextView linkHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        myDevice = new MyDevice(this);
        mySharedPreferences = new MySharedPreferences(this);
        Passport = mySharedPreferences.getString("passport", "");
        Password = mySharedPreferences.getString("password", "");
        Figure = mySharedPreferences.getString("figure", "");

        myProgressDialog = new MyProgressDialog(this);
        myMessageDialog = new MyMessageDialog(this);

        myFigure = (RoundImageView) findViewById(R.id.myFigure);
        txtPassport = (EditText) findViewById(R.id.txtPassport);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnClearPassport = (Button) findViewById(R.id.btnClearPassport);
        btnClearPassword = (Button) findViewById(R.id.btnClearPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        linkRegister = (TextView) findViewById(R.id.linkRegister);
        linkHelp = (TextView) findViewById(R.id.linkHelp);

        // With a saved passport, focus moves straight to the password field.
        if (Passport != null && !Passport.isEmpty()) {
            txtPassport.setText(Passport);
            txtPassword.requestFocus();
        }

        // The avatar is stored as Base64 without line wrapping; an empty value shows the default
        // mipmap image.
        if (Figure != null && !Figure.isEmpty()) {
            byte[] PhotoByte = Base64.decode(Figure, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(PhotoByte, 0, PhotoByte.length);
            myFigure.setImageBitmap(bitmap);
        } else {
            myFigure.setImageResource(R.mipmap.figure);
        }

        // The button starts disabled even with a prefilled passport, because that setText ran
        // before the watchers were attached. It is enabled only once the password is typed.
        btnLogin.setEnabled(false);

        btnClearPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPassport.setText("");
                // Clearing the passport also drops the avatar, which belonged to the saved
                // account.
                myFigure.setImageResource(R.mipmap.figure);
                btnLogin.setEnabled(false);
            }
        });

        btnClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPassword.setText("");
                btnLogin.setEnabled(false);
            }
        });

        txtPassport.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabling needs both fields to be non-empty, and either watcher disables the
                // button when its own field empties. Each clear button follows only its own field.
                if(txtPassport.getText().toString().length() > 0) {
                    btnClearPassport.setVisibility(View.VISIBLE);
                    if(txtPassword.getText().toString().length() > 0) {
                        btnLogin.setEnabled(true);
                    }
                }else{
                    btnLogin.setEnabled(false);
                    btnClearPassport.setVisibility(View.GONE);
                }

                // Any edit to the passport, even a single character, swaps back to the default
                // avatar.
                myFigure.setImageResource(R.mipmap.figure);
            }
        });

        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(txtPassword.getText().toString().length() > 0) {
                    btnClearPassword.setVisibility(View.VISIBLE);
                    if(txtPassport.getText().toString().length() > 0) {
                        btnLogin.setEnabled(true);
                    }
                }else{
                    btnLogin.setEnabled(false);
                    btnClearPassword.setVisibility(View.GONE);
                }
            }
        });

        linkRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        linkHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("title", "帮助中心");
                intent.putExtra("url", getResources().getString(R.string.app_help_url));
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lengths are checked after trimming, so surrounding spaces don't count: the
                // passport needs at least 5 characters and the password at least 6. For example, "
                // abcd " trims to 4 and is rejected.
                Passport = txtPassport.getText().toString().trim();
                Password = txtPassword.getText().toString().trim();

                if (Passport.length() < 5 || Password.length() < 6) {
                    myMessageDialog.openMessageDialog("账号或密码错误");
                } else {
                    if (myDevice.isNetworkConnected()) {
                        // Disabled to block repeat taps while the request runs; LoginAsyncTask
                        // re-enables it in onPostExecute by looking up R.id.btnLogin.
                        btnLogin.setEnabled(false);
                        // The MD5Encrypt result is what is sent and, on success, what
                        // LoginAsyncTask saves as "password", so LoadActivity can resend it
                        // unchanged.
                        Password = MySecurity.MD5Encrypt(Password);

                        LoginAsyncTask loginAsyncTask = new LoginAsyncTask(LoginActivity.this, myMessageDialog, myProgressDialog);
                        loginAsyncTask.execute(Passport, Password);
                    } else {
                        myMessageDialog.openMessageDialog("请检查网络是否连通");
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back still runs the default handling after the dialog is dismissed, so the screen closes
        // as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            myProgressDialog.dismissProgressDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here as well, to cover the activity being destroyed without the back key.
        myProgressDialog.dismissProgressDialog();
        super.onDestroy();
    }

}
