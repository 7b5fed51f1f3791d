/*
 * Gives helpers tied to one activity: pulling a base name out of a file path, looking that name up
 * as a resource id in the app's own package, and checking whether any network is active.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyDevice {
    Activity myActivity;

    public MyDevice(Activity activity) {
        myActivity = activity;
    }

    /**
     * The pattern has to reach the end of the input, so "img/icon.png" gives "icon", while
     * "img/my-icon.png" or "img/a.b.png" give "" because \w takes no hyphen or extra dot.
     */
    public String getResourceName(String strInput)
    {
        String strName = "";
        Matcher aMatcher;
        Pattern aPattern = Pattern.compile("/(\\w+)\\.\\w+$");
        aMatcher = aPattern.matcher(strInput);
        while (aMatcher.find())
        {
            strName = aMatcher.group(1);
        }
        return strName;
    }

    public int getResourceId(String strName, String strType)
    {
        int iResID = 0;
        if (strName.length() > 0)
        {
            // getIdentifier returns 0 when nothing matches, so callers get 0 both for an empty
            // name and for an unknown one.
            iResID = myActivity.getResources().getIdentifier(strName, strType, myActivity.getPackageName());
        }
        return iResID;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
