/*
 * Runs the main screen: a ViewPager of four pages kept in step with a four-button RadioGroup, so
 * swiping checks the matching button and checking a button scrolls to its page and loads it. Pages
 * 1 to 3 are filled by PageAsyncTask1 to PageAsyncTask3 each time their button is checked. Page 4
 * gets its avatar and click handlers from setPageControls. A delayed task loads page 1 once at
 * start, because the initial check of radio 1 happens before the checked-change listener is
 * attached. Results from the user and settings screens return through onActivityResult, keyed by
 * request codes 100 and 200.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class HomeActivity extends ActionBarActivity {

    /**
     * Used here only to test connectivity before the version check.
     */
    MyDevice myDevice;
    RadioGroup radioGroup;
    RadioButton radio1, radio2, radio3, radio4;
    private ViewPager viewPager;
    /**
     * The four page views are inflated once and reused by the adapter; index i is pager position i
     * and pairs with radio button i+1.
     */
    private ArrayList<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        myDevice = new MyDevice(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager_home);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);

        //给viewPager加载界面布局，加载四个
        //重要知识：通过inflater.inflate()加载布局文件，获得View。
        pageViews = new ArrayList<View>();
        // Array order fixes page positions: page01 is position 0, page04 is position 3, and the
        // array length becomes getCount through pageViews.
        int[] layout = new int[]{R.layout.page01, R.layout.page02,R.layout.page03, R.layout.page04};
        LayoutInflater inflater = getLayoutInflater();
        for(int i = 0; i < layout.length; ++i){
            // Inflated with no parent, so the views stay unattached until the pager adds them in
            // instantiateItem.
            pageViews.add(inflater.inflate(layout[i], null));
        }

        //定义[页面适配器]内部类对象
        //PagerAdapter实现了navigation view所需的功能：重写[初始定义]方法，重写[更新位置]方法
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough to match a view to its page.
                return arg0 == arg1;
            }

            // Adds the prebuilt view for this position instead of creating a new one, and returns
            // that view as the page key.
            @Override
            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager) arg0).addView(pageViews.get(arg1), 0);
                return pageViews.get(arg1);
            }

            // Only detaches the view; it stays in pageViews and is added again when the page comes
            // back into range.
            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
                ((ViewPager) arg0).removeView(pageViews.get(arg1));
            }
        };

        viewPager.setAdapter(pagerAdapter);

        //为viewPager定义[页面状态改变]事件监听函数
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                // Mirrors a swipe onto the buttons. Checking a different button fires the
                // checked-change listener below, so a swipe also starts that page's loader. With
                // four pages, positions above 3 do not occur.
                if(arg0==0){ radioGroup.check(radio1.getId());}
                else if (arg0==1) {radioGroup.check(radio2.getId());}
                else if (arg0==2) {radioGroup.check(radio3.getId());}
                else if (arg0==3) {radioGroup.check(radio4.getId());}
            }
        });

        //将viewPager的显示切换到第一个视图
        viewPager.setCurrentItem(0, true);

        //切换到选项1状态
        radioGroup.check(radio1.getId());

        //切换页面
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new task is built on every check because an AsyncTask instance can be executed
                // only once.
                if (checkedId == radio1.getId()){
                    viewPager.setCurrentItem(0,true);
                    PageAsyncTask1 pageAsyncTask1 = new PageAsyncTask1(HomeActivity.this);
                    pageAsyncTask1.execute();
                } else if (checkedId == radio2.getId()){
                    viewPager.setCurrentItem(1,true);
                    PageAsyncTask2 pageAsyncTask2 = new PageAsyncTask2(HomeActivity.this);
                    pageAsyncTask2.execute();
                } else if (checkedId == radio3.getId()){
                    viewPager.setCurrentItem(2,true);
                    PageAsyncTask3 pageAsyncTask3 = new PageAsyncTask3(HomeActivity.this);
                    pageAsyncTask3.execute();
                } else if (checkedId == radio4.getId()){
                    viewPager.setCurrentItem(3,true);
                    // Page 4 has no task; its views are refreshed and wired directly.
                    setPageControls();
                }
            }
        });

        //延时手动加载一次页面1
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                    // Without this one-off load, page 1 would stay empty at start, since the
                    // earlier radioGroup.check ran before any listener existed.
                    PageAsyncTask1 pageAsyncTask1 = new PageAsyncTask1(HomeActivity.this);
                    pageAsyncTask1.execute();
            }}, 100);

        // When offline, the version check is skipped and nothing in this class retries it.
        if(myDevice.isNetworkConnected()) {
            String version_url = getResources().getString(R.string.app_version_url);
            MyVersionManager myVersionManager = new MyVersionManager(this);
            myVersionManager.execute(version_url);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled: 100 comes from the user screen and reloads the
        // avatar, 200 comes from settings.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                setMyFigure();
            }
            if (requestCode == 200) {
                // Settings must return an "action" extra with RESULT_OK. The value
                // "SignoutAccount" opens LoadActivity before this activity finishes; any other
                // value only finishes it.
                if (intent.getStringExtra("action").equals("SignoutAccount")) {
                    Intent login_intent = new Intent(this, LoadActivity.class);
                    startActivity(login_intent);
                }
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called each time radio 4 is checked. Each setOnClickListener call replaces the previous
     * listener, so repeated calls do not stack handlers.
     */
    private void setPageControls(){
        setMyFigure();

        RelativeLayout lytUser = (RelativeLayout) findViewById(R.id.lytUser);
        RelativeLayout lytWallet = (RelativeLayout) findViewById(R.id.lytWallet);
        RelativeLayout lytSetting = (RelativeLayout) findViewById(R.id.lytSetting);

        lytUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, UserActivity.class);
                // Request code 100 makes onActivityResult reload the avatar when the user screen
                // returns OK.
                startActivityForResult(intent, 100);
            }
        });

        lytWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, WalletActivity.class);
                // Started without a request code, so nothing here reacts when the wallet screen
                // closes.
                startActivity(intent);
            }
        });

        lytSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                // Request code 200 sends the settings result into the sign-out handling in
                // onActivityResult.
                startActivityForResult(intent, 200);
            }
        });

    }

    /**
     * Reads the "figure" preference as Base64 without line wrapping; an empty value falls back to
     * the default mipmap image.
     */
    private void setMyFigure()
    {
        String Figure;
        Bitmap bitmap;

        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        Figure = mySharedPreferences.getString("figure", "");

        ImageView myFigure = (ImageView)findViewById(R.id.myFigure);
        if (Figure != null && !Figure.isEmpty()) {
            byte[] PhotoByte = Base64.decode(Figure, Base64.NO_WRAP);
            // decodeByteArray returns null for bytes that are not an image, and
            // setImageBitmap(null) then leaves the view blank.
            bitmap = BitmapFactory.decodeByteArray(PhotoByte, 0, PhotoByte.length);
            myFigure.setImageBitmap(bitmap);
        } else {
            myFigure.setImageResource(R.mipmap.figure);
        }

    }
}
