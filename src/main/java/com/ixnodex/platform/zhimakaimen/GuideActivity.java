/*
 * Shows a swipeable set of guide images with a row of dots marking the current page. onCreate
 * builds one page and one dot per image and fills a PagerAdapter from the listViews list. A
 * page-change listener enables only the dot whose index matches the selected page. Tapping the
 * last page closes the guide, first opening the login screen when the launching intent's action
 * extra is "load".
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GuideActivity extends ActionBarActivity {

	//新手导航布局
	private LinearLayout navLayout;
	//循环图片
	private ViewPager viewPager;
	//图片集合
	private ArrayList<View> listViews;
	
	//获得参数
	String action;
	/**
	 * Extras come from this intent. The action extra decides what happens when the last page is
	 * tapped.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
        
		//获得参数
		this.intent = this.getIntent();
		this.action = this.intent.getStringExtra("action");
        		
		this.viewPager = (ViewPager)this.findViewById(R.id.viewPager_guide);
		this.navLayout = (LinearLayout)this.findViewById(R.id.layout_guide_nav);
		
		//设置引导图片
		this.listViews = new ArrayList<View>();
		// Each id gives one page and one dot at the same index, so onPageSelected can match dots
		// to pages by position.
		int[] guideDraw = {R.mipmap.guide_img01,R.mipmap.guide_img02,R.mipmap.guide_img03};
		
		for(int i=0;i<guideDraw.length;i++){
			// Ids that are not positive add neither a page nor a dot, so the two lists stay the
			// same length.
			if(guideDraw[i]>0){
				listViews.add(this.getGuideImageView(guideDraw[i]));
				//初始化新手导航
				navLayout.addView(this.getNavigationImageView());
        	}
		}
		
	    //新手导航默认选中
		navLayout.getChildAt(0).setEnabled(true);
		
		//点击最后一页结束引导
		listViews.get(listViews.size()-1).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// With any other action value the guide just closes and returns to whatever was
        		// underneath.
        		if(action.equals("load")){
	        		Intent intent = new Intent(GuideActivity.this,LoginActivity.class); 
	        		startActivity(intent);
        		}
        		
        		finish();
        	}
        });
		
        //设置适配器
        this.viewPager.setAdapter(new PagerAdapter() {  
            
            @Override  
            public int getCount() {  
                return listViews.size(); 
            }  
              
            @Override  
            public boolean isViewFromObject(View arg0, Object arg1) {  
                // Each page view is its own key because instantiateItem returns the view itself.
                return arg0 == arg1;  
            }  

            @Override  
            public Object instantiateItem(View arg0, int arg1) {  
                ((ViewPager) arg0).addView(listViews.get(arg1), 0);  
                // The pager adds each page when it needs it, and destroyItem removes the same view
                // by index.
                return listViews.get(arg1);  
            }  

            @Override  
            public void destroyItem(View arg0, int arg1, Object arg2) {  
                ((ViewPager) arg0).removeView(listViews.get(arg1));  
            }               
        });
        
        //设置滚动事件
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1,int arg2) {
					
				}

				@Override
				public void onPageSelected(int arg0) {
					 //设置新手导航栏动画
		            for(int i=0;i<listViews.size();i++){
		            	// Exactly one dot ends up enabled: the one at the selected page's index.
		            	if(i==arg0){
		            		navLayout.getChildAt(i).setEnabled(true);
		            	}
		            	else{
		            		navLayout.getChildAt(i).setEnabled(false);
		            	}
					}
		            
				}
        });
        
        viewPager.setCurrentItem(0, true);
	}
	
	/**
     * @return 引导图片
     */
    private ImageView getGuideImageView(int resourceId) {
    	ImageView imageView = new ImageView(this);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	imageView.setImageResource(resourceId);
        return imageView;
    }
    
    /**
     * @return 新手导航动画效果
     */
    public ImageView getNavigationImageView() {
		ImageView navImageView = new ImageView(this);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so each dot gets 10 pixels of spacing on every side.
		layout.setMargins(10, 10, 10, 10);
		navImageView.setLayoutParams(layout);
		navImageView.setBackgroundResource(R.drawable.guide_anim_nav);
		// Dots start disabled; onCreate enables the first one and page changes move the enabled
		// state.
		navImageView.setEnabled(false);
		
		return navImageView;
	}
}
