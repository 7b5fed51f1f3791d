/*
 * Shows and edits the signed-in customer's avatar, nickname and sex, with every table lookup keyed
 * by the passport string read from shared preferences. onCreate fills the page from the cached row
 * in the local "customer" table, then a worker thread fetches the server copy, writes it to the
 * table and preferences, and refreshes the controls on the UI thread. Picking an image (request
 * 100) or a nickname (request 200) updates the fields and sets isChange, while the sex dialog only
 * changes the label. Leaving through the back button or back key calls postCustomerInfo, which
 * turns the label into Sex, saves any change locally and posts it on a new thread.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends ActionBarActivity {
	
	String tableName="customer";
	/**
	 * Avatar as a Base64 JPEG string with no line breaks; an empty value makes initPageControls
	 * show the default image.
	 */
	String Figure="";
	String NickName="";
	/**
	 * "1" means male and any other value female; SexName mirrors the label text when read.
	 */
	String Sex="1";
	String SexName="男";
	/**
	 * Key for every customer-table query and update; empty when preferences hold no passport.
	 */
	String Passport;
	/**
	 * Set by picker results or by a sex label that differs from Sex; postCustomerInfo writes and
	 * posts only when it is true.
	 */
	boolean isChange=false;
	
	Button btnBack;
	RelativeLayout lytFigure;
	ImageView myFigure;
	RelativeLayout lytNickName;
	TextView txtNickName;
	RelativeLayout lytSex;
	TextView txtSexName;
	
	RadioButton radioMale;
	RadioButton radioFemale;
	
	MyHttpURLConnection myHttpURLConnection;
	MySharedPreferences mySharedPreferences;
	MyDatabase myDatabase;
	MyDialog myDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        
        myHttpURLConnection=new MyHttpURLConnection(this);
        mySharedPreferences=new MySharedPreferences(this);
        myDatabase=new MyDatabase(this);
        
        // Must exist before the radio buttons are looked up inside it below.
        myDialog=new MyDialog(this,R.layout.dialog_sex);
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(true);
        
        Passport=mySharedPreferences.getString("passport","");
        
        lytFigure=(RelativeLayout) findViewById(R.id.lytFigure);
        lytNickName=(RelativeLayout) findViewById(R.id.lytNickname);
        lytSex=(RelativeLayout) findViewById(R.id.lytSex);
        btnBack=(Button) findViewById(R.id.btnBack);
        myFigure=(ImageView) findViewById(R.id.myFigure);
        txtNickName=(TextView) findViewById(R.id.txtNickName);
        txtSexName=(TextView) findViewById(R.id.txtSexName);
        
        radioMale=(RadioButton) myDialog.findViewById(R.id.radioMale);
        radioFemale=(RadioButton) myDialog.findViewById(R.id.radioFemale);
        
        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// postCustomerInfo runs before finish because it reads the sex label from this
				// page.
				myDialog.dismissDialog();
				postCustomerInfo();
				finish();
			}
        });
        
        radioMale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the label changes here; Sex is derived from the label later, in
					// postCustomerInfo.
					txtSexName.setText("男");
					myDialog.closeDialog();
				}
		});
        
        radioFemale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtSexName.setText("女");
					myDialog.closeDialog();
				}
		});
        
        // 获取本地数据库的缓存
    	myDatabase.openDatabase(MyDatabase.DatabaseType.ReadableDatabase);

        String[] columns={"figure","nickname","sex"};
        String selection="passport=?";
        String[] selectionArgs={Passport};
        // initPageControls, which also attaches the click listeners, runs only when a cached row
        // exists; with no row the page waits for getCustomerInfo to succeed.
        Cursor cursor=myDatabase.query(tableName,columns,selection,selectionArgs,null,null,null,null);
        if(cursor.getCount()>0){
        	if(cursor.moveToFirst()){
        		// 读取头像
        		Figure=cursor.getString(cursor.getColumnIndex("figure"));
        		// 读取昵称
        		NickName=cursor.getString(cursor.getColumnIndex("nickname"));
        		// 读取性别
        		Sex=cursor.getString(cursor.getColumnIndex("sex"));
        	}
        	// 初始化控件
    		initPageControls();
        }
        // The cursor is closed before the database is closed.
        cursor.close();
    	
    	myDatabase.closeDatabase();
    	
    	// The fetch runs off the UI thread; getCustomerInfo hands its UI work back through
    	// runOnUiThread.
    	new Thread(){
	    	public void run(){
	    		// 获取信息
	    		getCustomerInfo();
	    	}
		}.start();
	        
	}   

	
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
    	// Cancelled pickers change nothing.
    	if(resultCode==RESULT_OK){
	    	// Request 100 is the gallery pick started from lytFigure.
	    	if(requestCode==100){
	    		Uri uri=intent.getData();
	    		ContentResolver cr=this.getContentResolver();
				try{
					// 输入流
					InputStream is;
					// Bitmap对象
					Bitmap bitmap;
					// 像素字节对象
					ByteArrayOutputStream baos;
					// 像素属性
	  			  	BitmapFactory.Options options=new BitmapFactory.Options();
	  			  	// 只读取图片尺寸
	  				options.inJustDecodeBounds=true;
	  				// With inJustDecodeBounds set, this pass returns no bitmap and only fills
	  				// outWidth and outHeight.
	  				bitmap=BitmapFactory.decodeStream(cr.openInputStream(uri),null,options);	
	  			  	// 读取宽度和高度
	  				int oriWidth=options.outWidth;
	  				// Sampling uses integer division, so Math.floor changes nothing: 1000/300
	  				// gives 3.
	  				int oriHeight=options.outHeight;
	  				
	  			  	// 设置缩略图宽度和高度
	  				int imgWidth=300,imgHeight=300;
	  				// Portrait example: 600x1200 gives imgHeight 300*1200/600=600 and inSampleSize
	  				// 600/300=2. The decode is then scaled to 300x600, also when the picture is
	  				// narrower than 300, and the 300x300 crop starts at y=(600-300)/2=150.
	  				if(oriHeight>oriWidth){
	  					// 竖图		
	  					imgHeight=imgWidth*oriHeight/oriWidth;
	  					// 设置新的图片宽度和高度
	  					options.outWidth=imgWidth;
	  					// Landscape example: 1200x600 gives imgWidth 300*1200/600=600 and
	  					// inSampleSize 600/300=2, is scaled to 600x300, and the crop starts at
	  					// x=(600-300)/2=150.
	  					options.outHeight=imgWidth;
	  					// 采样率
	  					options.inSampleSize=(int) Math.floor(oriWidth/imgWidth);
	  					// 重新读取图片
	  					options.inJustDecodeBounds=false;
	  					is=cr.openInputStream(uri);
	  					bitmap=BitmapFactory.decodeStream(is,null,options);
	  					// 居中裁剪
	  					int imgLeft=0,imgTop=0;
	  					imgTop=(int) Math.floor((imgHeight-imgWidth)/2);
	  					bitmap=Bitmap.createScaledBitmap(bitmap,imgWidth,imgHeight,true);
	  					bitmap=Bitmap.createBitmap(bitmap,imgLeft,imgTop,imgWidth,imgWidth);
	  				}else if(oriHeight<oriWidth){
	  					// 横图		
	  					imgWidth=imgHeight*oriWidth/oriHeight;
	  					// 设置新的图片宽度和高度
	  					options.outWidth=imgHeight;
	  					options.outHeight=imgHeight;
	  					// 采样率
	  					options.inSampleSize=(int) Math.floor(oriHeight/imgHeight);
	  					// 重新读取图片
	  					options.inJustDecodeBounds=false;
	  					is=cr.openInputStream(uri);
	  					bitmap=BitmapFactory.decodeStream(is,null,options);
	  					// 居中裁剪
	  					int imgLeft=0,imgTop=0;
	  					imgLeft=(int) Math.floor((imgWidth-imgHeight)/2);
	  					bitmap=Bitmap.createScaledBitmap(bitmap,imgWidth,imgHeight,true);
	  					bitmap=Bitmap.createBitmap(bitmap,imgLeft,imgTop,imgHeight,imgHeight);
	  				}else{
	  					// 正常情况
	  					// 设置新的图片宽度和高度
	  					options.outWidth=imgWidth;
	  					// A square picture is only sampled, not scaled or cropped, so it keeps
	  					// whatever size the decoder returns.
	  					options.outHeight=imgHeight;
	  					// 采样率
	  					options.inSampleSize=(int) Math.floor(oriWidth/imgWidth);
	  					// 重新读取图片
	  					options.inJustDecodeBounds=false;
	  					is=cr.openInputStream(uri);
	  					bitmap=BitmapFactory.decodeStream(is,null,options);
	  				}
		    		
	  				// A null decode is routed to the IOException catch, leaving Figure and
	  				// isChange unchanged.
	  				if(bitmap==null) throw new IOException("not an image");
	  				// 显示头像图片		    		
	    			myFigure.setImageBitmap(bitmap);
	    			// 将图片转换成base64编码，并返回新的字符串
	    			baos=new ByteArrayOutputStream();
	    			// JPEG at quality 80; NO_WRAP matches the flag initPageControls decodes with.
	    			bitmap.compress(Bitmap.CompressFormat.JPEG,80,baos);
	    			Figure=Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
	    			baos.close();
	    			// 将头像保存到共享参数
	        		mySharedPreferences.putString("figure",Figure);	        		
	        		mySharedPreferences.commit();
	        		// 将更改的结果返回
	    			setResult(RESULT_OK);
	    			// 标志位
	    			isChange=true;
				}catch (FileNotFoundException e){
					// Each failure is only printed; the previous avatar and fields stay as they
					// were.
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	// Request 200 returns from NicknameActivity; only a name that differs marks a change.
	    	if(requestCode==200){
	    		String newNickName=intent.getStringExtra("nickname");
	    		if(!NickName.equals(newNickName)){
	    			NickName=newNickName;
			    	txtNickName.setText(NickName);
			    	isChange=true;
	    		}
	    	}
    	}
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Posting happens before the default back handling, which still runs through the super
    	// call.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		myDialog.dismissDialog();
    		postCustomerInfo();
        }
    	return super.onKeyDown(keyCode, event);
    }
    
    // ----------------------------------------------------
	// 功       能：获取用户信息
	// ----------------------------------------------------
    private void getCustomerInfo(){
		// Runs on the worker thread from onCreate; fields are overwritten only when status is 1
		// and data is present.
		String getURL=getResources().getString(R.string.app_getuserinfo_url);
		String Result=myHttpURLConnection.getServerReturnString(getURL,null);
		if(Result!=null && !Result.isEmpty()){
			try{
				JSONObject jsonObject=new JSONObject(Result);
				int status=jsonObject.getInt("status");
				if(status==1 && !jsonObject.isNull("data")){
					jsonObject=jsonObject.getJSONObject("data");
					Figure=MySecurity.URLDecode(jsonObject.getString("figure"));
					NickName=MySecurity.URLDecode(jsonObject.getString("nickname"));
					Sex=MySecurity.URLDecode(jsonObject.getString("sex"));
					// 写入本地数据库
					myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
					ContentValues values=new ContentValues();
		    		values.put("nickname",NickName);
		    		values.put("figure",Figure);
		    		// Sex "1" is stored as true and any other value as false.
		    		if(Sex.equals("1")){
		    			values.put("sex",true);
		    		}else{
		    			values.put("sex",false);
		    		}
		    		
		    		String[] columns={"passport"};
					String selection="passport=?";
					String[] selectionArgs={Passport};
					Cursor cursor=myDatabase.query(tableName, columns, selection, selectionArgs, null, null, null, null);
					// Updates the row for this passport if one exists; otherwise it inserts one
					// with the passport, an empty phone and phone_confirmed false.
					if(cursor.getCount()>0){
						myDatabase.update(tableName, values, selection, selectionArgs);
					}else{
						values.put("passport",Passport);
			    		values.put("phone","");
			    		values.put("phone_confirmed",false);
			    		myDatabase.insert(tableName, values);
					}
					cursor.close();
		    		
					myDatabase.closeDatabase();
		    		// 将头像保存到共享参数
	        		mySharedPreferences.putString("figure",Figure);	        		
	        		mySharedPreferences.commit();
	    			// 初始化控件
	    			runOnUiThread(new Runnable(){
	    				@Override
	    				public void run(){
	    					initPageControls();
	    				}
	    			});
				}		
			}catch(JSONException e){
				// Errors are only printed, and the page keeps the cached values.
				e.printStackTrace();			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
    
    // -------------------------------------------
 	// 功       能：提交用户信息
 	// 任       务：nickname,sex,figure
 	// -------------------------------------------
 	private void postCustomerInfo(){
 		// The label decides the sex: "男" maps to "1" and anything else to "0". Example: Sex is "1"
 		// and the user picks 女, so newSex is "0", which differs, and isChange becomes true.
 		SexName=txtSexName.getText().toString().trim();
 		String newSex=SexName.equals("男")?"1":"0";
 		if(!newSex.equals(Sex)){
 			isChange=true;
 		}
 		if(isChange){
 			Sex=newSex;
 			// 写入本地数据库
			myDatabase.openDatabase(MyDatabase.DatabaseType.WritableDatabase);
			ContentValues values=new ContentValues();
    		values.put("nickname",NickName);
    		values.put("figure",Figure);
    		if(Sex.equals("1")){
    			values.put("sex",true);
    		}else{
    			values.put("sex",false);
    		}
    		String[] columns={"passport"};
			String selection="passport=?";
			String[] selectionArgs={Passport};
			// Only an existing row for this passport is updated here.
			myDatabase.update(tableName, values, selection, selectionArgs);
			myDatabase.closeDatabase();

    		// 同步线程
 	    	new Thread(){
 		    	public void run() {	 			    	   
 			 		// 提交信息
 				    Map<String,Object> params=new HashMap<String,Object>();
 					params.put("nickname",MySecurity.URLEncode(NickName));
 					params.put("sex",MySecurity.URLEncode(Sex));
 					params.put("figure",MySecurity.URLEncode(Figure));
 					
 					String url=getResources().getString(R.string.app_postuserinfo_url);
 					myHttpURLConnection.postServerReturnString(url,params);
 		    	}
 			}.start();    		
 		}
 	}
    
    // -------------------------------------------
 	// 功       能：初始化控件
 	// -------------------------------------------
    private void initPageControls(){
		// 头像
		if(Figure!=null && !Figure.isEmpty()){
			// Decoded with the same NO_WRAP flag used when the avatar was encoded.
			byte[] byteArray=Base64.decode(Figure,Base64.NO_WRAP);
			Bitmap imgFigure=BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
			myFigure.setImageBitmap(imgFigure);
		}else{
			myFigure.setImageResource(R.mipmap.figure);                  
		}
		// 昵称
		if(NickName!=null && !NickName.isEmpty()){
			txtNickName.setText(NickName);
		}
		// 性别
		if(Sex!=null && !Sex.isEmpty()){
			if(Sex.equals("1")){
	    		// 男性
		    	txtSexName.setText("男");
	    	}else{
	    		// 女性
		    	txtSexName.setText("女");
	    	}
		}else{
			// A null or empty Sex shows female.
			txtSexName.setText("女");
		}
    	
    	// 修改头像事件
		lytFigure.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// 激活系统图库，选择一张图片
						Intent intent=new Intent(Intent.ACTION_PICK);
						// 设置图片选择的路径
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						// Request code 100 selects the image branch in onActivityResult.
						startActivityForResult(intent,100);	
					}
				});
		// 修改昵称事件
		lytNickName.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent=new Intent(UserActivity.this,NicknameActivity.class);
		    			// 传入当前昵称
		    			intent.putExtra("nickname",NickName);
		    			// Request code 200 selects the nickname branch in onActivityResult.
		    			startActivityForResult(intent,200);	
					}
				});
		// 修改性别事件
		lytSex.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// The dialog preselects the radio button that matches the current label.
					SexName=txtSexName.getText().toString().trim();
					if(SexName.equals("男")){
						radioMale.setChecked(true);
			    	}else{
			    		radioFemale.setChecked(true);
			    	}
					myDialog.openDialog();
				}
			});
    }

    @Override
    protected void onDestroy(){
    	// The dialog is dismissed so it is not left attached to a destroyed activity.
    	myDialog.dismissDialog();
    	super.onDestroy();
    }
}
