/*
 * Hosts two embedded activities as swipeable pages under a two-tab header: ContactRecoveryActivity
 * on page 0 and LocalContactRcActivity on page 1. The LocalActivityManager starts each one, and
 * each decor view becomes a page in MyPagerAdapter. Swiping changes the tab colors and indicators
 * through listener, and tapping a tab layout moves the pager. mType chooses the start page and is
 * always 1 here, so the group opens on page 0.
 */
package com.zalrelor.android.sync.view;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsRecycleGroup extends ActivityGroup implements View.OnClickListener{
    
    private ViewPager mPager;
    private List<View> listViews;
    /**
     * Start page selector: 1 opens page 0, 2 opens page 1, and any other value closes the group.
     */
    private int mType = 1;
    private TextView mTabCloudContacts;
    private TextView mTabLocalContacts;
    private ImageView mTabCloudImage;
    private ImageView mTabLocalImage;
    private ImageView mbackImageView;
    private RelativeLayout cloudLayout;
    private RelativeLayout localLayout;
    private LocalActivityManager mActivityManager;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_contacts_recover_tab_layout);
        mActivityManager = getLocalActivityManager();
        // Resumes the manager before the child activities are started in initViewPager.
        mActivityManager.dispatchResume();
        initUI();
        initViewPager();
        
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initUI() {
        mPager = (ViewPager) findViewById(R.id.viewflower_layout); 
        mTabCloudContacts = (TextView) findViewById(R.id.cloud_contacts_title);
        mTabLocalContacts = (TextView) findViewById(R.id.local_contacts_title);
        mTabCloudImage = (ImageView) findViewById(R.id.select_cloud_contacts);
        mTabLocalImage = (ImageView) findViewById(R.id.select_local_contacts);
        mbackImageView = (ImageView) findViewById(R.id.common_title_left_img);
        TextView titleTextView = (TextView)findViewById(R.id.common_abs_titile_middle_text);
        titleTextView.setText(getApplicationContext().getString(R.string.sync_contacts_recycle));
        cloudLayout = (RelativeLayout)findViewById(R.id.cloud_contacts_layout);
        localLayout = (RelativeLayout)findViewById(R.id.local_contacts_layout);
        mTabCloudImage.setOnClickListener(this);
        mTabLocalImage.setOnClickListener(this);
        mbackImageView.setOnClickListener(this);
        cloudLayout.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        mPager.setOnPageChangeListener(listener);
       
    }
   
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes the group, and the event still goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }
    
   private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab gets black text and a visible indicator, and the other tab gets
            // grey text and a hidden indicator. Positions other than 0 and 1 change nothing.
            switch (position) {
            case 0: {
                mTabCloudContacts.setTextColor(Color.parseColor("#000000"));
                mTabCloudImage.setVisibility(View.VISIBLE);
                mTabLocalContacts.setTextColor(Color.parseColor("#868686"));
                mTabLocalImage.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                mTabCloudContacts.setTextColor(Color.parseColor("#868686"));
                mTabCloudImage.setVisibility(View.INVISIBLE);
                mTabLocalContacts.setTextColor(Color.parseColor("#000000"));
                mTabLocalImage.setVisibility(View.VISIBLE);
                break;
            }

            }
        }

    };
    
    private void initViewPager() {
        listViews = new ArrayList<View>();
        
        // The string ids "0" and "1" name the child activities inside the manager. The order of
        // listViews sets the page index, so the recovery activity is page 0.
        if (mActivityManager != null) {
            Intent myIdentifierIntent = new Intent(this, ContactRecoveryActivity.class);
            myIdentifierIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Window myIdentifierWindow = mActivityManager.startActivity("0",
                    myIdentifierIntent);
            View myIdentifierView = myIdentifierWindow.getDecorView();

            Intent myFavorateIntent = new Intent(this,
                    LocalContactRcActivity.class);
            Window myFavorateWindow = mActivityManager.startActivity("1",
                    myFavorateIntent);
            View myFavorateView = myFavorateWindow.getDecorView();

            listViews.add(myIdentifierView);
            listViews.add(myFavorateView);
            mPager.setAdapter(new MyPagerAdapter(listViews));
            // Sets the tab colors directly for the start page instead of relying on listener. For
            // any mType other than 1 or 2, the group finishes and returns before the listener is
            // attached again.
            if (mType == 1) {
                mTabCloudImage.setVisibility(View.VISIBLE);
                mTabLocalImage.setVisibility(View.INVISIBLE);
                mTabCloudContacts.setTextColor(Color.parseColor("#000000"));
                mTabLocalContacts.setTextColor(Color.parseColor("#868686"));
                mPager.setCurrentItem(0);
            } else if (mType == 2) {
                mTabCloudImage.setVisibility(View.INVISIBLE);
                mTabLocalImage.setVisibility(View.VISIBLE);
                mTabCloudContacts.setTextColor(Color.parseColor("#868686"));
                mTabLocalContacts.setTextColor(Color.parseColor("#000000"));
                mPager.setCurrentItem(1);
            } else {
                finish();
                return;
            }
            mPager.setOnPageChangeListener(listener);
        }
    }
    
    /**
     * Serves the same prebuilt views for every call. Each view is also the key returned by
     * instantiateItem, so isViewFromObject compares identity only.
     */
    class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == (object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

    }

    @Override
    public void onClick(View view) {
        // Only the back image and the two tab layouts have cases. Clicks on the indicator images
        // reach the default case and do nothing.
        switch (view.getId()) {
        case R.id.common_title_left_img:
            finish();
            break;
        case R.id.cloud_contacts_layout:
            mPager.setCurrentItem(0);
            break;
        case R.id.local_contacts_layout:
            mPager.setCurrentItem(1);
            break;
        default:
            break;
        }
    }
}
