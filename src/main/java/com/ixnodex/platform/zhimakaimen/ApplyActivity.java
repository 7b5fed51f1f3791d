/*
 * Shows the detail page of one product, chosen by the id and title extras of the starting intent.
 * The product name, introduction and banner are read from the local product table. The banner
 * column holds a resource name, which is resolved to a mipmap drawable. The action button opens
 * WebActivity with the reading URL only for one specific title, and for any other title it is
 * disabled.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ApplyActivity extends ActionBarActivity
{
    MyDevice myDevice;
    
	MyDatabase myDatabase;
	
	String tableName = "product";
    
	Button btnBack;
	Button btnAttention;
	
	TextView txtTitle;
	ImageView imgBanner;
	TextView txtProduct;
	TextView txtIntroduction;
	
	String strTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
		
        myDevice = new MyDevice(ApplyActivity.this);
        
		myDatabase = new MyDatabase(ApplyActivity.this);
        
        Intent intent = getIntent();
        String strId = intent.getStringExtra("id");
        strTitle = intent.getStringExtra("title");
        
        btnBack = (Button)findViewById(R.id.btnBack);
        btnAttention = (Button)findViewById(R.id.btnAttention);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		imgBanner = (ImageView)findViewById(R.id.imgBanner);
		txtProduct = (TextView)findViewById(R.id.txtProduct);
		txtIntroduction = (TextView)findViewById(R.id.txtIntroduction);
        
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        txtTitle.setText(strTitle);
        
        // A missing or empty id skips the lookup, and an id with no matching row does the same.
        // Either way the product views keep their layout defaults.
        if (strId != null && !strId.isEmpty())
        {
	        String[] columns = new String[]{"product", "introduction", "banner",};
	        String selection = "id=?";
	        String[] selectionArgs = new String[]{strId,};
	        myDatabase.openDatabase(MyDatabase.DatabaseType.ReadableDatabase);
	        Cursor cursor = myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
	        if (cursor.moveToFirst())
	        {
	        	txtProduct.setText(cursor.getString(cursor.getColumnIndex("product")));
	        	// The stored banner name is turned into a drawable id by passing it to
	        	// myDevice.getResourceId with the mipmap resource type.
	        	imgBanner.setImageResource(myDevice.getResourceId(cursor.getString(cursor.getColumnIndex("banner")), "mipmap"));
	        	txtIntroduction.setText(cursor.getString(cursor.getColumnIndex("introduction")));
	        }
	        cursor.close();
	        myDatabase.closeDatabase();
        }
        
        // The title extra must be present, since equals is called on it directly. The comparison
        // is exact, character for character.
        if (strTitle.equals("轻悦读"))
        {
	        btnAttention.setText("进入" + strTitle);
	        btnAttention.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
	    			Intent intent = new Intent(ApplyActivity.this, WebActivity.class);
	    			intent.putExtra("title", strTitle);
	    			
	    			if (strTitle.equals("轻阅读"))
	    			{
	    				intent.putExtra("url", getResources().getString(R.string.app_reading_url));
	    			}
	    			else
	    			{
	    				intent.putExtra("url", getResources().getString(R.string.app_reading_url));
	    			}
	    			startActivity(intent);
				}
	        });
        }
        else
        {
        	// Any other product gets a disabled placeholder button, and no click listener is
        	// registered for it.
        	btnAttention.setText("敬请期待");
        	btnAttention.setEnabled(false);
        }
    }
}
