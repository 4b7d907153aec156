/*
 * Shows the logged-in shop's profile. onCreate binds the views and loads the logo from the cached
 * shoplogo preference, then getDetail requests the shop detail for the stored id. A state-1 reply
 * stores several shop fields in preferences and fills the text views. A state of -1 sends the user
 * back to LoginActivity.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class MineActivity extends BaseActivity {
    private ImageView logo;
    /**
     * Text views filled by getDetail; each one keeps its layout text when the matching response
     * field is empty.
     */
    private TextView name, zhuying, tag, address, phone, time, xiaofei, jieshao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        initView();
        // initView must run first, because the response handler writes into the views it looks up.
        getDetail(PreferenceUtils.getPrefString(mContext, "id", ""));
    }

    private void initView() {
        LinearLayout top = (LinearLayout) findViewById(R.id.top);
        BusinessUtils.showLeftAndTitle(mContext, top, "个人信息");
        name = (TextView) findViewById(R.id.name);
        logo = (ImageView) findViewById(R.id.logo);
        zhuying = (TextView) findViewById(R.id.zhuying);
        tag = (TextView) findViewById(R.id.tag);
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
        time = (TextView) findViewById(R.id.time);
        xiaofei = (TextView) findViewById(R.id.xiaofei);
        jieshao = (TextView) findViewById(R.id.jieshao);
        // The logo comes from the cached preference, not from the detail response.
        Glide.with(mContext).load(PreferenceUtils.getPrefString(mContext, "shoplogo", "")).into(logo);
    }

    private void getDetail(String uid) {
        RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_shopdetail,
                uid);
        AsyncHttpClient client = new AsyncHttpClient();
        // Every handler branch closes this progress dialog, including states other than 1 and -1,
        // which otherwise show nothing.
        DialogUtils.showProgressDia(mContext, "正在获取", client);
        if (!isDestroy) {
            client.get(getString(R.string.interface_get_shopdetail), requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    DialogUtils.closeProgressDia();
                    if (response.optInt("state") == 1) {
                        // Fields are cached before any view is set; for example, the response's id
                        // is stored under shopnum and shop_id under shopid.
                        JSONObject object = response.optJSONObject("shop");
                        PreferenceUtils.setPrefString(mContext, "shopnum", object.optString("id"));
                        PreferenceUtils.setPrefString(mContext, "tag", object.optString("tags"));
                        PreferenceUtils.setPrefString(mContext, "operate", object.optString("operate"));
                        PreferenceUtils.setPrefString(mContext, "address", object.optString("address"));
                        PreferenceUtils.setPrefString(mContext, "shopid", object.optString("shop_id"));
                        PreferenceUtils.setPrefString(mContext, "tels", object.optString("tels"));
                        PreferenceUtils.setPrefString(mContext, "capita", object.optString("capita"));
                        PreferenceUtils.setPrefString(mContext, "content", object.optString("content"));
                        name.setText(object.optString("name"));
                        // Each field replaces its view's text only when it is non-empty, so an
                        // empty operate value leaves zhuying as laid out.
                        if (StringUtils.isNotEmpty(object.optString("operate")))
                            zhuying.setText(object.optString("operate"));
                        if (StringUtils.isNotEmpty(object.optString("tags")))
                            tag.setText(object.optString("tags"));
                        if (StringUtils.isNotEmpty(object.optString("address")))
                            address.setText(object.optString("address"));
                        if (StringUtils.isNotEmpty(object.optString("tels")))
                            phone.setText(object.optString("tels"));
                        // Hours show only when hour_start is non-empty, and hour_end is appended
                        // as is, so a start of 09:00 with no end reads 09:00~.
                        if (StringUtils.isNotEmpty(object.optString("hour_start")))
                            time.setText(object.optString("hour_start") + "~" + object.optString("hour_end"));
                        if (StringUtils.isNotEmpty(object.optString("capita")))
                            xiaofei.setText(object.optString("capita"));
                        if (StringUtils.isNotEmpty(object.optString("content")))
                            jieshao.setText(object.optString("content"));
                    } else if (response.optInt("state") == -1) {
                        // Expired login: overwrite the stored username, open LoginActivity and
                        // finish this screen, the same steps MainActivity takes.
                        T.showShort(mContext, "登录失效，请重新登录");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        PreferenceUtils.setPrefString(mContext, "username", "`");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A network failure only closes the dialog and shows a toast, and the views
                    // keep their layout text.
                    DialogUtils.closeProgressDia();
                    T.showShort(mContext, "网络异常，请稍后重试");
                }
            });
        }
    }
}
