/*
 * Fills the product list on the hosting screen from the local product table, and opens the apply
 * screen when a row is tapped. The background step does nothing, so all database reads run in
 * onPostExecute on the UI thread. If the table is empty, it is seeded with three fixed products
 * and read again. Each row then becomes a map bound to the list layout, and a tapped row's id and
 * title are forwarded as intent extras.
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

public class PageAsyncTask3 extends AsyncTask<Void, Void, String> {

    MyDevice myDevice;
    MyDatabase myDatabase;
    MySharedPreferences mySharedPreferences;
    String Passport = "";
    String tableName = "";
    Activity myActivity;

    /**
     * Helpers and the stored passport are only set up when the activity is not already finishing;
     * otherwise every field keeps its initial value.
     */
    public PageAsyncTask3(Activity myActivity) {
        if(!myActivity.isFinishing()) {
            this.myActivity = myActivity;
            myDevice = new MyDevice(myActivity);
            mySharedPreferences = new MySharedPreferences(myActivity);
            myDatabase = new MyDatabase(myActivity);
            Passport = mySharedPreferences.getString("passport", "");
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Returns an empty result that onPostExecute ignores.
        return "";
    }

    @Override
    protected void onPostExecute(String content) {
        if(!myActivity.isFinishing()) {
            ArrayList<HashMap<String, String>> myArrayList = new ArrayList<>();
            // initProductData inserts into tableName, so it must be set before the seeding call
            // below.
            tableName = "product";
            myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
            String[] productRows = new String[]{"id", "product", "description", "icon"};
            Cursor productCursor = myDatabase.query(tableName, productRows, null, null, null, null, null, null);
            // An empty table is seeded and queried again; the first cursor is closed before it is
            // replaced so it is not left open.
            if (productCursor.getCount() == 0) {
                initProductData();
                productCursor.close();
                productCursor = myDatabase.query(tableName, productRows, null, null, null, null, null, null);
            }
            if (productCursor.getCount() > 0) {
                while (productCursor.moveToNext()) {
                    String icon = productCursor.getString(productCursor.getColumnIndex("icon"));
                    // The stored icon is a mipmap resource name; it is replaced by its resource id
                    // as a string, which SimpleAdapter parses as an image resource when binding
                    // the icon view.
                    icon = String.valueOf(myDevice.getResourceId(icon, "mipmap"));
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", productCursor.getString(productCursor.getColumnIndex("id")));
                    map.put("product", productCursor.getString(productCursor.getColumnIndex("product")));
                    map.put("description", productCursor.getString(productCursor.getColumnIndex("description")));
                    map.put("icon", icon);
                    myArrayList.add(map);
                }
            }
            productCursor.close();
            myDatabase.closeDatabase();
            // The adapter and click listener are only attached when at least one row was read.
            if (myArrayList != null && !myArrayList.isEmpty()) {
                // Keys and view ids pair up by position: id to itemId, product to itemTitle,
                // description to itemDes, icon to itemIcon.
                SimpleAdapter mySimpleAdapter = new SimpleAdapter(myActivity, myArrayList, R.layout.listview_item03, new String[]{"id", "product", "description", "icon"}, new int[]{R.id.itemId, R.id.itemTitle, R.id.itemDes, R.id.itemIcon});
                ListView lvList = (ListView) myActivity.findViewById(R.id.listview3);
                lvList.setAdapter(mySimpleAdapter);
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Id and title are read back from the tapped row's text views, trimmed,
                        // and passed to ApplyActivity as the extras id and title.
                        TextView txtItemId = (TextView) view.findViewById(R.id.itemId);
                        String strId = txtItemId.getText().toString().trim();
                        TextView txtItemTitle = (TextView) view.findViewById(R.id.itemTitle);
                        String strTitle = txtItemTitle.getText().toString().trim();
                        Intent intent = new Intent(myActivity, ApplyActivity.class);
                        intent.putExtra("id", strId);
                        intent.putExtra("title", strTitle);
                        myActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Inserts three fixed products, each with display text, icon and banner resource names, and
     * the current time in milliseconds as addtime, using a new ContentValues per row.
     */
    private void initProductData() {
        ContentValues values = new ContentValues();
        values.put("product", "轻悦读");
        values.put("description", "悦读，解你心上的紧箍儿");
        values.put("introduction", "涤荡文字间，领略山川人文之美，洞晓世间冷暖柔情。众投为娱，享之为乐。轻而动人，悦而喜阅，读而所感。相汇于此，轻悦读将会给您带来一种全新的生活方式。");
        values.put("icon", "icon_reading");
        values.put("banner", "icon_banner_reading");
        values.put("addtime", new Date().getTime());
        myDatabase.insert(tableName, values);

        values = new ContentValues();
        values.put("product", "名人堂");
        values.put("description", "喂，是佛祖吗！我是唐玄奘啊！");
        values.put("introduction", "芸芸众生，皆是凡人。我们与领袖、名人、明星之间，距离也许仅仅是一通电话。");
        values.put("icon", "icon_mingrt");
        values.put("banner", "icon_banner_mingrt");
        values.put("addtime", new Date().getTime());
        myDatabase.insert(tableName, values);

        values = new ContentValues();
        values.put("product", "时间街");
        values.put("description", "大师兄，师傅叫你化两个时辰的缘");
        values.put("introduction", "值得你唐王期待玄奘归来一样期待的产品，足以让你窒息。");
        values.put("icon", "icon_shijianj");
        values.put("banner", "icon_banner_shijianj");
        values.put("addtime", new Date().getTime());
        myDatabase.insert(tableName, values);
    }

}
