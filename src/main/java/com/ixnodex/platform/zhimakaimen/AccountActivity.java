/*
 * Shows the signed-in account's passport and bound phone. The passport comes from shared
 * preferences, and the phone comes from the local customer table row keyed by that passport. If no
 * row exists yet, a default one is inserted first. Tapping the phone row opens PhoneActivity for a
 * result, and the returned number updates both the field and the label. Tapping the password row
 * opens PasswordActivity without waiting for a result.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AccountActivity extends ActionBarActivity
{
    MySharedPreferences mySharedPreferences;
    
	MyDatabase myDatabase;
    
	Button btnBack;
	
	TextView txtPassport;
	TextView txtPhone;
	
	String Passport = "";
	String Phone = "";
	
	RelativeLayout lytPhone;
	RelativeLayout lytPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        
        mySharedPreferences = new MySharedPreferences(AccountActivity.this);
        Passport = mySharedPreferences.getString("passport", "");
		
		myDatabase = new MyDatabase(AccountActivity.this);
        
        btnBack = (Button)findViewById(R.id.btnBack);
		
		txtPassport = (TextView)findViewById(R.id.txtPassport);
		txtPhone = (TextView)findViewById(R.id.txtPhone);
		
		lytPhone = (RelativeLayout)findViewById(R.id.lytPhone);
		lytPassword = (RelativeLayout)findViewById(R.id.lytPassword);
        
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
		
		{
			String tableName = "customer";
			String[] columns = new String[]{"phone",};
			String selection = "passport=?";
			String[] selectionArgs = new String[]{Passport,};
			// The readable database stays open across the query, the possible insert and the
			// re-query. It is closed only after the last cursor is closed.
			myDatabase.openDatabase(MyDatabase.DatabaseType.ReadableDatabase);
			Cursor cursor = myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
			// When there is no row for this passport, a default record is inserted. The old cursor
			// is then discarded and the query re-run, so the new row is the one read.
			if (cursor.getCount() == 0)
			{
				ContentValues values = new ContentValues();
				values.put("passport", Passport);
				values.put("phone", "");
				values.put("phone_confirmed", false);
				values.put("nickname", "");
				values.put("figure", mySharedPreferences.getString("figure", "")); 
				values.put("sex", true);

				myDatabase.insert(tableName, values);
				
				cursor.close();
				cursor = myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
			}
			if (cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					Phone = cursor.getString(cursor.getColumnIndex("phone"));
				}
			}
			cursor.close();
			myDatabase.closeDatabase();
		}
		
		txtPassport.setText(Passport);
		// A null or empty phone shows the placeholder label instead of a blank.
		if (Phone == null || Phone.isEmpty())
		{
			txtPhone.setText("未绑定");
		}
		else
		{
			txtPhone.setText(Phone);
		}
		
		lytPhone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                Intent intent = new Intent(AccountActivity.this, PhoneActivity.class);
				intent.putExtra("phone", Phone);
                // Request code 100 ties the reply to onActivityResult. The current Phone, possibly
                // empty, goes out as the phone extra.
                startActivityForResult(intent, 100);
			}
		});
		
		lytPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AccountActivity.this, PasswordActivity.class);
				startActivity(intent);
			}
		});
    }
    
   	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	// Relies on PhoneActivity returning a non-null data intent with RESULT_OK. An empty
    	// returned phone still overwrites the Phone field but leaves the label unchanged.
    	if (resultCode == RESULT_OK && requestCode == 100)
    	{
    		Phone = data.getStringExtra("phone");
    		
    		if (Phone != null && !Phone.isEmpty())
    		{
    			txtPhone.setText(Phone);
    		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
   	
}
