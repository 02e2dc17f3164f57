/*
 * Shows a screen with one promotion image, four shortcut links and a paged list of sections. Both
 * the promotion and the list are filled from a local cache first and then from server requests
 * made with AQuery. Promotion results and section failures pass through the handler, which ends
 * the pull-to-refresh indicators and shows toasts. Sections are paged by a time cursor: a refresh
 * sets publishedTime to now and replaces the list, while load-more sends the published time of the
 * last section received and appends its results. isPullRefresh, captured per request, decides
 * between replacing and appending when a response is parsed.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.SectionAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.custom.CustomScrollView;
import com.dalsator.client.wxb.custom.PullToRefreshScrollView;
import com.dalsator.client.wxb.entity.Promotion;
import com.dalsator.client.wxb.entity.Section;
import com.dalsator.client.wxb.entity.SectionList;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 严选 界面
 */
public class MainChoicenessActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = MainChoicenessActivity.class
			.getSimpleName();
	private TextView flash_sale_text, travel_insurance_text,
			accident_insurance_text, all_products_text;
	private ImageView promotion_imgv;
	private LinearLayout promotion_imgv_layout;
	private String userId;
	private SharedPref mSharedPreferences;
	private AQuery aq;
	private ACache mCache;
	private ListView section_listv;
	private SectionList sectionList;
	private SectionAdapter sectionAdapter;
	private PullToRefreshScrollView mPullToRefreshView;
	private CustomScrollView mScrollView;
	/**
	 * Starts true, so the cached sections and the first network page replace the list instead of
	 * appending to it. PullLoadingData sets it to true and LoadingMoreData sets it to false.
	 */
	private boolean isPullRefresh = true;
	/**
	 * publishedTime is the cursor sent with each section request. currentTime is when the last
	 * refresh started, so the two stay equal until a non-empty page moves the cursor.
	 */
	private long publishedTime, currentTime; //发布时间,当前本地时间
	/**
	 * Reset to 0 on refresh and raised by 15 for each non-empty page. Requests use publishedTime,
	 * not this count.
	 */
	int cur_page = 0;// 当前页码
	private final static int SECTION_PAGESIZE = 15; // 每次要求后台返回15条数据
	private static final int FIRST_PAGE = 0;// 是否是第一次获取数据,就是刷新数据
	int sectionImgWidth = 0; //专题图片宽度
	int sectionImgHeight; //专题图片高度

	private static final int GET_PROMOTION_SUCCESS = 1;
	private static final int GET_PROMOTION_FAILED = 2; 
	private static final int GET_SECTION_SUCCESS = 3; 
	private static final int GET_SECTION_FAILED = 4; 
	private static final int LOAD_NETWORK_ERROR = 6;

	/**
	 * Each case listed ends both the header and the footer refresh indicators. All of them except
	 * promotion success also toast msg.obj as a string.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PROMOTION_SUCCESS:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case GET_PROMOTION_FAILED:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(MainChoicenessActivity.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			case GET_SECTION_SUCCESS:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(MainChoicenessActivity.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			case GET_SECTION_FAILED:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(MainChoicenessActivity.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			case LOAD_NETWORK_ERROR:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(MainChoicenessActivity.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and aq and mCache must exist
		// before initData reads the cache and starts requests.
		setContentView(R.layout.main_choiceness_activity);
		aq = new AQuery(this);
		mCache = ACache.get(this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, including returns from the detail screens, not only on creation.
		MobclickAgent.onEvent(this, "enterSelectionsPage");
	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mScrollView = (CustomScrollView) findViewById(R.id.scrollview);
		// The content layout is inflated into the custom scroll view, so the lookups below search
		// this view rather than the activity.
		View view = LayoutInflater.from(this).inflate(
				R.layout.choiceness_main_layout,null);
		mScrollView.addView(view);
		promotion_imgv = (ImageView) view.findViewById(R.id.promotion_imgv);
		promotion_imgv_layout = (LinearLayout) view
				.findViewById(R.id.promotion_imgv_layout);
		int screenWidth = Utils.getScreenWidth(this);
		// Keeps a 640:300 aspect ratio with integer division, e.g. a 1080-pixel-wide screen gives
		// 1080*300/640 = 506.
		int imgvHeight = screenWidth * 300 / 640;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imgvHeight);
		promotion_imgv_layout.setLayoutParams(params);
		flash_sale_text = (TextView) view.findViewById(R.id.flash_sale_text);
		travel_insurance_text = (TextView) view
				.findViewById(R.id.travel_insurance_text);
		accident_insurance_text = (TextView) view
				.findViewById(R.id.accident_insurance_text);
		all_products_text = (TextView) view.findViewById(R.id.all_products_text);
		section_listv = (ListView) view.findViewById(R.id.cur_period_recommend_listv);
		flash_sale_text.setOnClickListener(this);
		travel_insurance_text.setOnClickListener(this);
		accident_insurance_text.setOnClickListener(this);
		all_products_text.setOnClickListener(this);
		section_listv.setFocusable(false);
	}
	
	private void initData() {

		// The width is the screen width less 20 dp, and the height keeps 600:220. E.g. if dip2px
		// returns 60 on a 1080-pixel screen, the width is 1020 and the height 1020*220/600 = 374.
		sectionImgWidth = Utils.getScreenWidth(this) - Utils.dip2px(this, 20.0F);
		sectionImgHeight = sectionImgWidth * 220 / 600;// 每条记录的图片高度
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		// Falls back to "-1" when no user id is stored. The value is read once here and goes into
		// every request URL and the adapter.
		userId = mSharedPreferences.getSharePrefString("userId", "-1");
		sectionAdapter = new SectionAdapter(this, userId, sectionImgHeight);
		section_listv.setAdapter(sectionAdapter);
		sectionListvListener();
		refreshListener();
		
		// 加载缓存数据
		JSONArray promotionsJsonArray = mCache.getAsJSONArray("promotionsJsonArray");
		// A cached array is shown at once; without one, the promotions are requested from the
		// server.
		if (promotionsJsonArray != null) {
			loadPromotionsCache(promotionsJsonArray);
		}else{
			loadPromotions();
		}
		
		JSONArray sectionsJsonArray = mCache.getAsJSONArray("sectionsJsonArray");
		if (sectionsJsonArray != null) {
			loadSectionsCache(sectionsJsonArray);
		}else {
			// With no cached sections, this first request carries the current time as its cursor.
			publishedTime = Calendar.getInstance().getTimeInMillis();
			loadSections();
		}
		
		// The network is queried whether or not a cache was found, so cached content is replaced
		// when fresh data arrives. Resetting publishedTime here undoes the cursor moved by
		// loadSectionsCache, and LoadingMoreData stays blocked until a non-empty page returns.
		Calendar calendar = Calendar.getInstance();
		currentTime = calendar.getTimeInMillis(); 
		//从第一页重新获取数据，
		publishedTime = currentTime;
		// 获取网络数据
		loadPromotions();
		loadSections();
	}
	


	private void refreshListener() {

		//为PullToRefreshScrollView控件设置下拉刷新监听器
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshScrollView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshScrollView view) {
				// The request is asynchronous, so the header is marked complete with the current
				// time right away. The handler ends it again when it handles a failure or a
				// promotion result.
				PullLoadingData();
				mPullToRefreshView.onHeaderRefreshComplete(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		});
		//为PullToRefreshScrollView控件设置上拉加载监听器
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshScrollView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshScrollView view) {
				// LoadingMoreData may return without sending any request; either way the footer is
				// marked complete at once.
				LoadingMoreData();
				mPullToRefreshView.onFooterRefreshComplete(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		});
	}
	
	public void PullLoadingData() { 
		
		cur_page = 0; //从第一页重新获取数据
		// Set before loadSections runs, because loadSections captures the mode for its response;
		// that response then replaces the list and the cache.
		isPullRefresh = true;
		Calendar calendar = Calendar.getInstance();
		currentTime = calendar.getTimeInMillis(); 
		//从第一页重新获取数据
		publishedTime = currentTime;
		// 获取网络数据
		loadPromotions();
		loadSections();
	}
	
	public void LoadingMoreData() { 
		// Until a page has arrived since the cursor was set to now (a refresh still pending), there
		// is nothing to load more after: the request would fetch the first page again.
		if (publishedTime == currentTime) {
			return;
		}
		// Append mode, captured by loadSections. E.g. after a refresh whose last section was
		// published at P, this request sends P and its sections are appended.
		isPullRefresh = false;
		loadSections();
		//注意获取加载更多的数据操作放在异步线程的callback方法中完成
	}
		
	//加载推广
	private void loadPromotions() {

			String url = JsonParam.getPromotionList(
					Configuration.HTTP_HOST + "promotion/getPromotionList.do",
					userId);
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {

				super.callback(url, object, status);
				Log.i(TAG, status.getCode() + status.getMessage());
				Message msg = new Message();
				// A null body toasts the no-network string. A body whose error code is not success
				// sends a failure message without text.
				if (object != null) {

					JSONObject jsonObj = JsonUtils.getObject(object);
					Log.i(TAG, "object = " + jsonObj.toString());

					if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS) {
						msg.what = GET_PROMOTION_FAILED;
						handler.sendMessage(msg);
					} else {
						JSONArray jsonArray = JsonUtils
								.getBIZOBJ_JSONArray(jsonObj);
						// The cache entry is replaced before parsing, so the next start shows
						// these promotions first.
						mCache.remove("promotionsJsonArray");
						mCache.put("promotionsJsonArray", jsonArray);
						promotionsData(jsonArray);
						msg.what = GET_PROMOTION_SUCCESS;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = GET_PROMOTION_FAILED;
					msg.obj = getResources().getString(R.string.dialog_no_net_title);
					handler.sendMessage(msg);
				}
			}

		});
	}


	/**
	 * Cached promotions are parsed the same way as fresh ones but are not written back.
	 */
	private void loadPromotionsCache(JSONArray promotionsJsonArray){
		promotionsData(promotionsJsonArray);
	}

	private ArrayList<Promotion> promotions;
	/**
	 * Builds a new list on each call, so each result replaces the previous promotions. A
	 * JSONException from any item stops before initPromotions and leaves the view unchanged; a
	 * null array does nothing.
	 */
	private void promotionsData(JSONArray jsonArray) {

		try {
			if (jsonArray != null) {
				int length = jsonArray.length();
				promotions = new ArrayList<Promotion>();
				for (int i = 0; i < length; i++) {
					JSONObject tempOBJ = jsonArray.getJSONObject(i);
					Promotion promotion = new Promotion(tempOBJ);
					promotions.add(promotion);
				}
				initPromotions(promotions);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	//获取专题信息
		private void loadSections() {

				// publishedTime is read at send time, and the page size is fixed at 15.
				String url = JsonParam.getSectionList(
						Configuration.HTTP_HOST + "section/getSectionList.do",
						userId, publishedTime, SECTION_PAGESIZE);
				// The response is handled in the mode of its own request, not of a later one.
				final boolean pullRefresh = isPullRefresh;
			// aq.progress shows a CustomProgressDialog while the request runs.
			aq.progress(CustomProgressDialog
					.createDialog(this)).ajax(url, String.class,
					new AjaxCallback<String>() {

						@Override
						public void callback(String url, String object, AjaxStatus status) {

							super.callback(url, object, status);
							Log.i(TAG, status.getCode() + status.getMessage());
							Message msg = handler.obtainMessage();
							// Any HTTP status other than 200 is reported: AQuery's NETWORK_ERROR
							// code gets the no-network string, and any other code gets the status
							// message.
							if (status.getCode() != 200) {
								msg.what = LOAD_NETWORK_ERROR; 
								if(status.getCode() == AjaxStatus.NETWORK_ERROR){//对应没有网络
									msg.obj = getResources().getString(R.string.dialog_no_net_title);
								}else {
									msg.obj = status.getMessage();
								}
								handler.sendMessage(msg);
							} else if (object != null) {

								JSONObject jsonObj = JsonUtils.getObject(object);

								if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS) {
									msg.obj = getResources().getString(R.string.get_section_failed);
									msg.what = GET_SECTION_FAILED;
									handler.sendMessage(msg);
								} else {
									JSONArray jsonArray = JsonUtils
											.getBIZOBJ_JSONArray(jsonObj);
									// sectionsData reads the field, so it is set back to this
									// request's mode just before the call. Success sends no
									// handler message.
									isPullRefresh = pullRefresh;
									sectionsData(jsonArray);
								}
							} else {
								msg.obj = getResources().getString(R.string.get_section_failed);
								msg.what = GET_SECTION_FAILED;
								handler.sendMessage(msg);
							}
						}
					});
		}


		/**
		 * Parsed in the current mode. At start that is refresh mode, so cached sections replace
		 * the list, move the cursor and are written back to the cache.
		 */
		private void loadSectionsCache(JSONArray sectionsJsonArray){
			sectionsData(sectionsJsonArray);
		}

		
		private ArrayList<Section> sections;
		private void sectionsData(JSONArray jsonArray) {
			try {
				if (jsonArray != null) {
					// A JSONException from SectionList is printed and leaves the list, the cursor
					// and the cache unchanged.
					sectionList = new SectionList(jsonArray);
					ArrayList<Section> tempSectionList = sectionList.getList();
					if(isPullRefresh){
						sections = tempSectionList;
						// An empty refresh page leaves publishedTime equal to currentTime, so
						// LoadingMoreData stays blocked. E.g. 15 sections whose last was published
						// at P set the cursor to P.
						if(tempSectionList.size()>0){
							cur_page += SECTION_PAGESIZE;
							publishedTime = tempSectionList.get(tempSectionList.size() - 1).getPublishedTime();
						}
						// Only refresh-mode pages are cached, so the cache holds the first page
						// and never the appended ones.
						mCache.remove("sectionsJsonArray");
						mCache.put("sectionsJsonArray", jsonArray);
					}else{
						// Appending needs sections to be non-null, which holds only after at least
						// one refresh-mode result has arrived: a load-more is sent only after one.
						sections.addAll(tempSectionList);
						if (tempSectionList.size() > 0) {
							cur_page += SECTION_PAGESIZE;
							publishedTime = tempSectionList.get(tempSectionList.size() - 1).getPublishedTime();
						} else {
							// An empty load-more page leaves the cursor unchanged, so another pull
							// repeats the same request.
							Toast.makeText(MainChoicenessActivity.this, R.string.nomore_section, Toast.LENGTH_SHORT).show();
						}
					}
					// The adapter always receives the whole accumulated list, not only the new
					// page.
					sectionAdapter.refresh(sections);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	// 推广图片
	private void initPromotions(ArrayList<Promotion> promotions) {

		// Only the first promotion is shown. A null or empty list hides the image view until a list
		// with a promotion shows it again.
		if (promotions != null && promotions.size()>0) {
			
			final Promotion tempPromotion = promotions.get(0);
			promotion_imgv.setVisibility(View.VISIBLE);
			promotion = tempPromotion;
			String imageId = tempPromotion.getImageId();
			// The large image is displayed here; the small image URL, the id and the title are
			// kept in fields.
			String largeImageUrl = JsonParam.getImageUrl(
					Configuration.HTTP_HOST + "image/getImage.do", userId,
					imageId, "large");
			imageUrl = JsonParam.getImageUrl(
					Configuration.HTTP_HOST + "image/getImage.do", userId,
					imageId, "small");
			UniversalImageLoader.getInstance().displayImage(largeImageUrl, promotion_imgv);
			promotionId = tempPromotion.getPromotionId();
			promotionTitle = tempPromotion.getTitle();
			// The listener captures this promotion, so a click opens the one shown even after the
			// field changes.
			promotion_imgv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(MainChoicenessActivity.this, "clickPromotion");
					Intent intent_promotion = new Intent();
					intent_promotion.setClass(MainChoicenessActivity.this, PromotionDetailActivity.class);
					intent_promotion.putExtra("Promotion", tempPromotion);
					startActivity(intent_promotion);
				}
			});
			
		} else {
			promotion_imgv.setVisibility(View.GONE);
		}

	}


		
		/**
		 * Starts as an empty Promotion, so the flash-sale link opens PromotionDetailActivity with
		 * it until a promotion has loaded.
		 */
		private Promotion promotion = new Promotion();
		private String promotionId;
		private String promotionTitle;
		private String imageUrl;
		
		
	private void sectionListvListener() {

		section_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 点击任意一个专题条目，就跳转到 专题详情 界面
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MobclickAgent.onEvent(MainChoicenessActivity.this, "clickAnySection");
					// The first three positions get their own analytics events in addition to the
					// general one.
					if(position == 0){
						MobclickAgent.onEvent(MainChoicenessActivity.this, "clickFirstSection");
					}else if(position == 1){
						MobclickAgent.onEvent(MainChoicenessActivity.this, "clickSecondSection");
					}else if(position == 2){
						MobclickAgent.onEvent(MainChoicenessActivity.this, "clickThirdSection");
					}
					// The position indexes sections directly, which matches the rows because the
					// adapter is always given this same list.
					Section section = sections.get(position);
					Intent intent = new Intent();
					intent.setClass(MainChoicenessActivity.this, SectionDetailActivity.class);
					intent.putExtra("section", section);
					startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.flash_sale_text:
			MobclickAgent.onEvent(this, "clickFlashSaleOnHomePage");
			Intent intent_promotion = new Intent();
			intent_promotion.setClass(MainChoicenessActivity.this, PromotionDetailActivity.class);
			// Passes the last promotion shown, or the empty placeholder if none has loaded.
			intent_promotion.putExtra("Promotion", promotion);
			startActivity(intent_promotion);
			break;
		case R.id.travel_insurance_text: 
			MobclickAgent.onEvent(this, "clickTravellingInsuranceOnHomgePage");
			Intent intent_travel = new Intent();
			// The three category links all open GoodsAllActivity and differ only in the action
			// string and the analytics event.
			intent_travel.setAction("action_travel");
			intent_travel.setClass(MainChoicenessActivity.this, GoodsAllActivity.class);
			startActivity(intent_travel);
			break;
		case R.id.accident_insurance_text: 
			MobclickAgent.onEvent(this, "clickAccidentInsuranceOnHomePage");
			Intent intent_accident = new Intent();
			intent_accident.setAction("action_accident");
			intent_accident.setClass(MainChoicenessActivity.this, GoodsAllActivity.class);
			startActivity(intent_accident);
			break;
		case R.id.all_products_text:
			MobclickAgent.onEvent(this, "clickAllInsuranceOnHomePage");
			Intent intent_all = new Intent();
			intent_all.setAction("action_all");
			intent_all.setClass(MainChoicenessActivity.this, GoodsAllActivity.class);
			startActivity(intent_all);
			break;
		default:
			break;
		}
	}
	
	

}
