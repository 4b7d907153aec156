/*
 * Backs the deal list of one settlement. Each JieSuanEntity fills one row with the name, nickname,
 * amount and one time. Which time is shown depends on the entity's own sortBy value, so rows in
 * the same list may show different kinds of time. Recycled rows reuse a ViewHolder kept in the
 * view tag.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.entity.JieSuanEntity;

import java.util.List;

/**
 * Deals of one settlement. The time shown follows the row's sort: the purchase time when sorted
 * by "times", otherwise the use time.
 */
public class JieSuanDetailAdapter extends BaseAdapter {

	private Context context;
	private List<JieSuanEntity> list;

	public JieSuanDetailAdapter(Context context, List<JieSuanEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.ls_it_jiesuan_detail, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.jiesuan_detail_deal_name);
			holder.nickTxt = (TextView) convertView.findViewById(R.id.jiesuan_detail_nick);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.jiesuan_detail_price);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.jiesuan_detail_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JieSuanEntity entity = list.get(position);
		holder.nameTxt.setText("产品名称：" + entity.getName());
		holder.nickTxt.setText("用户昵称：" + entity.getNike());
		holder.priceTxt.setText("金额：￥" + entity.getPrice());
		// Calling equals on the literal means a null sortBy is not a crash. For example, null, ""
		// and "time_cfm" all fall through to the use time in getTime_cfm, and only "times" shows
		// getTime.
		if ("times".equals(entity.getSortBy())) {
			holder.timeTxt.setText("购买时间：" + entity.getTime());
		} else {
			holder.timeTxt.setText("使用时间：" + entity.getTime_cfm());
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameTxt, nickTxt, priceTxt, timeTxt;
	}
}
