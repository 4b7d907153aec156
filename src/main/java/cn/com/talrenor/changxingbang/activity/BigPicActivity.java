/*
 * Shows one picture at full size from the "url" extra. Glide loads it, it is turned into a Bitmap
 * and set on a DragImageView. After the first layout the status bar height is measured once, and
 * the view gets the usable screen size: full width, and height minus the status bar.
 * ReadBitmapById is a separate static helper that decodes a raw resource.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.widget.DragImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.io.InputStream;

public class BigPicActivity extends BaseActivity {

	private DragImageView dragImageView;
	private int window_width, window_height;// 屏幕宽度和高度
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_pic);
		LinearLayout topBar = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(BigPicActivity.this, topBar, "大图");
		WindowManager manager = getWindowManager();

		// The display size is taken before the image loads and is only used later inside the
		// layout listener.
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		dragImageView = (DragImageView) findViewById(R.id.pic);
		// getExtras() must be non-null and carry "url", or this line throws.
		String urlStr = getIntent().getExtras().getString("url");
		Glide.with(mContext).load(urlStr).into(new SimpleTarget<GlideDrawable>(){
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				dragImageView = (DragImageView) findViewById(R.id.pic);
				Bitmap bmp = BusinessUtils.drawableToBitmap(resource);
				dragImageView.setImageBitmap(bmp);
				dragImageView.setmActivity(mContext);
				viewTreeObserver = dragImageView.getViewTreeObserver();
				viewTreeObserver
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Global layout fires many times, so the zero check limits the
								// measurement to one pass. Example: a 1920 px screen with
								// frame.top 75 gives a screen height of 1845. If frame.top is 0
								// the block runs again on every layout.
								if (state_height == 0) {
									// 获取状态栏高度
									Rect frame = new Rect();
									getWindow().getDecorView()
											.getWindowVisibleDisplayFrame(frame);
									state_height = frame.top;
									/** 获取屏幕长和高 */
									L.i("高度；" + state_height);
									dragImageView
											.setScreen_H(window_height - state_height);
									dragImageView.setScreen_W(window_width);
								}
							}
						});
			}
		});

		
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, at the cost of alpha. The stream is closed in
	 * finally even if decoding throws, and a close error is only printed.
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
