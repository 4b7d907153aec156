package cn.com.talrenor.changxingbang;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.activity.LoginActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in (stubs/server/ShopServer.java) as a process on 8080 before each test
 * class and stops it after, so each class meets fresh seed state; waits on the main looper for
 * replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the server's single source file, relative to the working directory, with the java
        // launcher of the JVM running the tests; its output goes to the test log.
        server = new ProcessBuilder(java, "stubs/server/ShopServer.java").inheritIO().start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A connect that succeeds means the server is listening. Give up after 60 s, or at
            // once if the process has exited.
            try (Socket ignored = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) throw new AssertionError("server did not start", e);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waits for the process to end, so the next class's server does not find 8080 still held.
        server.waitFor();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Reply callbacks are posted to the main looper and only run when it is idled here.
            // The 15 s limit is checked after the condition, so a condition met late still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the activity started, checked and created as the app would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Screens start the next one from an asynchronous reply, so the start is waited for first.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the intent the app sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through LoginActivity and returns the MainActivity it opens. */
    protected static MainActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        return next(login, MainActivity.class);
    }

    /** Picks the drawer entry and returns the screen it opens. */
    protected static <T extends Activity> T drawer(MainActivity main, int item, Class<T> cls) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(main, cls);
    }

    /** Makes the stored login one the backend doesn't know. */
    protected static void expireLogin() {
        // commit() writes before returning, so a screen built right after this reads the new
        // token.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("acctoken", "expired").commit();
    }

    /** The screen said the login has expired, opened LoginActivity and closed. */
    protected static void assertBackToLogin(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** MainActivity's list, loaded: the header row and the 2 seeded goods. */
    protected static ListView mainList(MainActivity main) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.listview);
        // 3 is the header row plus the 2 seeded goods.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    /** The text of a view in a list row, as the list's adapter builds it. */
    protected static String rowText(ListView list, int position, int id) {
        // A fresh row built from a null convertView reflects the adapter's data even when the list
        // has laid out no rows.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Counts the adapter's change notices, i.e. handled list replies. */
    protected static AtomicInteger changes(ListView list) {
        AtomicInteger n = new AtomicInteger();
        // Registered after the list has loaded, so only later notices are counted.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                n.incrementAndGet();
            }
        });
        return n;
    }

    /** One finger drawn down (or up) the view from fromY to toY. */
    protected static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // A down, two moves and an up sharing one down time, in the view's coordinates. A fromY
        // larger than toY moves the finger up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Pull-down refresh: Robolectric draws no frames, so the end of the spinner's animation, which
     * calls the refresh listener, is stood in for by calling it.
     */
    protected static void pullDown(View swipe) throws Exception {
        // The refresh listener is private to the support SwipeRefreshLayout, so it is read by
        // reflection; this also works on subclasses.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
