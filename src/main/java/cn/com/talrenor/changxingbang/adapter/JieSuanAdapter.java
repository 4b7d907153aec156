/*
 * Backs the settlement list. Each JieSuanEntity fills one row with four labelled texts, and
 * recycled rows get their ViewHolder back from the view tag. Item ids come from parsing the entity
 * id as a number, so every id must be numeric text.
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
 * Settlement list: time, amount, service fee rate and the amount actually received.
 */
public class JieSuanAdapter extends BaseAdapter {

	private Context context;
	private List<JieSuanEntity> list;

	public JieSuanAdapter(Context context, List<JieSuanEntity> list) {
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
		// Long.parseLong throws NumberFormatException on a null or non-numeric id, such as "" or
		// "a1".
		return Long.parseLong(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ls_it_jiesuan, null);
			holder = new ViewHolder();
			holder.timeTxt = (TextView) convertView.findViewById(R.id.jiesuan_time);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.jiesuan_price);
			holder.rateTxt = (TextView) convertView.findViewById(R.id.jiesuan_service_rate);
			holder.rePriceTxt = (TextView) convertView.findViewById(R.id.jiesuan_real_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four texts are set on every bind, so no value from a recycled row's earlier position
		// is left showing.
		JieSuanEntity entity = list.get(position);
		holder.timeTxt.setText("结算时间：" + entity.getTime());
		holder.priceTxt.setText("结算金额：￥" + entity.getPrice());
		// The rate is stored as a bare number and the percent sign is added here, so "5" shows as
		// 服务费率：5%.
		holder.rateTxt.setText("服务费率：" + entity.getServicePrice() + "%");
		holder.rePriceTxt.setText("实际到账：￥" + entity.getRePrice());
		return convertView;
	}

	class ViewHolder {
		TextView timeTxt, priceTxt, rateTxt, rePriceTxt;
	}
}
