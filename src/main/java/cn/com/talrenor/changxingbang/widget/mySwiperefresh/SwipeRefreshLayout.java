package cn.com.talrenor.changxingbang.widget.mySwiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Pull-down refresh layout that also reports a pull-up at the bottom of its ListView child as a
 * request to load more, once, until setLoading(false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private final int mTouchSlop;
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading;
	private float mDownY, mLastY;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum upward travel for a pull-up to count as a load request.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Colours of the refresh spinner, as colour resource ids. */
	public void setColor(int... colorResIds) {
		setColorSchemeResources(colorResIds);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the last MOVE before UP counts, so a finger pulled up and then back down within
			// the slop asks for nothing.
			mDownY = mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Loading is set before the listener runs, so a listener that calls setLoading(false)
			// itself leaves loading off.
			if ( mDownY - mLastY >= mTouchSlop && isBottom() && mOnLoadListener != null && !isLoading ) {
				setLoading(true);
				mOnLoadListener.onLoad();
			}
			break;
		}
		// Always passed on, so pull-down refresh and the list's own scrolling still see every
		// event.
		return super.dispatchTouchEvent(ev);
	}

	/** True when the ListView child has items and shows its last one. */
	private boolean isBottom() {
		// The first ListView child found is cached; with none, this returns false and the search
		// runs again on the next pull.
		if ( mListView == null ) {
			for (int i = 0; i < getChildCount(); i++) {
				if ( getChildAt(i) instanceof ListView ) {
					mListView = (ListView) getChildAt(i);
					break;
				}
			}
		}
		return mListView != null && mListView.getCount() > 0
				&& mListView.getLastVisiblePosition() == mListView.getCount() - 1;
	}
}
