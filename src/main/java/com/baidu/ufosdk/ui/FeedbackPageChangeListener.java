/*
 * Keeps the tab header in step with the pager. When a page is selected, it recolors the two tab
 * titles, posts a message to the activity's handler, and slides the indicator from the old tab's
 * offset to the new one. It then stores the new index in the activity as its current tab.
 */
package com.baidu.ufosdk.ui;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.baidu.ufosdk.UfoColorConstants;

/**
 * ViewPager的监听类，切换时更新标题栏样式并记录当前页
 * 
 */
public final class FeedbackPageChangeListener implements ViewPager.OnPageChangeListener {

	final FeedbackViewPagerActivity activity;

	public FeedbackPageChangeListener(FeedbackViewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// 改变标题栏的样式
		switch (position) {
		case 0:
			activity.firstTabTitle.setTextColor(UfoColorConstants.tabSelectedTextColor);
			activity.secondTabTitle.setTextColor(UfoColorConstants.tabTextColor);
			activity.handler
					.obtainMessage(16,
							null).sendToTarget();
			break;
		case 1:
			activity.firstTabTitle.setTextColor(UfoColorConstants.tabTextColor);
			activity.secondTabTitle.setTextColor(UfoColorConstants.tabSelectedTextColor);

			activity.handler.obtainMessage(15,
					null).sendToTarget();
			break;
		// Positions other than 0 and 1 leave the titles and handler alone, but the indicator still
		// moves and currentTab still changes.
		default:
			break;
		}
		// 改变滚动条的样式
		Animation animation = new TranslateAnimation(
				activity.tabWidth * activity.currentTab, activity.tabWidth * position, 0, 0);

		// This must run after the animation is built, because the start offset uses the old index.
		// For example, with tabWidth 200, going from tab 0 to 1 slides from x=0 to x=200.
		activity.currentTab = position;

		// Fill-after holds the indicator at the end offset; without it the indicator would jump
		// back when the animation ends.
		animation.setFillAfter(true);
		activity.tabIndicator.startAnimation(animation);
	}

}
