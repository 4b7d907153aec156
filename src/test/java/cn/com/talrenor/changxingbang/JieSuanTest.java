/*
 * Walks the settlement screens against the seeded server data. It covers opening 财务结算 from the
 * home list's header, a settlement's order list and its re-sort, one order's detail, an expired
 * login, and how the totals move after an order is confirmed. openJieSuan and openFirstSettlement
 * return only after their lists have filled, so each test starts from loaded screens. The class
 * gets a fresh server, so every test before the confirming one sees the seeded totals.
 */
package cn.com.talrenor.changxingbang;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.talrenor.changxingbang.activity.JieSuanActivity;
import cn.com.talrenor.changxingbang.activity.JieSuanDetailActivity;
import cn.com.talrenor.changxingbang.activity.JieSuanDetailMoreActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.OrderYanZhengActivity;
import cn.com.talrenor.changxingbang.entity.JieSuanEntity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * 财务结算 from MainActivity's header entry: totals, settlements, a settlement's orders and one
 * order. Names are run in order: the last test confirms an order, which changes the totals.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JieSuanTest extends BackendTest {

    /** Taps 财务结算 in the main list's header row and waits for the totals and both settlements. */
    private static JieSuanActivity openJieSuan(MainActivity main) throws Exception {
        ListView mainList = (ListView) main.findViewById(R.id.listview);
        // The header row is built fresh by the adapter, and its 财务结算 button is clicked directly on
        // that view.
        mainList.getAdapter().getView(0, null, mainList).findViewById(R.id.jiesuan).performClick();
        final JieSuanActivity jiesuan = next(main, JieSuanActivity.class);
        final ListView list = (ListView) jiesuan.findViewById(R.id.listview);
        // The wait covers two separate results: two settlement rows and the totals text.
        waitFor(() -> list.getAdapter().getCount() == 2 && !text(jiesuan, R.id.jiaoyanEd).isEmpty());
        return jiesuan;
    }

    private static JieSuanDetailActivity openFirstSettlement(JieSuanActivity jiesuan) throws Exception {
        ListView list = (ListView) jiesuan.findViewById(R.id.listview);
        // row 1 is settlement 1 (the list shows the newer settlement 2 first)
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        final JieSuanDetailActivity detail = next(jiesuan, JieSuanDetailActivity.class);
        final ListView orders = (ListView) detail.findViewById(R.id.listview);
        // Settlement 1 holds three orders; the screen is returned once all three are in the
        // adapter.
        waitFor(() -> orders.getAdapter().getCount() == 3);
        return detail;
    }

    private static String orderId(ListView list, int position) {
        // The adapter's items are JieSuanEntity objects, and their ids are the order ids compared
        // below.
        return ((JieSuanEntity) list.getAdapter().getItem(position)).getId();
    }

    @Test
    public void expiredLoginOnSettlementScreensReturnsToLogin() throws Exception {
        MainActivity main = login();
        JieSuanActivity jiesuan = openJieSuan(main);
        expireLogin();
        // the settlement's orders
        ListView list = (ListView) jiesuan.findViewById(R.id.listview);
        // Row 0 opens a settlement's orders with the expired token. That screen must return to
        // login.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertBackToLogin(next(jiesuan, JieSuanDetailActivity.class));
        // the settlement list itself
        ListView mainList = (ListView) main.findViewById(R.id.listview);
        // The settlement list is then reopened from the still-open main screen, and it must return
        // to login too.
        mainList.getAdapter().getView(0, null, mainList).findViewById(R.id.jiesuan).performClick();
        assertBackToLogin(next(main, JieSuanActivity.class));
    }

    @Test
    public void jieSuanShowsTotalsAndSettlementsOnOnePage() throws Exception {
        JieSuanActivity jiesuan = openJieSuan(login());
        assertEquals("839.50", text(jiesuan, R.id.jiaoyanEd));
        assertEquals("295.90", text(jiesuan, R.id.jiaoyanIng));
        assertEquals("375.70", text(jiesuan, R.id.jiaoyanNo));
        assertEquals("2", text(jiesuan, R.id.jiesuanNum));
        ListView list = (ListView) jiesuan.findViewById(R.id.listview);
        assertEquals("结算时间：2026-02-28 10:00:00", rowText(list, 0, R.id.jiesuan_time));
        assertEquals("结算金额：￥295.90", rowText(list, 0, R.id.jiesuan_price));
        assertEquals("服务费率：5%", rowText(list, 0, R.id.jiesuan_service_rate));
        // 295.90 less 5% is 281.105, and the row shows 281.10.
        assertEquals("实际到账：￥281.10", rowText(list, 0, R.id.jiesuan_real_price));
        assertEquals("结算时间：2026-01-31 10:00:00", rowText(list, 1, R.id.jiesuan_time));

        // pull up at the bottom of the laid-out list: the only page was the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getLastVisiblePosition());
        // The finger moves from y 300 to y 200, a pull up of 100 pixels, ending at the bottom of
        // the list.
        drag(jiesuan.findViewById(R.id.swipe), 300, 200);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // The toast says there is no more data, and no rows are added.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void orderOfSettlementOpensItsDetail() throws Exception {
        JieSuanDetailActivity detail = openFirstSettlement(openJieSuan(login()));
        ListView orders = (ListView) detail.findViewById(R.id.listview);
        // newest purchase first: order 8
        orders.performItemClick(null, 0, orders.getAdapter().getItemId(0));
        JieSuanDetailMoreActivity more = next(detail, JieSuanDetailMoreActivity.class);
        assertEquals("工作日单人午餐", text(more, R.id.deal_name));
        assertEquals("小王", text(more, R.id.nick));
        assertEquals("2026-01-12 14:00:00", text(more, R.id.times));
        assertEquals("2026-01-15 13:00:00", text(more, R.id.time_cfm));
        assertEquals("39.90", text(more, R.id.price));
    }

    @Test
    public void settlementShowsItsOrdersAndResorts() throws Exception {
        final JieSuanDetailActivity detail = openFirstSettlement(openJieSuan(login()));
        assertEquals("2026-01-31 10:00:00", text(detail, R.id.time));
        assertEquals("247.70", text(detail, R.id.price));
        assertEquals("5%", text(detail, R.id.servicePrice));
        // 247.70 less 5% is 235.315, and the screen shows 235.31.
        assertEquals("235.31", text(detail, R.id.re_jiesuan));
        assertEquals("3", text(detail, R.id.jiesuanNum));
        final ListView orders = (ListView) detail.findViewById(R.id.listview);
        assertEquals("8,7,6", orderId(orders, 0) + "," + orderId(orders, 1) + "," + orderId(orders, 2));
        assertEquals("产品名称：工作日单人午餐", rowText(orders, 0, R.id.jiesuan_detail_deal_name));
        assertEquals("用户昵称：小王", rowText(orders, 0, R.id.jiesuan_detail_nick));
        assertEquals("金额：￥39.90", rowText(orders, 0, R.id.jiesuan_detail_price));
        assertEquals("购买时间：2026-01-12 14:00:00", rowText(orders, 0, R.id.jiesuan_detail_time));

        detail.findViewById(R.id.sortTxt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second option, sorting by use time. Choosing it also closes the dialog.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertEquals("按使用时间先后排序", text(detail, R.id.sortTxt));
        // Re-sorting reloads the list, so the test waits for order 6 to come first with all three
        // rows present.
        waitFor(() -> "6".equals(orderId(orders, 0)) && orders.getAdapter().getCount() == 3);
        assertEquals("6,8,7", orderId(orders, 0) + "," + orderId(orders, 1) + "," + orderId(orders, 2));
        assertEquals("使用时间：2026-01-20 18:30:00", rowText(orders, 0, R.id.jiesuan_detail_time));
    }

    @Test
    public void totalsFollowAConfirmedOrder() throws Exception {
        MainActivity main = login();
        ((EditText) main.findViewById(R.id.edit_order)).setText("100001");
        main.findViewById(R.id.submit).performClick();
        final OrderYanZhengActivity check = next(main, OrderYanZhengActivity.class);
        waitFor(() -> "招牌牛排双人餐，买家：小王，未使用".equals(text(check, R.id.order_msg)));
        // The second press confirms the order, which changes the server's totals.
        check.findViewById(R.id.submit).performClick();
        waitFor(() -> "校验成功".equals(text(check, R.id.order_msg)));
        // order 100001 costs 128.00: used and unsettled totals go up by it, unused goes down
        JieSuanActivity jiesuan = openJieSuan(main);
        // Worked through: 839.50 + 128.00 = 967.50, 295.90 + 128.00 = 423.90, and 375.70 − 128.00
        // = 247.70.
        assertEquals("967.50", text(jiesuan, R.id.jiaoyanEd));
        assertEquals("423.90", text(jiesuan, R.id.jiaoyanIng));
        assertEquals("247.70", text(jiesuan, R.id.jiaoyanNo));
    }
}
