/*
 * Loads and shows a single order's details, using the order id passed in the "id" extra and the
 * stored user id. initView binds the labelled TextViews. getData then makes one request whose
 * success handler fills those views with prefixed text and only then makes the phone number
 * tappable to open the dialer. A state of -1 sends the user back to login instead.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import org.json.JSONObject;

public class OrderMsgDetailActivity extends BaseActivity{
    private TextView title;
    private TextView orderNum;
    private TextView price;
    private TextView num;
    private TextView time;
    private TextView beizhu;
    private TextView nickName;
    private TextView phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_msg_detail);
        initView();
        // The extras must contain "id"; OrderMsgActivity supplies it from the tapped list entry.
        getData(PreferenceUtils.getPrefString(mContext, "id", ""), getIntent().getExtras().getString("id"));
    }

    private void initView() {
        LinearLayout top = (LinearLayout)findViewById(R.id.top);
        BusinessUtils.showLeftAndTitle(mContext,top,"订单详细");
        title = (TextView) findViewById(R.id.title);
        orderNum = (TextView) findViewById(R.id.orderNum);
        price = (TextView) findViewById(R.id.price);
        num = (TextView) findViewById(R.id.num);
        time = (TextView) findViewById(R.id.time);
        beizhu = (TextView) findViewById(R.id.beizhu);
        nickName = (TextView) findViewById(R.id.nickName);
        phone = (TextView) findViewById(R.id.phone);
    }

    private void getData(String uid,String id){
        RequestParams params = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_getOrderDetail, uid, id);
        AsyncHttpClient client = new AsyncHttpClient();
        DialogUtils.showProgressDia(mContext, "正在获取", client);
        // The request is only issued while BaseActivity's isDestroy flag is false, and the
        // progress dialog is closed on both success and failure.
        if (!isDestroy) {
            client.get(getString(R.string.interface_get_getOrderDetail), params, new JsonHttpResponseHandler() {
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
                    DialogUtils.closeProgressDia();
                    JSONObject obj;
                    // All fields come from the nested "order" object. optString yields an empty
                    // string for a missing key, so an absent field shows only its label prefix.
                    if(response.optInt("state") == 1){
                        obj = response.optJSONObject("order");
                        title.setText("产品名称："+obj.optString("deal_name"));
                        num.setText("数量：" + obj.optString("count"));
                        orderNum.setText("订单编号：" + obj.optString("sn"));
                        price.setText("支付金额：" + obj.optString("price_total"));
                        time.setText("使用截止日期：" + obj.optString("time_use_expired"));
                        beizhu.setText("备注：" + obj.optString("remark"));
                        // Nick and mobile are shown without prefixes because the phone text is
                        // reused as it stands to build the dial URI below.
                        nickName.setText(obj.optString("nick"));
                        phone.setText(obj.optString("mobile"));
                        // The listener is attached only after a successful load, so tapping the
                        // number before then does nothing.
                        phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer filled in with "tel:" plus the
                                // displayed text, rather than placing the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone.getText()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                    }else if(response.optInt("state") ==-1){
                        T.showShort(mContext, "登录失效，请重新登录");
                        Intent intent = new Intent(mContext,LoginActivity.class);
                        PreferenceUtils.setPrefString(mContext,"username","`");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A network failure only closes the dialog and shows a toast; the views keep
                    // their layout defaults.
                    DialogUtils.closeProgressDia();
                    T.showShort(mContext, "网络异常，请稍后重试");
                }
            });
        }
    }
}
