/*
 * Shows the signed-in user's pictures in a grid and lets the user upload, delete and switch a
 * delete mode on and off. The same picList object is handed to the adapter, and every request
 * edits its inner list in place, then calls notifyDataSetChanged to redraw the grid.
 * getPicFromServer rebuilds that list, putPic uploads a file and then calls getPicFromServer, and
 * delPic removes one entry by grid position once the server confirms. Each request builds its own
 * client, opens a progress dialog tied to it, and closes the dialog in its callbacks. A state of
 * -1 from the list or delete call clears the stored username, opens LoginActivity and finishes
 * this screen.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.AlbumAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.PicListEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity {

	private GridView pic;
	private AlbumAdapter adapter;
	/**
	 * Container whose getmPicEntities() list holds the pictures; the adapter keeps this same
	 * object, so only in-place edits to that list reach the grid.
	 */
	private PicListEntity picList;
	/**
	 * After any click, only one of rightBtn and header_right_complete is visible: rightBtn enters
	 * delete mode and header_right_complete leaves it.
	 */
	ImageButton rightBtn;
	TextView header_right_complete;	

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		LinearLayout topBar = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(AlbumActivity.this, topBar, "相册");

		rightBtn = (ImageButton) topBar.findViewById(R.id.header_right_small);

		header_right_complete=(TextView) topBar.findViewById(R.id.header_right_complete);
		// The screen opens outside delete mode, so the complete label starts hidden and rightBtn
		// is shown further down.
		header_right_complete.setVisibility(View.GONE);
		header_right_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDelPic();
				rightBtn.setVisibility(View.VISIBLE);
				header_right_complete.setVisibility(View.GONE);
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelPic();
				// The buttons swap even when showDelPic finds no pictures and only shows its
				// message.
				rightBtn.setVisibility(View.GONE);
				header_right_complete.setVisibility(View.VISIBLE);
			}
		});
		pic = (GridView) findViewById(R.id.pic);
		// Starts empty so the grid has an adapter before the fetch returns; the fetch fills this
		// same list rather than replacing the object.
		picList = new PicListEntity();
		
		adapter = new AlbumAdapter(AlbumActivity.this, picList);
		pic.setAdapter(adapter);
		// The uid comes from the "id" preference, with an empty string when it is not stored.
		getPicFromServer(PreferenceUtils.getPrefString(mContext, "id", ""));
	}

	/**
	 * Clears the delete flag on the first entry, which carries delete mode for the whole grid; an
	 * empty list does nothing.
	 */
	private void hideDelPic() {
		if (picList != null
				&& picList.getmPicEntities() != null
				&& picList.getmPicEntities().size() != 0) {
			picList.getmPicEntities().get(0).setDel(false);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Sets the delete flag on the first entry only; an empty or missing list shows a message
	 * instead.
	 */
	private void showDelPic() {
		if (picList != null
				&& picList.getmPicEntities() != null
				&& picList.getmPicEntities().size() != 0) {
			picList.getmPicEntities().get(0).setDel(true);
			adapter.notifyDataSetChanged();
		} else {
			T.showShort(mContext, "没有照片，不需要删除");
		}

	}

	/**
	 * Replaces the whole grid with the server list. The progress dialog closes on every reply.
	 */
	private void getPicFromServer(String uid) {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(
				mContext, R.string.interface_get_piclist, uid);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在加载", client);
		// The progress dialog is already open here; the request is sent only while the activity is
		// not destroyed.
		if (!isDestroy) {
			client.get(getString(R.string.interface_get_piclist), requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							DialogUtils.closeProgressDia();
							// optInt gives 0 when "state" is missing, which matches neither branch
							// and leaves the grid as it was.
							int state = response.optInt("state");
							if (state == 1) {
								List<PicListEntity> lists = picList.getmPicEntities();
								JSONArray listArray = response.optJSONArray("list");
								// A missing "list" keeps the current pictures; an empty array
								// clears them. With three items the list is cleared and refilled
								// with three new entries in server order.
								if (listArray != null) {
									lists.clear();
									for (int i = 0; i < listArray.length(); i++) {
										JSONObject json = listArray.optJSONObject(i);
										PicListEntity list = new PicListEntity();
										// optString gives an empty string for a missing key, so an
										// entry without an id still appears but its delete request
										// will send that empty id.
										list.setId(json.optString("id"));
										list.setUrl(json.optString("url"));
										lists.add(list);
									}
									adapter.notifyDataSetChanged();
								}
							}
							else if (response.optInt("state")==-1){
								T.showShort(mContext, "登录失效，请重新登录");
								Intent intent = new Intent(mContext, LoginActivity.class);
								PreferenceUtils.setPrefString(mContext, "username", "");
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DialogUtils.closeProgressDia();
							T.showShort(mContext, "网络异常，请稍后重试");
						}
					});
		} else {
			L.i("..................................................");
		}
	}

	/**
	 * Handles only camera and album returns with RESULT_OK; any other request code or a cancelled
	 * result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DialogUtils.REQUEST_CAMERA && resultCode == RESULT_OK) {
			System.out.println("data-->" + data);
			DialogUtils.closeCameraDialog();
			File file;
			// A camera return can carry no Intent data, so the path DialogUtils kept for the photo
			// is used instead.
			if (data == null) {
				file = new File(DialogUtils.getPhotoUrlName());
			} else {
				Uri uri = data.getData();
				String path = BusinessUtils.getImageAbsolutePath(mContext, uri);
				file = new File(path);
			}
			try {
				putPic(PreferenceUtils.getPrefString(mContext, "id", ""), file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				T.showShort(mContext, "操作失败，请重试或在PC端操作");
			}
		} else if (requestCode == DialogUtils.REQUEST_ALBUM && resultCode == RESULT_OK) {
			System.out.println("data2-->" + data);
			DialogUtils.closeCameraDialog();
			// An album pick needs the returned Uri, so missing data is reported as a failure.
			if (data == null) {
				T.showShort(mContext, "操作失败，请重试或在PC端操作");
			} else {
				Uri uri = data.getData();
				String path = BusinessUtils.getImageAbsolutePath(mContext, uri);
				File file = new File(path);
				try {
					putPic(PreferenceUtils.getPrefString(mContext, "id", ""), file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					T.showShort(mContext, "操作失败，请重试或在PC端操作");
				}
			}
		}
	}

	/**
	 * Sends uid and acctoken in the URL query as well as the request params. On state 1 the whole
	 * list is fetched again, so the new picture appears with the id the server gave it, which
	 * delPic later sends; any other state shows the raw response.
	 */
	private void putPic(String uid, File Filedata) throws FileNotFoundException {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(
				mContext, R.string.interface_get_putPic, uid, Filedata);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在上传", client);
		if (!isDestroy) {
			client.post(getString(R.string.interface_get_putPic) + "?uid=" + uid + "&acctoken=" + PreferenceUtils.getPrefString(mContext, "acctoken", ""),
					requestParams, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							DialogUtils.closeProgressDia();
							int state = response.optInt("state");
							if (state == 1) {
								T.showShort(mContext, "成功");
								getPicFromServer(PreferenceUtils.getPrefString(
										mContext, "id", ""));
							} else {
								T.showLong(mContext, response.toString());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DialogUtils.closeProgressDia();
							T.showShort(mContext, "网络异常，请稍后重试");
						}
					});
		} else {
			L.i("..................................................");
		}
	}

	/**
	 * Called with a grid position. The id is read at that position when the request is built, and
	 * the same position is removed when the reply arrives, so the list must not change in between.
	 * Example: deleting position 0 of [a, b, c] leaves [b, c], and b takes a's delete flag.
	 */
	public void delPic(final int position, String uid) {
		RequestParams requestParams = RequestParamsUtils.getRequestParams(
				mContext, R.string.interface_get_delPic, uid, picList
						.getmPicEntities().get(position).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在删除", client);
		if (!isDestroy) {
			client.get(getString(R.string.interface_get_delPic), requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							DialogUtils.closeProgressDia();
							if (response.optInt("state") == 1) {
								T.showShort(mContext, "删除成功");
								// The removed entry is kept so its delete flag can be copied
								// below.
								PicListEntity removed = picList.getmPicEntities().remove(position);
								// The delete-mode flag lives on the first picture, so it passes on
								// when that one goes.
								if (position == 0 && picList.getmPicEntities().size() != 0) {
									picList.getmPicEntities().get(0).setDel(removed.isDel());
								}
								adapter.notifyDataSetChanged();
								// An empty album restores the edit button and hides the complete
								// label.
								if(picList.getmPicEntities().size() == 0)
								{
									rightBtn.setVisibility(View.VISIBLE);
									header_right_complete.setVisibility(View.GONE);
								}
							} else if (response.optInt("state") == -1) {
								T.showShort(mContext, "登录失效，请重新登录");
								Intent intent = new Intent(mContext, LoginActivity.class);
								PreferenceUtils.setPrefString(mContext, "username", "");
								startActivity(intent);
								finish();
							} else {
								T.showShort(mContext, "失败");
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DialogUtils.closeProgressDia();
							T.showShort(mContext, "网络异常，请稍后重试");
						}
					});

		}

	}

}
