package cn.com.talrenor.changxingbang.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.activity.JieSuanDetailActivity;
import cn.com.talrenor.changxingbang.activity.OrderMsgActivity;

import com.anjoyo.net.AsyncHttpClient;

/**
 * The app's dialogs. Only one progress, camera and sort dialog is kept at a time.
 */
public class DialogUtils {
	/** Request code of the camera intent started from the camera dialog. */
	public static final int REQUEST_CAMERA = 10;
	/** Request code of the album pick intent started from the camera dialog. */
	public static final int REQUEST_ALBUM = 11;

	private static ProgressDialog progressDialog;
	private static AlertDialog cameraDialog;
	private static AlertDialog sortDialog;
	/** Where the last camera photo is written. */
	private static String photoUrlName;

	/**
	 * Shows a progress dialog with the message, closing the one already showing. Cancelling it
	 * with the back key stops the client's requests (each screen makes a client per request, and the
	 * requests it sends carry no context, so its own thread pool is stopped).
	 */
	public static void showProgressDia(final Context context, String msg, final AsyncHttpClient client) {
		// The previous dialog is closed first, so at most one progress dialog shows.
		closeProgressDia();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Queued tasks are dropped and running ones are interrupted. After this the pool
				// takes no new tasks, so the client cannot be used again.
				client.getThreadPool().shutdownNow();
			}
		});
		progressDialog.show();
	}

	public static void closeProgressDia() {
		// Safe to call when nothing was shown or the dialog is already closed. The field keeps the
		// dismissed dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Asks whether to call customer service and opens the dialer with the number on 确定.
	 */
	public static void showPhoneDialog(final Activity activity) {
		final String phone = activity.getString(R.string.kefu_phone);
		new AlertDialog.Builder(activity)
				.setMessage("是否拨打客服电话：" + phone)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only fills in the number in the dialer; the user places the
						// call.
						activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Offers 拍照 (camera, request 10, photo written to getPhotoUrlName()), 从相册选择 (album pick,
	 * request 11) and 取消.
	 */
	public static void showCameraDialog(final Activity activity) {
		String[] items = { "拍照", "从相册选择", "取消" };
		// The field holds only the latest dialog, and closeCameraDialog reaches only that one.
		cameraDialog = new AlertDialog.Builder(activity)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							File dir = new File(Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES), "changxingbang");
							// mkdirs returns false when the folder already exists as well as when
							// it fails.
							dir.mkdirs();
							// Named after the current milliseconds, as in "<millis>.jpg", so each
							// photo gets a new file.
							File file = new File(dir, System.currentTimeMillis() + ".jpg");
							// Stored before the camera starts, because the photo's path is needed
							// again when REQUEST_CAMERA comes back.
							photoUrlName = file.getPath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, REQUEST_CAMERA);
						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, REQUEST_ALBUM);
						} else {
							// Clicking any item of a plain item list also dismisses an
							// AlertDialog, so all three choices close it.
							closeCameraDialog();
						}
					}
				})
				.create();
		cameraDialog.show();
	}

	public static void closeCameraDialog() {
		if (cameraDialog != null && cameraDialog.isShowing()) {
			cameraDialog.dismiss();
		}
	}

	/**
	 * Path of the file the last 拍照 asked the camera to write; null before any.
	 */
	public static String getPhotoUrlName() {
		return photoUrlName;
	}

	/**
	 * Offers 按购买时间先后排序 ("times") and 按使用时间先后排序 ("time_cfm"), passes the choice to
	 * the OrderMsgActivity or JieSuanDetailActivity that opened it and closes.
	 */
	public static void showSortDialog(final Activity activity) {
		String[] items = { "按购买时间先后排序", "按使用时间先后排序" };
		sortDialog = new AlertDialog.Builder(activity)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 gives "times" and any other index gives "time_cfm". The adapters
						// compare against "times".
						String sort = which == 0 ? "times" : "time_cfm";
						// Any other activity gets no callback, and the dialog just closes.
						if (activity instanceof OrderMsgActivity) {
							((OrderMsgActivity) activity).setSort(sort);
						} else if (activity instanceof JieSuanDetailActivity) {
							((JieSuanDetailActivity) activity).setSort(sort);
						}
						closeSortDialog();
					}
				})
				.create();
		sortDialog.show();
	}

	public static void closeSortDialog() {
		if (sortDialog != null && sortDialog.isShowing()) {
			sortDialog.dismiss();
		}
	}
}
