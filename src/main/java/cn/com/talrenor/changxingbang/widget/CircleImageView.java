package cn.com.talrenor.changxingbang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

	private final Path mClip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hardware canvases before API 18 ignore clipPath.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip follows the view's size, not the drawable's bounds, so parts of the image
		// outside the circle are cut off.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Rebuilt on every draw, so a size change takes effect without tracking it separately.
		mClip.reset();
		// The radius is the smaller half-side. Example: a 200×100 view gets a circle centred at
		// (100, 50) with radius 50.
		mClip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// The clip is restored afterwards, so drawing after onDraw is not clipped.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
