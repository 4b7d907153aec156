/*
 * Checks how screens react when backend calls fail or come back empty. Before the class runs, the
 * server process that BackendTest started is stopped and an in-process HttpServer takes port 8080
 * instead. It answers every request with whatever status and body the static fields hold at that
 * moment. Each test starts from the error reply set in serverError(), may switch to a success
 * body, opens a screen, and uses failed() to wait for the expected toasts and the closed progress
 * dialog.
 */
package cn.com.talrenor.changxingbang;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.talrenor.changxingbang.activity.AlbumActivity;
import cn.com.talrenor.changxingbang.activity.DianZhaoActivity;
import cn.com.talrenor.changxingbang.activity.GoodsDetailActivity;
import cn.com.talrenor.changxingbang.activity.JieSuanActivity;
import cn.com.talrenor.changxingbang.activity.JieSuanDetailActivity;
import cn.com.talrenor.changxingbang.activity.LoginActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.MineActivity;
import cn.com.talrenor.changxingbang.activity.OrderMsgActivity;
import cn.com.talrenor.changxingbang.activity.OrderMsgDetailActivity;
import cn.com.talrenor.changxingbang.activity.OrderYanZhengActivity;
import cn.com.talrenor.changxingbang.activity.OrderYanZhengMoreActivity;
import cn.com.talrenor.changxingbang.activity.ReviewActivity;
import cn.com.talrenor.changxingbang.activity.ReviewBoosActivity;
import cn.com.talrenor.changxingbang.activity.ShopReviewActivity;
import cn.com.talrenor.changxingbang.entity.JieSuanEntity;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens whose calls fail: the stand-in is stopped and 8080 answers every call with the status and
 * body set here, by default a server error with a text body.
 */
public class FailureTest extends BackendTest {
    /**
     * Bound to the port the superclass's server used, so the app's requests reach it without any
     * change to the app.
     */
    private static HttpServer backend;
    /**
     * Volatile because the handler reads these fields on the HttpServer's own threads while the
     * test thread writes them between calls.
     */
    private static volatile int status;
    private static volatile String body;

    @BeforeClass
    public static void answerEveryCallAsSet() throws Exception {
        stopServer();
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        // The context "/" matches every path, so each call gets the same reply whatever its URL or
        // method.
        backend.createContext("/", exchange -> {
            // The length sent must count bytes, not characters. Each of these Chinese characters
            // takes 3 bytes in UTF-8, so the 5-character default body is 15 bytes.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With a body length of 0, HttpServer switches to chunked encoding rather than sending
            // no body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    /**
     * Runs before each test, because a test may change status and body. Clearing the toasts also
     * makes failed() count only this test's toasts.
     */
    @Before
    public void serverError() {
        status = 500;
        body = "服务器错误";
        ShadowToast.reset();
    }

    /** Each of the screen's calls failed: the progress dialog closed and the user was told. */
    private static void failed(int calls) throws Exception {
        // Waits until exactly the given number of toasts has been shown and the latest dialog is
        // closed. The reset afterwards lets the next screen's count start again from zero.
        waitFor(() -> ShadowToast.shownToastCount() == calls && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void screensThatLoadOnOpeningCloseTheDialogAndSaySo() throws Exception {
        // One intent carries every extra these screens are given: id, code and a settlement whose
        // id is "1". The same extras go to each screen.
        JieSuanEntity settlement = new JieSuanEntity();
        settlement.setId("1");
        Intent extras = new Intent().putExtra("id", "1").putExtra("code", "100001").putExtra("data", settlement);
        Class<?>[] screens = { MainActivity.class, MineActivity.class, GoodsDetailActivity.class, OrderMsgActivity.class,
                OrderMsgDetailActivity.class, OrderYanZhengActivity.class, JieSuanActivity.class, JieSuanDetailActivity.class,
                ReviewActivity.class, ShopReviewActivity.class, AlbumActivity.class, DianZhaoActivity.class };
        for (Class<?> screen : screens) {
            // The intent is copied from the shared extras, and only its target class changes per
            // screen.
            Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen);
            Activity opened = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // JieSuanActivity is expected to fail two calls when it opens, so two toasts. Every
            // other screen fails one.
            failed(screen == JieSuanActivity.class ? 2 : 1);
            if (screen == MainActivity.class) assertEquals(View.VISIBLE, opened.findViewById(R.id.noMsg).getVisibility());
        }
    }

    @Test
    public void failedSignInReplyOrVerifyStaysOnItsScreen() throws Exception {
        // The username and password are filled in, but the sign-in reply is the 500 error, so no
        // next screen may open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        failed(1);
        assertNull(shadowOf(login).getNextStartedActivity());

        // The reply screen gets an id and a list position, then submits a short reply text.
        Intent reply = new Intent().putExtra("id", "2").putExtra("position", 1);
        ReviewBoosActivity boos = Robolectric.buildActivity(ReviewBoosActivity.class, reply).setup().get();
        ((EditText) boos.findViewById(R.id.edittext)).setText("谢谢");
        boos.findViewById(R.id.submit).performClick();
        failed(1);
        assertFalse(boos.isFinishing());

        // The code extra holds two codes separated by a comma, and both are checked in one submit.
        Intent codes = new Intent().putExtra("code", "100002,100003");
        OrderYanZhengMoreActivity more = Robolectric.buildActivity(OrderYanZhengMoreActivity.class, codes).setup().get();
        more.findViewById(R.id.submit).performClick();
        failed(1);
        // After the failure, the button keeps its original label and the result view stays hidden.
        assertEquals("验证", text(more, R.id.submit));
        assertEquals(View.GONE, more.findViewById(R.id.order_result).getVisibility());
        assertNull(shadowOf(more).getNextStartedActivity());
        assertFalse(more.isFinishing());
    }

    @Test
    public void orderListRefreshWithoutRowsEmptiesTheListAndAFailedOneStopsTheSpinner() throws Exception {
        // The first list request succeeds with two rows, so there is something for the later empty
        // reply to clear.
        status = 200;
        body = "{\"state\":1,\"count\":2,\"list\":[{\"id\":\"1\",\"sn\":\"100001\"},{\"id\":\"2\",\"sn\":\"100002\"}]}";
        OrderMsgActivity orders = Robolectric.buildActivity(OrderMsgActivity.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Registered only after the first load, so the counter sees only the refresh's change
        // notice.
        AtomicInteger changes = changes(list);
        // A successful reply with count 0 and no list key: the refresh must empty the adapter
        // rather than keep the old rows.
        body = "{\"state\":1,\"count\":0}";
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.findViewById(R.id.swipe);
        pullDown(swipe);
        waitFor(() -> changes.get() == 1);
        assertEquals(0, list.getAdapter().getCount());

        // Called directly to switch back to the 500 reply and clear the toasts partway through the
        // test.
        serverError();
        // pullDown only calls the listener and does not start the spinner, so it is turned on
        // here. The final check then shows that the failure handler turned it off.
        swipe.setRefreshing(true);
        pullDown(swipe);
        failed(1);
        assertFalse(swipe.isRefreshing());
    }
}
