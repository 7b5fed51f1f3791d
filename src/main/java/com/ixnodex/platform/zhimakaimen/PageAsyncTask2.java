/*
 * Builds the second page's product list from the "product" table, seeding three default products
 * when it is empty, and binds it to listview2. A click records the product in the "operation"
 * table for the current passport, inserting a row keyed by catalog the first time and refreshing
 * its opertime afterwards, so it appears on the first page's list. It then opens WebActivity. The
 * tableName field is shared state switched between "product" for loading and seeding and
 * "operation" for click handling, so initProductData depends on it being set to "product" first.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PageAsyncTask2 extends AsyncTask<Void, Void, String> {
    Activity myActivity;
    MyDevice myDevice;
    MySharedPreferences mySharedPreferences;
    MyDatabase myDatabase;
    String Passport = "";
    /**
     * Left empty until onPostExecute sets it; each path that uses it assigns it first.
     */
    String tableName = "";

    public PageAsyncTask2(Activity activity)
    {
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
            ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

            // Must be set before initProductData runs, since that method inserts into whatever
            // table this field names.
            tableName = "product";
            myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
            String[] columns ={"product","description","icon"};
            Cursor cursor = myDatabase.query(tableName,columns,null,null,null,null,null,null);
            // Seeding happens only when the product table is empty; products are not scoped by
            // passport, so one seed serves every user.
            if(cursor.getCount()==0) {
                initProductData();
                cursor.close();
                cursor = myDatabase.query(tableName,columns,null,null,null,null,null,null);
            }
            if(cursor.getCount()>0)
            {
                while(cursor.moveToNext()) {

                    icon = cursor.getString(cursor.getColumnIndex("icon"));
                    icon = String.valueOf(myDevice.getResourceId(icon,"mipmap"));
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("product", cursor.getString(cursor.getColumnIndex("product")));
                    hashMap.put("description", cursor.getString(cursor.getColumnIndex("description")));
                    hashMap.put("icon",icon);
                    arrayList.add(hashMap);
                }
            }
            cursor.close();
            myDatabase.closeDatabase();

            if(arrayList != null && !arrayList.isEmpty()) {
                SimpleAdapter simpleAdapter = new SimpleAdapter(myActivity,arrayList,R.layout.listview_item02,
                        new String[]{"product","description","icon"},
                        new int[]{R.id.itemTitle, R.id.itemDes,R.id.itemIcon});
                ListView listView = (ListView) myActivity.findViewById(R.id.listview2);
                listView.setAdapter(simpleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The listview_item02 mapping binds no value to itemId, so this text
                        // starts empty and is only filled by the setText below, letting later
                        // clicks on the same row view take the update branch.
                        TextView txtItemId = (TextView)view.findViewById(R.id.itemId);
                        String strId  = txtItemId.getText().toString().trim();
                        TextView txtItemTitle = (TextView)view.findViewById(R.id.itemTitle);
                        String strTitle = txtItemTitle.getText().toString().trim();
                        TextView txtItemDes = (TextView)view.findViewById(R.id.itemDes);
                        String strDes = txtItemDes.getText().toString().trim();
                        String icon= "";

                        // Only this title gets an icon name for its operation row; every other
                        // product is recorded with an empty icon.
                        if(strTitle.equals("轻悦读"))
                        {
                            icon="icon_reading";
                        }
                        tableName = "operation";
                        myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
                        // With no known id, the row is found by passport and catalog (the product
                        // title), so clicking the same product twice does not insert a second row.
                        if(strId == null || strId.isEmpty()) {
                            String[] columns ={"id"};
                            String selection="passport=? and catalog=?";
                            String selectionArgs[]={Passport,strTitle};
                            Cursor cursor = myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
                            if (cursor.getCount() == 0) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("passport", Passport);
                                contentValues.put("catalog", strTitle);
                                contentValues.put("description", strDes);
                                contentValues.put("icon", icon);
                                contentValues.put("opertime", new Date().getTime());
                                myDatabase.insert(tableName, contentValues);
                                cursor.close();
                                // The query is repeated after the insert to read back the id the
                                // database generated for the new row.
                                cursor = myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
                            }
                            if(cursor.moveToFirst()) {
                                strId  = cursor.getString(cursor.getColumnIndex("id"));
                                txtItemId.setText(strId);
                            }
                            cursor.close();
                        }
                        else
                        {
                            // For an already-recorded product only opertime is refreshed, which
                            // moves it to the top of the first page's list.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("opertime",new Date().getTime());
                            String whereClause = "id=?";
                            String[] whereArgs0 = {strId};
                            myDatabase.update(tableName,contentValues,whereClause,whereArgs0);
                        }

                        myDatabase.closeDatabase();

                        Intent intent = new Intent(myActivity,WebActivity.class);
                        intent.putExtra("title",strTitle);
                        // Both branches put app_reading_url, so every product opens the same URL
                        // with its own title.
                        if(strTitle.equals("轻悦读"))
                        {
                            intent.putExtra("url",myActivity.getResources().getString(R.string.app_reading_url));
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
     * Inserts three default products into tableName, which onPostExecute has set to "product". The
     * introduction, banner and addtime columns are written but not read by this class's query.
     */
    private void initProductData()
    {
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("product","轻悦读");
        contentValues1.put("description", "悦读，解你心上的紧箍儿");
        contentValues1.put("introduction", "涤荡文字间，领略山川人文之美，洞晓世间冷暖柔情。众投为娱，享之为乐。轻而动人，悦而喜阅，读而所感。相汇于此，轻悦读将会给您带来一种全新的生活方式。");
        contentValues1.put("icon", "icon_reading");
        contentValues1.put("banner", "icon_banner_reading");
        contentValues1.put("addtime",new Date().getTime());
        myDatabase.insert(tableName,contentValues1);

        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("product","名人堂");
        contentValues2.put("description", "喂，是佛祖吗！我是唐玄奘啊！");
        contentValues2.put("introduction", "芸芸众生，皆是凡人。我们与领袖、名人、明星之间，距离也许仅仅是一通电话。");
        contentValues2.put("icon", "icon_mingrt");
        contentValues2.put("banner", "icon_banner_mingrt");
        contentValues2.put("addtime",new Date().getTime());
        myDatabase.insert(tableName,contentValues2);

        ContentValues contentValues3 = new ContentValues();
        contentValues3.put("product","时间街");
        contentValues3.put("description", "大师兄，师傅叫你化两个时辰的缘");
        contentValues3.put("introduction", "值得你唐王期待玄奘归来一样期待的产品，足以让你窒息。");
        contentValues3.put("icon", "icon_shijianj");
        contentValues3.put("banner", "icon_banner_shijianj");
        contentValues3.put("addtime",new Date().getTime());
        myDatabase.insert(tableName,contentValues3);

    }
}
