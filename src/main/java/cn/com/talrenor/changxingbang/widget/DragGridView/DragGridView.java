package cn.com.talrenor.changxingbang.widget.DragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import cn.com.talrenor.changxingbang.base.DragGridBaseAdapter;

/**
 * GridView whose items can be picked up and moved to another place while drag mode is on. A long
 * press, or mLongClickRunnable posted by the owner, picks up the item under the last down point:
 * the adapter hides it and a picture of it follows the finger; passing over another item asks the
 * adapter to swap them; lifting the finger drops it. Out of drag mode it is a plain GridView.
 */
public class DragGridView extends GridView {

	public Handler mHandler = new Handler();
	/**
	 * The owner may post this itself, for example from an item long-click, to pick up at once. It
	 * always uses the last down point.
	 */
	public Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	private final int mTouchSlop;
	private boolean isDrag;
	private boolean dragging;
	private boolean fingerDown;
	/**
	 * The position the picked item now occupies. It changes with each swap and is INVALID_POSITION
	 * when nothing is picked up.
	 */
	private int dragPosition = INVALID_POSITION;
	private int downX, downY, moveX, moveY;
	/** Where the item was grabbed, relative to its top left corner. */
	private int offsetX, offsetY;
	private Bitmap dragBitmap;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDrag(boolean drag) {
		isDrag = drag;
		// Leaving drag mode cancels a pending pickup and drops any item being carried.
		if ( !drag ) {
			mHandler.removeCallbacks(mLongClickRunnable);
			if ( dragging ) {
				stopDrag();
			}
		}
	}

	public boolean isDrag() {
		return isDrag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ( !isDrag ) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fingerDown = true;
			downX = moveX = (int) ev.getX();
			downY = moveY = (int) ev.getY();
			// No second pickup is scheduled while an item is already carried.
			if ( !dragging ) {
				// The item is picked up after the long-press timeout, unless the finger moves past
				// the slop or lifts first.
				mHandler.postDelayed(mLongClickRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			if ( dragging ) {
				onDragMove();
			} else if ( Math.abs(moveX - downX) > mTouchSlop || Math.abs(moveY - downY) > mTouchSlop ) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fingerDown = false;
			mHandler.removeCallbacks(mLongClickRunnable);
			if ( dragging ) {
				stopDrag();
				// The lift is consumed, so the grid never sees a click for the dropped item.
				return true;
			}
			break;
		}
		// While an item is picked up the grid neither scrolls nor clicks.
		return dragging || super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		if ( dragging ) {
			return;
		}
		// Down on a gap or below the last item gives INVALID_POSITION, and nothing is picked up.
		int position = pointToPosition(downX, downY);
		if ( position == INVALID_POSITION ) {
			return;
		}
		// Child indexes count from the first visible item.
		View child = getChildAt(position - getFirstVisiblePosition());
		dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(dragBitmap));
		// Example: grabbed at (130, 260) on a child at left 100 and top 200 gives an offset of
		// (30, 60), so the grab point stays under the finger.
		offsetX = downX - child.getLeft();
		offsetY = downY - child.getTop();
		dragPosition = position;
		dragging = true;
		// fingerDown is false when the runnable runs after the finger has lifted; the grid then
		// has no press to end.
		if ( fingerDown ) {
			// End the press the grid itself is tracking; the rest of this gesture is the drag's.
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, moveX, moveY, 0);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		invalidate();
	}

	private void onDragMove() {
		int to = pointToPosition(moveX, moveY);
		// Over a gap or over its own place the item keeps its position.
		if ( to != dragPosition && to != INVALID_POSITION ) {
			DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
			adapter.reorderItems(dragPosition, to);
			// After the swap the carried item sits at to, so the hidden position moves with it.
			adapter.setHideItem(to);
			dragPosition = to;
		}
		// Redrawn on every move so the picture follows the finger.
		invalidate();
	}

	private void stopDrag() {
		dragging = false;
		dragPosition = INVALID_POSITION;
		dragBitmap = null;
		((DragGridBaseAdapter) getAdapter()).setHideItem(-1);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if ( dragBitmap != null ) {
			// Drawn after the children so the picture sits on top. Example: moveX 180 with offsetX
			// 30 puts its left edge at 150.
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
