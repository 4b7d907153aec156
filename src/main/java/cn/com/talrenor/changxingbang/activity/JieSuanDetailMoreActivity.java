/*
 * Displays one settlement line item received as the "data" extra, showing its product name,
 * nickname, time, confirmation time and price under the "settlement items" title bar.
 */
package cn.com.talrenor.changxingbang.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.JieSuanEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;

public class JieSuanDetailMoreActivity extends BaseActivity{
	private TextView chanPinName;
	private TextView nickName;
	private TextView times;
	private TextView price,time_cfm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan_detail_more);
		initView();
	}
	private void initView() {
		LinearLayout top=(LinearLayout)findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "结算项目");
		chanPinName=(TextView)findViewById(R.id.deal_name);
		nickName=(TextView)findViewById(R.id.nick);
		times=(TextView)findViewById(R.id.times);
		time_cfm=(TextView)findViewById(R.id.time_cfm);
		price=(TextView)findViewById(R.id.price);
		
		// The entity put in by the list screen's item click, whose fields came from that list's
		// JSON keys deal_name, nick, times, time_cfm and price.
		JieSuanEntity entity=(JieSuanEntity) getIntent().getExtras().get("data");
		chanPinName.setText(entity.getName());
		nickName.setText(entity.getNike());
		times.setText(entity.getTime());
		time_cfm.setText(entity.getTime_cfm());
		price.setText(entity.getPrice());
		
	}
}
