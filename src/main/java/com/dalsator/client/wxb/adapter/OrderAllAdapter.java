/*
 * Shows each order as a row with its formatted time, a status label and colour, the goods title, a
 * price with a currency symbol, and a goods image. The image URL is built from the adapter's
 * userId and the goods image id. refresh swaps the list and redraws. The fields goodsInfo,
 * imageId, imageUrl and status are rewritten on every getView call, so they only hold the last
 * bound row's values.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.OrderInfo;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.utils.TimeUtils;
import com.dalsator.client.wxb.utils.Utils;

import java.util.ArrayList;

/**
 * 全部订单Adapter
 */
public class OrderAllAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Initialised here so getCount returns 0 before the first refresh.
	 */
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	private GoodsInfo goodsInfo;
	private String imageId;
	private String imageUrl;
	private String status;
	/**
	 * Combined with each goods image id by Utils.getLargeImageUrl to form the image address.
	 */
	private String userId;

	public OrderAllAdapter(Activity context,String userId) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.userId = userId;
	}

	// 刷新后台返回的数据
	public void refresh(ArrayList<OrderInfo> list) {
		orderInfos = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置item的内容
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderInfo orderInfo = orderInfos.get(position);
		// Each order must carry goods info; a null GoodsInfo throws at getImageId below.
		goodsInfo = orderInfo.getGoodsInfo();
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_all_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.order_time_text = (TextView) convertView.findViewById(R.id.order_time_text);
			viewHolder.order_state_text = (TextView) convertView.findViewById(R.id.order_state_text);
			viewHolder.order_title_text = (TextView) convertView.findViewById(R.id.order_title_text);
			viewHolder.order_price_text = (TextView) convertView.findViewById(R.id.order_price_text);
			viewHolder.order_imgv = (ImageView) convertView.findViewById(R.id.order_imgv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The order time passes through TimeUtils.FormatTime before display.
		viewHolder.order_time_text.setText(TimeUtils.FormatTime(orderInfo.getOrderTime()));
		imageId = goodsInfo.getImageId();
		imageUrl = Utils.getLargeImageUrl(userId, imageId);
		// The status code is mapped twice from the same value, to a label here and to a colour
		// resource below, so text and colour stay in step.
		status = OrderData.getStatusOrder(orderInfo.getStatus());
		viewHolder.order_state_text.setText(status);
		// The shared UniversalImageLoader instance loads the URL into the row's ImageView.
		UniversalImageLoader.getInstance().displayImage(imageUrl, viewHolder.order_imgv);
		// The price is the symbol string resource followed by Utils.changePrice applied to the
		// goods' original price.
		viewHolder.order_price_text.setText(context.getResources().getString(R.string.symbol)+Utils.changePrice(goodsInfo.getOriginalPrice()));
		int orderStatus = orderInfo.getStatus();
		int colorId = OrderData.getColorOrder(orderStatus);
		viewHolder.order_state_text.setTextColor(context.getResources().getColor(colorId));
		viewHolder.order_title_text.setText(goodsInfo.getTitle());

		return convertView;
	}

	static class ViewHolder {
		TextView order_state_text;
		TextView order_time_text;
		TextView order_title_text;
		TextView order_price_text;
		ImageView order_imgv;
	}
}
