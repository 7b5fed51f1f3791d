/*
 * Checks a server for a newer build of this app and downloads it with the system DownloadManager.
 * It runs as an AsyncTask: execute is called with the version URL, doInBackground fetches the JSON
 * reply, and onPostExecute compares the server's version_code with the installed one. On
 * HomeActivity the check runs at most once a day, timed by the "apkupdatetime" preference, and a
 * newer build downloads without asking. On other screens a progress dialog shows during the check,
 * and a confirm dialog asks before downloading. The dialog helpers and preference store are
 * created once in the constructor for the given Activity.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVersionManager extends AsyncTask<String, Void, String> {

    Activity myActivity;
    MyHttpURLConnection myHttpURLConnection;
    MySharedPreferences mySharedPreferences;
    MyProgressDialog myProgressDialog;
    MyMessageDialog myMessageDialog;
    MyAlertDialog myAlertDialog;
    MyConfirmDialog myConfirmDialog;
    String apkName;                        // 软件名称
    String verName;                        // 版本名称
    String apkUrl;                        // 软件URL
    /**
     * Epoch milliseconds of the last check made from the home screen, loaded from preferences; 0
     * means never.
     */
    long apkUpdateTime;                    // 软件更新时间
    /**
     * Version code reported by the server, or the installed code when the reply has none.
     */
    int verCode;                        // 版本代码
    /**
     * When true, a result that is not newer also shows an alert; the one-argument constructor sets
     * it false.
     */
    Boolean VerCheckByJsPlus;


    public MyVersionManager(Activity activity) {
        // Helpers are built only for an activity that is not finishing; otherwise every field
        // keeps its default.
        if (activity.isFinishing() == false) {
            this.myActivity = activity;
            this.myHttpURLConnection = new MyHttpURLConnection(activity);
            this.mySharedPreferences = new MySharedPreferences(activity);
            this.myProgressDialog = new MyProgressDialog(activity);
            this.myMessageDialog = new MyMessageDialog(activity);
            this.myAlertDialog = new MyAlertDialog(activity);
            this.myConfirmDialog = new MyConfirmDialog(activity);
            this.apkUpdateTime = mySharedPreferences.getLong("apkupdatetime", 0);
            this.VerCheckByJsPlus = false;
        }
    }

    public MyVersionManager(Activity activity, Boolean verCheckByJsPlus) {
        if (activity.isFinishing() == false) {
            this.myActivity = activity;
            this.myHttpURLConnection = new MyHttpURLConnection(activity);
            this.mySharedPreferences = new MySharedPreferences(activity);
            this.myProgressDialog = new MyProgressDialog(activity);
            this.myMessageDialog = new MyMessageDialog(activity);
            this.myAlertDialog = new MyAlertDialog(activity);
            this.myConfirmDialog = new MyConfirmDialog(activity);
            this.apkUpdateTime = mySharedPreferences.getLong("apkupdatetime", 0);
            this.VerCheckByJsPlus = verCheckByJsPlus;
        }
    }

    /**
     * 在后台线程中请求版本信息
     */
    @Override
    protected String doInBackground(String... params) {
        // Stays null when the daily limit skips the check, which onPostExecute handles as an empty
        // reply.
        String response = null;
        if (this.myActivity.isFinishing() == false) {
            // The first execute argument is the version URL.
            String version_url = params[0];
            // 首页每天检测一次，其他检测都弹框检测提示
            if (this.myActivity.getClass() != HomeActivity.class) {
                this.myProgressDialog.openProgressDialog("检测中...");
                response = this.myHttpURLConnection.getServerReturnString(version_url, null);
            } else {
                // 更新时间
                long currentTime = new Date().getTime();
                // With apkUpdateTime 0, any current time passes. A check made 23 hours earlier is
                // skipped. The new time is saved before the request, so a request that fails still
                // uses up that day's check.
                if (currentTime - apkUpdateTime > DateUtils.DAY_IN_MILLIS) {
                    mySharedPreferences.putLong("apkupdatetime", currentTime);
                    mySharedPreferences.commit();
                    response = this.myHttpURLConnection.getServerReturnString(version_url, null);
                }
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        //返回的JSON数据是否为NULL,为NULL表明版本更新检测功能运行错误
        if (this.myActivity.isFinishing() == false) {
            // The progress dialog is opened only on screens other than home, so it is only closed
            // there.
            if (this.myActivity.getClass() != HomeActivity.class) {
                this.myProgressDialog.closeProgressDialog();
                this.myProgressDialog.dismissProgressDialog();
            }

            // Null or empty means the home screen skipped the check or the request returned
            // nothing.
            if (response != null && response.isEmpty() == false) {
                String Message = "版本检测失败";
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    // Only status 1 is treated as success; any other status shows the failure
                    // message.
                    if (status == 1) {
                        // 如果JSON数据为空，则默认当前服务器的就是最新版本，如果有比服务器数据高的版本，则不会提示，所以这里将版本号设置成当前版本号
                        apkName = this.myActivity.getResources().getString(R.string.app_name);
                        verName = this.getVersionName();
                        verCode = this.getVersionCode();
                        apkUrl = "";
                        // Each server field replaces its default only when present and not null. A
                        // reply without data keeps verCode equal to the installed code, so no
                        // update is offered and apkUrl stays empty.
                        if (!json.isNull("data")) {
                            JSONObject data = json.getJSONObject("data");                    // 软件更新属性
                            if (!data.isNull("apk_name")) {
                                apkName = data.getString("apk_name");                        // 软件名称
                            }
                            if (!data.isNull("version_name")) {
                                verName = data.getString("version_name");                    // 版本名称
                            }
                            if (!data.isNull("version_code")) {
                                verCode = data.getInt("version_code");                        // 版本代码
                            }
                            if (!data.isNull("apk_url")) {
                                apkUrl = data.getString("apk_url");                            // 软件URL
                            }
                        }

                        // 如果接收到JSON中的数据包含了新的更新,则执行以下步骤
                        if (verCode > this.getVersionCode()) {

                            // 首页检测每天进行一次，其他手动检测就弹框更新提示
                            if (this.myActivity.getClass() == HomeActivity.class) {
                                // On the home screen a newer build is queued for download at once,
                                // without asking.
                                this.downloadApk();
                            } else {
                                // Builds a message naming the installed version and verName. OK
                                // closes the dialog and downloads; Cancel only closes it.
                                StringBuffer confirmMessage = new StringBuffer();
                                confirmMessage.append("当前版本");
                                confirmMessage.append(this.getVersionName());
                                confirmMessage.append("，可以更新到");
                                confirmMessage.append(verName);
                                confirmMessage.append("，是否立即更新？");
                                myConfirmDialog.openConfirmDialog("版本更新", confirmMessage.toString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myConfirmDialog.closeConfirmDialog();
                                                myConfirmDialog.dismissConfirmDialog();
                                                downloadApk();
                                            }
                                        });
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myConfirmDialog.closeConfirmDialog();
                                                myConfirmDialog.dismissConfirmDialog();
                                            }
                                        });
                                    }
                                });
                            }

                        } else {
                            // Reached when the server code is equal or lower. Both this alert and
                            // the About screen message can appear for the same result.
                            if (this.VerCheckByJsPlus) {
                                this.myAlertDialog.openAlertDialog("版本更新", "当前版本已是最新版本!");
                            }
                            // 关于设置检测的弹框提示
                            if (this.myActivity.getClass() == AboutActivity.class) {
                                myMessageDialog.openMessageDialog("当前版本已是最新版本");
                            }
                        }
                    } else {
                        // 接口错误提示
                        myMessageDialog.openMessageDialog(Message);
                    }
                } catch (JSONException e) {
                    // Covers a missing or non-numeric status and other JSON type mismatches.
                    e.printStackTrace();
                    myMessageDialog.openMessageDialog(Message);
                } catch (Exception e) {
                    // Other failures, including any thrown by downloadApk on the home path, are
                    // only logged, with no dialog.
                    e.printStackTrace();
                }
            } else {
                // 接口返回数据为空 销毁 AlertDialog 和 ConfirmDialog
                this.myAlertDialog.dismissAlertDialog();
                this.myConfirmDialog.dismissConfirmDialog();
            }
        }
    }


    /**
     * 获取APK版本名称
     * String
     */
    private String getVersionName() {
        // Returns an empty string if the package lookup fails.
        String versionName = "";
        PackageInfo info = null;
        try {
            info = this.myActivity.getPackageManager().getPackageInfo(this.myActivity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获得当前应用的版本号
     * int
     */
    private int getVersionCode() {
        // Returns 0 if the lookup fails, which makes any positive server code count as newer.
        int versionCode = 0;
        PackageInfo info = null;
        try {
            info = this.myActivity.getPackageManager().getPackageInfo(this.myActivity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 下载APK
     * void
     */
    private void downloadApk() {
        // 将下载地址中的CDN主机替换为设置的下载主机（默认即CDN主机）
        apkUrl = apkUrl.replace("img1.cdn.example", this.myActivity.getResources().getString(R.string.app_download_host));

        // 使用DownloadManager，并且将进度实时显示到通知栏
        DownloadManager manager = (DownloadManager) this.myActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Parses apkUrl after the host has been replaced with app_download_host.
        // DownloadManager.Request accepts only http and https URIs.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));

        // 允许媒体扫描器扫描下载的文件
        request.allowScanningByMediaScanner();

        // 下载过程中及下载完成后都在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The download also appears in the system Downloads list. The Wi-Fi-only rule set next
        // keeps it queued while only mobile data is available.
        request.setVisibleInDownloadsUi(true);

        // 只允许在WIFI下下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("更新包下载");
        // The file is saved in the app's external Downloads directory as zmkm plus verName plus
        // .apk, so version name 2.1 gives zmkm2.1.apk.
        request.setDescription("新版本下载中...");

        // 保存到应用的外部文件目录
        request.setDestinationInExternalFilesDir(this.myActivity, Environment.DIRECTORY_DOWNLOADS, "zmkm" + verName + ".apk");

        // 将下载任务加入队列
        manager.enqueue(request);
    }

}
