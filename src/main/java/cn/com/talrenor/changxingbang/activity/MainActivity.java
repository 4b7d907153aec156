/*
 * Shows a shop's goods list on the home screen with a navigation drawer, and lets staff enter a
 * six-character check code. onCreate builds the toolbar and drawer from values cached in
 * preferences and wires up the list and the code box. It then asks the server for the goods of the
 * stored id; the reply fills the list shared with MainAdapter, or shows the noMsg placeholder. A
 * tapped list row opens GoodsDetailActivity, a valid code opens OrderYanZhengActivity, and drawer
 * items open other screens. A reply state of -1 sends the user to LoginActivity and finishes this
 * screen.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.MainAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.GoodsEntity;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;
import cn.com.talrenor.changxingbang.widget.CircleImageView;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private ListView listview;
    /**
     * Same list object handed to MainAdapter in initMain; getList appends to it and must then call
     * notifyDataSetChanged for new rows to appear.
     */
    private List<GoodsEntity> list;
    private MainAdapter adapter;
    private EditText codeEdit;
    private TextView submitTxt;
    private RelativeLayout relativeTopBar, noMsg;
    /**
     * Image view with id logo3, made visible in initMain; a tap on it opens the phone dialog from
     * DialogUtils.
     */
    ImageView kefu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initTop and initMain must run before getList, because the response handler writes to
        // noMsg, list and adapter, which initMain creates.
        initTop();
        initMain();
        // The shop id comes from preferences, and an empty string is passed when none was stored.
        getList(PreferenceUtils.getPrefString(mContext, "id", ""));
    }

    private void addStatusBar(ViewGroup viewGroup) {
        View mStatusBar = new View(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        mStatusBar.setLayoutParams(lp);
        mStatusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        viewGroup.addView(mStatusBar);
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when the lookup yields no
     * resource id, so a caller gets a zero-height bar instead of an error.
     */
    private int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the code box each time the screen becomes visible, so the old code is gone after
        // returning from OrderYanZhengActivity; onStart runs after onCreate, where codeEdit is
        // assigned.
        if (codeEdit != null) codeEdit.setText("");
    }

    private void initMain() {
        noMsg = (RelativeLayout) findViewById(R.id.noMsg);
        listview = (ListView) findViewById(R.id.listview);
        list = new ArrayList<>();
        adapter = new MainAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens nothing; position p maps to list entry p-1, so a tap at
                // position 1 sends the id of list.get(0) to GoodsDetailActivity.
                if (position != 0) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("id", list.get(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
        submitTxt = (TextView) findViewById(R.id.submit);
        codeEdit = (EditText) findViewById(R.id.edit_order);
        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = codeEdit.getText().toString();
                // Empty input gets one toast and any length other than 6 gets another; only an
                // exact six-character string such as 123456 is passed on as the code extra.
                if (StringUtils.isNotEmpty(str)) {
                    if (str.length() != 6) {
                        T.showShort(mContext, "请输入正确的校验码");
                    } else {
                        Intent intent = new Intent(mContext, OrderYanZhengActivity.class);
                        intent.putExtra("code", str);
                        startActivity(intent);
                    }
                } else {
                    T.showShort(mContext, "请填写校验码");
                }
            }
        });

        kefu = (ImageView) findViewById(R.id.logo3);
        kefu.setVisibility(View.VISIBLE);
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showPhoneDialog(MainActivity.this);
            }
        });
    }

    private void getList(String uid) {
        RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_goodslist,
                uid);
        AsyncHttpClient client = new AsyncHttpClient();
        // The progress dialog is given the client; both the success and failure callbacks close
        // it.
        DialogUtils.showProgressDia(mContext, "正在获取", client);
        // The request is sent only while BaseActivity's isDestroy flag is false.
        if (!isDestroy) {
            client.get(getString(R.string.interface_get_goodslist), requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    DialogUtils.closeProgressDia();
                    // State 1 carries data, -1 means the login has expired, and any other state
                    // shows the empty placeholder.
                    if (response.optInt("state") == 1) {
                        JSONArray array = response.optJSONArray("list");
                        // A missing or non-array list key shows the placeholder; an empty array
                        // hides it and adds no rows.
                        if (array == null) {
                            noMsg.setVisibility(View.VISIBLE);
                        } else {
                            noMsg.setVisibility(View.GONE);
                            // Each JSON entry becomes one GoodsEntity, and optString gives an
                            // empty string for absent keys; entries are appended without clearing
                            // list, which is still empty when onCreate makes its single call.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                GoodsEntity entity = new GoodsEntity();
                                entity.setId(object.optString("id"));
                                entity.setName(object.optString("name"));
                                entity.setLogo(object.optString("img"));
                                entity.setBrief(object.optString("brief"));
                                entity.setPriceOld(object.optString("oprice"));
                                entity.setPriceNew(object.optString("price"));
                                entity.setSaleNum(object.optString("count_take"));
                                entity.setStock(object.optString("stock"));
                                list.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if (response.optInt("state") == -1) {
                        T.showShort(mContext, "登录失效，请重新登录");
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // Overwrites the stored username preference before opening LoginActivity;
                        // finish() removes this screen so that back does not return to it.
                        PreferenceUtils.setPrefString(mContext, "username", "`");
                        startActivity(intent);
                        finish();
                    } else {
                        noMsg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // On network failure the placeholder is shown along with the toast, since no
                    // rows were loaded.
                    DialogUtils.closeProgressDia();
                    T.showShort(mContext, "网络异常，请稍后重试");
                    noMsg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initTop() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title, header texts and both logos come from preferences written elsewhere;
        // with nothing stored the texts are empty, and the hours line shows only its label and the
        // tilde.
        toolbar.setTitle(PreferenceUtils.getPrefString(mContext, "username2", ""));
        CircleImageView userface = (CircleImageView) toolbar.findViewById(R.id.logo1);
        Glide.with(mContext).load(PreferenceUtils.getPrefString(mContext, "shoplogo", "")).into(userface);
        TextView titleTxt = (TextView) toolbar.findViewById(R.id.name);
        titleTxt.setText(PreferenceUtils.getPrefString(mContext, "username2", ""));
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState sets the drawer toggle icon to match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // getHeaderView(0) is the drawer's first header, which holds the logo, name, popularity
        // and hours views.
        CircleImageView logo2 = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.logo);
        TextView name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.name);
        TextView renqi = (TextView) navigationView.getHeaderView(0).findViewById(R.id.renqi);
        TextView time = (TextView) navigationView.getHeaderView(0).findViewById(R.id.time);
        Glide.with(mContext).load(PreferenceUtils.getPrefString(mContext, "shoplogo", "")).into(logo2);
        name.setText(PreferenceUtils.getPrefString(mContext, "username2", ""));
        time.setText("营业时间：" + PreferenceUtils.getPrefString(mContext, "hourstart", "") + "~" + PreferenceUtils.getPrefString(mContext, "hourend", ""));
        renqi.setText("人气：" + PreferenceUtils.getPrefString(mContext, "hot", ""));
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the menu and reports it as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; other ids fall through to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_mine) {
            Intent intent = new Intent(mContext, MineActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Logout opens LoginActivity and finishes this screen, while the other items open
            // their screen on top of it.
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_dianzhao) {
            Intent intent = new Intent(mContext, DianZhaoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_xiangce) {
            Intent intent = new Intent(mContext, AlbumActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_shop_review) {
            Intent intent = new Intent(mContext, ShopReviewActivity.class);
            startActivity(intent);
        }
        // The drawer closes after any item, including unmatched ids, and returning true shows the
        // item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
