/*
 * Shows the financial settlement screen: a summary request fills three totals, and a paged list
 * request fills the settlement rows shown through JieSuanAdapter. The fields page and max are
 * shared between pull-to-refresh, load-more and the list callback. Refresh resets page to 1, and
 * load-more advances it unless max marks the last page. The callback clears the rows on page 1 and
 * sets max, and a failure rolls a later page back. Tapping a row opens JieSuanDetailActivity with
 * that row's entity.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.JieSuanAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.JieSuanEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.T;
import cn.com.talrenor.changxingbang.widget.mySwiperefresh.SwipeRefreshLayout;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名：财务结算
 */
public class JieSuanActivity extends BaseActivity {
	private TextView jiaoyanEd, jiaoyanIng, jiaoyanNo, jiesuanNum;
	private ListView listview;
	private List<JieSuanEntity> list;
	private JieSuanAdapter adapter;
	/**
	 * Number of the last page requested; starts at 1 and is sent as a string.
	 */
	private int page = 1;
	/**
	 * Set by the list callback from "maxpage"; while true, load-more makes no request.
	 */
	private boolean max = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan);
		initView();
		getData(PreferenceUtils.getPrefString(mContext,"id",""));
		// Both requests are started together, each with its own client and progress dialog call;
		// page is 1 here, so this loads the first page.
		getData(PreferenceUtils.getPrefString(mContext,"id",""), String.valueOf(page));
	}

	private void initView() {
		top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "财务结算");
		jiaoyanEd = (TextView) findViewById(R.id.jiaoyanEd);
		jiaoyanIng = (TextView) findViewById(R.id.jiaoyanIng);
		jiaoyanNo = (TextView) findViewById(R.id.jiaoyanNo);
		listview = (ListView) findViewById(R.id.listview);
		list = new ArrayList<>();
		adapter = new JieSuanAdapter(mContext, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(mContext, JieSuanDetailActivity.class);
				// JieSuanEntity is Serializable, so it goes in the extra as it is.
				intent.putExtra("data",list.get(position));
				startActivity(intent);
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		// 设置下拉进度的主题颜色
		swipeRefreshLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
                // Going back to 1 makes the callback clear the old rows before adding the fresh
                // first page.
                page=1;
				getData(PreferenceUtils.getPrefString(mContext,"id",""), String.valueOf(page));
			}
		});
		swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if (max) {
					swipeRefreshLayout.setLoading(false);
					T.showShort(mContext, "没有更多数据了");
				} else {
					// The page is incremented before the request and rolled back if the request
					// fails, so the next load asks for that page again.
					page++;

					getData(PreferenceUtils.getPrefString(mContext,"id",""), String.valueOf(page));

				}
			}
		});
        jiesuanNum = (TextView) findViewById(R.id.jiesuanNum);
	}

	/**
	 * Summary request: only a state of 1 fills the three totals; other states only close the
	 * dialog.
	 */
	private void getData(String uid) {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext,R.string.interface_get_jiesuan, uid);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在获取", client);
		if (isDestroy)
			return;
		client.get(getString(R.string.interface_get_jiesuan), requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				DialogUtils.closeProgressDia();
                if (response.optInt("state")==1){
					jiaoyanEd.setText(response.optString("robsumprice"));
					jiaoyanIng.setText(response.optString("roasumprice"));
					jiaoyanNo.setText(response.optString("amount"));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				DialogUtils.closeProgressDia();
				T.showShort(mContext, "网络异常，请稍后重试");
			}
		});
	}

	/**
	 * The page parameter is a snapshot of the field as a string, so the callbacks see the page
	 * this request asked for even if the field changes meanwhile.
	 */
	private void getData(String uid,final String page) {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext,R.string.interface_get_jiesuanlist, uid, page);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在获取", client);
		if (isDestroy)
			return;
		client.get(getString(R.string.interface_get_jiesuanlist), requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Both indicators are stopped as soon as the request starts, not when the response
				// arrives.
				swipeRefreshLayout.setLoading(false);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(JSONObject response) {
				DialogUtils.closeProgressDia();
				if (response.optInt("state")==1){
					// Only a first-page response replaces the rows; later pages are appended.
					if (page.equals("1")){
						list.clear();
					}
					jiesuanNum.setText(response.optString("count"));
					// Only a "maxpage" value of exactly 1 stops further loading; any other value,
					// including a missing one (0), allows the next page.
					if (response.optInt("maxpage")==1){
						max = true;
					} else {
						max = false;
					}
					JSONArray array = response.optJSONArray("list");
					// A missing or non-array "list" adds no rows; a page-1 clear has already
					// happened and is shown.
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							// Each row keeps its fields as strings; missing keys become empty
							// strings from optString.
							JSONObject object = array.optJSONObject(i);
							JieSuanEntity entity = new JieSuanEntity();
							entity.setId(object.optString("id"));
							entity.setPrice(object.optString("price"));
							entity.setRePrice(object.optString("real_price"));
							entity.setServicePrice(object.optString("service_fee_rate"));
							entity.setTime(object.optString("times"));
							list.add(entity);
						}
					}
					// Notified even when no rows were added, so a cleared first page shows as
					// empty.
					adapter.notifyDataSetChanged();
				} else if (response.optInt("state") == -1) {
					T.showShort(mContext, "登录失效，请重新登录");
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					PreferenceUtils.setPrefString(mContext, "username", "`");
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				DialogUtils.closeProgressDia();
				T.showShort(mContext, "网络异常，请稍后重试");
				// The parameter page shadows the field, hence the qualified name; e.g. a failed
				// request for "3" sets the field back to 2, while a failed first page leaves it at
				// 1.
				if (!page.equals("1")) {
					JieSuanActivity.this.page--;
				}
			}
		});
	}
}
