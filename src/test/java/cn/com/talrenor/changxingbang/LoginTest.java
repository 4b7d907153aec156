/*
 * Drives the login screen and the main screen through Robolectric. Each test builds LoginActivity,
 * fills its fields, clicks the login button, and then checks the toast, the next started activity
 * or the main screen's goods list. The inherited login() and waitFor() helpers carry the
 * successful sign-in path.
 */
package cn.com.talrenor.changxingbang;

import android.widget.EditText;
import android.widget.ListView;

import cn.com.talrenor.changxingbang.activity.LoginActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: signing in against the backend stand-in. */
public class LoginTest extends BackendTest {

    @Test
    public void emptyFieldIsRefused() {
        // Only the username is filled, so the click must stop at the empty-field check, and no
        // activity may be started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        login.findViewById(R.id.login).performClick();
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensMainWithTheGoods() throws Exception {
        MainActivity main = login();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // the header row of entries, then the two seeded goods
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 0 is the header row, so index 1 is the first of the two seeded goods.
        assertEquals("招牌牛排双人餐", ((cn.com.talrenor.changxingbang.entity.GoodsEntity) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        // the reply closes the progress dialog, then only a right one moves on
        final android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
