package cn.com.talrenor.changxingbang.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that one finger drags and two fingers pinch larger or smaller, by moving and resizing
 * its own bounds with layout(). The bounds are kept within the screen size it was given: a picture
 * smaller than the screen stays inside it, a larger one keeps covering it.
 */
public class DragImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/** Size limits relative to the size the view had at the first touch. */
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 3f;

	private Activity mActivity;
	private int screen_W, screen_H;

	private int mode = MODE_NONE;
	private float lastX, lastY;
	private int baseW, baseH;
	private float startDist;
	private int startW, startCx, startCy;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Captured only at a touch that finds baseW still 0, so MIN_SCALE and MAX_SCALE stay
			// relative to the first real size; while it is 0, zooming is skipped and the next
			// ACTION_DOWN tries again.
			if ( baseW == 0 ) {
				baseW = getWidth();
				baseH = getHeight();
			}
			mode = MODE_DRAG;
			// Raw coordinates do not shift when the view itself moves.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if ( event.getPointerCount() == 2 ) {
				mode = MODE_ZOOM;
				startDist = spacing(event);
				startW = getWidth();
				startCx = (getLeft() + getRight()) / 2;
				startCy = (getTop() + getBottom()) / 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ( mode == MODE_DRAG ) {
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				// Advancing by the truncated whole-pixel delta, not jumping to the raw position,
				// carries the fractional rest into the next move, so slow drags lose no distance.
				lastX += dx;
				lastY += dy;
				place(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
			} else if ( mode == MODE_ZOOM && event.getPointerCount() >= 2 && startDist > 0 && baseW > 0 ) {
				// Finger spread times the width at the second touch, over the base width. Base
				// 200, width 300 at that touch, spread 100 to 150: 1.5 × 300 / 200 = 2.25, so 450
				// wide.
				float scale = spacing(event) / startDist * startW / baseW;
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
				int w = Math.round(baseW * scale);
				int h = Math.round(baseH * scale);
				// Resized around the centre the view had when the second finger came down.
				place(startCx - w / 2, startCy - h / 2, w, h);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting any finger ends the gesture; a finger still down neither drags nor zooms
			// until a new ACTION_DOWN.
			mode = MODE_NONE;
			break;
		}
		return true;
	}

	/** Distance between the first two fingers. */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void place(int left, int top, int width, int height) {
		left = clamp(left, width, screen_W);
		top = clamp(top, height, screen_H);
		layout(left, top, left + width, top + height);
	}

	/** Start of a span of this size: inside 0..screen if it fits, otherwise covering it. */
	private static int clamp(int start, int size, int screen) {
		if ( screen <= 0 ) {
			// Screen size not given yet.
			return start;
		}
		if ( size <= screen ) {
			return Math.max(0, Math.min(start, screen - size));
		}
		// Larger than the screen: the start stays within screen - size .. 0. For 1500 on 1080 that
		// is -420 .. 0, so no gap shows at either edge.
		return Math.max(screen - size, Math.min(start, 0));
	}
}
