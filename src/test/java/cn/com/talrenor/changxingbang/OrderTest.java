/*
 * Exercises code checking, the order list and an order's detail end to end against the seeded
 * server. Each test signs in and drives MainActivity, OrderYanZhengActivity, OrderMsgActivity or
 * OrderMsgDetailActivity with clicks and simulated gestures. It then asserts on the views and on
 * the OrderEntity items their adapters hold. Confirming a code changes server state that every
 * test sees, so each code is confirmed by only one test, which then reads the changed state back.
 * Private helpers type and submit a code, open the order list from the main header row, switch the
 * sort, scroll to the bottom and collect one OrderEntity field per row.
 */
package cn.com.talrenor.changxingbang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.OrderMsgActivity;
import cn.com.talrenor.changxingbang.activity.OrderMsgDetailActivity;
import cn.com.talrenor.changxingbang.activity.OrderYanZhengActivity;
import cn.com.talrenor.changxingbang.entity.OrderEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders: checking a code and confirming it, the order list and an order's detail, against the
 * stand-in's seeded orders (codes 100001 and 100002-100004 are confirmed by the tests that own them).
 */
public class OrderTest extends BackendTest {

    @Test
    public void codeFieldRefusesEmptyAndWrongLengthOnMainAndOrderList() throws Exception {
        MainActivity main = login();
        // The same refusal rules are checked on both screens that hold the code field: the main
        // screen and the order list.
        refusesThenOpensCheck(main);
        refusesThenOpensCheck(openOrders(main));
    }

    @Test
    public void singleUnusedOrderIsConfirmedAndThenShownUsed() throws Exception {
        MainActivity main = login();
        // Code 100001 is a lone order, so the group list stays hidden and the message line carries
        // its summary.
        OrderYanZhengActivity check = check(main, "100001");
        assertEquals("招牌牛排双人餐，买家：小王，未使用", text(check, R.id.order_msg));
        assertEquals(View.GONE, check.findViewById(R.id.list_view).getVisibility());
        check.findViewById(R.id.submit).performClick();
        // Confirming is asynchronous. The message changes to the success text only after the
        // reply, and the button then turns into the back action.
        waitFor(() -> "校验成功".equals(text(check, R.id.order_msg)));
        assertEquals("返回", text(check, R.id.submit));

        // Checking the same code again reads the server's updated state, so the order now shows as
        // used.
        OrderYanZhengActivity again = check(main, "100001");
        assertTrue(text(again, R.id.order_msg).startsWith("招牌牛排双人餐，买家：小王，已使用"));
        assertEquals("返回", text(again, R.id.submit));
    }

    @Test
    public void buyersOrdersAreSelectedByRowAndAllAndOnlySelectedAreConfirmed() throws Exception {
        MainActivity main = login();
        // 100002 belongs to a buyer with three orders. Only the row of the code that was typed
        // starts selected.
        OrderYanZhengActivity check = check(main, "100002");
        ListView rows = (ListView) check.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("100002", "100003", "100004"), rows(rows, OrderEntity::getOrderNum));
        assertEquals(Arrays.asList(true, false, false), rows(rows, OrderEntity::isSelected));
        // Each item click toggles that row's selection. Clicking position 2 and then position 0
        // turns [true, false, false] into [false, false, true].
        rows.performItemClick(null, 2, 4);
        rows.performItemClick(null, 0, 2);
        assertEquals(Arrays.asList(false, false, true), rows(rows, OrderEntity::isSelected));
        View all = check.findViewById(R.id.allMsgRel);
        // From a mixed selection, the all row selects every row. Clicking it again clears them
        // all.
        all.performClick();
        assertEquals(Arrays.asList(true, true, true), rows(rows, OrderEntity::isSelected));
        all.performClick();
        assertEquals(Arrays.asList(false, false, false), rows(rows, OrderEntity::isSelected));
        // With no row selected, submitting is refused with a toast.
        check.findViewById(R.id.submit).performClick();
        assertEquals("请先选择要验证的订单", ShadowToast.getTextOfLatestToast());

        // Rows 0 and 2, which are 100002 and 100004, are selected and sent together.
        rows.performItemClick(null, 0, 2);
        rows.performItemClick(null, 2, 4);
        check.findViewById(R.id.submit).performClick();
        waitFor(() -> "校验成功".equals(text(check, R.id.order_msg)));
        // 100002 and 100004 were sent together; 100003 is still open
        ListView after = (ListView) check(main, "100003").findViewById(R.id.list_view);
        // isEffective is false for used orders, so only the middle row, 100003, is still open.
        assertEquals(Arrays.asList(false, true, false), rows(after, OrderEntity::isEffective));
    }

    @Test
    public void usedOrUnknownCodeOnlyOffersToGoBack() throws Exception {
        MainActivity main = login();
        // 100005 is seeded as already used, so the screen only offers to go back.
        OrderYanZhengActivity used = check(main, "100005");
        assertTrue(text(used, R.id.order_msg).startsWith("招牌牛排双人餐，买家：小张，已使用"));
        assertEquals("返回", text(used, R.id.submit));
        OrderYanZhengActivity unknown = check(main, "999999");
        // An unknown code gets the not-found message and the same back button, and clicking that
        // button finishes the screen.
        assertEquals("校验码不存在", text(unknown, R.id.order_msg));
        assertEquals("返回", text(unknown, R.id.submit));
        unknown.findViewById(R.id.submit).performClick();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void orderListPagesRefreshesAndSorts() throws Exception {
        OrderMsgActivity orders = openOrders(login());
        ListView list = (ListView) orders.findViewById(R.id.listview);
        View swipe = orders.findViewById(R.id.swipe);
        // The first page holds ten rows, while num1 shows the total of fourteen orders.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("14", text(orders, R.id.num1));
        assertEquals(Arrays.asList("100014", "100004", "100003", "100002", "100001", "100005", "100013", "100012",
                "100011", "100010"), rows(list, OrderEntity::getOrderNum));
        assertEquals("产品名称：招牌牛排双人餐", rowText(list, 0, R.id.order_msg_deal_name));
        assertEquals("用户昵称：小陈", rowText(list, 0, R.id.order_msg_nick));
        assertEquals("金额：￥128.00", rowText(list, 0, R.id.order_msg_price));

        // Pulling up with the last row in view asks for the next page. The remaining four orders
        // are appended after the first ten.
        pullUpAtBottom(list, swipe);
        waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals(Arrays.asList("100009", "100008", "100007", "100006"), rows(list, OrderEntity::getOrderNum).subList(10, 14));
        // A second pull at the end gets nothing back, so a toast says there is no more data and
        // the count stays at fourteen.
        pullUpAtBottom(list, swipe);
        waitForToast("没有更多数据了");
        assertEquals(14, list.getAdapter().getCount());

        // pull down at the top starts the spinner; Robolectric draws no frames, so the end of the
        // spinner's animation (which calls the refresh listener) is stood in for by calling it
        list.setSelection(0);
        // Idling lets the list lay out at its new position before the drag is dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        drag(swipe, 20, 400);
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        pullDown(swipe);
        // The refresh reloads from the first page, so the list shrinks back to ten rows.
        waitFor(() -> list.getAdapter().getCount() == 10);

        // sortBy waits until the first row carries the requested orderBy key, so the rows read
        // next come from the re-sorted reload.
        sortBy(orders, 0, "times");
        assertEquals("按购买时间先后排序", text(orders, R.id.sortTxt));
        assertEquals("100014", rows(list, OrderEntity::getOrderNum).get(0));
        assertEquals("购买时间：2026-03-05 16:00:00", rowText(list, 0, R.id.order_msg_time));
        sortBy(orders, 1, "time_cfm");
        assertEquals("按使用时间先后排序", text(orders, R.id.sortTxt));
        // newest use first (orders other tests confirm come first), so 100005 before 100012 before 100013
        List<String> byUse = rows(list, OrderEntity::getOrderNum);
        // Only the relative order is checked, because the orders other tests confirm get newer use
        // times and sit above these three.
        assertTrue(byUse.indexOf("100005") < byUse.indexOf("100012") && byUse.indexOf("100012") < byUse.indexOf("100013"));
        assertEquals("使用时间：2026-03-04 19:05:00", rowText(list, byUse.indexOf("100005"), R.id.order_msg_time));
    }

    @Test
    public void tappedOrderShowsItsDetailAndDialsTheBuyer() throws Exception {
        OrderMsgActivity orders = openOrders(login());
        ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Position 1 of the default first page is order 100004.
        list.performItemClick(null, 1, 4);
        OrderMsgDetailActivity detail = next(orders, OrderMsgDetailActivity.class);
        // The detail loads asynchronously. Waiting for the nickname confirms the reply is shown
        // before the other fields are read.
        waitFor(() -> "小李".equals(text(detail, R.id.nickName)));
        assertEquals("订单编号：100004", text(detail, R.id.orderNum));
        assertEquals("产品名称：工作日单人午餐", text(detail, R.id.title));
        assertEquals("支付金额：39.90", text(detail, R.id.price));
        assertEquals("数量：1", text(detail, R.id.num));
        // The deadline's date is matched only by pattern; its time is fixed at the end of the day.
        assertTrue(text(detail, R.id.time).matches("使用截止日期：\\d{4}-\\d\\d-\\d\\d 23:59:59"));
        assertEquals("备注：同事一起用", text(detail, R.id.beizhu));
        assertEquals("13900000012", text(detail, R.id.phone));
        // Tapping the number starts ACTION_DIAL with a tel: Uri, which opens the dialer rather
        // than placing the call.
        detail.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000012", dial.getData().toString());
    }

    @Test
    public void expiredLoginOnListOrDetailReturnsToLogin() throws Exception {
        MainActivity main = login();
        // The session is expired before the list opens, so the list's own first request is the one
        // that sends the screen back to login.
        expireLogin();
        OrderMsgActivity orders = openOrders(main);
        assertBackToLogin(orders);

        // A fresh login restores the session for the second half.
        OrderMsgActivity again = openOrders(login());
        ListView list = (ListView) again.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 10);
        expireLogin();
        // The list loaded before the expiry, so here it is the detail screen's request that meets
        // the expired session.
        list.performItemClick(null, 0, 14);
        assertBackToLogin(next(again, OrderMsgDetailActivity.class));
    }

    /**
     * Checks the two refusals on one screen: an empty field, then a five-digit code, with no
     * activity started by either. It then checks that 100001 starts OrderYanZhengActivity carrying
     * the typed text as the "code" extra.
     */
    private static void refusesThenOpensCheck(Activity a) {
        EditText code = (EditText) a.findViewById(R.id.edit_order);
        View submit = a.findViewById(R.id.submit);
        submit.performClick();
        assertEquals("请填写校验码", ShadowToast.getTextOfLatestToast());
        // Five digits fail the length rule that the six digits of 100001 pass.
        code.setText("12345");
        submit.performClick();
        assertEquals("请输入正确的校验码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        code.setText("100001");
        submit.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderYanZhengActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("100001", intent.getStringExtra("code"));
    }

    /** Types the code on the screen, submits it and waits for the check screen's reply. */
    private static OrderYanZhengActivity check(Activity from, String code) throws Exception {
        ((EditText) from.findViewById(R.id.edit_order)).setText(code);
        from.findViewById(R.id.submit).performClick();
        OrderYanZhengActivity check = next(from, OrderYanZhengActivity.class);
        ListView rows = (ListView) check.findViewById(R.id.list_view);
        // The wait ends when the message line no longer equals the typed code, or when the group
        // list has rows. A lone order fills the message, and a buyer's group fills the list.
        waitFor(() -> !code.equals(text(check, R.id.order_msg)) || rows.getAdapter().getCount() > 0);
        return check;
    }

    /** The 订单信息 entry of MainActivity's header row. */
    private static OrderMsgActivity openOrders(MainActivity main) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.listview);
        // A child view means the header row has been laid out, and its dianzhao entry is what
        // opens the order list.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.dianzhao).performClick();
        return next(main, OrderMsgActivity.class);
    }

    private static void sortBy(OrderMsgActivity orders, int item, String sort) throws Exception {
        orders.findViewById(R.id.sortTxt).performClick();
        // Item 0 sorts by purchase time ("times") and item 1 by use time ("time_cfm"), matching
        // the keys the callers pass.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 10
                && sort.equals(((OrderEntity) list.getAdapter().getItem(0)).getOrderBy()));
    }

    private static void pullUpAtBottom(ListView list, View swipe) {
        // Selecting the last row and idling puts the list at its bottom, so the upward drag counts
        // as a pull for more.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(swipe, 300, 200);
    }

    /** A field of each row's order, in list order. */
    private static <T> List<T> rows(ListView list, Function<OrderEntity, T> field) {
        // Values are read through the adapter, not the child views, so rows scrolled off screen
        // are included.
        List<T> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            values.add(field.apply((OrderEntity) list.getAdapter().getItem(i)));
        return values;
    }
}
