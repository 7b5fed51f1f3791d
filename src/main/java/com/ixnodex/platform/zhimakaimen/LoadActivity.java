/*
 * Shows the splash layout for one second, then routes from saved preferences. A first launch
 * clears stored credentials and cookies and opens the guide. Saved credentials with a network are
 * handed to LoginAsyncTask, which opens the next screen itself. Every other case clears the saved
 * password and opens the login screen.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

public class LoadActivity extends ActionBarActivity {
    MyDevice myDevice;
    MySharedPreferences mySharedPreferences;
    MyCookieManager myCookieManager;
    /**
     * These are read once in onCreate; the delayed task uses these snapshots rather than reading
     * preferences again.
     */
    String Passport = "", Password = "";
    Boolean IsFirst = true;
    String LoginUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        myDevice = new MyDevice(this);
        mySharedPreferences = new MySharedPreferences(this);
        myCookieManager = new MyCookieManager(this);

        Passport = mySharedPreferences.getString("passport", "");
        Password = mySharedPreferences.getString("password", "");
        IsFirst = mySharedPreferences.getBoolean("first", true);
        LoginUrl = getResources().getString(R.string.app_login_url);

        //为了让启动界面停留一段时间，通过Handler.postDelayed来延时
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // Closed with back during the wait: nothing more is opened.
                if (isFinishing())
                    return;
                // "first" defaults to true, so a fresh install takes this branch; it is written as
                // false before leaving, so later launches skip it.
                if(IsFirst) {
                    mySharedPreferences.putString("passport", "");
                    mySharedPreferences.putString("password", "");
                    mySharedPreferences.putBoolean("first", false);
                    mySharedPreferences.commit();
                    myCookieManager.clearCookie();

                    Intent intent = new Intent(LoadActivity.this, GuideActivity.class);
                    intent.putExtra("action", "load");
                    startActivity(intent);
                    finish();
                }else {
                    if (!Passport.isEmpty() && !Password.isEmpty()) {
                        myCookieManager.clearCookie();
                        if (myDevice.isNetworkConnected()) {
                            // No dialogs are passed, so a failed login shows no message here.
                            // LoginAsyncTask finishes this activity when it opens home or login.
                            LoginAsyncTask loginAsyncTask = new LoginAsyncTask(LoadActivity.this, null, null);
                            // The stored password is sent unchanged. After a login from
                            // LoginActivity it already holds the MySecurity.MD5Encrypt output, so
                            // it is not hashed again.
                            loginAsyncTask.execute(Passport, Password);
                        } else {
                            // Offline: only the password is wiped, so the login screen can still
                            // prefill the saved passport.
                            mySharedPreferences.putString("password", "");
                            mySharedPreferences.commit();

                            Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A missing passport or password also clears cookies and the saved
                        // password, so the login screen starts from a blank session.
                        mySharedPreferences.putString("password", "");
                        mySharedPreferences.commit();

                        myCookieManager.clearCookie();
                        Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 1000);
    }

}
