package cn.com.talrenor.changxingbang.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar area by putting a view of status bar height at the top of the window's
 * decor view. The view starts hidden until setStatusBarTintEnabled(true).
 */
public class SystemBarTintManager {
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		// The decor view is a FrameLayout, so the FrameLayout params and gravity TOP take effect.
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		// It is added after the content, so it draws above the content's top strip.
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	/**
	 * The platform's status_bar_height dimension, or 0 when it is not found.
	 */
	private static int getStatusBarHeight(Resources res) {
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the name is not found. A height of 0 leaves the tint
		// invisible even when enabled.
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}
}
