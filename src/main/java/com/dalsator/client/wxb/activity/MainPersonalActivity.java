/*
 * Shows a personal page with a four-tab pager of order fragments and a count of related persons.
 * onCreate wires the views, a tab underline one quarter of the screen wide, and a pager whose
 * scroll callbacks slide that underline and whose page selections recolor the tab titles and swap
 * a fragment into a separate container. On each onResume, and on each refresh broadcast, the
 * related-person list is read from the local database and its size is shown. When that list is
 * empty, the list is requested from the server, stored and counted instead. Request failures reach
 * the user through a handler that shows a toast.
 */
package com.dalsator.client.wxb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.entity.PersonBeanList;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的Activity
 */
public class MainPersonalActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private static final String TAG = MainPersonalActivity.class.getSimpleName();
	/**
	 * Message codes for the handler; only LOAD_NETWORK_ERROR carries a string in msg.obj and leads
	 * to visible output.
	 */
	private static final int LOAD_NETWORK_ERROR = 6;
	private static final int GET_CONTACTS_SUCCESS =0;
	private static final int GET_CONTACTS_FAILED = 1;
	
	/**
	 * Pages served by the pager, filled by initView in the order all, review, success, closed, so
	 * a list index equals both the page position and the tab index used in onClick.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private LinearLayout mTab1;
	private LinearLayout mTab2;
	private LinearLayout mTab3;
	private LinearLayout mTab4;
	private ImageButton i_related_add_btn;
	private TextView i_related_no_text;
	
	private ImageView mTabLine;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private TextView mText4;
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	
	private int currentIndex;//当前页卡编号
	private int screenWidth;
	private SharedPref mSharedPref;
	private String userId;
	
	private OrderAllFragment orderAllFragment;
	private OrderReviewFragment orderReviewFragment;
	private OrderTradeSucFragment orderTradeSucFragment;
	private OrderTradeCloseFragment orderTradeCloseFragment;
	private ArrayList<PersonBean> personBeans;
	private ACache mCache;
	/**
	 * Count shown in i_related_no_text, taken either from the database list or from the server
	 * response.
	 */
	private int personSize = 0;
	private PersonBeanList personBeanList;
	private AQuery aq;
	 /**
	  * Number of tabs; the screen width is divided by it both for the underline width and for the
	  * per-page offset while scrolling.
	  */
	 private static int pageNo = 4 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG,"----------->onCreate");
		setContentView(R.layout.main_personal_activity);
		// Registered here and unregistered in onDestroy, so refresh broadcasts are only received
		// while this activity exists.
		registerBoradcastReceiver();
		aq = new AQuery(this);
		mCache = ACache.get(this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		orderAllFragment = new OrderAllFragment();
		orderReviewFragment = new OrderReviewFragment();
		orderTradeSucFragment = new OrderTradeSucFragment();
		orderTradeCloseFragment = new OrderTradeCloseFragment();
		// Must run before the listener and adapter setup below, because it finds the tab views and
		// fills mFragments, which they use.
		initView();
		//设置标题栏移动画线
		initTabLine();
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		mTab4.setOnClickListener(this);
		// The adapter serves the instances in mFragments; the four fragment fields created just
		// above are not what it shows.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) 
		{
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
				
			}
			@Override
			public int getCount() {
				return  mFragments.size();
			}
		};
		
		mViewPager.setCurrentItem(1);
		mViewPager.setAdapter(mAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}

			// currentIndex is the page settled before the drag and position is the left page of
			// the pair on screen, so a forward drag adds positionOffset tab widths to the settled
			// tab's start and a backward drag subtracts (1 - positionOffset) of one. With
			// screenWidth 1080 a tab is 270 px: from page 0 at offset 0.5 the margin is 135, and
			// from page 1 dragging back with position 0 and offset 0.25 it is -0.75 * 270 + 270 =
			// 67. A jump of more than one page matches no branch, so the margin stays unchanged
			// during it.
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) 
			{
				//页卡1--->页卡2 偏移量
				if(currentIndex == 0 && position == 0)
				{
					
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
	                // The base term uses integer division while the moving term uses double
	                // division, so for a width of 1081 the base step is 270 but the moving step is
	                // 270.25.
	                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / pageNo ) + currentIndex * (screenWidth / pageNo));
	                mTabLine.setLayoutParams(lp);
					
				}
				//页卡2--->页卡1 偏移量
				else if(currentIndex == 1 && position == 0)
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / pageNo) + currentIndex * (screenWidth / pageNo));
	                mTabLine.setLayoutParams(lp);
				}
				//页卡2--->页卡3 偏移量
				else if(currentIndex == 1 && position == 1)
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / pageNo) + currentIndex * (screenWidth / pageNo));
	                mTabLine.setLayoutParams(lp);
				}
				//页卡3--->页卡2 偏移量
				else if(currentIndex == 2 && position == 1)
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / pageNo) + currentIndex * (screenWidth / pageNo));
	                mTabLine.setLayoutParams(lp);
				}
				//页卡3--->页卡4 偏移量
				else if(currentIndex == 2 && position == 2)
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / pageNo) + currentIndex * (screenWidth / pageNo));
	                mTabLine.setLayoutParams(lp);
				}
				//页卡4--->页卡3 偏移量
				else if(currentIndex == 3 && position == 2)
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / pageNo) + currentIndex * (screenWidth / pageNo));
	                mTabLine.setLayoutParams(lp);
				}
			}

			@Override
			public void onPageSelected(int position) 
			{
				resetTextView();
				
				FragmentManager fmanager = getSupportFragmentManager();
				FragmentTransaction ft = fmanager.beginTransaction();
				
				switch (position) {
				case 0:
					mText1.setTextColor(getResources().getColor(R.color.main_color));
					// Each selection builds a new fragment and replaces whatever sits in
					// fragment_layout, a container separate from the pager; the instance
					// previously held in the field is dropped.
					orderAllFragment = new OrderAllFragment();
					ft.replace(R.id.fragment_layout, orderAllFragment);
					break;
				case 1:
					mText2.setTextColor(getResources().getColor(R.color.main_color));
					orderReviewFragment = new OrderReviewFragment();
					ft.replace(R.id.fragment_layout, orderReviewFragment);
					break;
				case 2:
					mText3.setTextColor(getResources().getColor(R.color.main_color));
					orderTradeSucFragment = new OrderTradeSucFragment();
					ft.replace(R.id.fragment_layout,orderTradeSucFragment);
					break;
				case 3:
					mText4.setTextColor(getResources().getColor(R.color.main_color));
					orderTradeCloseFragment = new OrderTradeCloseFragment();
					ft.replace(R.id.fragment_layout,orderTradeCloseFragment);
					break;
				default:
					break;
				}
				// Stored after the switch so the next onPageScrolled call measures from the page
				// just settled.
				currentIndex = position;
				// Not added to the back stack: the replacement is hidden, so Back leaves the
				// activity at once instead of undoing page changes nobody sees.
				ft.commit();
			}
			
		});
 }

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG,"----------->onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from RelatedPersonInfoActivity rereads the
		// related-person count from the database.
		initData();
		MobclickAgent.onEvent(this, "enterMinePage");
		Log.i(TAG,"----------->onResume");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	private void initView()
	{
		
		i_related_no_text = (TextView) findViewById(R.id.i_related_no_text);
		i_related_add_btn = (ImageButton) findViewById(R.id.i_related_add_btn);
		i_related_add_btn.setOnClickListener(this);
		mTab1 = (LinearLayout) findViewById(R.id.tab1_layout);
		mTab2 = (LinearLayout) findViewById(R.id.tab2_layout);
		mTab3 = (LinearLayout) findViewById(R.id.tab3_layout);
		mTab4 = (LinearLayout) findViewById(R.id.tab4_layout);
		mText1 =(TextView) findViewById(R.id.tab1_text);
		mText2 =(TextView) findViewById(R.id.tab2_text);
		mText3 =(TextView) findViewById(R.id.tab3_text);
		mText4 =(TextView) findViewById(R.id.tab4_text);
		// These locals shadow the fields of the same names, so the pager's pages and the fragments
		// held in the fields are different instances.
		OrderAllFragment orderAllFragment = new OrderAllFragment();
		OrderReviewFragment orderReviewFragment = new OrderReviewFragment();
		OrderTradeSucFragment orderTradeSucFragment = new OrderTradeSucFragment();
		OrderTradeCloseFragment orderTradeCloseFragment = new OrderTradeCloseFragment();
		mFragments.add(orderAllFragment);
		mFragments.add(orderReviewFragment);
		mFragments.add(orderTradeSucFragment);
		mFragments.add(orderTradeCloseFragment);
	}
	
	public void registerBoradcastReceiver() {
		final IntentFilter myIntentFilter = new IntentFilter();
		// The sender must use exactly this action string, spelling included, for the receiver to
		// fire.
		myIntentFilter.addAction("refresh_person_boradcast_receiver");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action.equals("refresh_person_boradcast_receiver")) {
				// Same path as initData but without rereading userId, so an empty list triggers a
				// request using the userId stored on the last resume.
				personBeans = RelatedPersonDao.getInstance(MainPersonalActivity.this).getRelatedPersonList();
				if (personBeans != null && personBeans.size() > 0) {
					personSize = personBeans.size();
					i_related_no_text.setText(personSize+"");
				} else
				{
					loadContactsList();
				}
				
			}
		}
	};
	
	 private void initTabLine()
	 {
		 mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		 DisplayMetrics outMetrics = new DisplayMetrics();
	     getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	     
	     screenWidth = outMetrics.widthPixels;
	     // Underline width is screenWidth / pageNo in integer division, for example 1080 / 4 = 270
	     // px, with any remainder dropped.
	     LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
	     //设置画线的长度
	     lp.width = screenWidth / pageNo;
	     mTabLine.setLayoutParams(lp);
	 }
	 
	 //重置标题的字体颜色
	 protected void resetTextView()
	 {
		mText1.setTextColor(getResources().getColor(R.color.title_color));
		mText2.setTextColor(getResources().getColor(R.color.title_color));
		mText3.setTextColor(getResources().getColor(R.color.title_color));
		mText4.setTextColor(getResources().getColor(R.color.title_color));
	 }
	 
	 private void initData()
		{
			mSharedPref = SharedPref.getInstance("sharedpref",MainPersonalActivity.this);
			// Empty string when no user is stored; it is passed unchanged into the request URL.
			userId = mSharedPref.getSharePrefString("userId", "");
			personBeans = RelatedPersonDao.getInstance(this).getRelatedPersonList();
			// A null list and an empty list both lead to a server request; a non-empty list means
			// no request is made.
			if (personBeans != null && personBeans.size() > 0) {
				personSize = personBeans.size();
				i_related_no_text.setText(personSize+"");
			} else
			{
				loadContactsList();
			}
		}
	 
	 /**
		 * @描述：联系人列表
		 */
		private void loadContactsList() 
		{
			String url = JsonParam.getContactsList(Configuration.HTTPS_HOST + "user/contacts/getContactsList.do", userId);
			// AQuery shows the progress dialog while the request runs and passes the raw body as a
			// String to the callback.
			aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, String.class, new AjaxCallback<String>() 
			{

				@Override
				public void callback(String url, String json, AjaxStatus status) {
					super.callback(url, json, status);
					Log.i(TAG, "ContactsList json = " + json);
					Message msg = handler.obtainMessage();
					// Any status other than 200 becomes LOAD_NETWORK_ERROR, with the no-network
					// text for AjaxStatus.NETWORK_ERROR and the status message otherwise.
					if(status.getCode() != 200)
					{
						msg.what = LOAD_NETWORK_ERROR;
						if(status.getCode() == AjaxStatus.NETWORK_ERROR)
							msg.obj = getResources().getString(R.string.dialog_no_net_title);
						else
							msg.obj = status.getMessage();
						
						handler.sendMessage(msg);
						
					}
					else
					{
						JSONObject jsonObj = JsonUtils.getObject(json);
						if(jsonObj != null)
						{
							int retCode = JsonUtils.getErrorCode(jsonObj);
							if(retCode == Params.ERROR_CODE_SUCCESS)
							{
								JSONArray array = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
								try {
									// Parsing may throw; the catch below only prints the trace, so
									// nothing is stored and the shown count stays as it was.
									personBeanList = new PersonBeanList(array);
									personBeans = personBeanList.getPersonBeanList();
									// Storing lets the next initData find the list locally and
									// skip the request; if the server returns zero entries, the
									// text shows 0 and the next resume requests again.
									RelatedPersonDao.getInstance(MainPersonalActivity.this).bulkInsert(personBeans);
									personSize = personBeans.size();
									i_related_no_text.setText(personSize+"");
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							} else
							{
								msg.what = GET_CONTACTS_FAILED;
								handler.sendMessage(msg);
							}
						} else
						{
							// Reached when the body cannot be read as a JSON object.
							handler.sendEmptyMessage(GET_CONTACTS_FAILED);
						}
						
					}
				}
			});
		}

	/**
	 * Created while the activity is constructed, this handler is bound to that thread's looper;
	 * only LOAD_NETWORK_ERROR does anything visible, and the other codes are ignored.
	 */
	Handler  handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case LOAD_NETWORK_ERROR:
				// msg.obj is always set by the callback when it sends this code.
				Toast.makeText(MainPersonalActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case GET_CONTACTS_SUCCESS:
			
				break;
			case GET_CONTACTS_FAILED:
			
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) 
	{
		// Tab clicks only move the pager; the recoloring and fragment swap happen in
		// onPageSelected, which the pager calls when the page actually changes.
		switch (v.getId()) 
		{
		case R.id.i_related_add_btn:
			Intent intent = new Intent();
			intent.setClass(MainPersonalActivity.this, RelatedPersonInfoActivity.class);
		    startActivity(intent);
			break;
		case R.id.tab1_layout:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tab2_layout:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tab3_layout:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.tab4_layout:
			mViewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	
}
