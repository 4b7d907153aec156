/*
 * Lists the reviews for the user id stored in preferences, page by page, optionally narrowed to
 * one product named by the "deal_name" extra. Pull-to-refresh resets to page 1 and load-more
 * advances the page; both go through getData. Its handler clears rows only for page 1, appends
 * later pages, and steps the page back on failure. Rows live in the list inside one ReviewEntity
 * shared with ReviewAdapter, so each change is followed by notifyDataSetChanged. A reply written
 * on the reply screen comes back through onActivityResult and is patched into its row without a
 * reload.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.ReviewAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.ReviewEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;
import cn.com.talrenor.changxingbang.widget.mySwiperefresh.SwipeRefreshLayout;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewActivity extends BaseActivity {
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listview;
	/**
	 * Holder whose getmReviewEntities list backs the adapter; it is created once in initView and
	 * then changed in place.
	 */
	private ReviewEntity list;// 获取的数据结果
	private ReviewAdapter adapter;
	/**
	 * 1-based number of the last requested page; load-more raises it and onFailure lowers it
	 * again.
	 */
	private int page = 1;
	private TextView reviewNum;
	private RelativeLayout noMsg;
	private LinearLayout top;
	/**
	 * An empty value means no product filter, so every returned row is shown.
	 */
	private String deal_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		// The try covers a launch without extras, where getExtras returns null; deal_name then
		// keeps its empty default.
		try {
			deal_name = getIntent().getExtras().getString("deal_name");
		} catch (Exception e) {
			L.e("忽略 ReviewActivity line 56");
		}
		initView();
		getData(PreferenceUtils.getPrefString(mContext, "id", ""),
				String.valueOf(page));

	}

	private void initView() {
		top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "商品评论");
		noMsg = (RelativeLayout) findViewById(R.id.noMsg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh always restarts at page 1 so the handler clears the old rows
						// before adding new ones.
						page = 1;
						getData(PreferenceUtils.getPrefString(mContext, "id",
								""), String.valueOf(page));
					}
				});
		swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Loading more bumps the page before the request, and the page is rolled back if
				// the request fails.
				page++;
				getData(PreferenceUtils.getPrefString(mContext, "id", ""),
						String.valueOf(page));
			}
		});
		listview = (ListView) findViewById(R.id.listview);

		list = new ReviewEntity();
		adapter = new ReviewAdapter(ReviewActivity.this, list);
		listview.setAdapter(adapter);
		reviewNum = (TextView) findViewById(R.id.reviewNum);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only result 101 for request code 101, the result ReviewBoosActivity sets along
		// with "position" and "content" extras. Position is used directly as an index into the
		// current rows.
		if (requestCode == 101 && resultCode == 101) {
			int position = data.getExtras().getInt("position");
			list.getmReviewEntities().get(position)
					.setTwoReview(data.getExtras().getString("content"));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The page parameter is a string that shadows the field. The handler compares it with "1",
	 * while the rollback has to reach the int field through ReviewActivity.this.
	 */
	private void getData(String uid, String page) {

		RequestParams params = RequestParamsUtils.getRequestParams(mContext,
				R.string.interface_get_getReview, uid, page);

		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在获取", client);
		if (isDestroy) {
			return;
		}
		client.get(getString(R.string.interface_get_getReview), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Both swipe indicators stop as soon as the request starts; the progress
						// dialog shows the wait instead.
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
							// Page 1 replaces the rows; later pages are appended.
							if (page.equals("1")) {
								list.getmReviewEntities().clear();
							}
							// The count is the server's total, shown as sent even when the
							// deal_name filter drops rows.
							reviewNum.setText(response.optString("count"));
							JSONArray array = response.optJSONArray("list");
							// A missing "list" array shows the empty view; on a later page the
							// earlier rows stay.
							if (array == null) {
								noMsg.setVisibility(View.VISIBLE);
							} else {
								noMsg.setVisibility(View.GONE);
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob = array.optJSONObject(i);
									ReviewEntity entity = new ReviewEntity();
									// With a filter, a row is kept only when its deal_name matches
									// exactly; for example, filter "Tea" keeps "Tea" but not "Tea
									// Set". A page where nothing matches adds no rows but still
									// hides the empty view.
									if (StringUtils.isNotEmpty(deal_name)) {
										if (ob.optString("deal_name").equals(
												deal_name)) {
											entity.setId(ob.optString("id"));
											entity.setName(ob
													.optString("deal_name"));
											entity.setTimeStr(ob
													.optString("times"));
											entity.setFirstReview(ob
													.optString("content"));
											entity.setTwoReview(ob
													.optString("shop_content"));
											entity.setThirdReview(ob
													.optString("re_content"));
											entity.setUserName(ob
													.optString("nick"));
											list.getmReviewEntities().add(
													entity);
										}
									}

									// 为空时执行添加
									if (StringUtils.isEmpty(deal_name)) {
										entity.setId(ob.optString("id"));
										entity.setName(ob.optString("deal_name"));
										entity.setTimeStr(ob.optString("times"));
										entity.setFirstReview(ob
												.optString("content"));
										entity.setTwoReview(ob
												.optString("shop_content"));
										entity.setThirdReview(ob
												.optString("re_content"));
										entity.setUserName(ob
												.optString("nick"));
										list.getmReviewEntities().add(
												entity);
									}
								}
							}
							adapter.notifyDataSetChanged();

						} else if (response.optInt("state") == -1) {
							T.showShort(mContext, "登录失效，请重新登录");
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							PreferenceUtils
									.setPrefString(mContext, "username", "`");
							startActivity(intent);
							finish();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.closeProgressDia();
						T.showShort(mContext, "网络异常，请稍后重试");
						// For example, if load-more raises page from 2 to 3 and page 3 fails, the
						// field returns to 2, so the next load-more asks for page 3 again. A
						// failed page 1 leaves the page at 1.
						if (!page.equals("1")) {
							ReviewActivity.this.page--;
						}
					}
				});
	}

}
