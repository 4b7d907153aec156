/*
 * Shows the signed-in user's order list with pull-to-refresh, load-more paging and a server-side
 * sort choice, plus an entry box that passes a six-character code to OrderYanZhengActivity. Every
 * fetch goes through getData with the stored user id, the current page and the sort key. Its
 * handler replaces the list when the page is "1", appends otherwise, and then notifies the adapter
 * that shares the list. The page, sort and max fields are shared state: refresh and setSort reset
 * page to 1, load-more increments it, and each response's maxpage flag decides whether further
 * loads are allowed.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.OrderMsgAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.OrderEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;
import cn.com.talrenor.changxingbang.widget.mySwiperefresh.SwipeRefreshLayout;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMsgActivity extends BaseActivity{
    private TextView orderNum;
    private ListView listview;
    private List<OrderEntity> list;
    private OrderMsgAdapter adapter;
    private SwipeRefreshLayout  swipeRefreshLayout;
    private EditText codeEdit;
    private TextView submitTxt;

    /**
     * Next page number to request, starting at 1. This field is the only record of the paging
     * position, and it is sent to the server as a string.
     */
    private int page = 1;
    /**
     * Sort key sent with every request; it stays empty until setSort changes it.
     */
    private String sort = "";
    /**
     * True when the last successful response reported maxpage == 1, which makes onLoad toast
     * instead of requesting another page.
     */
    private boolean max = false;
    private TextView sortTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_msg);
        initView();
        // The first load asks for page 1 with the user id stored under the "id" preference.
        getData(PreferenceUtils.getPrefString(mContext,"id",""),String.valueOf(page),sort);
    }

    private void initView() {
        LinearLayout top = (LinearLayout)findViewById(R.id.top);
        BusinessUtils.showLeftAndTitle(mContext, top, "订单信息");
        orderNum = (TextView) findViewById(R.id.num1);

        listview = (ListView)findViewById(R.id.listview);
        list = new ArrayList<OrderEntity>();
        adapter = new OrderMsgAdapter(mContext,list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent intent = new Intent(mContext,OrderMsgDetailActivity.class);
                // Positions map straight onto list because the adapter is built over this same
                // list instance, so the tapped entity's id is what the detail screen loads.
                intent.putExtra("id",list.get(position).getId());
                startActivity(intent);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe);
        swipeRefreshLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes getData's handler clear the list instead of appending, so a
                // refresh replaces the old rows.
                page = 1;
                getData(PreferenceUtils.getPrefString(mContext,"id",""),String.valueOf(page),sort);
            }
        });
        swipeRefreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if(max){
                    // The loading indicator has to be switched off here, because no request is
                    // sent whose onSuccess or onFailure would clear it.
                    swipeRefreshLayout.setLoading(false);
                    T.showShort(mContext, "没有更多数据了");
                }else{
                    // The page is raised before the request; a failed request lowers it again.
                    page++;
                    getData(PreferenceUtils.getPrefString(mContext,"id",""),String.valueOf(page),sort);
                }
            }
        });
        submitTxt = (TextView)findViewById(R.id.submit);
        codeEdit = (EditText)findViewById(R.id.edit_order);
        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edt = codeEdit.getText().toString();
                if(StringUtils.isNotEmpty(edt)){
                    // Only a non-empty code of exactly six characters is forwarded. For example,
                    // "12345" shows the error toast, while "123456" opens the verification screen
                    // with the extra "code".
                    if(edt.length() != 6){
                        T.showShort(mContext,"请输入正确的校验码");
                        return;
                    }else{
                        Intent intent = new Intent(mContext,OrderYanZhengActivity.class);
                        intent.putExtra("code",edt);
                        startActivity(intent);
                    }

                }else{
                    T.showShort(mContext,"请填写校验码");
                    return;
                }

            }
        });
        sortTxt = (TextView)findViewById(R.id.sortTxt);
        sortTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showSortDialog(OrderMsgActivity.this);
            }
        });

    }

    /**
     * The page and sort parameters shadow the fields, so inside the handler page is the requested
     * page string and sort is the key this request used; the field has to be reached as
     * OrderMsgActivity.this.page.
     */
    private void getData(String uid,String page,String sort){
        RequestParams params = RequestParamsUtils.getRequestParams(mContext,R.string.interface_get_getJiaoYanList,uid,page,sort);
        AsyncHttpClient client = new AsyncHttpClient();
        DialogUtils.showProgressDia(mContext,"正在获取",client);
        // The request is only sent while BaseActivity's isDestroy flag is false.
        if(!isDestroy){
            client.get(getString(R.string.interface_get_getJiaoYanList),params,new JsonHttpResponseHandler(){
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
                    // Both the load-more and the refresh indicators are stopped on every outcome,
                    // whichever one started the request.
                    swipeRefreshLayout.setLoading(false);
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.closeProgressDia();
                    if(response.optInt("state") == 1){
                        orderNum = (TextView) findViewById(R.id.num1);
                        orderNum.setText(response.optString("count"));
                       // A maxpage of 1 means the server has no further page, so onLoad will only
                       // toast; any other value allows paging again.
                       if(response.optInt("maxpage") == 1){
                            max = true;
                        }else {
                           max = false;
                       }
                        // Page "1" comes from the first load, a refresh or a sort change, and all
                        // of these must replace the rows. Later pages are appended; for example,
                        // page "2" adds its items after those of page 1.
                        if(page.equals("1")){
                            list.clear();
                        }
                        JSONArray array = response.optJSONArray("list");
                        JSONObject obj;
                        if(array != null){
                            for(int i = 0;i < array.length();i++){
                                obj = array.optJSONObject(i);
                                OrderEntity entity = new OrderEntity();
                                entity.setId(obj.optString("id"));
                                entity.setOrderNum(obj.optString("sn"));
                                entity.setName(obj.optString("deal_name"));
                                entity.setNick(obj.optString("nick"));
                                entity.setPrice(obj.optString("price"));
                                entity.setTime(obj.optString("times"));
                                entity.setCr_time(obj.optString("time_cfm"));
                                // Each entity records the sort key of the request that produced
                                // it, not the field's current value.
                                entity.setOrderBy(sort);
                                list.add(entity);
                            }
                        }
                        adapter.notifyDataSetChanged();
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
                    swipeRefreshLayout.setLoading(false);
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.closeProgressDia();
                    T.showShort(mContext, "网络异常，请稍后重试");
                    // Only pages after the first are rolled back. A failed page-2 load sets the
                    // field back to 1, so the next pull-up asks for page 2 again.
                    if(!page.equals("1")){
                        OrderMsgActivity.this.page--;
                    }
                }
            });
        }
    }

    /**
     * Switches the sort key and updates the label: "times" gives the purchase-time label and any
     * other key gives the use-time label. It then reloads from page 1 so the handler clears the
     * old order.
     */
    public void setSort(String string){
        sort = string;
        page = 1;
        if(sort.equals("times")){
            sortTxt.setText("按购买时间先后排序");
        }else{
            sortTxt.setText("按使用时间先后排序");
        }
        getData(PreferenceUtils.getPrefString(mContext,"id",""),String.valueOf(page),sort);
    }
}
