/*
 * Hub screen between two exchange sub-screens that share the current currency and money balances.
 * It receives both values from its caller, passes them to whichever sub-screen the user opens, and
 * takes the updated values back from that screen's result. When the user leaves by the back button
 * or the back key, it reports RESULT_OK with the latest values if any sub-screen succeeded.
 * Otherwise it reports the RESULT_CANCELED set at creation.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ExchangeActivity extends ActionBarActivity
{
	Button btnBack;
	LinearLayout lytExchangeCurrency;
	LinearLayout lytExchangeMoney;

    Intent intent;
    
	/**
	 * Zero is used when the caller omits an extra. Later, a missing extra in a sub-screen result
	 * keeps the current value.
	 */
	double Currency = 0;
	double Money = 0;
	
	boolean isExchange = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        
        intent =  getIntent();
        Currency = intent.getDoubleExtra("currency", Currency);
        Money = intent.getDoubleExtra("money", Money);
        // Set up front so that leaving without any successful exchange returns RESULT_CANCELED.
        // The same intent object is reused for the OK result.
        setResult(RESULT_CANCELED, intent);
        
        btnBack = (Button)findViewById(R.id.btnBack);
        lytExchangeCurrency = (LinearLayout) findViewById(R.id.lytExchangeCurrency);
        lytExchangeMoney = (LinearLayout) findViewById(R.id.lytExchangeMoney);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving through this button reports the latest balances only if at least one
                // sub-screen returned RESULT_OK.
                if (isExchange)
                {
            		intent.putExtra("money", Money);
            		intent.putExtra("currency", Currency);
            		setResult(RESULT_OK, intent);
                }
                
            	finish();
            }
        });
        
        lytExchangeCurrency.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ExchangeActivity.this, ExchangeCurrencyActivity.class);
   		        intent.putExtra("currency", Currency);
   		        intent.putExtra("money", Money);
				startActivityForResult(intent, 100);
			}
		});
        
        lytExchangeMoney.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ExchangeActivity.this, ExchangeMoneyActivity.class);
   		        intent.putExtra("currency", Currency);
   		        intent.putExtra("money", Money);
				startActivityForResult(intent, 200);
			}
		});
    }
    
   	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
   	{
    	// Both request codes are handled the same way. A cancelled sub-screen, or any other code,
    	// leaves isExchange and the balances untouched. For example, a money screen returning
    	// currency 5 and money 20 replaces both balances, and the later back press reports 5 and
    	// 20.
    	if (resultCode == RESULT_OK)
    	{
    		if (requestCode == 100)
    		{
    			isExchange = true;
    			Currency = data.getDoubleExtra("currency", Currency);
    			Money = data.getDoubleExtra("money", Money);
    		}
    		if (requestCode == 200)
    		{
    			isExchange = true;
    			Currency = data.getDoubleExtra("currency", Currency);
    			Money = data.getDoubleExtra("money", Money);
    		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
   	}
   	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The unbraced inner if applies only to the back key, and other keys fall straight
		// through. The default handling for back then finishes the activity after the result has
		// been set.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (isExchange)
			{
        		intent.putExtra("money", Money);
        		intent.putExtra("currency", Currency);
        		setResult(RESULT_OK, intent);
			}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
}
