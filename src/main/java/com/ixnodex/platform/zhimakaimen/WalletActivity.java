/*
 * Shows the user's coin balance and money balance, fetched from the wallet URL on a worker thread
 * at startup and then updated from the results of the exchange screen (request 100) and the
 * withdraw screen (request 200). The exchange screen receives both values and may return both; the
 * withdraw screen receives and returns money only. Both are doubles shown with a unit suffix.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends ActionBarActivity {
	
	/**
	 * Both stay 0 until the fetch or a child result sets them, and the child screens receive these
	 * current values.
	 */
	double Currency=0;
	double Money=0;
	
	Button btnBack;
	LinearLayout lytExchange;
	LinearLayout lytWithdraw;
	TextView txtCurrency;
	TextView txtMoney;
	
	MyMessageDialog myMessageDialog;
	MyHttpURLConnection myHttpURLConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		
		myMessageDialog=new MyMessageDialog(this);
		myHttpURLConnection=new MyHttpURLConnection(this);
		
		btnBack=(Button) findViewById(R.id.btnBack);
		txtCurrency=(TextView) findViewById(R.id.txtCurrency);
		txtMoney=(TextView) findViewById(R.id.txtMoney);
		
		lytExchange=(LinearLayout) findViewById(R.id.lytExchange);
		lytWithdraw=(LinearLayout) findViewById(R.id.lytWithdraw);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		lytExchange.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(WalletActivity.this,ExchangeActivity.class);
				intent.putExtra("currency",Currency);
				intent.putExtra("money",Money);
				startActivityForResult(intent,100);
			}
		});
		
		lytWithdraw.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent(WalletActivity.this,WithdrawActivity.class);
				intent.putExtra("money",Money);
				startActivityForResult(intent,200);
			}
		});


		
		getUserWallet();
		
	}
	
	// ----------------------------------------
    // 功        能：获取用户的余额
    // ----------------------------------------
    private void getUserWallet(){
		new Thread(){
			@Override
			public void run(){
				// The network call runs off the UI thread; label updates are posted back with
				// runOnUiThread.
				String Result=myHttpURLConnection.getServerReturnString(getResources().getString(R.string.app_wallet_url),null);
				// 解析返回的数据
				if(Result!=null && !Result.isEmpty()){
					try{
						JSONObject jsonObject=new JSONObject(Result);
						int Status=jsonObject.getInt("status");
						// "msg" is read before the status check, so a reply without it goes to the
						// JSONException catch even when status is 1.
						String Message=jsonObject.getString("msg");
						// With status 1 the labels refresh even when data is null, showing the
						// values already held.
						if(Status==1){
							if(!jsonObject.isNull("data")){
								jsonObject=jsonObject.getJSONObject("data");
								Currency=jsonObject.getDouble("currency");
								Money=jsonObject.getDouble("money");							
							}
							runOnUiThread(new Runnable(){
								public void run(){
									// String.valueOf on a double always shows a decimal: 10
									// becomes "10.0", 12.5 becomes "12.5".
									txtCurrency.setText(String.valueOf(Currency).concat("芝麻币"));
									txtMoney.setText(String.valueOf(Money).concat("元"));
								}
							});
						}else{
							// The server's msg is shown when status is not 1.
							myMessageDialog.openMessageDialog(Message);
						}
					}catch(JSONException e){
						e.printStackTrace();			
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
    	// A missing extra keeps the current value.
    	if(resultCode==RESULT_OK){
	    	if(requestCode==100){
	    		// Each missing extra falls back to the value already held, so a partial result
	    		// keeps the other balance.
	    		Currency=intent.getDoubleExtra("currency",Currency);
	    		Money=intent.getDoubleExtra("money",Money);
	    		txtCurrency.setText(String.valueOf(Currency).concat("芝麻币"));
				txtMoney.setText(String.valueOf(Money).concat("元"));
	    	}
	    	if(requestCode==200){
	    		Money=intent.getDoubleExtra("money",Money);
				txtMoney.setText(String.valueOf(Money).concat("元"));
	    	}
    	}
    	super.onActivityResult(requestCode, resultCode, intent);
    }

	
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
}
