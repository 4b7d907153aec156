/*
 * Backs a list of goods description pictures, one ImageView row per PicListEntity. Each row's
 * Glide request loads the entity's URL. Rows are recycled through a ViewHolder kept in the view
 * tag, so inflating and looking up views happens once per row view, not once per bind.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.entity.PicListEntity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Pictures of a goods' description, one full-width picture a row.
 */
public class GoodsPicAdapter extends BaseAdapter {

	private Context context;
	private List<PicListEntity> list;

	public GoodsPicAdapter(Context context, List<PicListEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// These pictures come from the description's URLs and have no ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is stored as its tag; otherwise the holder stored earlier is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ls_it_goods_pic, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Glide clears any earlier request on the same ImageView, so a recycled row does not end
		// up with the picture of the position it last showed.
		Glide.with(context).load(list.get(position).getUrl()).into(holder.pic);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
	}
}
