package cn.com.talrenor.changxingbang.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import cn.com.talrenor.changxingbang.R;

public class BusinessUtils {

	/**
	 * Sets the top bar's title and makes its back button finish the activity (the context).
	 */
	public static void showLeftAndTitle(final Context context, LinearLayout top, String title) {
		// top must hold both header views; a missing one makes findViewById return null and the
		// next call throw.
		TextView titleTxt = (TextView) top.findViewById(R.id.header_title);
		titleTxt.setText(title);
		TextView left = (TextView) top.findViewById(R.id.header_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}

	/**
	 * File path of a file: or content: image Uri; null for other schemes or when the provider
	 * gives no row.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// query may return null; path then stays null.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Throws IllegalArgumentException when the provider has no DATA column for
					// this Uri.
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			return path;
		}
		return null;
	}

	/**
	 * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size reports -1, and createBitmap rejects sizes that are
		// not positive, so the drawable must have one.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Milliseconds from now until the given "yyyy-MM-dd HH:mm:ss" time, negative when it has
	 * passed; 0 when the text cannot be parsed.
	 */
	public static long dateDifferent(String time) {
		// The text is read in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only ParseException is caught, so time must not be null. A result of 0 cannot be told
		// apart from a time that is exactly now.
		try {
			return format.parse(time).getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			L.e("dateDifferent: " + time);
			return 0;
		}
	}

	/**
	 * Formats milliseconds as "剩余X天X小时X分X秒".
	 */
	public static String getDiffTime(long diff) {
		// Example: 90061000 ms gives "剩余1天1小时1分1秒". Java division truncates toward zero, so a
		// negative diff makes every part negative.
		long days = diff / (24 * 60 * 60 * 1000);
		long hours = diff / (60 * 60 * 1000) % 24;
		long minutes = diff / (60 * 1000) % 60;
		long seconds = diff / 1000 % 60;
		return "剩余" + days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
	}
}
