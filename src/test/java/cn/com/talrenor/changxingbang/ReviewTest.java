package cn.com.talrenor.changxingbang;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.activity.GoodsDetailActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.ReviewActivity;
import cn.com.talrenor.changxingbang.activity.ReviewBoosActivity;
import cn.com.talrenor.changxingbang.activity.ShopReviewActivity;
import cn.com.talrenor.changxingbang.activity.ShopReviewDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods reviews (list, paging, the shop's reply) and shop reviews against the stand-in. */
public class ReviewTest extends BackendTest {

    /** The laid-out row view of a list position (lets pending layout passes run first). */
    private static View row(ListView list, int position) {
        // Idling the main looper lets queued layout passes run. getChildAt counts only the
        // attached rows, starting at the first visible one, so the adapter position minus
        // getFirstVisiblePosition gives the child index: position 3 with row 2 first visible gives
        // child 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** 商品评论 from the header row of the main list. */
    private static ReviewActivity openReviews(MainActivity main) throws Exception {
        // Row 0 of the main list is the header that holds the review button, and the goods rows
        // follow at positions 1 and 2.
        row(mainList(main), 0).findViewById(R.id.review).performClick();
        return next(main, ReviewActivity.class);
    }

    @Test
    public void reviewListShowsCountAndReviewsAndPages() throws Exception {
        ReviewActivity review = openReviews(login());
        ListView list = (ListView) review.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2", text(review, R.id.reviewNum));
        View first = row(list, 0);
        assertEquals("招牌牛排双人餐", text(first, R.id.name));
        assertEquals("小赵", text(first, R.id.nickName));
        assertEquals("牛排很嫩，服务也周到。", text(first, R.id.review1));
        assertEquals("谢谢惠顾，欢迎再来！", text(first, R.id.review2));
        // The row's submit button is hidden because this review already has a shop reply.
        assertEquals(View.GONE, first.findViewById(R.id.submit).getVisibility());
        View second = row(list, 1);
        assertEquals("工作日单人午餐", text(second, R.id.name));
        assertEquals("小陈", text(second, R.id.nickName));

        // pull-up asks for page 2: the stand-in has no more, the rows stay
        AtomicInteger changes = changes(list);
        drag(review.findViewById(R.id.swipe), 300, 200);
        // There are two reviews and pages of ten, so page 1 already reports maxpage 1 and page 2
        // is an empty slice, which leaves the count at 2.
        waitFor(() -> changes.get() == 1);
        assertEquals(2, list.getAdapter().getCount());
        // pull-down reloads page 1 in place of the rows
        pullDown(review.findViewById(R.id.swipe));
        waitFor(() -> changes.get() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小赵", text(row(list, 0), R.id.nickName));
    }

    @Test
    public void replyToUnansweredReviewIsShownAndKept() throws Exception {
        MainActivity main = login();
        ReviewActivity review = openReviews(main);
        ListView list = (ListView) review.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View second = row(list, 1);
        assertEquals("小陈", text(second, R.id.nickName));
        // 小陈's review has an empty shop reply, so its row shows the submit button that opens the
        // reply screen for result.
        second.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(ReviewBoosActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not connect separately built activities, so the reply screen is built
        // from the captured intent, and its result is handed back by hand through receiveResult.
        ReviewBoosActivity boos = Robolectric.buildActivity(ReviewBoosActivity.class, started.intent).setup().get();
        EditText edit = (EditText) boos.findViewById(R.id.edittext);
        TextView counter = (TextView) boos.findViewById(R.id.feedback_number);

        // a blank reply sends nothing (no request, so no progress dialog)
        edit.setText("   ");
        // The counter shows 50 minus the typed length, spaces included: three spaces give 47.
        assertEquals("47/50", counter.getText().toString());
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        boos.findViewById(R.id.submit).performClick();
        // The latest dialog is still the same object, so no progress dialog was created and no
        // request went out.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(boos.isFinishing());

        String reply = "感谢建议，已增加座位。";
        edit.setText(reply);
        // The reply is 11 characters long, so the counter reads 39/50.
        assertEquals((50 - reply.length()) + "/50", counter.getText().toString());
        boos.findViewById(R.id.submit).performClick();
        waitForToast("回复成功");
        assertTrue(boos.isFinishing());
        // The progress dialog shown for the request has been dismissed by the time the screen
        // finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(review).receiveResult(started.intent, shadowOf(boos).getResultCode(), shadowOf(boos).getResultIntent());
        second = row(list, 1);
        assertEquals(reply, text(second, R.id.review2));
        assertEquals(View.GONE, second.findViewById(R.id.submit).getVisibility());

        // the stand-in kept it: the list opened again shows the reply
        ReviewActivity again = openReviews(main);
        ListView list2 = (ListView) again.findViewById(R.id.listview);
        waitFor(() -> list2.getAdapter().getCount() == 2);
        assertEquals(reply, text(row(list2, 1), R.id.review2));
    }

    @Test
    public void goodsReviewRowListsOnlyThatGoodsReviews() throws Exception {
        MainActivity main = login();
        ListView mainList = mainList(main);
        // Position 2 is the second goods row after the header, goods 102 (工作日单人午餐), and the id
        // argument matches it.
        mainList.performItemClick(row(mainList, 2), 2, 102);
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        waitFor(() -> "(1)".equals(text(detail, R.id.reviewNum)));
        assertEquals("工作日单人午餐", text(detail, R.id.goodsName));
        detail.findViewById(R.id.review).performClick();
        ReviewActivity review = next(detail, ReviewActivity.class);
        assertEquals("工作日单人午餐", review.getIntent().getStringExtra("deal_name"));
        ListView list = (ListView) review.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View only = row(list, 0);
        assertEquals("工作日单人午餐", text(only, R.id.name));
        assertEquals("小陈", text(only, R.id.nickName));
    }

    @Test
    public void shopReviewsListRefreshAndOpenDetail() throws Exception {
        ShopReviewActivity shop = drawer(login(), R.id.nav_shop_review, ShopReviewActivity.class);
        ListView list = (ListView) shop.findViewById(R.id.listview);
        // getShopReview sorts newest first, so 小王 (2026-03-01) comes before 小张 (2026-02-05).
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2", text(shop, R.id.reviewNum));
        View first = row(list, 0);
        assertEquals("小王", text(first, R.id.shop_review_user_name));
        assertEquals("老板很热情，上菜快。", text(first, R.id.shop_review_content));
        assertEquals("2026-03-01 12:30:00", text(first, R.id.shop_review_time));
        assertEquals("小张", text(row(list, 1), R.id.shop_review_user_name));

        AtomicInteger changes = changes(list);
        pullDown(shop.findViewById(R.id.swipe));
        // Only the pull-down's reload is counted here, since the counter is attached after the
        // first load.
        waitFor(() -> changes.get() == 1);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is 小张's review, and the detail screen adds a colon after the name.
        list.performItemClick(row(list, 1), 1, 1);
        ShopReviewDetailActivity d = next(shop, ShopReviewDetailActivity.class);
        assertEquals("小张:", text(d, R.id.name));
        assertEquals("环境干净，停车方便。", text(d, R.id.content));
        assertEquals("2026-02-05 21:10:00", text(d, R.id.time));
    }

    @Test
    public void replyStopsAt50Characters() {
        // The screen is built straight from an intent with no login, because only typing is
        // checked and nothing is sent.
        Intent intent = new Intent().putExtra("id", "1").putExtra("position", 0);
        ReviewBoosActivity boos = Robolectric.buildActivity(ReviewBoosActivity.class, intent).setup().get();
        EditText edit = (EditText) boos.findViewById(R.id.edittext);
        TextView counter = (TextView) boos.findViewById(R.id.feedback_number);
        String fifty = new String(new char[50]).replace('\0', '好');
        // Setting 51 characters leaves only the first 50 in the field. The counter then reaches 0,
        // and the field stays enabled.
        edit.setText(fifty + "好");
        assertEquals(fifty, edit.getText().toString());
        assertEquals("0/50", counter.getText().toString());
        assertTrue(edit.isEnabled());
    }

    @Test
    public void expiredLoginReturnsToLogin() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("id", "1").putString("acctoken", "expired").commit();
        // the review list
        assertBackToLogin(Robolectric.buildActivity(ReviewActivity.class).setup().get());
        // the reply screen: nothing is returned to the list
        Intent intent = new Intent().putExtra("id", "2").putExtra("position", 1);
        ReviewBoosActivity boos = Robolectric.buildActivity(ReviewBoosActivity.class, intent).setup().get();
        ((EditText) boos.findViewById(R.id.edittext)).setText("谢谢");
        // The submit here does reach the server, because "谢谢" is not blank, and the answer is
        // state -1.
        boos.findViewById(R.id.submit).performClick();
        assertBackToLogin(boos);
        // No result intent was set, so the review list would receive no reply from this screen.
        assertNull(shadowOf(boos).getResultIntent());
    }
}
