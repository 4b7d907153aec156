/*
 * Shows one deal's details. onCreate looks up the views, then requests the deal using the stored
 * user id and the "id" extra from the launching intent. The JSON callback fills in prices, stock,
 * refund flags, the review link and the notice. It splits the deal's "content" string into picture
 * URLs for the list and HTML text for the content view, and it starts a one-second countdown to
 * the expiry time. The countdown runnable shares recLen with the callback and keeps rescheduling
 * on handler until onDestroy removes it.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.GoodsPicAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.PicListEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.HtmlUtil;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;
import cn.com.talrenor.changxingbang.widget.listview.MyListView2;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类名：商品详情
 */
public class GoodsDetailActivity extends BaseActivity {
	private TextView newPrice, oldPrice, saleNum1, stockNum, goodsName,
			guoQiTxt, tuiTxt, saleNum, guoqiTime, jiezhiTime, reviewNum;
	private ImageView guoQiIcon, tuiIcon, logo;
	private RelativeLayout review;
	private MyListView2 listview;
	private List<PicListEntity> list;
	private GoodsPicAdapter adapter;
	private TextView notice;
	private ScrollView scrollView;
	private TextView content;
	/**
	 * Created with no arguments, so it is bound to the looper of the thread that constructs the
	 * activity; the countdown ticks posted here update the views on that thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		initView();
		// The launching intent must carry extras with an "id" string, or getExtras() returns null
		// and this line fails; the user id falls back to an empty string when the preference is
		// unset.
		getData(PreferenceUtils.getPrefString(mContext, "id", ""),
				getIntent().getExtras().getString("id"));
	}

	private void initView() {
		LinearLayout top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "商品详情");
		logo = (ImageView) findViewById(R.id.logo);
		logo.requestFocus();
		newPrice = (TextView) findViewById(R.id.newPrice);
		oldPrice = (TextView) findViewById(R.id.oldPrice);
		saleNum1 = (TextView) findViewById(R.id.saleNum1);
		stockNum = (TextView) findViewById(R.id.stockNum);
		goodsName = (TextView) findViewById(R.id.goodsName);
		guoQiTxt = (TextView) findViewById(R.id.guoQiTxt);
		guoQiIcon = (ImageView) findViewById(R.id.guoQiIcon);
		tuiTxt = (TextView) findViewById(R.id.tuiTxt);
		tuiIcon = (ImageView) findViewById(R.id.tuiIcon);
		saleNum = (TextView) findViewById(R.id.saleNum);
		guoqiTime = (TextView) findViewById(R.id.guoqiTime);
		jiezhiTime = (TextView) findViewById(R.id.jiezhiTime);
		reviewNum = (TextView) findViewById(R.id.reviewNum);
		review = (RelativeLayout) findViewById(R.id.review);
		listview = (MyListView2) findViewById(R.id.listview);
		// Starts empty and is filled only by setListAdapter once the deal response arrives.
		list = new ArrayList<>();
		notice = (TextView) findViewById(R.id.notice);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		content = (TextView) findViewById(R.id.content);

	}

	private void getData(String uid, String id) {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(
				mContext, R.string.interface_get_goodsdetaillist, uid, id);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在获取", client);
		// The progress dialog is already shown when this check returns early, and in that case no
		// request is sent.
		if (isDestroy)
			return;
		client.get(getString(R.string.interface_get_goodsdetaillist),
				requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onSuccess(JSONObject response) {
						L.i(response.toString());
						DialogUtils.closeProgressDia();
						// Read before the state check, but used only inside the state 1 branch; a
						// missing "deal" gives null here.
						final JSONObject obj = response.optJSONObject("deal");
						// Any state other than 1 or -1 only closes the dialog and leaves the views
						// as laid out.
						if (response.optInt("state") == 1) {
							Glide.with(mContext).load(obj.optString("logo"))
									.into(logo);
							newPrice.setText("￥" + obj.optString("price") + "元");
							oldPrice.setText("￥" + obj.optString("oprice")
									+ "元");
							saleNum1.setText("销售：" + obj.optString("count_take"));
							stockNum.setText("剩余：" + obj.optString("stock"));
							goodsName.setText(obj.optString("name"));
							// Only the exact string "0" counts as unsupported; a missing key gives
							// "" from optString, so it shows the supported text and icon.
							if (obj.optString("is_expire_refund").equals("0")) {
								guoQiTxt.setText("不支持过期退款");
								guoQiIcon.setImageDrawable(getResources()
										.getDrawable(R.mipmap.ico_tui_false));
							} else {
								guoQiTxt.setText("支持过期退款");
								guoQiIcon.setImageDrawable(getResources()
										.getDrawable(R.mipmap.ico_tui_ture));
							}
							if (obj.optString("is_refund").equals("0")) {
								tuiTxt.setText("不支持随时退款");
								tuiIcon.setImageDrawable(getResources()
										.getDrawable(R.mipmap.ico_tui_false));
							} else {
								tuiTxt.setText("支持随时退款");
								tuiIcon.setImageDrawable(getResources()
										.getDrawable(R.mipmap.ico_tui_ture));
							}
							saleNum.setText(obj.optString("count_take") + "人已购买");
							// Holds the time left until "time_use_expired", as computed by
							// BusinessUtils.dateDifferent; the runnable then counts it down.
							recLen = BusinessUtils.dateDifferent(obj
									.optString("time_use_expired"));
							guoqiTime.setText(BusinessUtils.getDiffTime(recLen));
							// First tick fires one second after the data arrives; the runnable
							// then reposts itself.
							handler.postDelayed(runnable, 1000);
							jiezhiTime.setText("本商品使用截止时间："
									+ obj.optString("time_use_expired"));
							reviewNum.setText("(" + obj.optString("review_count") + ")");
							// The review row gets a click listener only when the count is
							// non-empty and not "0"; otherwise tapping it does nothing.
							if (StringUtils.isNotEmpty(obj.optString("review_count"))&&!obj.optString("review_count").equals("0")) {
								review.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												ReviewActivity.class);
										// The review screen receives the deal name, not its id.
										intent.putExtra("deal_name",obj.optString("name"));
										startActivity(intent);
									}
								});
							}
							String urlList = obj.optString("content");
							setListAdapter(urlList);
							notice.setText(obj.optString("notice"));
						} else if (response.optInt("state") == -1) {
							T.showShort(mContext, "登录失效，请重新登录");
							Intent intent1 = new Intent(mContext,
									LoginActivity.class);
							PreferenceUtils.setPrefString(mContext, "username",
									"`");
							startActivity(intent1);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.closeProgressDia();
						T.showShort(mContext, "网络异常，请稍后重试");
					}
				});
	}

	private void setListAdapter(String urlList) {
		String[] str = urlList.split("\"");
		if (str != null) {
			L.e("!kong");
			for (int i = 0; i < str.length; i++) {
				L.i(str[i]);
				if (str[i].contains("http://")) {
					PicListEntity entity = new PicListEntity();
					entity.setUrl(str[i]);
					list.add(entity);
				} else {
					// Non-URL pieces are kept only if they contain Chinese text; the last example
					// piece passes and is rendered through Html.fromHtml as "中文", while "<img
					// src=" is dropped.
					if (HtmlUtil.isContainChinese(str[i])) {
						String contentStr = content.getText().toString();
						if (StringUtils.isNotEmpty(contentStr)){
							// TextUtils.concat keeps the formatting of both the shown text and the
							// new fragment.
							content.setText(TextUtils.concat(content.getText(), Html.fromHtml(str[i])));
						}else {
							content.setText(Html.fromHtml(str[i]));
						}
						
					}
				}

			}
			L.e(list.toString());
			// The adapter is built after all segments are read, so the list shows every collected
			// URL at once.
			adapter = new GoodsPicAdapter(mContext, list);
			listview.setAdapter(adapter);
		} else {
			L.e("kong");
		}
	}

	/**
	 * Treated as milliseconds: each tick one second apart subtracts 1000.
	 */
	private long recLen;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// E.g. 5000 becomes 4000 on the first tick, and getDiffTime formats the new value.
			recLen = recLen - 1000;
			guoqiTime.setText(BusinessUtils.getDiffTime(recLen));
			// Reschedules itself every 1000 ms until onDestroy removes this callback.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this removal the runnable would keep posting itself and updating views after the
		// screen is gone.
		handler.removeCallbacks(runnable);
	}
}
