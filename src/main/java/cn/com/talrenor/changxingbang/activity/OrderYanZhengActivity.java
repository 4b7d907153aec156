/*
 * Verifies orders against a code entered on the previous screen. submitCode looks up the orders
 * tied to that code, and confirmCode sends the chosen order numbers to be confirmed. The submit
 * button's text doubles as the screen's state: "验证" means a confirm request can be sent, and "返回"
 * means the next tap just closes the activity; each handler rewrites it. Orders are held in list,
 * which is shared with OrderYanZhengAdapter, and each entity's selected flag, toggled per row or
 * all at once, decides which numbers confirmCode receives.
 */
package cn.com.talrenor.changxingbang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.OrderYanZhengAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.OrderEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderYanZhengActivity extends BaseActivity{

    private TextView order_msg;
    private TextView submit;
    private ListView list_view;
    private List<OrderEntity> list;
    private OrderYanZhengAdapter adapter;
    private RelativeLayout allMsgRel;
    private ImageView allMsgIcon;
    private boolean single = true;//是一个单独的订单，若为false则是可以多选的
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_yanzheng);
        init();
        // The "code" extra is required. It is shown at once and immediately sent for lookup
        // together with the stored user id.
        String code = getIntent().getExtras().getString("code");
        order_msg.setText(code);
        submitCode(PreferenceUtils.getPrefString(mContext,"id",""),code);
    }

    private void init() {
        order_msg = (TextView) findViewById(R.id.order_msg);
        submit = (TextView) findViewById(R.id.submit);
        allMsgIcon = (ImageView) findViewById(R.id.icon);
        allMsgRel = (RelativeLayout) findViewById(R.id.allMsgRel);
        allMsgRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips allSelect and copies it onto every entity, including ones marked
                // not effective, then swaps the check icon to match.
                L.i("allselect == " + allSelect);
                allSelect =!allSelect;
                for(int i = 0;i < list.size();i++){
                    list.get(i).setSelected(allSelect);
                }
                if(allSelect){
                    allMsgIcon.setImageResource(R.mipmap.ico_check_selected);
                }else{
                    allMsgIcon.setImageResource(R.mipmap.ico_check_no_selected);
                }
                adapter.notifyDataSetChanged();
            }
        });
        LinearLayout top = (LinearLayout)findViewById(R.id.top);
        BusinessUtils.showLeftAndTitle(mContext,top,"订单信息");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current button text rather than on a separate flag, so any
                // handler that changes the text also changes what this tap does.
                if(submit.getText().toString().equals("验证")){
                    // With more than one order, the sn of each selected entry is joined with
                    // commas. With a single entry its selection is ignored and its sn is sent
                    // directly.
                    if(list.size() >1){
                        String codes = "";
                        for(int i = 0;i < list.size();i++){
                            if(list.get(i).isSelected()){
                                codes = codes + ","+list.get(i).getOrderNum();
                            }
                        }
                        if(StringUtils.isNotEmpty(codes)){
                            // Every appended number carries a leading comma, so the first
                            // character is dropped: selecting A and C builds ",A,C" and sends
                            // "A,C". An empty string means nothing was selected.
                            codes = codes.substring(1,codes.length());
                            confirmCode(PreferenceUtils.getPrefString(mContext,"id",""),codes);
                        }else{
                            T.showShort(mContext,"请先选择要验证的订单");
                        }
                    }else{
                        confirmCode(PreferenceUtils.getPrefString(mContext,"id",""),list.get(0).getOrderNum());
                    }
                }else{
                    finish();
                }
            }
        });
        list_view = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<OrderEntity>();
        adapter = new OrderYanZhengAdapter(mContext,list);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only flips that entity's selected flag; allSelect and the header
                // icon are not updated.
                boolean isSelect = list.get(position).isSelected();
                list.get(position).setSelected(!isSelect);
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Starts true and is only cleared by submitCode, when it finds an effective order other than
     * the entered code; after that the header toggle flips it.
     */
    boolean allSelect = true;
    private void submitCode(String uid,final String code){
        RequestParams params = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_submitCode, uid, code);
        AsyncHttpClient client = new AsyncHttpClient();
        DialogUtils.showProgressDia(mContext,"正在验证",client);
        if(!isDestroy){
            client.get(getString(R.string.interface_get_submitCode),params,new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    DialogUtils.closeProgressDia();
                    // Setting "返回" first means that any branch below which does not switch to "验证"
                    // leaves the screen in its close-only state.
                    if(response.optInt("state") == 1){
                        submit.setText("返回");
                        JSONArray array = response.optJSONArray("result");
                        JSONObject obj;
                        if(array!= null){
                            int length = array.length();
                            if(length > 1){
                                single = false;
                            }
                            for(int i = 0;i < length;i++){
                                obj = array.optJSONObject(i);
                                OrderEntity entity = new OrderEntity();
                                entity.setSelected(false);
                                entity.setId(obj.optString("order_id"));
                                entity.setDealId(obj.optString("deal_id"));
                                // Only an order whose state is "0" counts as effective; any other
                                // value, including a missing one, makes it ineffective.
                                if(obj.optString("state").equals("0")){
                                    entity.setEffective(true);
                                }else{
                                    entity.setEffective(false);
                                }
                                entity.setOrderNum(obj.optString("sn"));
                                // The order matching the entered code starts selected, so with
                                // several results the entered one is ticked by default.
                                if(entity.getOrderNum().equals(code)){
                                    entity.setSelected(true);
                                }
                                // Any other order that is still effective means not everything is
                                // selected, so the header's all-selected state becomes false. For
                                // example, with entered A plus an effective B, allSelect becomes
                                // false; if B were ineffective, it would stay true.
                                if(!code.equals(entity.getOrderNum())&& entity.isEffective()){
                                    allSelect = false;
                                }
                                list.add(entity);
                            }
                            // Zero or one result hides the list and the select-all row and shows
                            // the server's brief text. The button offers verify only when that one
                            // order is effective.
                            if(list.size()<=1){
                                allMsgRel.setVisibility(View.GONE);
                                list_view.setVisibility(View.GONE);
                                if(!list.isEmpty() && list.get(0).isEffective()){
                                    order_msg.setText(response.optString("brief"));
                                    submit.setText("验证");
                                }else{
                                    order_msg.setText(response.optString("brief"));
                                    submit.setText("返回");
                                }
                            }else{
                                allMsgRel.setVisibility(View.VISIBLE);
                                list_view.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                submit.setText("验证");
                            }
                        }else{
                            order_msg.setText(response.optString("brief"));
                            single = true;
                            submit.setText("返回");
                        }
                    }else if(response.optInt("state") != -1){
                        order_msg.setText(response.optString("msg"));
                        submit.setText("返回");
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    DialogUtils.closeProgressDia();
                    T.showShort(mContext, "网络异常，请稍后重试");
                }
            });
        }
    }


    /**
     * 校验所选订单
     * @param id 用户id
     * @param ordernums 订单编号（若有多个，以逗号区分）
     */
    private void confirmCode(String id, final String ordernums) {
        // The request parameters are built from the user id and the comma-joined numbers, for
        // example "A,C" for two selected orders.
        RequestParams params = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_confirmCode, id, ordernums);
        AsyncHttpClient client = new AsyncHttpClient();
        DialogUtils.showProgressDia(mContext,"正在验证",client);
        if(!isDestroy){
            client.get(getString(R.string.interface_get_confirmCode),params,new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    DialogUtils.closeProgressDia();
                    L.i("response.toStirng ____"+response.toString());
                    // Success and a reported failure both hide the list and leave only "返回", so a
                    // second confirm cannot be sent from this screen.
                    if(response.optInt("state") == 1){
                        submit.setText("返回");
                        order_msg.setText("校验成功");
                        list_view.setVisibility(View.GONE);
                    }else if(response.optInt("state") != -1){
                        // The failure text puts a fixed prefix in front of the server's msg field.
                        order_msg.setText("校验失败："+response.optString("msg"));
                        list_view.setVisibility(View.GONE);
                        submit.setText("返回");
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A network failure keeps the button text unchanged, so a "验证" button can be
                    // tapped again to retry.
                    DialogUtils.closeProgressDia();
                    T.showShort(mContext, "网络异常，请稍后重试");
                }
            });
        }
    }

}
