/*
 * Feedback screen: the user types a message, optionally picks photos, and sends them to the
 * server's feedback endpoint along with the device model and the stored user id; it also offers a
 * dial-the-hotline shortcut and copies an account name to the clipboard. Picked photos live in
 * imageSelectedList, whose last entry may be an add tile (isAdd) that the grid shows for choosing
 * more. Both paths that leave for the album or the photo browser first strip that tile and rely on
 * onActivityResult and pickPhoto to put it back. Sending turns each photo into a JPEG file and
 * posts through AQuery, then routes the outcome through handler, which updates the screen.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.PhotoListAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.entity.UploadBitmap;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.FileUtils;
import com.dalsator.client.wxb.utils.ImageUtils;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.PhoneInfo;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = ContactUsActivity.class.getSimpleName();
	/**
	 * Message codes sent from the upload callback to handler; each maps to one branch of
	 * handleMessage.
	 */
	private static final int FEED_BACK_SUCCESS=0x00;
	private static final int FEED_BACK_FAILED=0x01;
	private static final int LOAD_NETWORK_ERROR=0x06;
	/**
	 * Shown in the hotline row and used as the tel: URI when dialing.
	 */
	private String phone="12345678900";
	private String userId;
	private String message;
	private String systemInfo;
	
	private String upload_pic_dir=Configuration.upload_pic_dir; // 要上传的图片保存目录
	private AQuery aq;
	
	private ImageButton header_back_imgbtn;
	private Button send_btn;
	private RelativeLayout call_hotline_layout;
	private RelativeLayout official_weibo_layout;
	private RelativeLayout official_weixin_layout;
	private TextView feedback_tv_length;
	private TextView reception_time_text;
	private TextView call_hotline_text;
	private EditText message_text;
	
	private PhotoListAdapter photoAdapter;
	private GridView photoGridView;
	
	private ArrayList<String> imageList;
	private ArrayList<Bitmap> bitmapList;
	private ArrayList<UploadBitmap> uploadBitmapList;
	
	private ArrayList<File> fileList; 
	
	/**
	 * Request codes that tell onActivityResult whether a result came from the album picker or from
	 * the photo browser.
	 */
	private static final int FLAG_CHOOSE=1;
	private static final int FLAG_PHOTO_BROWES=3;
	/**
	 * Photos picked so far, in grid order, plus a trailing add tile while below the cap; the same
	 * list object is given to photoAdapter and sent as an extra to the album and browser screens.
	 */
	private ArrayList<ImageItem> imageSelectedList;
	
	private SharedPref mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_activity);
		
		aq=new AQuery(this);
		
		// initView must run before initData, since initData sets the adapter on the grid that
		// initView looks up.
		initView();
		initData();
	}
		
	private void initView(){
		header_back_imgbtn=(ImageButton)findViewById(R.id.header_back_imgbtn);
		call_hotline_layout=(RelativeLayout)findViewById(R.id.call_hotline_layout);
		official_weibo_layout=(RelativeLayout)findViewById(R.id.official_weibo_layout);
		official_weixin_layout=(RelativeLayout)findViewById(R.id.official_weixin_layout);
		
		photoGridView=(GridView)findViewById(R.id.feedback_photos_selected_gridv);
		photoGridView.setOnItemClickListener(photosGridviewItemClickListener);
		
		send_btn=(Button)findViewById(R.id.send_btn);
		message_text=(EditText)findViewById(R.id.message_text);
		feedback_tv_length=(TextView)findViewById(R.id.feedback_tv_length);
		call_hotline_text=(TextView)findViewById(R.id.call_hotline_text);
		reception_time_text=(TextView)findViewById(R.id.reception_time_text);
		call_hotline_text.setText(phone);
		
		header_back_imgbtn.setOnClickListener(this);
		call_hotline_layout.setOnClickListener(this);
		official_weibo_layout.setOnClickListener(this);
		official_weixin_layout.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		
		message_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// The counter is rewritten after every edit, e.g. 37 characters show as 37/200.
				feedback_tv_length.setText(message_text.length()+"/200");
			}
		});
	}
	
	private void initData(){
		FileUtils.preperDir(upload_pic_dir);
		mSharedPreferences=SharedPref.getInstance("sharedpref", this);
		
		userId=mSharedPreferences.getSharePrefString("userId", "");
		// Without a stored user id, feedback is sent as user 0.
		if(TextUtils.isEmpty(userId)){
			userId="0";
		}
		imageSelectedList=new ArrayList<ImageItem>();
		bitmapList=new ArrayList<Bitmap>();
		uploadBitmapList=new ArrayList<UploadBitmap>();
		imageList=new ArrayList<String>();
		fileList=new ArrayList<File>();
		photoAdapter=new PhotoListAdapter(this, imageSelectedList);
		photoGridView.setAdapter(photoAdapter);
		
		// The list is new, so removeMoreIcon finds nothing; the pair leaves exactly one add tile
		// as the grid's only cell.
		removeMoreIcon();
		addMoreIcon();
		photoAdapter.refresh(imageSelectedList);
	}
	
	private String getSystemInfo(){
		return PhoneInfo.getDeviceModel();
	}
		
	private void addMoreIcon(){
		ImageItem item=new ImageItem();
		item.isAdd=true;
		imageSelectedList.add(item);
	}
	
	private void removeMoreIcon(){
		int size=imageSelectedList.size();
		// Only removes when the last entry is the add tile, so calling it twice or on an empty
		// list changes nothing.
		if(size>0&&imageSelectedList.get(size-1).isAdd){
			imageSelectedList.remove(size-1);
		}
	}
	
	private AdapterView.OnItemClickListener photosGridviewItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			ImageItem item=imageSelectedList.get(position);
			// Tapping the add tile opens the album; tapping a photo opens the browser at that
			// position, with the tile stripped first so only photos are passed along.
			if(item.isAdd){
				getPhotosFromCustomAlbum();
			}else{
				removeMoreIcon();
				Intent intent=new Intent(ContactUsActivity.this,PhotosBrowseActivity.class);
				intent.putExtra("PHOTOS_HAS_SELECTED", imageSelectedList);
				intent.putExtra("ALBUM_POSITION",position);
				startActivityForResult(intent,FLAG_PHOTO_BROWES);
			}
		}
	};
	
	private void getPhotosFromCustomAlbum(){
		removeMoreIcon();
		Intent intent_album=new Intent(this,AlbumSelectActivity.class);
		// Passes the count of photos already chosen with the tile removed, e.g. 2 when two photos
		// and the tile were shown.
		intent_album.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", imageSelectedList.size());
		intent_album.putExtra("PHOTOS_HAS_SELECTED", imageSelectedList);
		startActivityForResult(intent_album, FLAG_CHOOSE);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.send_btn: //提交反馈信息
			message=message_text.getText().toString().trim();
			// Whitespace-only input trims to empty and gets the prompt instead of a request.
			if(!TextUtils.isEmpty(message)){
				submitInfo();
			}else{
				Toast.makeText(ContactUsActivity.this, "请填写反馈内容！", Toast.LENGTH_SHORT).show();	
			}
			
			break;
		case R.id.call_hotline_layout:
			Intent intent_phone=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
			startActivity(intent_phone);
			break;
		case R.id.official_weixin_layout:
			Utils.copy("example_official", this);
			Toast.makeText(this, "官方微信号已复制，请前往微信添加！", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FLAG_CHOOSE:
			// A cancelled pick returns nothing, so only the tile removed before launch is
			// restored; the grid is refreshed in either case.
			if(resultCode!=RESULT_CANCELED){
				pickPhoto(data,requestCode);
			}else{
				addMoreIcon();
			}
			refreshPhotos();
			break;
		case FLAG_PHOTO_BROWES:
			// Here pickPhoto refreshes the grid itself when the browser returns a list.
			if(resultCode!=RESULT_CANCELED){
				pickPhoto(data,requestCode);
			}else{
				addMoreIcon();
			}
			break;

		default:
			break;
		}
	}
	
	private void pickPhoto(Intent data,int requestCode){
		switch (requestCode) {
		case FLAG_CHOOSE:
			try{
				// With no result intent the selection is left alone and only the add tile comes
				// back.
				if(data!=null){
					ArrayList<ImageItem> imageListTemp=(ArrayList<ImageItem>)data.getSerializableExtra("PHOTOS_LIST");
					disposePhotosFromCustomAlbum(imageListTemp);
				}else{
					addMoreIcon();
				}
				
			}catch(OutOfMemoryError e){
				// An OutOfMemoryError while reading the returned photos is only logged, so the
				// activity stays open.
				Log.d(TAG,"pickPhoto OutOfMemoryError"+e.getMessage());
			}
			break;
		case FLAG_PHOTO_BROWES:
			try{
				if(data!=null){
					ArrayList<ImageItem> tempList=(ArrayList<ImageItem>)data.getSerializableExtra("PHOTOS_LIST");
					if(tempList!=null){
						// The browser's list replaces the selection wholesale, so photos removed
						// there disappear here; the tile is appended only while below
						// IMAGE_SEND_TOTAL_NUM, so a full selection shows no add cell.
						imageSelectedList.clear();
						imageSelectedList.addAll(tempList);
						if(imageSelectedList.size()<Configuration.IMAGE_SEND_TOTAL_NUM){
							addMoreIcon();
						}
						refreshPhotos();
					}
				}else{
					addMoreIcon();
				}
				
			}catch(OutOfMemoryError e){
				Log.d(TAG,"pickPhoto OutOfMemoryError"+e.getMessage());
			}
			break;

		default:
			break;
		}
	}

	private void disposePhotosFromCustomAlbum(ArrayList<ImageItem> imageListTemp){
		// A null list leaves the selection as it was.
		if(imageListTemp!=null){
			uploadBitmapList.clear();
			imageSelectedList.clear();
			imageSelectedList.addAll(imageListTemp);
			if(imageSelectedList.size()<Configuration.IMAGE_SEND_TOTAL_NUM){
				addMoreIcon();
			}
			
			if(uploadBitmapList.size()>0){
				WXBApplication.getInstance().setUploadBitmapList(uploadBitmapList);
			}
		}
	}
	
	private void refreshPhotos(){
		photoAdapter.refresh(imageSelectedList);
	}
	
	/**
	 * Strips the trailing add tile so it is never turned into an upload file, and puts it back once
	 * the files are made, so the form is as it was if the send fails.
	 */
	private void submitInfo(){
		removeMoreIcon();
		message = message_text.getText()
				                .toString().trim();
		systemInfo = getSystemInfo();
		List<File> files = new ArrayList<File>();

		// Each non-null photo is turned into a Bitmap by ImageUtils.getImageAfterTransformed with
		// 300 and written out as a JPEG in upload_pic_dir; the resulting File list is what the
		// request sends.
		if(imageSelectedList!=null&&imageSelectedList.size()>0){
			for(int i=0;i<imageSelectedList.size();i++){
				ImageItem imageItem=imageSelectedList.get(i);
				if(imageItem!=null){
					Bitmap bitmap=ImageUtils.getImageAfterTransformed(imageItem, 300);
					
					// Each file is named from the current time in milliseconds and the photo's index,
					// so photos done within one millisecond don't share a file, and written into
					// upload_pic_dir, e.g. temp_1700000000000_0.jpg.
					String tempname=System.currentTimeMillis()+"_"+i;
					String path=upload_pic_dir+"temp_"+tempname+".jpg";
					ImageUtils.saveBitmapToFile(bitmap, path);
					files.add(new File(path));
				}
			}
		}
		// Restores the tile removed at the start only below the cap, matching the rule used after
		// picking.
		if(imageSelectedList.size()<Configuration.IMAGE_SEND_TOTAL_NUM){
			addMoreIcon();
		}
		
		HashMap<String,Object> params=new HashMap<String,Object>();
		String url=Configuration.HTTP_HOST+"more/feedback.do";
		// The map built on the line before is replaced by the one JsonParam.moreFeedback returns,
		// which carries the user id, message, device model and files.
		params=JsonParam.moreFeedback(userId, message, systemInfo, files);
		
		AjaxCallback<String> ajaxCallback=new AjaxCallback<String>(){

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				// Every outcome becomes a message to handler, which shows the toast and changes
				// the form in handleMessage.
				Message msg=handler.obtainMessage();
				if(status.getCode()!=200){
					msg.what=LOAD_NETWORK_ERROR;
					// -101: no network connection
					if(status.getCode()==AjaxStatus.NETWORK_ERROR){
						msg.obj=getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj=status.getMessage();
					}
					handler.sendMessage(msg);
				}else{
					// A body that JsonUtils.getObject turns into null counts as failure, as does
					// any error code other than Params.ERROR_CODE_SUCCESS.
					JSONObject jsonObj=JsonUtils.getObject(json);
					if(jsonObj!=null){
						if(JsonUtils.getErrorCode(jsonObj)!=Params.ERROR_CODE_SUCCESS){
							msg.obj=getResources().getString(R.string.feed_back_failed);
							msg.what=FEED_BACK_FAILED;
							handler.sendMessage(msg);
						}else{
							msg.obj=getResources().getString(R.string.feed_back_success);
							msg.what=FEED_BACK_SUCCESS;
							handler.sendMessage(msg);
						}
					}else{
						msg.obj=getResources().getString(R.string.feed_back_failed);
						msg.what=FEED_BACK_FAILED;
						handler.sendMessage(msg);
					}
				}
			}
		};
		
		// aq.progress attaches a CustomProgressDialog to the request so it shows while the upload
		// runs.
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url,params, String.class, ajaxCallback);
				
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_NETWORK_ERROR:
				Toast.makeText(ContactUsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case FEED_BACK_SUCCESS:
				//提交反馈成功
				imageSelectedList.clear();
				addMoreIcon();
				refreshPhotos();
				message_text.setText("");
				Toast.makeText(ContactUsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case FEED_BACK_FAILED:
				// Failures only show the message, keeping the text and photos so the user can send
				// again.
				Toast.makeText(ContactUsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
}
