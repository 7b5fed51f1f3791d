/*
 * Lets the user turn part of their cash balance into 芝麻币 and hands the new balances back to the
 * screen that launched it. onCreate reads both balances from the launching intent and wires up the
 * input field and buttons. It then starts getUserMoney, which refreshes the cash balance from the
 * server on a worker thread. A valid click on the exchange button calls postUserMoneyToCurrency,
 * which posts the amount and, on status 1, finishes with RESULT_OK and the recomputed balances in
 * the same intent. The Money field is written by the worker thread and read by the click handler
 * on the UI thread.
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

public class ExchangeCurrencyActivity extends ActionBarActivity {

	Button btnBack,btnClearMoney,btnExchange;
	
	EditText txtMoney;
	
	Intent intent;
	
	//创建进度条
	MyProgressDialog myProgressDialog;
			
	//创建消息框
	MyMessageDialog myMessageDialog;
		
	MyHttpURLConnection myHttpURLConnection;
	
	/**
	 * Coin balance from the caller. Nothing here refreshes it; it is only used to build the
	 * returned coin total after a successful exchange.
	 */
	double Currency=0;
	/**
	 * Cash balance. It starts from the intent extra and is replaced by getUserMoney when the
	 * server answers with status 1. The exchange click checks input against it.
	 */
	double Money=0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_currency);
		
		this.intent = this.getIntent();
		// Missing extras default to 0. With no extras, every exchange click shows the
		// insufficient-cash message until the server refresh arrives.
		this.Currency = this.intent.getDoubleExtra("currency", 0);
		this.Money = this.intent.getDoubleExtra("money", 0);
		// Pre-setting the result means leaving by back press or the back button reports
		// RESULT_CANCELED. Only a successful exchange changes the result to RESULT_OK.
		this.setResult(Activity.RESULT_CANCELED,this.intent); //默认数据返回
		
		//初始化进度条
		myProgressDialog = new MyProgressDialog(this);
				
		//初始化消息框
		myMessageDialog = new MyMessageDialog(this);
		
		//初始化http
		myHttpURLConnection = new MyHttpURLConnection(this);
			
		//初始化控件
		btnBack = (Button)findViewById(R.id.btnBack);
		txtMoney = (EditText)findViewById(R.id.txtMoney);
		btnClearMoney = (Button)findViewById(R.id.btnClearMoney);
		btnExchange = (Button)findViewById(R.id.btnExchange);
		
		//返回事件
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//txtMoney监听器
		txtMoney.addTextChangedListener(new TextWatcher() {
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
				    // Any non-empty text shows the clear button and enables exchange. Empty text
				    // hides the button and disables exchange.
				    if(txtMoney.getText().toString().length()>0){
				    	btnClearMoney.setVisibility(View.VISIBLE);
				    	
				    	btnExchange.setEnabled(true);
				    }
				    else{
				    	btnClearMoney.setVisibility(View.GONE);
				    	
				    	btnExchange.setEnabled(false);
					}
			   }
		  });
		  
		//清除txtMoney内容
		btnClearMoney.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				txtMoney.setText("");		//清除内容
				btnClearMoney.setVisibility(View.GONE);
				
				btnExchange.setEnabled(false);
			}
		});
		
		//兑换事件
		btnExchange.setEnabled(false);
		btnExchange.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				double money = 0;
				try {
					// Text that fails to parse leaves money at 0. That falls into the
					// insufficient-cash message rather than a separate error.
					money = Double.valueOf(txtMoney.getText().toString().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Example with Money 5.0: input 0.5 passes here but gets the minimum-amount
				// message, 3 is posted, and 6 gets the insufficient-cash message.
				if(money>0&&money<=Money){
					if(money>=1.0){
						// Disabled before posting so repeated taps don't send a second request.
						// The worker re-enables it once the request returns.
						btnExchange.setEnabled(false);
						
						postUserMoneyToCurrency(money);
					}
					else{
						myMessageDialog.openMessageDialog("最低兑换额度为1元");
					}
				}
				else{
					myMessageDialog.openMessageDialog("可用现金不足");
				}
			}
		});
		
		// Refreshes cash from the server. Until it answers, validation uses the value from the
		// intent.
		this.getUserMoney();
	}

	/**
	 * @thread 向服务器请求用户现金
	 */
	private void getUserMoney() {
		// The request runs off the UI thread. Only the hint update is posted back through
		// runOnUiThread.
		new Thread(){ 
            public void run() { 
            	myProgressDialog.openProgressDialog("加载中..."); 

            	String result = myHttpURLConnection.getServerReturnString(getResources().getString(R.string.app_wallet_getmoney_url), null);
            	
            	myProgressDialog.closeProgressDialog();
            	
        		// A null or empty reply is ignored, so Money and the hint keep their earlier
        		// values.
        		if(result!=null&&!result.isEmpty()){
                	JSONObject json;
    				try {
    					json = new JSONObject(result);      					
    					int Status = json.getInt("status");
    					String Message = json.getString("msg");
    					// Status 1 carries the cash balance in data. Any other status shows the
    					// server's msg text.
    					if(Status==1){
							// Assigned on the worker thread; the exchange click handler reads it
							// on the UI thread.
							Money = json.getDouble("data");

							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									txtMoney.setHint("当前可用:".concat(String.valueOf(Money)).concat("元"));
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
	 * @thread 向服务器请求把现金兑换成芝麻币
	 */
	private void postUserMoneyToCurrency(double money){
		new Thread(){ 
            public void run() {
            	myProgressDialog.openProgressDialog("兑换中..."); 

            	Map<String, Object> map = new HashMap<String, Object>();
            	map.put("money", money);
            	
            	// Blocks this worker thread until the POST returns with the amount sent under the
            	// key money.
            	String result = myHttpURLConnection.postServerReturnString(getResources().getString(R.string.app_wallet_moneytocurrency_url), map);
				
				// Re-enabled whatever the outcome, so a rejected or failed exchange can be
				// retried.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						btnExchange.setEnabled(true);		
					}
				});
				
            	myProgressDialog.closeProgressDialog();
            	
        		// A null or empty reply shows the failure message. A reply that fails JSON parsing
        		// is only logged.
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
				        			// Locale.US forces a dot as the decimal separator so
				        			// Double.valueOf can parse the text. The pattern ##.## rounds
				        			// to at most two decimals.
				        			NumberFormat f = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));  
				        			
				        			// Each cash unit becomes 100 coins. Example: Currency 50 and
				        			// money 2.5 give 300 coins, and Money 10 minus 2.5 leaves 7.5.
				        			intent.putExtra("currency",Double.valueOf(f.format(Currency+money*100))); 
				        			intent.putExtra("money",Double.valueOf(f.format(Money-money))); 
				        			setResult(Activity.RESULT_OK,intent); //返回数据
				        			
				            		// Finishing delivers the RESULT_OK intent with both updated
				            		// extras to the caller.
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
