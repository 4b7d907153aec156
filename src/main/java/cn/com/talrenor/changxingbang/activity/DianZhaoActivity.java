/*
 * Shows the shop-sign pictures stored on the server for the user id kept in preferences, and lets
 * the user view, add, delete and reorder them. onCreate wires the header buttons and the
 * DragGridView to one PicListEntity whose inner list is the DianZhaoAdapter's data, then loads it
 * with getPicFromServer. Edit mode turns on dragging and the delete flags, and tapping complete
 * turns them off and sends the current order to sortPic. Camera or album results go to putPic,
 * which reloads the list on success, and delPic removes one entry once the server confirms. Each
 * request opens a progress dialog before its isDestroy check, its handlers close it, and a state
 * of -1 clears the stored username and opens LoginActivity.
 */
package cn.com.talrenor.changxingbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.adapter.DianZhaoAdapter;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.entity.PicListEntity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.T;
import cn.com.talrenor.changxingbang.widget.DragGridView.DragGridView;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店招activity
 * 
 */
public class DianZhaoActivity extends BaseActivity {
	/**
	 * Header buttons looked up in onCreate. rightBtn and rightAddBtn start hidden, and
	 * rightEditBtn swaps visibility with header_right_complete to enter and leave edit mode.
	 */
	ImageButton rightBtn;
	ImageButton rightAddBtn;
	ImageButton rightEditBtn;

	TextView header_right_complete;
	private DragGridView pic;

	private DianZhaoAdapter adapter;
	/**
	 * Assigned only in onCreate; its getmPicEntities() list is cleared and refilled in place, so
	 * the adapter built from it sees new data after notifyDataSetChanged.
	 */
	private PicListEntity picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianzhao);

		LinearLayout topBar = (LinearLayout) findViewById(R.id.top);

		BusinessUtils.showLeftAndTitle(this, topBar, "店招");

		rightBtn = (ImageButton) topBar.findViewById(R.id.header_right_small);
		rightAddBtn = (ImageButton) topBar.findViewById(R.id.header_right_small_add);
		rightEditBtn = (ImageButton) topBar.findViewById(R.id.header_right_small_edit);
		rightBtn.setVisibility(View.GONE);
		header_right_complete = (TextView) topBar.findViewById(R.id.header_right_complete);
		header_right_complete.setVisibility(View.GONE);
		header_right_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDelPic();
				rightEditBtn.setVisibility(View.VISIBLE);
				header_right_complete.setVisibility(View.GONE);
				pic.setDrag(false);
				String ids = "";
				// Each position's id comes from adapter.getItemId, so the ids follow the adapter's
				// order after any dragging.
				for (int i = 0; i < picList.getmPicEntities().size(); i++) {
					L.i("图片ID 列表： " + adapter.getItemId(i));
					ids += "," + adapter.getItemId(i);
				}
				// 没有图片时无需排序
				if ( ids.length() == 0 ) {
					return;
				}
				// With adapter ids 5, 3 and 9 the loop builds ",5,3,9", and cutting the first
				// character gives "5,3,9". The empty check above also keeps substring(1, 0) from
				// throwing on an empty string.
				ids = ids.substring(1, ids.length());

				// 排序图片
				sortPic(PreferenceUtils.getPrefString(mContext, "id", ""), ids);

			}
		});
		rightEditBtn.setVisibility(View.VISIBLE);
		rightEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters edit mode. If there are no pictures, showDelPic only shows a toast, but
				// the buttons still switch.
				pic.setDrag(true);
				showDelPic();
				rightEditBtn.setVisibility(View.GONE);
				header_right_complete.setVisibility(View.VISIBLE);
			}
		});
		rightAddBtn.setVisibility(View.GONE);
		rightAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showCameraDialog(DianZhaoActivity.this);
			}
		});
		// The grid is looked up after the header listeners are created; they only read pic when
		// clicked, and by then it is set.
		pic = (DragGridView) findViewById(R.id.pic);
		picList = new PicListEntity();
		// 实例化适配器，初始化数据为空
		adapter = new DianZhaoAdapter(this, picList);
		// 绑定适配器
		pic.setAdapter(adapter);
		pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While dragging is on, a tap posts the grid's mLongClickRunnable after 100 ms
				// instead of opening the picture.
				if ( pic.isDrag() ) {
					pic.mHandler.postDelayed(pic.mLongClickRunnable, 100);
				} else {
					L.i("isDrag == " + pic.isDrag());
					// Outside edit mode, the tapped picture's url is passed to BigPicActivity.
					Intent intent = new Intent(mContext, BigPicActivity.class);
					intent.putExtra("url", picList.getmPicEntities().get(position).getUrl());
					startActivity(intent);
				}
			}
		});
		pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				L.i("被长安了");
				// Returning true consumes the long press, so Android does not also deliver an item
				// click for it.
				return true;
			}
		});
		// The first load uses the "id" preference as uid, with "" when it is unset.
		getPicFromServer(PreferenceUtils.getPrefString(mContext, "id", ""));
	}

	/**
	 * Only logs ACTION_DOWN. Returning false leaves every touch event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			L.i("............................");
			break;
		}
		return false;
	}

	/**
	 * 隐藏要删除的图片上的删除按钮
	 */
	private void hideDelPic() {
		// Clears every delete flag and redraws the grid, but only when there is at least one
		// picture.
		if ( picList != null && picList.getmPicEntities() != null ) {
			if ( picList.getmPicEntities().size() != 0 ) {
				for (int i = 0; i < picList.getmPicEntities().size(); i++) {
					picList.getmPicEntities().get(i).setDel(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置可删除图片
	 */
	private void showDelPic() {
		// Sets every delete flag so the adapter can show delete buttons. A null or empty list only
		// gets a toast.
		if ( picList != null && picList.getmPicEntities() != null ) {
			if ( picList.getmPicEntities().size() == 0 ) {
				T.showShort(mContext, "没有照片，不需要删除");
			} else {
				for (int i = 0; i < picList.getmPicEntities().size(); i++) {
					picList.getmPicEntities().get(i).setDel(true);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			T.showShort(mContext, "没有照片，不需要删除");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result. When no Intent comes back, the photo is read from the path
		// DialogUtils.getPhotoUrlName gives; otherwise the path is resolved from the returned Uri.
		if ( requestCode == DialogUtils.REQUEST_CAMERA && resultCode == Activity.RESULT_OK ) {
			System.out.println("data-->" + data);
			DialogUtils.closeCameraDialog();
			File file;
			if ( data == null ) {
				file = new File(DialogUtils.getPhotoUrlName());
			} else {
				Uri uri = data.getData();
				String path = BusinessUtils.getImageAbsolutePath(mContext, uri);
				file = new File(path);
			}
			// A FileNotFoundException from putPic is shown as a failure toast, not thrown.
			try {

				putPic(PreferenceUtils.getPrefString(mContext, "id", ""), file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				T.showShort(mContext, "操作失败，请重试或在PC端操作");
			}
		}

		else if ( requestCode == DialogUtils.REQUEST_ALBUM && resultCode == Activity.RESULT_OK ) {
			System.out.println("data2-->" + data);
			DialogUtils.closeCameraDialog();
			// An album result must carry data, because the file path can only be resolved from its
			// Uri.
			if ( data == null ) {
				T.showShort(mContext, "操作失败，请重试或在PC端操作");
				return;
			}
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

	/**
	 * 获取图片集合
	 */
	private void getPicFromServer(String uid) {
		// Loads the picture list for uid. On state 1 the shared list is replaced in place and the
		// grid is refreshed.
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_DianZhaoPiclist, uid);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在加载", client);
		// The progress dialog is already open when this check runs, so a destroyed activity only
		// logs and sends no request.
		if ( !isDestroy ) {
			client.get(getString(R.string.interface_get_DianZhaoPiclist), requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject response) {
					// 隐藏圈圈
					DialogUtils.closeProgressDia();
					if ( response.optInt("state") == 1 ) {

						List<PicListEntity> list = picList.getmPicEntities();
						JSONArray jsonArray = response.optJSONArray("list");
						// When the response has no "list" array, the pictures already shown are
						// kept unchanged.
						if ( jsonArray != null ) {
							// The list is cleared instead of replaced because the adapter holds
							// the same picList.
							list.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.optJSONObject(i);
								PicListEntity entity = new PicListEntity();
								entity.setId(object.optString("id"));
								entity.setUrl(object.optString("url"));
								entity.setDel(false);
								list.add(entity);
							}
							adapter.notifyDataSetChanged();
						}
						for (int i = 0; i < picList.getmPicEntities().size(); i++) {
							L.i("初始图片ID 列表： " + adapter.getItemId(i));
						}

					} else if ( response.optInt("state") == -1 ) {
						// Any state other than 1 or -1 is ignored here with no message.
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
	 * 上传图片
	 * 
	 * @throws FileNotFoundException
	 */
	private void putPic(String uid, File Filedata) throws FileNotFoundException {
		// Builds the upload parameters with the file. A FileNotFoundException thrown while
		// building them reaches the caller through the throws clause.
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_post_putDianZhaoPiclist, uid, Filedata);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在上传", client);
		if ( !isDestroy ) {
			// uid and acctoken are also appended to the URL as query parameters, on top of the
			// request params.
			client.post(getString(R.string.interface_post_putDianZhaoPiclist) + "?uid=" + uid + "&acctoken=" + PreferenceUtils.getPrefString(mContext, "acctoken", ""), requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject response) {
					// 隐藏圈圈
					DialogUtils.closeProgressDia();
					if ( response.optInt("state") == 1 ) {
						T.showShort(mContext, "成功");
						// 成功后，刷新数据
						getPicFromServer(PreferenceUtils.getPrefString(mContext, "id", ""));
					} else if ( response.optInt("state") == -1 ) {
						T.showShort(mContext, "登录失效，请重新登录");
						Intent intent = new Intent(mContext, LoginActivity.class);
						PreferenceUtils.setPrefString(mContext, "username", "");
						startActivity(intent);
						finish();
					} else {
						// For any other state, the raw response JSON is shown in a long toast.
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
	 * 删除图片
	 */
	public void delPic(final int position, String uid) {
		L.i("picList.toString" + picList.toString());
		// The picture id is read from the list at position before the request, so position must be
		// a valid index at call time.
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_delDianZhaoPiclist, uid, picList.getmPicEntities().get(position).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在删除", client);
		if ( !isDestroy ) {
			client.get(getString(R.string.interface_get_delDianZhaoPiclist), requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					L.i(getString(R.string.interface_get_delDianZhaoPiclist) + "?" + requestParams.toString());
				}

				@Override
				public void onSuccess(JSONObject response) {
					DialogUtils.closeProgressDia();
					if ( response.optInt("state") == 1 ) {
						T.showShort(mContext, "删除成功");

						// The captured position is removed from the local list only after the
						// server confirms, so the grid is unchanged when deletion fails.
						picList.getmPicEntities().remove(position);
						adapter.notifyDataSetChanged();
						// When no picture is left, edit mode ends: the edit button is shown again and
						// the "complete" text hidden.
						if ( picList.getmPicEntities().size() == 0 ) {
							pic.setDrag(false);
							rightEditBtn.setVisibility(View.VISIBLE);
							header_right_complete.setVisibility(View.GONE);
						}

					} else if ( response.optInt("state") == -1 ) {
						T.showShort(mContext, "登录失效，请重新登录");
						Intent intent = new Intent(mContext, LoginActivity.class);
						PreferenceUtils.setPrefString(mContext, "username", "`");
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

	/**
	 * 保存图片排序
	 */
	public void sortPic(String uid, String ids) {
		L.i("picList.toString" + picList.toString());
		// ids is the comma-separated order built by the complete button, for example "5,3,9".
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_sortDianZhaoPiclist, uid, ids);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在保存", client);
		if ( !isDestroy ) {
			client.get(getString(R.string.interface_get_sortDianZhaoPiclist), requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					L.i(getString(R.string.interface_get_sortDianZhaoPiclist) + "?" + requestParams.toString());
				}

				@Override
				public void onSuccess(JSONObject response) {
					DialogUtils.closeProgressDia();
					if ( response.optInt("state") == 1 ) {
						// No reload on success: the grid already shows the saved order.
						T.showShort(mContext, "保存成功");

					} else if ( response.optInt("state") == -1 ) {
						T.showShort(mContext, "登录失效，请重新登录");
						Intent intent = new Intent(mContext, LoginActivity.class);
						PreferenceUtils.setPrefString(mContext, "username", "`");
						startActivity(intent);
						finish();
					} else {
						// Any state other than 1 or -1 gets a generic failure toast.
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
