/*
 * Backs a draggable grid of pictures with a trailing add cell for DianZhaoActivity, and implements
 * DragGridBaseAdapter so a drag grid can hide a cell and swap pictures. setHideItem stores the
 * position to draw invisible and redraws the grid. reorderItems swaps two entries in place in the
 * list returned by getmPicEntities. getView inflates a new view on every call, so the invisible
 * state set on one view never carries over to another position.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.activity.DianZhaoActivity;
import cn.com.talrenor.changxingbang.base.DragGridBaseAdapter;
import cn.com.talrenor.changxingbang.entity.PicListEntity;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;

import com.bumptech.glide.Glide;

public class DianZhaoAdapter extends BaseAdapter implements DragGridBaseAdapter {
	
	private DianZhaoActivity mContext;
	private PicListEntity picList;
	private LayoutInflater mInflater;
	/**
	 * Position of the cell drawn invisible during a drag; -1 matches no cell, so nothing is
	 * hidden.
	 */
	private int mHidePosition = -1;

	public DianZhaoAdapter(DianZhaoActivity mContext,PicListEntity picList) {
		this.mContext = mContext;
		this.picList = picList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// With no list the grid is empty; otherwise it shows the pictures plus one add cell, so
		// four pictures give five cells.
		return picList == null || picList.getmPicEntities() == null ? 0 : picList.getmPicEntities().size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The cell at index size() is the add cell: with four pictures, position 4 is type 1 and
		// positions 0 to 3 are type 0.
		return position == picList.getmPicEntities().size() ? 1 : 0
				;
	}

	@Override
	public Object getItem(int position) {
		return  picList.getmPicEntities().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position == picList.getmPicEntities().size() ? -1
				: Long.parseLong(picList.getmPicEntities().get(position).getId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
			case 0:
				// convertView is discarded and a new view is inflated on every call, so the
				// ViewHolder class is not used here.
				convertView = mInflater.inflate(R.layout.ls_it_pic, null);
				ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
				ImageView close = (ImageView) convertView.findViewById(R.id.close);

				// Every close badge follows the first entity's isDel flag, so the badges show or
				// hide together.
				if (picList.getmPicEntities().get(0).isDel()) {
					close.setVisibility(View.VISIBLE);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.delPic(position, PreferenceUtils.getPrefString(mContext,"id",""));
						}
					});
				} else {
					close.setVisibility(View.GONE);
				}
				Glide.with(mContext).load(picList.getmPicEntities().get(position).getUrl()).into(pic);
				// Only the stored hidden position is set INVISIBLE; every other cell is newly
				// inflated and so visible.
				if (position == mHidePosition) {
					convertView.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_it_pic_add, null);
				ImageView picAdd = (ImageView) convertView.findViewById(R.id.pic_add);
				picAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.showCameraDialog(mContext);
					}
				});
				break;
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView pic,close;
	}

	

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		L.i("oldPosition == " + oldPosition + "  newPosition == " + newPosition);

		// Neither position may be the add cell or outside the grid.
		if (oldPosition != picList.getmPicEntities().size()
				&& newPosition > -1
				&& oldPosition > -1
				&& newPosition != picList.getmPicEntities().size()) {
			// This swaps the two entries rather than shifting the ones between: moving 0 to 2 in
			// [A, B, C] gives [C, B, A].
			PicListEntity oldTempEntity = picList.getmPicEntities().get(oldPosition);
			PicListEntity newTempEntity = picList.getmPicEntities().get(newPosition);
			picList.getmPicEntities().set(oldPosition, newTempEntity);
			picList.getmPicEntities().set(newPosition, oldTempEntity);
		} else {
			L.i("加号不能移动");
		}
	}

	@Override
	public void setHideItem(int hidePosition) {
		// The add cell cannot be hidden; any other value, including -1 to show every cell again,
		// is stored and the grid is redrawn so getView applies it.
		if (hidePosition == picList.getmPicEntities().size()) {
			L.i("加号不能移动");
		} else {
			mHidePosition = hidePosition;
			notifyDataSetChanged();
		}
	}
}
