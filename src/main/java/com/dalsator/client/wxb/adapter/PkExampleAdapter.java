/*
 * Shows PK example entries, each row with a title and an image. refresh swaps in the caller's list
 * and redraws. getView builds each row's image URL from the adapter's userId and the entry's image
 * id through Utils.getLargeImageUrl, then hands that URL to UniversalImageLoader.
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
import com.dalsator.client.wxb.entity.PKExampleInfo;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.utils.Utils;

import java.util.ArrayList;

/**
 * PK示例列表适配器
 * 
 */
public class PkExampleAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;

	private ArrayList<PKExampleInfo> exampleInfos;
	private String userId;

	public PkExampleAdapter(Activity mContext, String userId) {
		this.userId = userId;
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
		exampleInfos = new ArrayList<PKExampleInfo>();
	}

	/**
	 * Keeps the caller's list itself, not a copy; a null list makes getCount throw on the next
	 * layout.
	 */
	public void refresh(ArrayList<PKExampleInfo> exampleInfos) {

		this.exampleInfos = exampleInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return exampleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return exampleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PKExampleInfo pkExampleInfo = exampleInfos.get(position);
		ViewHolder holder;
		// Rows are inflated only for new views; recycled views reuse the holder stored in their
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pk_example_listitem, null);
			holder = new ViewHolder();
			holder.pk_example_title_text = (TextView) convertView
					.findViewById(R.id.pk_example_title_text);
			holder.pk_example_imgv = (ImageView) convertView
					.findViewById(R.id.pk_example_imgv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		// Text and image are set on every bind, so a recycled row never keeps the previous entry's
		// content.
		holder.pk_example_title_text.setText(pkExampleInfo.getTitle());
		String logoImageId = pkExampleInfo.getImageId();
		String logoImageUrl = Utils
				.getLargeImageUrl(userId, logoImageId);
		UniversalImageLoader.getInstance().displayImage(
				logoImageUrl, holder.pk_example_imgv);
		
		return convertView;

	}

	static class ViewHolder {
		TextView pk_example_title_text;
		ImageView pk_example_imgv;
	}
}
