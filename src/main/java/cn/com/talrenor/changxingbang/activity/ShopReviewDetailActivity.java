/*
 * Shows one shop review passed in the "data" extra: the reviewer's name followed by a colon, the
 * review text and its time.
 */
package cn.com.talrenor.changxingbang.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.ReviewEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;

public class ShopReviewDetailActivity extends BaseActivity {
	private TextView name, content,time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopreview_detail);
		initView();
	}

	private void initView() {
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "评论详情");
		name = (TextView) findViewById(R.id.name);
		content = (TextView) findViewById(R.id.content);
		time = (TextView) findViewById(R.id.time);
		// The extra must hold a ReviewEntity, as ShopReviewActivity puts it. A missing extra
		// leaves entity null and fails on the first getter.
		ReviewEntity entity = (ReviewEntity) getIntent().getExtras().get(
				"data");
		name.setText(entity.getUserName() + ":");
		content.setText(entity.getFirstReview());
		time.setText(entity.getTimeStr());
	}
}
