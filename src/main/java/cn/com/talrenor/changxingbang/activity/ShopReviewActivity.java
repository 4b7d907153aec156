/*
 * Lists the shop's reviews for the user id stored in preferences, page by page, and opens a detail
 * screen for a tapped row. Pull-to-refresh resets to page 1 and load-more advances the page.
 * getData's handler replaces the rows on page 1, appends later pages, and steps the page back on
 * failure. The row list is shared with ShopRviewAdapter and changed in place, followed by
 * notifyDataSetChanged.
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
import cn.com.talrenor.changxingbang.adapter.ShopRviewAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.ReviewEntity;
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
 * 商家评论
 * 
 * @FileName: cn.com.talrenor.changxingbang.activity.ShopReviewActivity.java
 */
public class ShopReviewActivity extends BaseActivity {
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listview;
	/**
	 * Backing list of the adapter; it must keep the same instance, because the adapter was built
	 * with it in initView.
	 */
	private List<ReviewEntity> list;// 获取的数据结果
	private ShopRviewAdapter adapter;
	/**
	 * 1-based number of the last requested page; load-more raises it and onFailure lowers it
	 * again.
	 */
	private int page = 1;
	private TextView reviewNum;
	private LinearLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_review);
		initView();
		getData(PreferenceUtils.getPrefString(mContext, "id", ""),
				String.valueOf(page));
	}

	private void initView() {
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "商户评论");
		reviewNum = (TextView) findViewById(R.id.reviewNum);
		listview = (ListView) findViewById(R.id.listview);
		list = new ArrayList<ReviewEntity>();
		adapter = new ShopRviewAdapter(mContext, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's entity is passed whole, and the position indexes list in the
				// same order the adapter shows it.
				Intent intent = new Intent(mContext,
						ShopReviewDetailActivity.class);
				// ReviewEntity is Serializable, so ShopReviewDetailActivity can read it back from
				// the "data" extra.
				intent.putExtra("data", list.get(position));
				startActivity(intent);
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh always restarts at page 1 so the handler clears the old rows.
						page = 1;
						getData(PreferenceUtils.getPrefString(mContext, "id",
								""), String.valueOf(page));
					}
				});
		swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page is raised before the request; the handler's onFailure undoes it.
				page++;
				getData(PreferenceUtils.getPrefString(mContext, "id", ""),
						String.valueOf(page));
			}
		});
	}

	/**
	 * The page parameter is a string that shadows the field. The handler compares it with "1",
	 * while the rollback reaches the int field through ShopReviewActivity.this.
	 */
	private void getData(String uid, String page) {

		RequestParams params = RequestParamsUtils.getRequestParams(mContext,
				R.string.interface_get_getShopReview, uid, page);

		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在获取", client);
		if (isDestroy) {
			return;
		}
		client.get(getString(R.string.interface_get_getShopReview), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
						// The progress dialog and both swipe indicators are closed as soon as the
						// request starts, so onSuccess and onFailure do not close them.
						DialogUtils.closeProgressDia();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(JSONObject response) {
						// Any state other than 1 is ignored: no message is shown and the rows stay
						// as they were.
						if (response.optInt("state") == 1) {
							// Page 1 replaces the rows; later pages are appended.
							if (page.equals("1")) {
								list.clear();
							}
							reviewNum.setText(response.optString("count"));
							JSONArray array = response.optJSONArray("list");
							// A missing "list" leaves the rows as cleared or as before, with no
							// empty view. Each row keeps only id, nick, content and times.
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob = array.optJSONObject(i);
									ReviewEntity entity = new ReviewEntity();
									entity.setId(ob.optString("id"));
									entity.setUserName(ob.optString("nick"));
									entity.setFirstReview(ob.optString("content"));
									entity.setTimeStr(ob.optString("times"));
									list.add(entity);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						T.showShort(mContext, "网络异常，请稍后重试");
						// For example, if page 4 fails, the field returns to 3, so the next
						// load-more asks for page 4 again. A failed page 1 leaves the page at 1.
						if (!page.equals("1")) {
							ShopReviewActivity.this.page--;
						}
					}
				});
	}
}
