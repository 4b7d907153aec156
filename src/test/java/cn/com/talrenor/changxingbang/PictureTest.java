/*
 * Exercises the album and shop-sign picture screens and the big picture viewer against the server,
 * through the grids' adapters and child views. The tests share server state, so they run in name
 * order: the first meets the seeded album, later ones see its changes, and the fourth deletes
 * every album picture. Helpers open a screen from the drawer and fake a camera or gallery result
 * through the add cell, backed by a stub media ContentProvider. They also build multi-pointer
 * MotionEvents for drags and pinches. The main looper is idled by hand so that layout and posted
 * work finish before views are read.
 */
package cn.com.talrenor.changxingbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import cn.com.talrenor.changxingbang.activity.AlbumActivity;
import cn.com.talrenor.changxingbang.activity.BigPicActivity;
import cn.com.talrenor.changxingbang.activity.DianZhaoActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.adapter.AlbumAdapter;
import cn.com.talrenor.changxingbang.entity.PicListEntity;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.widget.DragImageView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album and shop-sign picture grids (uploads, deletes, reordering) and the big picture viewer.
 * Tests run in name order: the album test meets the seeded album, the empty-album test empties it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PictureTest extends BackendTest {

    @Test
    public void a_albumShowsUploadsDeletesAndOpensPictures() throws Exception {
        AlbumActivity album = open(login(), R.id.nav_xiangce, AlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.pic);
        assertEquals(3, grid.getChildCount()); // two seeded pictures and the add cell
        assertEquals("http://127.0.0.1:8080/img/album1.png", url(grid, 0));
        // One camera upload and one gallery upload take the grid from three cells to five.
        upload(album, grid, 0);
        upload(album, grid, 1);
        // Delete mode shows the close marks, and idling lets the grid redraw before one is read.
        album.findViewById(R.id.header_right_small).performClick();
        idle();
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.close).getVisibility());
        // Removing the cell at index 3, one of the new uploads, leaves four cells.
        grid.getChildAt(3).findViewById(R.id.close).performClick();
        waitForToast("删除成功");
        waitFor(() -> grid.getChildCount() == 4);
        // Leaving delete mode hides the close marks again.
        album.findViewById(R.id.header_right_complete).performClick();
        idle();
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.close).getVisibility());
        // Outside delete mode, tapping a picture opens BigPicActivity with that picture's url as
        // an extra.
        grid.getChildAt(1).findViewById(R.id.pic).performClick();
        assertEquals("http://127.0.0.1:8080/img/album2.png", next(album, BigPicActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void b_dianZhaoUploadsDeletesDragsAndSavesTheOrder() throws Exception {
        MainActivity main = login();
        DianZhaoActivity sign = open(main, R.id.nav_dianzhao, DianZhaoActivity.class);
        GridView grid = (GridView) sign.findViewById(R.id.pic);
        // Three seeded signs plus the add cell.
        assertEquals(4, grid.getChildCount());
        upload(sign, grid, 0);
        upload(sign, grid, 1);
        sign.findViewById(R.id.header_right_small_edit).performClick();
        idle();
        // Index 4 is the second of the two uploads.
        grid.getChildAt(4).findViewById(R.id.close).performClick();
        waitForToast("删除成功");
        waitFor(() -> grid.getChildCount() == 5);
        // pick up the first sign and drop it on the second one's place
        View from = grid.getChildAt(0), to = grid.getChildAt(1);
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from.getLeft() + 20, from.getTop() + 20));
        // Holding the press past the long-press timeout starts the drag before the move and
        // release arrive.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to.getLeft() + 20, to.getTop() + 20));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to.getLeft() + 20, to.getTop() + 20));
        // ids reads adapter item ids, so once the first two signs swap, the first three read
        // 2,1,3.
        assertEquals("2,1,3", ids(grid, 3));
        // Completing saves the order. Reopening the screen shows the server stored it, and the
        // grid still holds four signs plus the add cell.
        sign.findViewById(R.id.header_right_complete).performClick();
        waitForToast("保存成功");
        GridView again = (GridView) open(main, R.id.nav_dianzhao, DianZhaoActivity.class).findViewById(R.id.pic);
        assertEquals("2,1,3", ids(again, 3));
        assertEquals(5, again.getAdapter().getCount());
        // out of drag mode a tap opens the big picture
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        assertEquals("http://127.0.0.1:8080/img/sign2.png", next(sign, BigPicActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void c_bigPicMovesAndPinches() throws Exception {
        AlbumActivity album = open(login(), R.id.nav_xiangce, AlbumActivity.class);
        ((GridView) album.findViewById(R.id.pic)).getChildAt(0).findViewById(R.id.pic).performClick();
        // The image loads asynchronously. Waiting for a drawable and idling gives the view its
        // laid-out width before it is measured.
        DragImageView pic = (DragImageView) next(album, BigPicActivity.class).findViewById(R.id.pic);
        waitFor(() -> pic.getDrawable() != null);
        idle();
        int width = pic.getWidth();
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down as pointer index 1, encoded in the action's pointer-index
        // bits.
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 200));
        // Spreading the fingers from 100 to 200 units apart on each axis doubles their distance,
        // which must enlarge the view.
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
        assertTrue(pic.getWidth() > width);
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        // A one-finger drag by (30, 40) must move the view's left and top by exactly those
        // amounts.
        int left = pic.getLeft(), top = pic.getTop();
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
        assertEquals(left + 30, pic.getLeft());
        assertEquals(top + 40, pic.getTop());
        int zoomed = pic.getWidth();
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 250, 250));
        // Bringing the fingers from 200 to 100 units apart on each axis halves their distance,
        // which must shrink the view.
        pic.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 200));
        assertTrue(pic.getWidth() < zoomed);
    }

    @Test
    public void d_emptyAlbumRefusesDeleteAndBothGridsAnEmptyPick() throws Exception {
        MainActivity main = login();
        AlbumActivity album = open(main, R.id.nav_xiangce, AlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.pic);
        View delete = album.findViewById(R.id.header_right_small);
        // delete from the end, as the close marks follow the first picture's flag
        while (grid.getAdapter().getCount() > 1) {
            if (delete.getVisibility() == View.VISIBLE) delete.performClick();
            idle();
            int n = grid.getAdapter().getCount();
            grid.getChildAt(n - 2).findViewById(R.id.close).performClick();
            waitFor(() -> grid.getAdapter().getCount() == n - 1);
        }
        album.findViewById(R.id.header_right_complete).performClick();
        // With no pictures left, the delete button refuses with a toast instead of entering delete
        // mode.
        delete.performClick();
        assertEquals("没有照片，不需要删除", ShadowToast.getTextOfLatestToast());
        idle();
        // The empty-pick check is run on both screens: the album here, the sign screen below.
        emptyPick(album, grid);
        // an adapter given no list yet shows only the add cell
        assertNotNull(new AlbumAdapter(album, null).getView(0, null, grid).findViewById(R.id.pic_add));
        DianZhaoActivity sign = open(main, R.id.nav_dianzhao, DianZhaoActivity.class);
        emptyPick(sign, (GridView) sign.findViewById(R.id.pic));
    }

    /** A picked-from-album result that carries no data is refused with a message. */
    private static void emptyPick(Activity screen, GridView grid) {
        // The add cell is the last child, and item 1 of its dialog is the gallery pick.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.pic_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The result is RESULT_OK but carries a null Intent, so there is no Uri to upload.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("操作失败，请重试或在PC端操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e_expiredLoginReturnsToLoginFromBothPictureLists() throws Exception {
        MainActivity main = login();
        expireLogin();
        Class<?>[] screens = { AlbumActivity.class, DianZhaoActivity.class };
        int[] items = { R.id.nav_xiangce, R.id.nav_dianzhao };
        for (int i = 0; i < 2; i++) {
            // Toasts are cleared before each screen, so any toast checked afterwards belongs to
            // that screen.
            ShadowToast.reset();
            assertBackToLogin(drawer(main, items[i], screens[i].asSubclass(Activity.class)));
        }
    }

    /**
     * Opens a picture screen from the drawer and waits for its list to load and lay out. The home
     * list's reply comes first, as it would close the new screen's progress dialog (there is one).
     */
    private static <T extends Activity> T open(MainActivity main, int item, Class<T> cls) throws Exception {
        mainList(main);
        T screen = drawer(main, item, cls);
        // The latest dialog is the new screen's progress dialog, and its closing means the picture
        // list reply has arrived.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle();
        return screen;
    }

    /** Adds a picture through the add cell: item 0 拍照 (PNG at the photo path), 1 从相册选择 (file Uri). */
    private static void upload(Activity screen, GridView grid, int item) throws Exception {
        // cells includes the add cell, so the new picture lands at index cells - 1 and the grid
        // grows by one.
        int cells = grid.getAdapter().getCount();
        // Registers MediaScanner under the "media" authority, so the camera path's content calls
        // reach a provider.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        grid.getChildAt(cells - 1).findViewById(R.id.pic_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera path reads the fixed photo path from DialogUtils. The gallery path reads the
        // Uri in the result, so its file is placed in the cache directory.
        File png = item == 0 ? new File(DialogUtils.getPhotoUrlName()) : new File(screen.getCacheDir(), "picked.png");
        assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
        png.getParentFile().mkdirs();
        // The seeded album image serves as the picture's content, replacing any copy left by an
        // earlier upload.
        Files.copy(new File("stubs/server/album1.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Clearing toasts makes the wait match this upload's success toast, not an earlier one.
        ShadowToast.reset();
        // A camera result carries no data Intent, since the image is already at the photo path. A
        // gallery result carries the file Uri.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(png)));
        waitForToast("成功");
        waitFor(() -> grid.getChildCount() == cells + 1);
        // The new picture's url comes from the upload reply, and its prefix marks it as an
        // uploaded image.
        assertTrue(url(grid, cells - 1).startsWith("http://127.0.0.1:8080/img/up"));
    }

    /** The system media scanner that a 拍照 intent's file Uri passes through (it finds nothing new). */
    public static class MediaScanner extends ContentProvider {
        /**
         * call returns an empty Bundle, and the other methods return null or 0, so any query or
         * change finds nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String url(GridView grid, int position) {
        // The url is read from the adapter item, so any position works whether or not it has been
        // laid out.
        return ((PicListEntity) grid.getAdapter().getItem(position)).getUrl();
    }

    private static String ids(GridView grid, int count) {
        StringBuilder sb = new StringBuilder();
        // Joins the first count item ids with commas; for example, ids 2, 1 and 3 give "2,1,3".
        for (int i = 0; i < count; i++) sb.append(i == 0 ? "" : ",").append(grid.getAdapter().getItemId(i));
        return sb.toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so layout and posted callbacks happen before
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Every pointer takes an x and a y, so four values give pointers 0 and 1, each with its
        // index as its id.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, meta and button state are 0, x and y precision are 1, and
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
