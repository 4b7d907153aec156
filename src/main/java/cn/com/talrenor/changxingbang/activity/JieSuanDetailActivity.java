/*
 * Shows the line items of one settlement record passed in under the "data" extra. It fetches them
 * page by page from the settlement-detail interface, using the user id saved in preferences.
 * onCreate loads page 1, pull-to-refresh goes back to page 1, pull-up loading asks for the next
 * page, and setSort restarts at page 1; every one of these goes through getData. The fields page,
 * max and sort are shared by these callbacks. getData's success handler clears the list on page
 * "1", appends the parsed items and sets max from the response. Tapping an item opens a detail
 * screen for that entity.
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
import cn.com.talrenor.changxingbang.adapter.JieSuanDetailAdapter;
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

public class JieSuanDetailActivity extends BaseActivity {
	private TextView time, sortTxt, jiesuanNum;
	private TextView price, servicePrice, rePrice;
	private LinearLayout top;
	private ListView listview;
	private List<JieSuanEntity> list;
	private JieSuanDetailAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Next page to request, starting at 1. onLoad raises it, refresh and setSort reset it, and
	 * onFailure lowers it again when a later page fails.
	 */
	private int page = 1;
	private JieSuanEntity jiesuan;
	/**
	 * Sort key sent with every request and stored on each parsed entity. "times" is the default,
	 * and setSort shows the use-time label for any other value.
	 */
	private String sort = "times";
	/**
	 * Set to true when the server returns a maxpage of 1; onLoad then stops asking for more.
	 */
	private boolean max = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan_detail);
		// The settlement record whose id is sent as the fid parameter of every request.
		jiesuan = (JieSuanEntity) getIntent().getExtras().get("data");
		initView();
		getData(PreferenceUtils.getPrefString(mContext, "id", ""),
				String.valueOf(page), jiesuan.getId(), "", sort);
	}

	private void initView() {
		top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "结算项目");
		time = (TextView) findViewById(R.id.time);
		price = (TextView) findViewById(R.id.price);
		servicePrice = (TextView) findViewById(R.id.servicePrice);
		rePrice = (TextView) findViewById(R.id.re_jiesuan);
		jiesuanNum = (TextView) findViewById(R.id.jiesuanNum);

		// The same extra is read again here inside a try/catch; if entity stays null, the header
		// views are left unfilled.
		JieSuanEntity entity = null;
		try {
			entity = (JieSuanEntity) getIntent().getExtras().get("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (entity != null) {
			time.setText(entity.getTime());
			price.setText(entity.getPrice());
			// The service price is shown as a percentage, so "5" is displayed as "5%".
			servicePrice.setText(entity.getServicePrice() + "%");
			rePrice.setText(entity.getRePrice());
		}
		listview = (ListView) findViewById(R.id.listview);
		list = new ArrayList<JieSuanEntity>();
		adapter = new JieSuanDetailAdapter(mContext, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						JieSuanDetailMoreActivity.class);
				// Passes the tapped entity itself, so the next screen shows only the fields that
				// getData parsed from the list response.
				intent.putExtra("data", list.get(position));
				startActivity(intent);

			}
		});
		// 刷新
		swipeRefreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipe);
		swipeRefreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Back to page 1 so the success handler clears the list instead of appending to
				// it.
				page = 1;
				getData(
						PreferenceUtils.getPrefString(mContext, "id", ""),
						String.valueOf(page), jiesuan.getId(), "", sort);
			}
		});
		// 加载更多
		swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
					@Override
					public void onLoad() {
						// On the last page, stop the loading spinner and show a toast instead of
						// sending a request.
						if (max) {
							swipeRefreshLayout.setLoading(false);
							T.showShort(mContext, "没有更多数据了");
							return;
						}
						// Example: after page 2 has loaded, a pull-up requests page 3; if that
						// fails, onFailure sets page back to 2.
						page++;
						getData(
								PreferenceUtils.getPrefString(
										mContext, "id", ""),
								String.valueOf(page), jiesuan.getId(),
								"", sort);
					}
				});
		sortTxt = (TextView) findViewById(R.id.sortTxt);
		sortTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showSortDialog(JieSuanDetailActivity.this);

			}
		});
	}

	/**
	 * The page parameter shadows the field and is compared with "1" in the handlers. A state of 1
	 * means success and -1 means the login has expired; any other state only closes the dialog.
	 */
	private void getData(String uid, final String page, String fid,
			String deal_id, final String sort) {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(
				mContext, R.string.interface_get_jiesuandetaillist, uid, page,
				fid, deal_id, sort);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在获取", client);
		if (!isDestroy) {
			client.get(getString(R.string.interface_get_jiesuandetaillist),
					requestParams, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// Both swipe indicators are cleared as soon as the request starts, and
							// the progress dialog covers the wait.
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
							if (response.optInt("state") == 1) {
								jiesuanNum.setText(response.optString("count"));
								// Only page 1 replaces the list; every later page is appended.
								if (page.equals("1"))
									list.clear();
								if (response.optInt("maxpage") == 1) {
									max = true;
								} else {
									max = false;
								}
								JSONArray array = response.optJSONArray("list");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.optJSONObject(i);
										// JSON keys map onto the entity as deal_name to name, nick
										// to Nike, and times to time.
										JieSuanEntity entity = new JieSuanEntity();
										entity.setId(object.optString("id"));
										entity.setPrice(object.optString("price"));
										entity.setNike(object.optString("nick"));
										entity.setName(object
												.optString("deal_name"));
										entity.setTime(object
												.optString("times"));
										entity.setTime_cfm(object
												.optString("time_cfm"));
										entity.setSortBy(sort);
										list.add(entity);
									}
								}
								adapter.notifyDataSetChanged();
							} else if (response.optInt("state") == -1) {
								// The session has expired, so the saved username is overwritten,
								// the login screen opens and this screen closes.
								T.showShort(mContext, "登录失效，请重新登录");
								Intent intent = new Intent(mContext, LoginActivity.class);
								PreferenceUtils.setPrefString(mContext, "username", "`");
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DialogUtils.closeProgressDia();
							T.showShort(mContext, "网络异常，请稍后重试");
							// Undo onLoad's increment so the same page is tried again next time.
							// The qualified name is needed because the page parameter hides the
							// field.
							if (!page.equals("1")) {
								JieSuanDetailActivity.this.page--;
							}
						}
					});
		}
	}

	/**
	 * Changes the sort key, updates the label, closes the sort dialog and reloads from page 1 so
	 * the old order is cleared.
	 */
	public void setSort(String times) {
		sort = times;
		page = 1;
		if (sort.equals("times")) {
			sortTxt.setText("按购买时间先后排序");
		} else {
			sortTxt.setText("按使用时间先后排序");
		}
		DialogUtils.closeSortDialog();
		getData(PreferenceUtils.getPrefString(mContext, "id", ""),
				String.valueOf(page), jiesuan.getId(), "", sort);
	}
}
