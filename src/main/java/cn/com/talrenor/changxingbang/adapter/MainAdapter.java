/*
 * Drives the home screen list, where position 0 is a header with three shortcut tiles and every
 * later position is one goods row. getCount, getItem, getItemId and getView all apply that offset
 * of one, so position 3 shows list.get(2). getView inflates each layout only for a new view and
 * keeps its child views in a ViewHolder tag. Goods rows show the logo through Glide along with
 * name, prices, sales and stock. The header tiles start ReviewActivity, OrderMsgActivity and
 * JieSuanActivity.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.activity.JieSuanActivity;
import cn.com.talrenor.changxingbang.activity.MainActivity;
import cn.com.talrenor.changxingbang.activity.OrderMsgActivity;
import cn.com.talrenor.changxingbang.activity.ReviewActivity;
import cn.com.talrenor.changxingbang.entity.GoodsEntity;
import cn.com.talrenor.changxingbang.utils.L;

import com.bumptech.glide.Glide;

import java.util.List;

public class MainAdapter extends BaseAdapter {
	
	private MainActivity mContext;
	/**
	 * Goods shown under the header; getCount treats null as an empty list.
	 */
	private List<GoodsEntity> list;
	

	public MainAdapter(MainActivity mContext,List<GoodsEntity> list) {
		this.mContext = mContext;
		this.list=list;
	}

	

	@Override
	public int getCount() {
		// The header plus one row per item; a null list still shows the header alone.
		return list == null ? 1 : list.size()+1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 uses the header layout; every other position is a goods row.
		return position == 0 ? 1
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// The header has no entity and returns a boxed Integer 0; a row at position p returns list
		// item p - 1.
		return  position == 0 ?0:list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		// The header's id is 0; rows parse the entity's string id, which throws
		// NumberFormatException for a non-numeric id.
		return position== 0 ? 0
				: Long.parseLong(list.get(position-1).getId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		L.i("执行了getView");
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_it_main, null);
					viewHolder.pic = (ImageView) convertView.findViewById(R.id.img);
					viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					viewHolder.newPrice = (TextView) convertView.findViewById(R.id.newPrice);
					viewHolder.saleNum = (TextView) convertView.findViewById(R.id.saleNum);
					viewHolder.stockNum = (TextView) convertView.findViewById(R.id.stockNum);
					break;
				case 1:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_it_main_top, null);
					// dingdanRel holds the view with id dianzhao and caiWuRel the view with id
					// jiesuan; the listeners below go by the field names.
					viewHolder.dingdanRel = (RelativeLayout) convertView.findViewById(R.id.dianzhao);
					viewHolder.reviewRel = (RelativeLayout) convertView.findViewById(R.id.review);
					viewHolder.caiWuRel = (RelativeLayout) convertView.findViewById(R.id.jiesuan);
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
				// Each row reads list.get(position - 1) because position 0 is the header, so
				// position 1 binds the first goods entity.
				Glide.with(mContext).load(list.get(position-1).getLogo()).into(viewHolder.pic);
				viewHolder.name.setText(list.get(position-1).getName());
				// The raw price values are put between a currency sign and a unit suffix, with no
				// number formatting.
				viewHolder.oldPrice.setText("￥"+list.get(position-1).getPriceOld()+"元");
				viewHolder.newPrice.setText("￥"+list.get(position-1).getPriceNew()+"元");
				viewHolder.saleNum.setText(list.get(position-1).getSaleNum()+"人");
				viewHolder.stockNum.setText("(剩余:"+list.get(position-1).getStock()+")");
				// Strike-through is set on the old price's paint on every bind; the new price is
				// drawn without it.
				viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除中划线

				break;
			case 1:
				// The header's listeners are set again on every bind, and each tile starts its
				// activity with no extras.
				viewHolder.reviewRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, ReviewActivity.class);
						mContext.startActivity(mIntent);
					}
				});
				viewHolder.dingdanRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, OrderMsgActivity.class);
						mContext.startActivity(mIntent);
					}
				});
				viewHolder.caiWuRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, JieSuanActivity.class);
						mContext.startActivity(mIntent);
					}
				});
				break;
			default:
				break;
		}
		return convertView;
	}
	class ViewHolder {
		ImageView pic;
		RelativeLayout dingdanRel,reviewRel,caiWuRel;
		TextView name,oldPrice,newPrice,saleNum,stockNum;
	}

}
