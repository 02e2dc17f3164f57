/*
 * Lets the user pick photos from one album in a grid, up to a shared cap, and returns the picks to
 * the caller. initData reads the album's images, the photos already picked in this album and
 * across all albums, and the current count from the launching Intent. It marks the picked grid
 * items and mirrors this album's picks in a horizontal strip at the bottom. Grid and strip clicks
 * keep four things in step: each item's isSelected flag, the strip list, the cross-album total
 * list, and the selectedNum/remainedNum counters shown in the bottom text. back() sends the strip
 * list, the total list and the album position back under result code FLAG_CHOOSE.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.PhotosSelectAdapter;
import com.dalsator.client.wxb.adapter.PhotosSelectBottomAdapter;
import com.dalsator.client.wxb.custom.HorizontalListView;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.utils.AlbumHelper;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.Log;

import java.util.ArrayList;

public class PhotosSelectActivity extends BaseActivity implements View.OnClickListener{
	private GridView photosGridView;
	private TextView titleTextView;
	private TextView bottomTextView;
	private Button btn_back;
	private Button btn_ok;
	private HorizontalListView photosSelectedListView;
	private PhotosSelectBottomAdapter bottomAdapter;
	private PhotosSelectAdapter adapter;
	private ArrayList<ImageItem> imageItemList;
	/**
	 * Picks made in this album, shown in the bottom strip; starts as a copy of imageSelectedList
	 * and is what back() returns as PHOTOS_LIST.
	 */
	private ArrayList<ImageItem> imageItemBottomList;
	private ArrayList<ImageItem> imageSelectedList;
	/**
	 * Picks across all albums; entries are added and removed here together with the strip, so the
	 * caller gets the updated total.
	 */
	private ArrayList<ImageItem> imageSelectedTotalList;
	private String albumName;
	private int position;
	private AlbumHelper albumHelper;
	/**
	 * selectedNum and remainedNum start summing to totalNum and every click moves them by one in
	 * opposite directions, so the sum stays totalNum.
	 */
	private int selectedNum;
	private int remainedNum;
	private int totalNum = Configuration.IMAGE_SEND_TOTAL_NUM;
	final String TAG="AlbumSelectActivity";
	private static final int FLAG_CHOOSE = 1;
	/**
	 * Photos already taken with the camera; they are added into selectedNum so they use up part of
	 * the cap.
	 */
	private int hasSelectedFromCamera;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_select_activity_layout);
		initView();
		initData();
	}
	
	private void initView(){
		titleTextView = (TextView) findViewById(R.id.photos_select_text_title);
		bottomTextView=(TextView)findViewById(R.id.photos_select_textview_bottom);
		btn_back=(Button)findViewById(R.id.photos_select_btn_back);
		btn_ok=(Button)findViewById(R.id.photos_select_btn_ok);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		photosGridView = (GridView) findViewById(R.id.photos_select_gridview);
		photosSelectedListView = (HorizontalListView) findViewById(R.id.photos_select_listview_bottom);
	}
	
	private void initData(){
		Intent intent = getIntent();
		position = intent.getIntExtra("ALBUM_POSITION", -1);
		albumName=intent.getStringExtra("ALBUM_NAME")==null?"":intent.getStringExtra("ALBUM_NAME");
		titleTextView.setText(albumName);
		
		imageSelectedList=(ArrayList<ImageItem>) intent.getSerializableExtra("PHOTOS_HAS_SELECTED");
		if(imageSelectedList==null){
			imageSelectedList=new ArrayList<ImageItem>();
		}
		
		imageSelectedTotalList=(ArrayList<ImageItem>) intent.getSerializableExtra("PHOTOS_HAS_SELECTED_TOTAL");
		if(imageSelectedTotalList==null){
			imageSelectedTotalList=new ArrayList<ImageItem>();
		}
		
		hasSelectedFromCamera= intent.getIntExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", 0);
		
		// Example: with 2 photos picked elsewhere and 1 from the camera, selectedNum is 3; if the
		// cap were 9, remainedNum would be 6.
		selectedNum=intent.getIntExtra("PHOTOS_NUM_HAS_SELECTED", 0)+hasSelectedFromCamera;
		remainedNum=totalNum-selectedNum;
		String textNum=String.format(getResources().getString(R.string.select_photos_text), selectedNum, remainedNum);
		bottomTextView.setText(textNum);
		
		imageItemList = (ArrayList<ImageItem>)intent.getSerializableExtra("PHOTOS_LIST");
		if (imageItemList == null) {
			imageItemList = new ArrayList<ImageItem>();
		}
		for (ImageItem imageItem : imageItemList) {
			Log.i("wangxiao---PhotosSelectActivity",imageItem.imageId + " " + "orientation = " 
			+ imageItem.orientation);
		}
		// Must run before the grid adapter is built so already-picked images show as selected;
		// items are matched by imageId.
		checkSelected();
		imageItemBottomList=new ArrayList<ImageItem>();
		imageItemBottomList.addAll(imageSelectedList);
		// The grid adapter is not built here but in imageHandler, when the main loop handles this
		// message.
		imageHandler.sendEmptyMessage(0); 
		bottomAdapter=new PhotosSelectBottomAdapter(PhotosSelectActivity.this, imageItemBottomList);
		photosSelectedListView.setAdapter(bottomAdapter);
		
		photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deselect: clears the flag, then removes the entry with the same imageId from the
				// strip and from the total list; each loop keeps the last match, and when there is
				// no match the list is left unchanged.
				if(imageItemList.get(position).isSelected){
					imageItemList.get(position).isSelected=false;
					adapter.refresh(imageItemList);
					String imageId=imageItemList.get(position).imageId;
					int index=-1;
					for(int i=0;i<imageItemBottomList.size();i++){
						if(imageId.equals(imageItemBottomList.get(i).imageId)){
							index=i;
						}
					}
					if(index!=-1){
						imageItemBottomList.remove(index);
					}
					bottomAdapter.refresh(imageItemBottomList);
					
					int index_total=-1;
					for(int i=0;i<imageSelectedTotalList.size();i++){
						if(imageId.equals(imageSelectedTotalList.get(i).imageId)){
							index_total=i;
						}
					}
					if(index_total!=-1){
						imageSelectedTotalList.remove(index_total);
					}
					
					selectedNum=selectedNum-1;
					remainedNum=remainedNum+1;
					String textNum=String.format(getResources().getString(R.string.select_photos_text), selectedNum, remainedNum);
					bottomTextView.setText(textNum);
				}else {
					// Selects only while below the cap; at the cap, a tap on an unselected photo
					// changes nothing.
					if(selectedNum<totalNum&&remainedNum>0){
						imageItemList.get(position).isSelected=true;
						adapter.refresh(imageItemList);
						imageItemBottomList.add(imageItemList.get(position));
						bottomAdapter.refresh(imageItemBottomList);
						imageSelectedTotalList.add(imageItemList.get(position));
						
						selectedNum=selectedNum+1;
						remainedNum=remainedNum-1;
						
						String textNum=String.format(getResources().getString(R.string.select_photos_text), selectedNum, remainedNum);
						bottomTextView.setText(textNum);
					}
				}
				// Scrolls the strip to its newest item; with an empty strip this passes -1.
				photosSelectedListView.setSelection(imageItemBottomList.size()-1);
			}
		});
		photosSelectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a strip thumbnail deselects it: the counters, the grid flag and the
				// total list are updated by imageId, then the entry is removed from the strip by
				// position.
				selectedNum=selectedNum-1;
				remainedNum=remainedNum+1;
				String textNum=String.format(getResources().getString(R.string.select_photos_text), selectedNum, remainedNum);
				bottomTextView.setText(textNum);
				
				String imageId=imageItemBottomList.get(position).imageId;
				for(ImageItem imageItem:imageItemList){
					if(imageId.equals(imageItem.imageId)){
						imageItem.isSelected = false;
					}
				}
				
				int index=-1;
				for(int i=0;i<imageSelectedTotalList.size();i++){
					if(imageId.equals(imageSelectedTotalList.get(i).imageId)){
						index=i;
					}
				}
				if(index!=-1){
					imageSelectedTotalList.remove(index);
				}
		
				adapter.refresh(imageItemList);
				// Removed only after its imageId was read from this position above.
				imageItemBottomList.remove(position);
				bottomAdapter.refresh(imageItemBottomList);
			}
		});
		
	}
	
    /**
     * Builds the grid adapter from imageItemList once initData posts message 0.
     */
    Handler imageHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            adapter = new PhotosSelectAdapter(PhotosSelectActivity.this, imageItemList);
    		photosGridView.setAdapter(adapter);
        };
    };
    
	private void checkSelected(){
		// Compares every picked item with every album item, so the work grows with picked count
		// times album size.
		for(ImageItem imageItem:imageSelectedList){
			for(ImageItem imageItem_all:imageItemList){
				if(imageItem.imageId.equals(imageItem_all.imageId)){
					imageItem_all.isSelected=true;
				}
			}
		}
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.photos_select_btn_back:
				back();
				break;
			case R.id.photos_select_btn_ok:
				back();
				break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		if (event.getAction() == KeyEvent.ACTION_DOWN
			&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
			flag = false;
		}
		else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	private void back(){
		// A result is sent only when the count is within the cap; otherwise the activity closes
		// with no result set here.
		if(selectedNum<=totalNum){

			Intent data = new Intent();
			data.putExtra("PHOTOS_LIST", imageItemBottomList);
			data.putExtra("PHOTOS_HAS_SELECTED_TOTAL", imageSelectedTotalList);
			data.putExtra("ALBUM_POSITION", position);
			setResult(FLAG_CHOOSE, data);
			finish();
		}else{
			finish();
		}
	}
}
