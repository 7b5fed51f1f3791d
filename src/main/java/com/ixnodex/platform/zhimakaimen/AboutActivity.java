/*
 * Sets up the about screen. It fills the version label from the installed package, closes the
 * screen on the back button, and starts a version check on the check button by handing the
 * app_version_url resource to a new MyVersionManager.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the app's name and version, and checks the server for a newer one.
 */
public class AboutActivity extends ActionBarActivity {

    Button btnBack;
    Button btnCheckVersion;
    TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnCheckVersion = (Button) findViewById(R.id.btnCheckVersion);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        try {
            // The own package is looked up with flags 0, which is enough for versionName. If the
            // lookup fails, the label keeps whatever text the layout gave it.
            txtVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MyVersionManager is built on every click and bound to this activity.
                MyVersionManager myVersionManager = new MyVersionManager(AboutActivity.this);
                myVersionManager.execute(getResources().getString(R.string.app_version_url));
            }
        });
    }
}
