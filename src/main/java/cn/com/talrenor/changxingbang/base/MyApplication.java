package cn.com.talrenor.changxingbang.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application instance, reachable statically once onCreate has run; keeps the activities that
 * BaseActivity registers.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null until Application.onCreate has run.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Activities are kept in the order they are added; an activity added twice appears twice.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
