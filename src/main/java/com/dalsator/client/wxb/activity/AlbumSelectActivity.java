/*
 * Lists the device's photo albums and tracks which images are selected across all of them. A
 * background thread fills bucketList, matches the selections passed in the intent to albums, marks
 * the matching images, and builds imageSelectedMap keyed by album index. The list adapter is only
 * created once refreshHandler runs. Tapping an album opens PhotosSelectActivity with that album's
 * images and selection, and its result replaces that album's entry and the overall list. OK
 * returns the overall list with result code 1.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.AlbumSelectAdapter;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.entity.ImageBucket;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.utils.AlbumHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 相册选择
 */
public class AlbumSelectActivity extends BaseActivity implements View.OnClickListener
{
	final String TAG = "AlbumSelectActivity";
	private Button btn_back;
	private Button btn_ok;
	private ListView albumListView;

	private AlbumHelper albumHelper;

	private CustomProgressDialog progressDialog;
	private ArrayList<ImageBucket> bucketList;

	private ArrayList<ImageItem> imageSelectedList;// 已选中的图片集合
	/**
	 * Count passed in from the camera screen; it is forwarded to album screens only while
	 * hasSelected is still 0.
	 */
	private int hasSelectedFromCamera;// 从相机里跳转过来的已选数量
	private int hasSelected;// 选中的图片数量（所有文件夹的总和）

	/**
	 * Keys are positions in bucketList, so the map and the list must stay in the same order; each
	 * album gets an empty list before matching starts.
	 */
	private HashMap<Integer, ArrayList<ImageItem>> imageSelectedMap;// 选中后的map集合，注意map的index

	private AlbumSelectAdapter adapter;
	private final static int FLAG_CHOOSE = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_select_activity_layout);
		initView();
		initData();
	}

	private void initView()
	{
		progressDialog = CustomProgressDialog.createDialog(this);
		btn_back = (Button) findViewById(R.id.album_select_btn_back);
		btn_ok = (Button) findViewById(R.id.album_select_btn_ok);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		albumListView = (ListView) findViewById(R.id.album_select_listview);
	}

	private void initData()
	{
		albumHelper = new AlbumHelper(this);
		imageSelectedMap = new HashMap<Integer, ArrayList<ImageItem>>();
		// A missing extra becomes an empty list, so the matching loop and later clear and addAll
		// calls have a list to work on.
		imageSelectedList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("PHOTOS_HAS_SELECTED");
		if (imageSelectedList == null)
		{
			imageSelectedList = new ArrayList<ImageItem>();
		}
		hasSelectedFromCamera = getIntent().getIntExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", 0);
		
		progressDialog.show();
		// Album scanning runs off the main thread; an empty message to refreshHandler hands the
		// result back, and the handler builds the adapter and hides the progress dialog.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				bucketList = albumHelper.getImagesBucketList();
				if (bucketList == null)
				{
					bucketList = new ArrayList<ImageBucket>();
				}
				for (int i = 0; i < bucketList.size(); i++)
				{
					imageSelectedMap.put(i, new ArrayList<ImageItem>());
				}
				Log.d(TAG, "相册文件夹数 ： " + bucketList.size());
				
				checkSelectedPhotos();
				refreshHandler.sendEmptyMessage(0);
			}
		}).start();

		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent_album = new Intent(AlbumSelectActivity.this, PhotosSelectActivity.class);
				intent_album.putExtra("ALBUM_NAME", bucketList.get(position).bucketName);
				intent_album.putExtra("ALBUM_POSITION", position);
				ArrayList<ImageItem> imageListTemp = imageSelectedMap.get(position);
				// 当前文件里的已选中
				intent_album.putExtra("PHOTOS_HAS_SELECTED", imageListTemp);
				// 整个相册已选中
				intent_album.putExtra("PHOTOS_HAS_SELECTED_TOTAL", imageSelectedList);
				// 已选总数
				intent_album.putExtra("PHOTOS_NUM_HAS_SELECTED", hasSelected);
				// Example: before any album returns a result, hasSelected is 0 and the camera
				// count is sent; after one returns with 3 images, hasSelected is 3 and the camera
				// count is not sent.
				if (hasSelected == 0)
				{
					intent_album.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", hasSelectedFromCamera);
				}
				// 相册内图片集合
				intent_album.putExtra("PHOTOS_LIST", bucketList.get(position).imageList);
				startActivityForResult(intent_album, FLAG_CHOOSE);
			}
		});
	}

	/**
	 * 得到之前已经选择的图片状态（isSelected:是否选过，selectedNum:选中的数量）
	 */
	private void checkSelectedPhotos()
	{
		for (ImageItem item : imageSelectedList)
		{
			// Items without a path are skipped, since they cannot be matched to an album.
			if (TextUtils.isEmpty(item.imagePath))
			{
				continue;
			}
			ImageBucket bucketSelected = albumHelper.getBucketByImagePath(item.imagePath);
			for (int i = 0; i < bucketList.size(); i++)
			{
				ImageBucket bucket = bucketList.get(i);
				// An album matches only if both name and id agree; its selectedNum rises once per
				// selected item, and each image with the same path is marked selected and added to
				// that album's map entry.
				if (bucketSelected.bucketName.equals(bucket.bucketName) && bucketSelected.bucketId.equals(bucket.bucketId))
				{
					bucket.selectedNum++;
					for (ImageItem item_temp : bucket.imageList)
					{
						if (item.imagePath.equals(item_temp.imagePath))
						{
							item_temp.isSelected = true;
							imageSelectedMap.get(i).add(item_temp);
						}
					}
				}
			}
		}

	}

	Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			adapter = new AlbumSelectAdapter(AlbumSelectActivity.this, bucketList);
			albumListView.setAdapter(adapter);
			progressDialog.dismiss();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.album_select_btn_back:
			finish();
			break;
		case R.id.album_select_btn_ok:
			Intent data = new Intent();
			data.putExtra("PHOTOS_LIST", imageSelectedList);
			setResult(1, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 得到当前已选中数量
	 */
	private void getTotalSelectedNum()
	{
		// Recounts from zero by summing every album's list size; for example, lists of 2, 0 and 3
		// give 5.
		hasSelected = 0;
		Iterator<Integer> it = imageSelectedMap.keySet().iterator();
		while (it.hasNext())
		{
			ArrayList<ImageItem> imageListTemp = imageSelectedMap.get(it.next());
			hasSelected += imageListTemp.size();
		}
	}

	/**
	 * 得到当前已选择图片集合
	 */
	private void getSelectedImageList()
	{
		imageSelectedList.clear();
		Iterator<Integer> it = imageSelectedMap.keySet().iterator();
		while (it.hasNext())
		{
			ArrayList<ImageItem> imageListTemp = imageSelectedMap.get(it.next());
			imageSelectedList.addAll(imageListTemp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
		case FLAG_CHOOSE:
			if (intent != null)
			{
				ArrayList<ImageItem> imageItemBottomList = (ArrayList<ImageItem>) intent.getSerializableExtra("PHOTOS_LIST");
				ArrayList<ImageItem> imageItemTotalList = (ArrayList<ImageItem>) intent
						.getSerializableExtra("PHOTOS_HAS_SELECTED_TOTAL");

				// Position -1 means the returned intent carried no album position, so only the
				// overall list is updated.
				int position = intent.getIntExtra("ALBUM_POSITION", -1);
				if (position != -1)
				{
					ArrayList<ImageItem> imageListTemp = imageSelectedMap.get(position);
					if (imageListTemp != null)
					{
						// Clearing and refilling keeps the same list object in the map; the
						// album's selectedNum is then set to the returned size and the adapter is
						// refreshed.
						imageListTemp.clear();
						imageListTemp.addAll(imageItemBottomList);
					}
					else
					{
						imageSelectedMap.put(position, imageItemBottomList);
					}
					getTotalSelectedNum();
					bucketList.get(position).selectedNum = imageItemBottomList.size();
					adapter.refresh(bucketList);
				}
				// The returned overall selection replaces the local list in place, so later album
				// screens and the OK result both see it.
				if (imageItemTotalList != null)
				{
					imageSelectedList.clear();
					imageSelectedList.addAll(imageItemTotalList);
				}
			}
			break;
		}
	}
}
