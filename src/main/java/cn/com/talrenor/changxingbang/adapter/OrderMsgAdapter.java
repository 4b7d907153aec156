/*
 * Backs the order list. Each OrderEntity fills one row with the order number, product name,
 * nickname, amount and one time, read through a ViewHolder kept in the view tag. The time label
 * and field are chosen per row from the entity's orderBy. Item ids come from the numeric entity
 * id.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.entity.OrderEntity;

import java.util.List;

/**
 * Order list. The time shown follows the row's sort: the purchase time when sorted by "times",
 * otherwise (the default sort "" too) the use time.
 */
public class OrderMsgAdapter extends BaseAdapter {

	private Context context;
	private List<OrderEntity> list;

	public OrderMsgAdapter(Context context, List<OrderEntity> list) {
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
		// The id must be numeric text, or Long.parseLong throws NumberFormatException.
		return Long.parseLong(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ls_it_order_msg, null);
			holder = new ViewHolder();
			holder.snTxt = (TextView) convertView.findViewById(R.id.order_msg_sn);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.order_msg_deal_name);
			holder.nickTxt = (TextView) convertView.findViewById(R.id.order_msg_nick);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.order_msg_price);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.order_msg_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity entity = list.get(position);
		holder.snTxt.setText("订单编号：" + entity.getOrderNum());
		holder.nameTxt.setText("产品名称：" + entity.getName());
		holder.nickTxt.setText("用户昵称：" + entity.getNick());
		holder.priceTxt.setText("金额：￥" + entity.getPrice());
		// The check is null-safe. For example, orderBy "times" shows getTime as 购买时间, while
		// "time_cfm", "" or null shows getCr_time as 使用时间.
		if ("times".equals(entity.getOrderBy())) {
			holder.timeTxt.setText("购买时间：" + entity.getTime());
		} else {
			holder.timeTxt.setText("使用时间：" + entity.getCr_time());
		}
		return convertView;
	}

	class ViewHolder {
		TextView snTxt, nameTxt, nickTxt, priceTxt, timeTxt;
	}
}
