/*
 * Signs in against the per-class server and checks what the seeded data produces on several
 * screens: the home screen, its drawer header, the shop profile, and goods detail. It also covers
 * logout, an expired session, the customer-service dial dialog and the register link. Most tests
 * start from login() and wait on the main looper for asynchronous replies. The goods-detail test
 * also moves the looper clock forward to watch the countdown, then destroys the screen to show the
 * countdown stops.
 */
package cn.com.talrenor.changxingbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.activity.GoodsDetailActivity;
import cn.com.talrenor.changxingbang.activity.LoginActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.MineActivity;
import cn.com.talrenor.changxingbang.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its drawer, the shop profile, goods detail and the session. */
public class HomeTest extends BackendTest {

    /** Seconds left in a "剩余X天X小时X分X秒" text. */
    private static long seconds(String left) {
        // matches() needs the whole text to fit the pattern, so any extra text fails the assertion
        // and shows the text in the message.
        Matcher m = Pattern.compile("剩余(\\d+)天(\\d+)小时(\\d+)分(\\d+)秒").matcher(left);
        assertTrue(left, m.matches());
        // For example, 1 day 2 hours 3 minutes 4 seconds gives ((1 × 24 + 2) × 60 + 3) × 60 + 4 =
        // 93784.
        return ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
                + Long.parseLong(m.group(4));
    }

    @Test
    public void mainShowsTheShopAndItsGoods() throws Exception {
        MainActivity main = login();
        // mainList waits for three adapter rows: the header row followed by two goods.
        ListView list = mainList(main);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The drawer's header is a separate view, so its name, popularity and hours are looked up
        // inside it rather than in the activity.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // the shop is named by its account, as signed in
        assertEquals("13800000001", text(toolbar, R.id.name));
        assertEquals("13800000001", text(header, R.id.name));
        assertEquals("人气：86", text(header, R.id.renqi));
        assertEquals("营业时间：10:00~22:00", text(header, R.id.time));
        // The two logos load asynchronously, so the test waits until both image views have a
        // drawable.
        waitFor(() -> ((ImageView) toolbar.findViewById(R.id.logo1)).getDrawable() != null
                && ((ImageView) header.findViewById(R.id.logo)).getDrawable() != null);

        // Position 1 is the first goods, because position 0 is the header row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("招牌牛排双人餐", text(row, R.id.name));
        TextView oldPrice = (TextView) row.findViewById(R.id.oldPrice);
        assertEquals("￥198.00元", oldPrice.getText().toString());
        // The old price must be shown struck through, which the paint flag confirms.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("￥128.00元", text(row, R.id.newPrice));
        assertEquals("7人", text(row, R.id.saleNum));
        assertEquals("(剩余:50)", text(row, R.id.stockNum));
    }

    @Test
    public void tappedGoodsShowsItsDetailAndCountsDown() throws Exception {
        MainActivity main = login();
        ListView list = mainList(main);
        // Clicks the first goods row. The view passed is one built by the adapter for that
        // position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 101);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The controller is kept so the test can later pause, stop and destroy the screen.
        ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        GoodsDetailActivity d = screen.get();
        // The detail arrives after the screen opens, so the test waits for the goods name to be
        // filled in.
        waitFor(() -> !text(d, R.id.goodsName).isEmpty());
        assertEquals("招牌牛排双人餐", text(d, R.id.goodsName));
        assertEquals("￥128.00元", text(d, R.id.newPrice));
        assertEquals("￥198.00元", text(d, R.id.oldPrice));
        assertEquals("销售：7", text(d, R.id.saleNum1));
        assertEquals("剩余：50", text(d, R.id.stockNum));
        assertEquals("7人已购买", text(d, R.id.saleNum));
        assertEquals("支持过期退款", text(d, R.id.guoQiTxt));
        assertEquals("支持随时退款", text(d, R.id.tuiTxt));
        // getCreatedFromResId shows which resource each refund icon was loaded from.
        assertEquals(R.mipmap.ico_tui_ture, shadowOf(((ImageView) d.findViewById(R.id.guoQiIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ico_tui_ture, shadowOf(((ImageView) d.findViewById(R.id.tuiIcon)).getDrawable()).getCreatedFromResId());
        // Only the format is fixed: any date, but the time must be 23:59:59.
        assertTrue(text(d, R.id.jiezhiTime).matches("本商品使用截止时间：\\d{4}-\\d\\d-\\d\\d 23:59:59"));
        assertEquals("(1)", text(d, R.id.reviewNum));
        assertEquals("精选牛排两份，配例汤和饮品两杯。周末节假日通用，无需预约。", text(d, R.id.content));
        assertEquals(1, ((ListView) d.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("每桌限用一张，不与其他优惠同享。", text(d, R.id.notice));

        long left = seconds(text(d, R.id.guoqiTime));
        // 29 × 86400 = 2505600 seconds, so more than 29 days must remain.
        assertTrue(left > 29 * 86400);
        // idleFor moves the main looper's clock forward one second and runs whatever tick is due,
        // so the text drops by exactly one each time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, seconds(text(d, R.id.guoqiTime)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 2, seconds(text(d, R.id.guoqiTime)));
        // leaving the screen stops the countdown
        screen.pause().stop().destroy();
        // Two more seconds pass after destroy, yet the text still shows left − 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left - 2, seconds(text(d, R.id.guoqiTime)));
    }

    @Test
    public void mineShowsTheProfileAndCachesIt() throws Exception {
        MineActivity mine = drawer(login(), R.id.nav_mine, MineActivity.class);
        // The profile loads after the screen opens, so the test waits for the shop name before
        // checking the other fields.
        waitFor(() -> "老街牛排馆".equals(text(mine, R.id.name)));
        assertEquals("西餐", text(mine, R.id.zhuying));
        assertEquals("西餐,牛排,聚餐", text(mine, R.id.tag));
        assertEquals("长兴县雉城街道人民路88号", text(mine, R.id.address));
        assertEquals("0572-6000001", text(mine, R.id.phone));
        assertEquals("10:00~22:00", text(mine, R.id.time));
        assertEquals("120", text(mine, R.id.xiaofei));
        assertEquals("十年老店，主营现煎牛排和意面。", text(mine, R.id.jieshao));
        // Besides showing the profile, the screen stores its fields in the default shared
        // preferences under these keys.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("西餐,牛排,聚餐", p.getString("tag", ""));
        assertEquals("西餐", p.getString("operate", ""));
        assertEquals("长兴县雉城街道人民路88号", p.getString("address", ""));
        assertEquals("0572-6000001", p.getString("tels", ""));
        assertEquals("120", p.getString("capita", ""));
        assertEquals("十年老店，主营现煎牛排和意面。", p.getString("content", ""));
        assertEquals("2001", p.getString("shopid", ""));
        // The two defaults differ ("-" and ""), so this check fails if both keys are missing.
        assertEquals(p.getString("id", "-"), p.getString("shopnum", ""));
    }

    @Test
    public void logoutOpensLoginWithTheLastUsername() throws Exception {
        MainActivity main = login();
        LoginActivity login = drawer(main, R.id.nav_logout, LoginActivity.class);
        // Logging out must close the main screen as well as open the login screen.
        assertTrue(main.isFinishing());
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void expiredSessionOnMainReturnsToLogin() throws Exception {
        // Signs in first so a token is stored, then overwrites it with one the server rejects. A
        // new MainActivity must then send the user back.
        login();
        expireLogin();
        assertBackToLogin(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** 确定 on the customer-service dialog dials its number. */
    private static void dialsService(Activity from, int link) {
        // The link opens an alert dialog. The test checks its message, then presses the positive
        // button.
        from.findViewById(link).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打客服电话：4008001234", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dial intent is checked only after the main looper has run the click's work.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void serviceDialogDialsFromMainAndLogin() throws Exception {
        dialsService(login(), R.id.logo3);
        // The login screen offers the same dialog from its forget link, with no sign-in needed.
        dialsService(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.forget);
    }

    @Test
    public void registerLinkOpensRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        next(login, RegisterActivity.class);
    }
}
