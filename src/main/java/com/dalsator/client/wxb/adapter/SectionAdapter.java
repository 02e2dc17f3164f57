/*
 * Lists recommended sections, each row showing a title and an image whose container height is
 * fixed by the constructor's sectionImgHeight. getView builds each image URL through
 * JsonParam.getImageUrl from Configuration.HTTP_HOST plus the image endpoint path, the adapter's
 * userId, the section's image id and the "large" size. It then passes that URL to
 * UniversalImageLoader.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.entity.Section;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.utils.Configuration;

import java.util.ArrayList;

/**
 * 推荐版块适配器
 */

public class SectionAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * imageId and imageUrl are overwritten on each getView call, so they hold only the last bound
	 * row's values.
	 */
	private String imageId;
	private String imageUrl;
	private String userId;

	/**
	 * Pixel height applied to each row's image container; it stays 0 until the constructor sets
	 * it.
	 */
	private int sectionImgHeight = 0;

	private ArrayList<Section> sections = new ArrayList<Section>();

	public SectionAdapter(Activity mContext, String userId, int sectionImgHeight) {
		this.userId = userId;
		this.sectionImgHeight = sectionImgHeight;
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
	}

	public void refresh(ArrayList<Section> sections) {
		// The list is kept by reference; a null list makes getCount throw on the next layout.
		this.sections = sections;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Section section = sections.get(position);
		SectionViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.cur_period_rec_listitem, null);
			holder = new SectionViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.recommend_text);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.recommend_imgv);
			holder.recommend_imgv_layout = (RelativeLayout) convertView
					.findViewById(R.id.recommend_imgv_layout);
			// Applied only when a row is inflated, so recycled rows keep the height they were
			// created with; since the height comes only from the constructor, every row gets the
			// same value.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, sectionImgHeight);
			holder.recommend_imgv_layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}
		imageId = section.getImageId();
		imageUrl = JsonParam.getImageUrl(Configuration.HTTP_HOST
				+ "image/getImage.do", userId, imageId, "large");

		holder.textView.setText(section.getTitle());
		UniversalImageLoader.getInstance().displayImage(imageUrl,
				holder.imageView);
		return convertView;

	}

	public static class SectionViewHolder {
		TextView textView;
		ImageView imageView;
		RelativeLayout recommend_imgv_layout;
	}
}
