/*
 * Feeds AlbumActivity a grid of pictures followed by one trailing add cell. getCount,
 * getItemViewType and getView all treat position size() as the add cell, so three pictures give
 * four cells: positions 0 to 2 are pictures and 3 is the add cell. getView reuses recycled views
 * through a ViewHolder tag and loads each picture URL with Glide. Tapping a picture opens
 * BigPicActivity, tapping its close badge calls the activity's delPic, and tapping the add cell
 * shows the camera dialog.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.activity.AlbumActivity;
import cn.com.talrenor.changxingbang.activity.BigPicActivity;
import cn.com.talrenor.changxingbang.entity.PicListEntity;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;

import com.bumptech.glide.Glide;

public class AlbumAdapter extends BaseAdapter {
	
	private AlbumActivity mContext;
	/**
	 * The adapter reads this list on every call instead of keeping its own count, so it only needs
	 * notifyDataSetChanged to show changes.
	 */
	private PicListEntity picList;

	public AlbumAdapter(AlbumActivity mContext,PicListEntity picList) {
		this.mContext = mContext;
		this.picList = picList;
	}

	

	@Override
	public int getCount() {
		// One more than the picture count so the add cell has a slot; with no list the grid still
		// shows the single add cell.
		return picList == null || picList.getmPicEntities() == null ? 1 : picList.getmPicEntities().size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, picture and add cell, so the list only hands back a recycled view of the
		// same type as the position.
		return 2;
	}
	
	/**
	 * Type 1 is the trailing add cell, type 0 a picture; with no list, the one cell is the add cell.
	 */
	@Override
	public int getItemViewType(int position) {
		return picList == null || picList.getmPicEntities() == null || position == picList.getmPicEntities().size() ? 1 : 0
				;
	}

	@Override
	public Object getItem(int position) {
		return  picList.getmPicEntities().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The add cell has no entity and reports -1; pictures parse their string id to a long,
		// which throws NumberFormatException for a non-numeric id.
		return position == picList.getmPicEntities().size() ? -1
				: Long.parseLong(picList.getmPicEntities().get(position).getId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		L.i("执行了getView");
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		// Child views are looked up only when a new view is inflated; later binds read them from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_it_pic, null);
					viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
					viewHolder.close = (ImageView) convertView.findViewById(R.id.close);
					break;
				case 1:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_it_pic_add, null);
					// The add layout has no close button, so holder.close stays null for this type
					// and is only used in case 0.
					viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic_add);
					break;
				default:
					break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
			case 0:
				// Listeners are set again on every bind because a recycled view still holds the
				// listener of the position it showed before.
				Glide.with(mContext).load(picList.getmPicEntities().get(position).getUrl()).into(viewHolder.pic);
				viewHolder.pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, BigPicActivity.class);
						mIntent.putExtra("url",picList.getmPicEntities().get(position).getUrl());
						mContext.startActivity(mIntent);
					}
				});
				// Every picture's close badge follows the first picture's isDel flag, so all
				// badges show or hide together.
				if (picList.getmPicEntities().get(0).isDel()) {
					viewHolder.close.setVisibility(View.VISIBLE);
					viewHolder.close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The activity does the deletion for this position, given the user id
							// from preferences or an empty string when none is stored.
							mContext.delPic(position, PreferenceUtils.getPrefString(mContext,"id",""));
						}
					});
				} else {
					viewHolder.close.setVisibility(View.GONE);
				}
				break;
			case 1:
				viewHolder.pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.showCameraDialog(mContext);
					}
				});
				break;
			default:
				break;
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView pic,close;
	}

}
