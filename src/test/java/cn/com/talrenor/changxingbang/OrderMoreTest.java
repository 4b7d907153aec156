package cn.com.talrenor.changxingbang;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.OrderYanZhengActivity;
import cn.com.talrenor.changxingbang.activity.OrderYanZhengMoreActivity;
import cn.com.talrenor.changxingbang.entity.OrderEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Confirming several codes at once (its own class: it uses 100002/100003, which OrderTest confirms too). */
public class OrderMoreTest extends BackendTest {

    @Test
    public void listedCodesAreConfirmedTogetherAndMainOpens() throws Exception {
        login();
        // nothing in the app opens this screen, so it is started as its intent would be
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderYanZhengMoreActivity.class).putExtra("code", "100002,100003");
        OrderYanZhengMoreActivity more = Robolectric.buildActivity(OrderYanZhengMoreActivity.class, intent).setup().get();
        ListView rows = (ListView) more.findViewById(R.id.list_view);
        // Asserted straight after setup with no wait: the rows come from the extra, before
        // anything is submitted.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("100003", ((OrderEntity) rows.getAdapter().getItem(1)).getOrderNum());
        more.findViewById(R.id.submit).performClick();
        MainActivity main = next(more, MainActivity.class);
        assertTrue(more.isFinishing());

        // the buyer's third order is still open; the two sent are used
        ((EditText) main.findViewById(R.id.edit_order)).setText("100004");
        main.findViewById(R.id.submit).performClick();
        OrderYanZhengActivity check = next(main, OrderYanZhengActivity.class);
        ListView group = (ListView) check.findViewById(R.id.list_view);
        // 100004 belongs to the same buyer as 100002 and 100003, so checking it lists all three,
        // the first two now used.
        waitFor(() -> group.getAdapter().getCount() == 3);
        assertFalse(((OrderEntity) group.getAdapter().getItem(0)).isEffective());
        assertFalse(((OrderEntity) group.getAdapter().getItem(1)).isEffective());
        assertTrue(((OrderEntity) group.getAdapter().getItem(2)).isEffective());
        // The submit button keeps its confirm label because one listed order is still open.
        assertEquals("验证", ((TextView) check.findViewById(R.id.submit)).getText().toString());

        // a code already used is refused: the screen says so and stays
        OrderYanZhengMoreActivity again = Robolectric.buildActivity(OrderYanZhengMoreActivity.class, intent).setup().get();
        again.findViewById(R.id.submit).performClick();
        // The label turning to the back one is the sign that the reply has arrived.
        waitFor(() -> "返回".equals(text(again, R.id.submit)));
        assertEquals("验证失败：校验码已使用：100002", text(again, R.id.order_result));
        assertFalse(again.isFinishing());
    }
}
