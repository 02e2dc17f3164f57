/*
 * Pages full-screen through photos passed in by the caller and lets the user delete them.
 * listViews, imageItemList and imageBitmapList are parallel lists indexed by position, which the
 * page listener keeps in step with the shown page. Delete removes the same index from each list
 * and rebuilds the pager. OK writes the remaining bitmaps back to the application, returns the
 * remaining items with result code 3 and finishes. Back finishes without writing anything, so its
 * deletions are discarded.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.entity.UploadBitmap;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.utils.ImageUtils;
import com.dalsator.client.wxb.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 浏览页面显示大图
 * 
 */
public class PhotosBrowseActivity extends BaseActivity implements View.OnClickListener{
	
	private int bmpW;//动画图片宽度
	private ViewPager mPager;//页卡内容
	private String TAG = "PhotosBrowseActivity---dev---";
	private List<View> listViews; // Tab页面列表
	private ImageView cursor;// 动画图片
	private int offset = 0;// 偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Index of the shown page. It is set at start and by MyOnPageChangeListener, and delete both
	 * uses and lowers it.
	 */
	private int position;
	private Button btnBack, btnDelete, btnOk;
	private ArrayList<ImageItem> imageItemList;
	private ArrayList<Integer> deletePosition;
	private int startPosition;
	private ArrayList<UploadBitmap> imageBitmapList;//images暂存
	/**
	 * Result code that OK passes to setResult.
	 */
	private final static int FLAG_PHOTO_BROWES = 3;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_browes_activity_layout);
		// Order matters: initData adds pages to the listViews list that initView creates.
		initView();
		initData();
	}

	private void initView(){
		btnBack = (Button)findViewById(R.id.photos_browes_btn_back);
		btnDelete = (Button)findViewById(R.id.photos_browes_btn_delete);
		btnOk = (Button)findViewById(R.id.photos_browes_btn_ok);
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		mPager = (ViewPager)findViewById(R.id.photos_vPager);
		listViews = new ArrayList<View>();
	}

	private void initData(){
		deletePosition = new ArrayList<Integer>();
		imageBitmapList = new ArrayList<UploadBitmap>();
		// This is a copy of the application's list. A deleted photo leaves it at the same index, and
		// OK writes it back in place of the application's.
		imageBitmapList.addAll(WXBApplication.getInstance().getUploadBitmapList());
		imageItemList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("PHOTOS_HAS_SELECTED");
		// A missing extra gives an empty list, so the pager has zero pages and delete does
		// nothing.
		if(imageItemList == null){
			imageItemList = new ArrayList<ImageItem>();
		}
		startPosition = getIntent().getIntExtra("ALBUM_POSITION", 0);
		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < imageItemList.size(); i++) {
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.photos_browes_item_layout, null);
			ImageView image = new ImageView(this);
			// Each view's id equals its page index.
			image.setId(i);
			Utils.getScreenWidth(this);
			ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
			image.setLayoutParams(imageParams);
			// Loads asynchronously, and animateFirstListener fades the image in on first display.
			UniversalImageLoader.getInstance().displayImage(imageItemList.get(i).imagePath, image, animateFirstListener);
			layout.addView(image);
			listViews.add(layout);
		}
		// Sending a message defers adapter setup to a later pass of the main looper, after
		// onCreate returns.
		refreshHandler.sendEmptyMessage(0);
	}
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mPager.setAdapter(new MyPagerAdapter(listViews));
			mPager.setCurrentItem(startPosition);
			position = startPosition;
			// Attached after setCurrentItem, so the initial jump does not go through the listener;
			// position is set by hand just above.
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	};
	
	/**
	 * Decodes at half resolution (inSampleSize 2), compresses with ImageUtils at 20, then rotates
	 * by the degree ImageUtils.readPictureDegree reports.
	 */
	private Bitmap getBitmap(ImageItem param){
		int pictureDegree = ImageUtils.readPictureDegree(param.imagePath);
		Log.d(TAG, "旋转角度大小："+pictureDegree);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bitmaptemp = BitmapFactory.decodeFile(param.imagePath, options);
		Bitmap bitmaptempc = ImageUtils.compressImage(bitmaptemp,20);
		return matrixImage(pictureDegree, bitmaptempc);	//处理照片的旋转
	}
	/**
	 * 按角度旋转图片
	 * @param pictureDegree 旋转角度
	 * @param bitmap 需要旋转的位图
	 */
	private Bitmap matrixImage(int pictureDegree,Bitmap bitmap){
		Bitmap bitmap_temp;
		// When rotating, the source is recycled once the copy exists, so only the returned bitmap
		// is live. At degree 0 the same object is returned unchanged.
		if(pictureDegree != 0){
			bitmap_temp = ImageUtils.rotateBitmap(pictureDegree, bitmap);
			bitmap.recycle();	// 释放资源
		}else{
			bitmap_temp = bitmap;
		}
		return bitmap_temp;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.photos_browes_btn_back://关闭页面
			finish();
			break;
		case R.id.photos_browes_btn_delete://删除照片
			// Without this guard, remove(position) would throw on an empty list.
			if(listViews.isEmpty()){
				break;
			}
			// Views, items and upload bitmaps are removed at the same index, so the lists stay
			// aligned. Position then steps back one, clamped at 0. Deleting index 2 of 3 leaves
			// position 1. Deleting index 0 leaves 0, which now shows the former second photo.
			listViews.remove(position);
			imageItemList.remove(position);
			// The upload list may be shorter than the item list, so it is trimmed only when it has
			// an entry at this index.
			if(position < imageBitmapList.size()){
				imageBitmapList.remove(position);
			}
			position = position - 1;
			if(position < 0){
				position = 0;
			}
			// A fresh adapter is used because this adapter keeps the default getItemPosition
			// (POSITION_UNCHANGED), so notifyDataSetChanged would not drop the removed page.
			mPager.setAdapter(new MyPagerAdapter(listViews));
			mPager.setCurrentItem(position);
			break;
		case R.id.photos_browes_btn_ok://返回上一页面
			//更新Application中自带的list
			WXBApplication.getInstance().setUploadBitmapList(imageBitmapList);
			intent = new Intent();
			intent.putExtra("PHOTOS_LIST", imageItemList);
			setResult(FLAG_PHOTO_BROWES, intent);
			finish();
			break;
		default:
			break;
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the same list object as listViews, so deletes in onClick change it directly.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Skips removal for positions that a delete has pushed past the end of the list.
			if(position <= mListViews.size()-1){
				((ViewPager) container).removeView(mListViews.get(position));
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works by identity, because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int page) {
			// Keeps position in step with the shown page, so delete removes the photo the user is
			// looking at.
			position = page;
			currIndex = page;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared across every instance and launch in the
		 * process. Each URI fades in over 500 ms only the first time it is displayed.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
