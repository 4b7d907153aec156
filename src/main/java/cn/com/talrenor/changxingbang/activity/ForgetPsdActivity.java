/*
 * A forgot-password screen that only sets the activity_forgetpsd layout and attaches no behavior.
 */
package cn.com.talrenor.changxingbang.activity;

import android.os.Bundle;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;

/**
 * 忘记密码
 * 
 */
public class ForgetPsdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsd);

	}

}
