/*
 * Lets the user turn 芝麻币 back into cash and returns the new balances to the screen that launched
 * it. onCreate takes both balances from the launching intent and sets up the field and buttons. It
 * then calls getUserCurrency, which reloads the coin balance from the server on a worker thread. A
 * valid exchange click calls postUserCurrencyToMoney, which posts the amount and, on status 1,
 * finishes with RESULT_OK and recomputed balances in the original intent. The Currency field is
 * written by the worker thread and read on the UI thread.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeMoneyActivity extends ActionBarActivity {

	Button btnBack,btnClearCurrency,btnExchange;
	
	EditText txtCurrency;
	
	Intent intent;
	
	//创建进度条
	MyProgressDialog myProgressDialog;
			
	//创建消息框
	MyMessageDialog myMessageDialog;
		
	MyHttpURLConnection myHttpURLConnection;
	
	/**
	 * Coin balance. It starts from the intent and is replaced when getUserCurrency gets status 1.
	 * The exchange click validates input against it.
	 */
	double Currency=0;
	/**
	 * Cash balance from the caller. Nothing here refreshes it; it only feeds the returned cash
	 * total.
	 */
	double Money=0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_money);
		
		this.intent = this.getIntent();
		// A missing extra gives 0. Then every click shows the insufficient-coins message until the
		// server refresh sets Currency.
		this.Currency = this.intent.getDoubleExtra("currency", 0);
		this.Money = this.intent.getDoubleExtra("money", 0);
		// Any exit other than a successful exchange reports RESULT_CANCELED with the intent left
		// as received.
		this.setResult(Activity.RESULT_CANCELED,this.intent); //默认数据返回
		
		//初始化进度条
		myProgressDialog = new MyProgressDialog(this);
				
		//初始化消息框
		myMessageDialog = new MyMessageDialog(this);
		
		//初始化http
		myHttpURLConnection = new MyHttpURLConnection(this);
			
		//初始化控件
		btnBack = (Button)findViewById(R.id.btnBack);
		txtCurrency = (EditText)findViewById(R.id.txtCurrency);
		btnClearCurrency = (Button)findViewById(R.id.btnClearCurrency);
		btnExchange = (Button)findViewById(R.id.btnExchange);
		
		//返回事件
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//txtCurrency监听器
		txtCurrency.addTextChangedListener(new TextWatcher() {
			   @Override
			   public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
			   }
			   
			   @Override
			   public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
			   }
			   
			   @Override
			   public void afterTextChanged(Editable s) {
				    // The clear button and the exchange button both follow whether the field has
				    // any text.
				    if(txtCurrency.getText().toString().length()>0){
				    	btnClearCurrency.setVisibility(View.VISIBLE);
				    	
				    	btnExchange.setEnabled(true);
				    }
				    else{
				    	btnClearCurrency.setVisibility(View.GONE);
				    	
				    	btnExchange.setEnabled(false);
					}
			   }
		  });
		  
		//清除txtCurrency内容
		btnClearCurrency.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				txtCurrency.setText("");		//清除内容
				btnClearCurrency.setVisibility(View.GONE);
				
				btnExchange.setEnabled(false);
			}
		});
		
		//兑换事件
		btnExchange.setEnabled(false);
		btnExchange.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				double currency = 0;
				try {
					// A parse failure leaves currency at 0, so the user sees the
					// insufficient-coins message.
					currency = Double.valueOf(txtCurrency.getText().toString().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Example with Currency 2500: input 500 gets the minimum message, 1500 is posted,
				// and 3000 gets the insufficient-coins message.
				if(currency>0&&currency<=Currency){
					if(currency>=1000){
						// Blocks a second tap from posting again while the request is in flight.
						// The worker re-enables the button afterwards.
						btnExchange.setEnabled(false);
						
						postUserCurrencyToMoney(currency);
					}
					else{
						myMessageDialog.openMessageDialog("最低兑换额度为1000芝麻币");
					}
				}
				else{
					myMessageDialog.openMessageDialog("可用芝麻币不足");
				}
			}
		});
			
		// Until this refresh answers, validation uses the coin balance passed in the intent.
		this.getUserCurrency();
	}
	
	/**
	 * @thread 向服务器请求用户芝麻币
	 */
	private void getUserCurrency() {
		// The HTTP call runs on a new thread. Only the hint change is posted back to the UI
		// thread.
		new Thread(){ 
            public void run() { 
            	myProgressDialog.openProgressDialog("加载中..."); 

            	String result = myHttpURLConnection.getServerReturnString(getResources().getString(R.string.app_wallet_getcurrency_url), null);
            	
            	myProgressDialog.closeProgressDialog();
            	
        		// A null or empty reply changes nothing: Currency and the hint keep their earlier
        		// values.
        		if(result!=null&&!result.isEmpty()){
                	JSONObject json;
    				try {
    					json = new JSONObject(result);      					
    					int Status = json.getInt("status");
    					String Message = json.getString("msg");
    					if(Status==1){
							// Status 1 puts the coin balance in data. This value becomes the upper
							// bound for the exchange check.
							Currency = json.getDouble("data");

							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									txtCurrency.setHint("当前可用:".concat(String.valueOf(Currency)).concat("芝麻币"));
								}
							});
						}				
    					else{
    						myMessageDialog.openMessageDialog(Message);
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
        		}
            } 
        }.start();
	}
	
	/**
	 * @thread 向服务器请求把芝麻币兑换成现金
	 */
	private void postUserCurrencyToMoney(double currency){
		new Thread(){ 
            public void run() {
            	myProgressDialog.openProgressDialog("兑换中..."); 

            	Map<String, Object> map = new HashMap<String, Object>();
            	map.put("currency", currency);
            	
            	// This worker thread waits here until the POST with the key currency returns.
            	String result = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_wallet_currencytomoney_url), map);
				
				// Runs on every outcome, so the user can retry after a rejection or a failed
				// request.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						btnExchange.setEnabled(true);		
					}
				});
				
            	myProgressDialog.closeProgressDialog();
            	
        		// An empty or null reply shows the failure message. A malformed JSON reply is only
        		// logged.
        		if(result!=null&&!result.isEmpty()){
                	JSONObject json;
    				try {
    					json = new JSONObject(result);      					
    					int Status = json.getInt("status");
    					String Message = json.getString("msg");
    					if(Status==1){
    						myMessageDialog.openMessageDialog("兑换成功");
							
							runOnUiThread(new Runnable(){
				        		@Override
				        		public void run() {		        			 					        			
				        			// Locale.US keeps a dot separator, so the formatted text
				        			// parses back with Double.valueOf. ##.## keeps at most two
				        			// decimals.
				        			NumberFormat f = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));  
				        			
				        			// Example: Currency 2500 minus 1500 leaves 1000 coins. Money
				        			// 7.5 plus 1500/100 gives 22.5 cash, and the double division
				        			// keeps fractions (1234 gives 12.34).
				        			intent.putExtra("currency",Double.valueOf(f.format(Currency-currency))); 
				        			intent.putExtra("money",Double.valueOf(f.format(Money+currency/100))); 
				        			setResult(Activity.RESULT_OK,intent); //返回数据
				        			
				            		// The caller receives RESULT_OK with the recomputed currency
				            		// and money extras.
				            		finish();
								 }
							});
						}				
    					else{
    						myMessageDialog.openMessageDialog(Message);
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
        		}
        		else{
        			myMessageDialog.openMessageDialog("兑换失败");
        		}
            } 
        }.start();
	}
		
	@Override
	protected void onDestroy() {
		myProgressDialog.dismissProgressDialog();
		super.onDestroy();
	}
	
}
