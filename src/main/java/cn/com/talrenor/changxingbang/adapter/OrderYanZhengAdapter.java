/*
 * Lists orders as rows showing an order number beside a check icon, which reflects each
 * OrderEntity's effective and selected flags. A ViewHolder is kept in each row's tag, and each
 * bind picks one of three icons: selected, unselected, or a disabled icon for orders that are not
 * effective.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.entity.OrderEntity;
import cn.com.talrenor.changxingbang.utils.L;

import java.util.List;

public class OrderYanZhengAdapter extends BaseAdapter {
	
	private Context context;
	private List<OrderEntity> list;
	

	public OrderYanZhengAdapter(Context context,List<OrderEntity> list) {
		this.context = context;
		this.list=list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list.
		return  list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position: OrderYanZhengMoreActivity's rows carry no order id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.ls_it_orderyanzheng, null);
			holder=new ViewHolder();
			holder.iconTxt=(ImageView) convertView.findViewById(R.id.icon);
			holder.orderNumTxt=(TextView)convertView.findViewById(R.id.order_msg);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.orderNumTxt.setText(list.get(position).getOrderNum());
		L.i("position == "+position+"   isSelected == "+list.get(position).isSelected());
		// There are three states: effective and selected, effective and unselected, or not
		// effective.
		if (list.get(position).isEffective()) {
			if (list.get(position).isSelected()) {
				holder.iconTxt.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_check_selected));
			} else {
				holder.iconTxt.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_check_no_selected));
			}
		} else {
			// Binding changes the entity: a non-effective order is set to unselected, so
			// isSelected reads false once its row has been shown.
			list.get(position).setSelected(false);
			holder.iconTxt.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_check_selected_cant));
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView iconTxt;
		TextView orderNumTxt;
	}
}
