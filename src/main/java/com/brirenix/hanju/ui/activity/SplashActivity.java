/*
 * Shows a swipeable guide of four full-screen images with a row of dot indicators below them.
 * onCreate builds the dots before the pager, because updateIndicators reads them as children of
 * the container. The page-change and last-page callbacks receive this activity and can move the
 * highlighted dot through the package-visible updateIndicators. Creating the screen also refreshes
 * a stale config and clears the first-login preference.
 */
package com.brirenix.hanju.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirenix.hanju.R;
import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.util.ScreenUtils;
import com.brirenix.hanju.tv_library.view.SplashViewPager;
import com.baoyun.common.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * The length of this array sets the number of pages and dots. Adding an image adds both.
	 */
	private int[] guideImages = new int[] { 
	            R.mipmap.guide1, 
	            R.mipmap.guide2,
	            R.mipmap.guide3,
	            R.mipmap.guide4};
	
	private LinearLayout indicatorContainer;
	private SplashViewPager viewPager;
	private List<View> pageViews;
	
	boolean initialized = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		findViews();
        setupViews();
        
		ConfigManager.refreshConfigIfStale();
		
		// Runs on every creation, so the flag is already false when the guide opens again.
		Prefs.putBoolean("is_first_login", false);
	}
	
	private void findViews() {
		viewPager = (SplashViewPager) findViewById(R.id.splash_viewpager);
		indicatorContainer = (LinearLayout) findViewById(R.id.container);
	}
	
	private void setupViews() {
		createIndicators();
		setupPager();
	}
	
	private void setupPager() {
		createPages();
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new SplashPageChangeListener(this));
		viewPager.setLastPageCallback(new SplashFinishListener(this));
	}
	
	private void createPages() {
		// Pages are inflated once up front, and the adapter adds and removes these same views
		// instead of building new ones.
		pageViews = new ArrayList<View>(4);
		for (int i = 0; i < guideImages.length; i++) {
			View content = View.inflate(this, R.layout.splash_full_image, null);
			ImageView image = (ImageView) content.findViewById(R.id.splash_iv);
			Glide.with(this).load(guideImages[i]).into(image);
			pageViews.add(content);
		}
	}
	
	/**
	 * Create indicator images and add them to container.
	 */
	private void createIndicators() {
		// The dot size scales with screen width at 15 px per 720 px. Example: a width of 1080
		// gives 16200 / 720 = 22 px after integer division.
		int indicatorSize = (ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 15) / 720;
    	for (int i = 0; i < guideImages.length; i++) {
    		ImageView imageView = new ImageView(this);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
			layoutParams.leftMargin = 3;
			layoutParams.rightMargin = 3;
			imageView.setLayoutParams(layoutParams);
			indicatorContainer.addView(imageView);
    	}
    	// Starts with the first dot highlighted to match page 0.
    	updateIndicators(0);
    }
	
	void updateIndicators(int index) {
		// getChildAt(i) assumes the container holds only the dots made in createIndicators, in
		// page order.
		for (int i = 0; i < guideImages.length; i++) {
			if (i == index) {
				Glide.with(this).load(R.mipmap.circle_black).into(
						(ImageView) indicatorContainer.getChildAt(i));
			} else {
				Glide.with(this).load(R.mipmap.circle_gray).into(
						(ImageView) indicatorContainer.getChildAt(i));
			}
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		/**
		 * Removes the page view when it leaves the pager's range. instantiateItem adds it back
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the page view itself as
			// the key.
			return (view == object);
		}

	}
}
