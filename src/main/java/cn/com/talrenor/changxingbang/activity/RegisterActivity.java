/*
 * Shows the registration screen by inflating its layout and then handing the included top bar to
 * BusinessUtils.showLeftAndTitle.
 */
package cn.com.talrenor.changxingbang.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById finds no R.id.top and the title call fails
		// on null.
		setContentView(R.layout.activity_register);
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(this, top, "注册");
	}

}
