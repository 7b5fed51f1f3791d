/*
 * Builds the first page's list from the "operation" table, scoped to the passport stored in shared
 * preferences: onPostExecute reads the rows newest first. If the passport has no rows yet,
 * initOperationData seeds five default rows and the table is read again. Each row is mapped into a
 * SimpleAdapter, with icon names turned into mipmap resource ids and times formatted by
 * getOperTime. A click stamps the row's opertime with the current time, so it sorts first on the
 * next load, then opens WebActivity with a URL chosen by the row's title.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class PageAsyncTask1 extends AsyncTask<Void, Void, String> {
    Activity myActivity;
    MyDevice myDevice;
    MySharedPreferences mySharedPreferences;
    MyDatabase myDatabase;
    /**
     * Scopes every query and insert to the current user; it is read once at construction and falls
     * back to "" when the "passport" preference is absent.
     */
    String Passport;
    String tableName = "operation";

    public PageAsyncTask1(Activity activity)
    {
        // The fields are only assigned when the activity is still alive; otherwise they all stay
        // null.
        if(!activity.isFinishing())
        {
            myActivity = activity;
            myDevice = new MyDevice(activity);
            mySharedPreferences = new MySharedPreferences(activity);
            myDatabase = new MyDatabase(activity);
            Passport = mySharedPreferences.getString("passport","");
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        String jsonString="";

        return jsonString;
    }

    @Override
    protected void onPostExecute(String resultString) {
        if(!myActivity.isFinishing())
        {
            String icon="";
            String opertime="";
            ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

            // The database is opened writable because initOperationData may insert rows before the
            // list is read.
            myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
            String[] columns ={"id","catalog","description","icon","opertime"};
            String selection="passport=?";
            String selectionArgs[]={Passport};
            String orderby = "opertime desc";
            Cursor cursor = myDatabase.query(tableName,columns,selection,selectionArgs,null,null,orderby,null);
            // Seeding happens only when the passport has no rows at all, so user rows are never
            // duplicated by later loads; the re-query picks up the seeded rows in opertime order.
            if(cursor.getCount()==0) {
                initOperationData();
                cursor.close();
                cursor = myDatabase.query(tableName,columns,selection,selectionArgs,null,null,orderby,null);
            }
            if(cursor.getCount()>0)
            {
                while(cursor.moveToNext()) {
                    icon = cursor.getString(cursor.getColumnIndex("icon"));
                    // The stored icon name, such as "icon_rank", is replaced by its mipmap
                    // resource id as a string; SimpleAdapter parses a numeric string bound to an
                    // ImageView as an image resource id.
                    icon = String.valueOf(myDevice.getResourceId(icon,"mipmap"));
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    hashMap.put("catalog", cursor.getString(cursor.getColumnIndex("catalog")));
                    hashMap.put("description", cursor.getString(cursor.getColumnIndex("description")));
                    hashMap.put("icon",icon);
                    opertime = getOperTime(cursor.getLong(cursor.getColumnIndex("opertime")));
                    hashMap.put("opertime",opertime);
                    arrayList.add(hashMap);

                }
            }
            cursor.close();
            myDatabase.closeDatabase();

            // With no rows the ListView is left without an adapter or click listener.
            if(arrayList != null && !arrayList.isEmpty()) {
                SimpleAdapter simpleAdapter = new SimpleAdapter(myActivity,arrayList,R.layout.listview_item01,
                        new String[]{"id","catalog","description","icon","opertime"},
                        new int[]{R.id.itemId,R.id.itemTitle, R.id.itemDes,R.id.itemIcon,R.id.itemTime});
                ListView listView = (ListView) myActivity.findViewById(R.id.listview1);
                listView.setAdapter(simpleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        TextView txtItemId = (TextView)view.findViewById(R.id.itemId);
                        String strId = txtItemId.getText().toString().trim();
                        TextView txtItemTitle = (TextView)view.findViewById(R.id.itemTitle);
                        String strTitle = txtItemTitle.getText().toString().trim();

                        // The database is reopened for each click, because onPostExecute closed it
                        // after building the list.
                        myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
                        ContentValues contentValues = new ContentValues();
                        // Setting opertime to now makes the clicked entry sort first under
                        // "opertime desc" the next time this page loads, and getOperTime then
                        // shows it as today.
                        contentValues.put("opertime",new Date().getTime());
                        String whereClause = "id=?";
                        String[] whereArgs0 = {strId};
                        myDatabase.update(tableName,contentValues,whereClause,whereArgs0);
                        myDatabase.closeDatabase();

                        Intent intent = new Intent(myActivity,WebActivity.class);
                        intent.putExtra("title",strTitle);
                        // The URL string resource is picked by exact title match after trimming;
                        // any title not listed, including products added from the second page,
                        // falls back to app_reading_url.
                        if(strTitle.equals("轻悦读"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_reading_url));
                        }
                        else if(strTitle.equals( "签到"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_sign_url));
                        }
                        else if(strTitle.equals("师徒"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_disciple_url));
                        }
                        else if(strTitle.equals("体力"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_power_url));
                        }
                        else if(strTitle.equals("等级"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_grade_url));
                        }else if(strTitle.equals("排行"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_rank_url));
                        }
                        else
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_reading_url));
                        }
                        myActivity.startActivity(intent);
                    }
                });
            }
        }
    }
    /**
     * Inserts the five default catalog rows for the current Passport into tableName; it relies on
     * the database having been opened writable by the caller. Each opertime is taken separately,
     * so later inserts have equal or later timestamps and list at or above earlier ones.
     */
    private void initOperationData()
    {
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("passport",Passport);
        contentValues1.put("catalog", "排行");
        contentValues1.put("description", "天上天下：唯我独尊");
        contentValues1.put("icon", "icon_rank");
        contentValues1.put("opertime",new Date().getTime());
        myDatabase.insert(tableName,contentValues1);

        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("passport",Passport);
        contentValues2.put("catalog","等级");
        contentValues2.put("description","齐天大圣孙悟空，身如玄铁火眼金睛");
        contentValues2.put("icon", "icon_grade");
        contentValues2.put("opertime",new Date().getTime());
        myDatabase.insert(tableName,contentValues2);

        ContentValues contentValues3 = new ContentValues();
        contentValues3.put("passport",Passport);
        contentValues3.put("catalog","体力");
        contentValues3.put("description","嘿咻！嘿咻！无体力，不工作");
        contentValues3.put("icon", "icon_power");
        contentValues3.put("opertime",new Date().getTime());
        myDatabase.insert(tableName,contentValues3);

        ContentValues contentValues4 = new ContentValues();
        contentValues4.put("passport",Passport);
        contentValues4.put("catalog", "师徒");
        contentValues4.put("description", "大师兄，师傅被妖怪抓走了");
        contentValues4.put("icon", "icon_disciple");
        contentValues4.put("opertime",new Date().getTime());
        myDatabase.insert(tableName,contentValues4);

        ContentValues contentValues5 = new ContentValues();
        contentValues5.put("passport",Passport);
        contentValues5.put("catalog","签到");
        contentValues5.put("description","大王叫我来巡山喽，咿儿呀吱呦");
        contentValues5.put("icon", "icon_sign");
        contentValues5.put("opertime",new Date().getTime());
        myDatabase.insert(tableName,contentValues5);

    }

    /**
     * Formats an epoch-millis time relative to the current date, in the default time zone. For
     * 05-03 14:07 shown on 05-04 the result is "昨天14:07", and so is 05-31 14:07 shown on 06-01.
     */
    public String getOperTime(long time)
    {
        String strTime;

        // The pattern "MM-dd-HH-mm" splits into tlist[0] month, tlist[1] day, tlist[2] hour
        // (00–23) and tlist[3] minute, all zero-padded.
        SimpleDateFormat sformat = new SimpleDateFormat("MM-dd-HH-mm");
        String[] tlist = sformat.format(time).split("-");
        // Whole calendar days from the row's date to today's, in the default time zone.
        long now = new Date().getTime();
        int difftime = (int) (Math.floorDiv(now + TimeZone.getDefault().getOffset(now), DateUtils.DAY_IN_MILLIS)
                - Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DateUtils.DAY_IN_MILLIS));

        if(difftime==0) {
            // Hours 18–23 get "晚上", 12–17 get "下午" and 0–11 get "早上"; for example 14:07 today
            // yields "下午14:07".
            if(Integer.valueOf(tlist[2]) > 17)
            {
                strTime = "晚上";
            }
            else if(Integer.valueOf(tlist[2]) > 11)
            {
                strTime = "下午";
            }
            else
            {
                strTime = "早上";
            }
            strTime = strTime+tlist[2]+":"+tlist[3];
        }
        else if(difftime==1) {
            strTime = "昨天"+tlist[2]+":"+tlist[3];
        }
        else if(difftime==2) {
            strTime = "前天"+tlist[2]+":"+tlist[3];
        }
        else
        {
            // Rows three or more days old, and rows dated after today (difftime negative), show
            // only month and day, such as "05-01".
            strTime = tlist[0]+"-"+tlist[1];
        }

        return strTime;
    }
}
