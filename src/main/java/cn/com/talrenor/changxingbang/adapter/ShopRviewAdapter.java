/*
 * Backs the shop review list. Each ReviewEntity fills one row with the reviewer name, the text of
 * its first review and its time string. Rows are recycled with a ViewHolder kept in the view tag,
 * and item ids are the entity ids parsed as numbers.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.entity.ReviewEntity;

import java.util.List;

/**
 * Reviews of the shop: user name, review and time.
 */
public class ShopRviewAdapter extends BaseAdapter {

	private Context context;
	private List<ReviewEntity> list;

	public ShopRviewAdapter(Context context, List<ReviewEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A null or non-numeric id makes Long.parseLong throw NumberFormatException.
		return Long.parseLong(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ls_it_shop_review, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.shop_review_user_name);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.shop_review_content);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.shop_review_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReviewEntity entity = list.get(position);
		holder.nameTxt.setText(entity.getUserName());
		// Only the first review text is shown. The shop's reply in twoReview is not part of this
		// row.
		holder.contentTxt.setText(entity.getFirstReview());
		holder.timeTxt.setText(entity.getTimeStr());
		return convertView;
	}

	class ViewHolder {
		TextView nameTxt, contentTxt, timeTxt;
	}
}
