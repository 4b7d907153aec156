/*
 * Shows each order code from the comma-separated "code" extra as a row, and verifies the whole set
 * in one request. onCreate fills the row list in getData before init hands it to the adapter. The
 * submit button does two jobs. While its text is "验证", a click sends the original code string.
 * Once a reply arrives, the text becomes "返回", the list is replaced by a result line, and a
 * further click just closes the screen.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.OrderYanZhengAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.OrderEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderYanZhengMoreActivity extends BaseActivity {
	private List<OrderEntity> list;
	private ListView list_view;
	private OrderYanZhengAdapter adapter;
	private TextView order_result;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_yanzheng_more);
		// getData must run before init, because init builds the adapter from the list that getData
		// fills.
		getData();
		init();
	}

	/**
	 * Splits the "code" extra on commas into one unselected OrderEntity per part; for example,
	 * "A1,B2" gives two rows. The extra must be present, since neither getExtras nor the string is
	 * null-checked. String.split drops trailing empty parts, so "A1,B2," also gives two rows.
	 */
	private void getData() {
		String str = getIntent().getExtras().getString("code");
		String[] strs = str.split(",");
		list = new ArrayList<OrderEntity>();
		for (int i = 0; i < strs.length; i++) {
			OrderEntity order = new OrderEntity();
			order.setSelected(false);
			order.setOrderNum(strs[i]);
			list.add(order);
		}

	}

	private void init() {
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "订单信息");
		order_result = (TextView) findViewById(R.id.order_result);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label acts as the state flag. It reads "验证" only until a reply
				// arrives, so after a network failure the next tap sends the codes again.
				if (submit.getText().toString().equals("验证")) {
					// The full comma-separated string from the extra is sent, not a choice made
					// from the rows.
					String code = getIntent().getExtras().getString("code");
					submitCode(code);
				} else {
					finish();
				}
			}
		});
		list_view = (ListView) findViewById(R.id.list_view);
		adapter = new OrderYanZhengAdapter(mContext, list);
		list_view.setAdapter(adapter);
	}

	/**
	 * Sends the codes while a progress dialog tied to client is shown; onSuccess and onFailure
	 * each close it.
	 */
	private void submitCode(String code) {
		RequestParams params = RequestParamsUtils.getRequestParams(mContext,
				R.string.interface_get_submitCode, code);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在验证", client);
		// The request is skipped once the activity is destroyed.
		if (!isDestroy) {
			client.get(getString(R.string.interface_get_confirmCode), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							DialogUtils.closeProgressDia();
							// The screen switches to the result view when the reply arrives; once
							// the codes are confirmed, MainActivity starts and this screen finishes.
							submit.setText("返回");
							// Success is state 1; any other state shows "验证失败：" followed by the
							// server's msg.
							order_result.setText(response.optInt("state") == 1 ? "验证成功" : "验证失败：" + response.optString("msg"));
							order_result.setVisibility(View.VISIBLE);
							list_view.setVisibility(View.GONE);
							if (response.optInt("state") == 1) {
								Intent intent = new Intent(mContext, MainActivity.class);

								startActivity(intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DialogUtils.closeProgressDia();
							// A network failure leaves the list and the button label as they were.
							T.showShort(mContext, "网络异常，请稍后重试");
						}
					});
		}

	}
}
