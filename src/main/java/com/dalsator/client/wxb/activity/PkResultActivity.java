/*
 * Shows two insurance products side by side, each read from an ACache under "leftGoodsInfo" or
 * "rightGoodsInfo" on every onResume, and lets the user vote for one of them. onCreate binds the
 * views once and reads the user id and the "pkResult" extra. onResume then rebuilds everything in
 * a fixed order: load both products, copy their fields, fill each column, split the coverages into
 * shared and one-sided lists, build the numbered feature texts, and colour the rows that differ.
 * Clicks toggle hiding matched rows, close a side (dropping it from the cache), open the product
 * picker or details, or send a vote through doPk.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.PkLeftCommoncoveragesAdapter;
import com.dalsator.client.wxb.adapter.PkRightCommoncoveragesAdapter;
import com.dalsator.client.wxb.adapter.PkSameCommoncoveragesAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.entity.CommonCoverage;
import com.dalsator.client.wxb.entity.FeatureCoverage;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;

import java.util.ArrayList;

/**
 *PK结果
 */
public class PkResultActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Log tag used by the doPk callback.
	 */
	private static final String TAG = PkResultActivity.class.getSimpleName();
	
	/**
	 * Message.what codes that handler switches on; each case shows msg.obj as a toast.
	 */
	private static final int PK_ADDPKRECORD_SUCCESS = 0;//添加PK记录接口
	private static final int PK_ADDPKRECORD_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;//网络通信故障
	private ImageButton header_back_imgbtn;//返回按钮
	private TextView hide_operate_text;//隐藏相同项
	//左边布局
	private ImageButton pk_add_imgb_left;//添加
	private LinearLayout insurance_kind_layout_left;//险种布局
	private ImageView pk_close_imgv_left;//关闭
	//右边布局
	private ImageButton pk_add_imgb_right;
	private LinearLayout insurance_kind_layout_right;
	private ImageView pk_close_imgv_right;
	
	private ImageView pk_imgv_left;//头像
	private TextView pk_title_text_left;//标题
	private RelativeLayout evaluation_layout_left;//点赞布局
	private ImageView evaluation_imgv_left;//点赞小图标
	private ImageView pk_superior_imgv_left;//优势图标
	private ImageView pk_imgv_right;
	private TextView pk_title_text_right;
	private RelativeLayout evaluation_layout_right;
	private ImageView evaluation_imgv_right;
	private ImageView pk_superior_imgv_right;
	
	private ListView pk_same_commoncoverages_listv;//相同的共有保障
	private ListView pk_left_commoncoverages_listv;//额外的左边的共有保障
	private ListView pk_right_commoncoverages_listv;//额外的右边的共有保障
	private LinearLayout feature_coverages_layout;//特色保障所在布局
	private TextView feature_coverages_left_text;//左边特色保障
	private TextView feature_coverages_right_text;//右边特色保障
	private Button pk_goods_btn_left;//左边产品详情
	private Button pk_goods_btn_right;//右边产品详情
	private LinearLayout pk_footer_layout;
	
	private LinearLayout insurance_price_layout;//保费所在布局
	private TextView insurance_price_left_text;//左边保费
	private TextView insurance_price_right_text;//右边保费
	private LinearLayout insurance_period_layout;//保期所在布局
	private TextView insurance_period_left_text;//左边保期
	private TextView insurance_period_right_text;//右边保期
	private LinearLayout feature_layout;//特色所在布局
	private TextView feature_left_text;//左边特色
	private TextView feature_right_text;//右边特色
	private LinearLayout befitting_group_layout;//适合人群所在布局
	private TextView befitting_group_left_text;//左边适合人群
	private TextView befitting_group_right_text;//右边适合人群
	private LinearLayout agelimit_layout;//投保年龄所在布局
	private TextView agelimit_left_text;//左边投保年龄
	private TextView agelimit_right_text;//右边投保年龄
	private LinearLayout payment_type_layout;//缴费方式所在布局
	private TextView payment_type_left_text;//左边缴费方式
	private TextView payment_type_right_text;//右边缴费方式
	private LinearLayout insurance_type_layout;//投保方式
	private TextView insurance_type_left_text;//左边投保方式
	private TextView insurance_type_right_text;//右边投保方式
	
	//leftView
	private String imageIdLeft;
	/**
	 * The left-side fields below are copied from leftGoodsInfo by initLeftData and keep their
	 * values after the left product is closed; setSameBg and hideSameItem compare them pairwise
	 * with the right-side fields.
	 */
	private String imageUrlLeft;
	private String titleLeft;
	/**
	 * Compared with == and shown through Utils.changePrice.
	 */
	private int insurancePriceLeft;
	private String insurancePeriodLeft;
	private String featureLeft;
	private String befittingGroupLeft;
	private String minAgeLimitLeft;
	private String maxAgeLimitLeft;
	private String paymentTypeLeft;
	private String insuranceTypeLeft;
	//rightView
	private String imageIdRight;
	/**
	 * Mirror of the left-side fields, filled by initRightData from rightGoodsInfo.
	 */
	private String imageUrlRight;
	private String titleRight;
	private int insurancePriceRight;
	private String insurancePeriodRight;
	private String featureRight;
	private String befittingGroupRight;
	private String minAgeLimitRight;
	private String maxAgeLimitRight;
	private String paymentTypeRight;
	private String insuranceTypeRight;
	
	/**
	 * setPositionDelete is called on this adapter with 2 in onResume, 0 when the left side is
	 * closed and 1 when the right side is closed.
	 */
	private PkSameCommoncoveragesAdapter sameCommoncoveragesAdapter;
	private PkLeftCommoncoveragesAdapter leftCommoncoveragesAdapter;
	private PkRightCommoncoveragesAdapter rightCommoncoveragesAdapter;
	/**
	 * Rebuilt by each getCommonCoverages call; holds matched coverages as consecutive left/right
	 * pairs.
	 */
	private ArrayList<CommonCoverage> sameCommonCoverages;
	/**
	 * After getCommonCoverages these hold only the coverages with no counterpart on the other
	 * side.
	 */
	private ArrayList<CommonCoverage> commonCoveragesLeft,commonCoveragesRight;
	private ArrayList<FeatureCoverage> featureCoveragesLeft,featureCoveragesRight;
	/**
	 * Numbered feature-coverage text per side; emptied when that side is closed, and when both are
	 * empty the feature block is hidden.
	 */
	private String featureTextLeft,featureTextRight;
	private SharedPref  mSharedPref;
	/**
	 * Read from shared preferences with "" as default; used to build image URLs and sent with the
	 * PK record.
	 */
	private String userId;
	private GoodsInfo leftGoodsInfo;//产品数据
	private GoodsInfo rightGoodsInfo;
	/**
	 * Toggled by hide_operate_text and reset to false by setAllViewVisible.
	 */
	boolean isHide = false;//是否隐藏相同的点
	
	/**
	 * Read once in onCreate; initData sets it to "0" after first use, so later resumes leave the
	 * winner badges as they are instead of showing or hiding them.
	 */
	private String pkResult;//只有同时传递来左右数据才有
	private String leftGoodsId;
	private String rightGoodsId;
	private String leftGoodsEvaluation;//PK结果，点赞者为1 
	/**
	 * Set with leftGoodsEvaluation: "1" for the voted side and "-1" for the other.
	 */
	private String rightGoodsEvaluation;
	/**
	 * Filled in setSameBg with the resolved white colour value.
	 */
	private int whiteColorId;
	/**
	 * Used by doPk for the HTTP request and its progress dialog.
	 */
	private AQuery aq;
	/**
	 * Holds the two products under "leftGoodsInfo" and "rightGoodsInfo"; initData reads them and
	 * the close clicks remove them.
	 */
	private ACache mCache;//数据缓存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView and initBaseView call findViewById, otherwise
		// they would get null views.
		setContentView(R.layout.pk_result_activity);
		aq=new AQuery(this);
		mCache=ACache.get(this);
		initView();
		initBaseView();
		// userId is read here, before the first onResume, because initLeftData and initRightData
		// build the image URLs from it.
		mSharedPref = SharedPref.getInstance("sharedpref",this);
        userId = mSharedPref.getSharePrefString("userId", "");
        // Only read here, so a value is used once per activity instance.
        pkResult = getIntent().getStringExtra("pkResult");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//重新显示相关控件
		insurance_kind_layout_left.setVisibility(View.VISIBLE);
		pk_add_imgb_left.setVisibility(View.VISIBLE);
		insurance_kind_layout_right.setVisibility(View.VISIBLE);
		pk_add_imgb_right.setVisibility(View.VISIBLE);
		hide_operate_text.setVisibility(View.VISIBLE);
		evaluation_imgv_left.setVisibility(View.VISIBLE);
		evaluation_imgv_right.setVisibility(View.VISIBLE);
		
		// Must run first: it loads both products from the cache and replaces the coverage lists
		// with empty ones, so a missing side leaves empty lists rather than stale or null ones.
		initData();
		if(leftGoodsInfo!=null){//左边的产品是否删除
			initLeftData();
			setLeftBaseView();
		}else{
			// INVISIBLE keeps the column's space, so the other product stays in place while the
			// add button fills the gap.
			insurance_kind_layout_left.setVisibility(View.INVISIBLE);
			pk_add_imgb_left.setVisibility(View.VISIBLE);
			hide_operate_text.setVisibility(View.GONE);
		}
		
		if(rightGoodsInfo!=null){
			initRightData();
			setRightBaseView();
		}else{
			insurance_kind_layout_right.setVisibility(View.INVISIBLE);
			pk_add_imgb_right.setVisibility(View.VISIBLE);
			hide_operate_text.setVisibility(View.GONE);
		}
		sameCommoncoveragesAdapter.setPositionDelete(2);
		// These three need the fields set by initLeftData and initRightData, so they come after
		// them; setSameBg also needs both products to decide the row colours.
		getCommonCoverages();
		getFeatureCoverages();		
		setSameBg();
	}
	
	private void initView(){
		header_back_imgbtn = (ImageButton)findViewById(R.id.header_back_imgbtn);
		hide_operate_text = (TextView)findViewById(R.id.hide_operate_text);
		header_back_imgbtn.setOnClickListener(this);
		hide_operate_text.setOnClickListener(this);
		
		insurance_kind_layout_left = (LinearLayout)findViewById(R.id.insurance_kind_layout_left);
		pk_add_imgb_left = (ImageButton)findViewById(R.id.pk_add_imgb_left);
		insurance_kind_layout_right = (LinearLayout)findViewById(R.id.insurance_kind_layout_right);
		pk_add_imgb_right= (ImageButton)findViewById(R.id.pk_add_imgb_right);
		pk_add_imgb_left.setOnClickListener(this);
		pk_add_imgb_right.setOnClickListener(this);
		
		pk_close_imgv_left = (ImageView)findViewById(R.id.pk_close_imgv_left);
		pk_close_imgv_right = (ImageView)findViewById(R.id.pk_close_imgv_right);
		pk_close_imgv_left.setOnClickListener(this);
		pk_close_imgv_right.setOnClickListener(this);
		
		pk_same_commoncoverages_listv = (ListView)findViewById(R.id.pk_same_commoncoverages_listv);
		sameCommoncoveragesAdapter = new PkSameCommoncoveragesAdapter(this);
		pk_same_commoncoverages_listv.setAdapter(sameCommoncoveragesAdapter);
		
		pk_left_commoncoverages_listv = (ListView)findViewById(R.id.pk_left_commoncoverages_listv);
		leftCommoncoveragesAdapter = new PkLeftCommoncoveragesAdapter(this);
		pk_left_commoncoverages_listv.setAdapter(leftCommoncoveragesAdapter);
		
		pk_right_commoncoverages_listv = (ListView)findViewById(R.id.pk_right_commoncoverages_listv);
		rightCommoncoveragesAdapter = new PkRightCommoncoveragesAdapter(this);
		pk_right_commoncoverages_listv.setAdapter(rightCommoncoveragesAdapter);
		//解决listview冲突
		pk_same_commoncoverages_listv.setFocusable(false);
		pk_left_commoncoverages_listv.setFocusable(false);
		pk_right_commoncoverages_listv.setFocusable(false);
		
		feature_coverages_layout =(LinearLayout)findViewById(R.id.feature_coverages_layout);
		feature_coverages_left_text = (TextView)findViewById(R.id.feature_coverages_left_text);
		feature_coverages_right_text = (TextView)findViewById(R.id.feature_coverages_right_text);
		
		pk_imgv_left = (ImageView)findViewById(R.id.pk_imgv_left);
		pk_imgv_right = (ImageView)findViewById(R.id.pk_imgv_right);
		pk_title_text_left = (TextView) findViewById(R.id.pk_title_text_left);
		pk_title_text_right = (TextView) findViewById(R.id.pk_title_text_right);
		
		evaluation_layout_left = (RelativeLayout)findViewById(R.id.evaluation_layout_left);
		evaluation_layout_right = (RelativeLayout)findViewById(R.id.evaluation_layout_right);
		evaluation_layout_left.setOnClickListener(this);
		evaluation_layout_right.setOnClickListener(this);
		
		evaluation_imgv_left = (ImageView)findViewById(R.id.evaluation_imgv_left);
		evaluation_imgv_right = (ImageView)findViewById(R.id.evaluation_imgv_right);
		
		pk_goods_btn_left = (Button)findViewById(R.id.pk_goods_btn_left);
		pk_goods_btn_right = (Button)findViewById(R.id.pk_goods_btn_right);
		pk_goods_btn_left.setOnClickListener(this);
		pk_goods_btn_right.setOnClickListener(this);
		
		pk_footer_layout = (LinearLayout)findViewById(R.id.pk_footer_layout);
		pk_superior_imgv_left = (ImageView)findViewById(R.id.pk_superior_imgv_left);
		pk_superior_imgv_right = (ImageView)findViewById(R.id.pk_superior_imgv_right);
		
	}
	/**
	 * 初始化基本信息
	 */
	private void initBaseView(){
		insurance_price_layout = (LinearLayout)findViewById(R.id.insurance_price_layout);
		insurance_price_left_text = (TextView)findViewById(R.id.insurance_price_left_text);
		insurance_price_right_text = (TextView)findViewById(R.id.insurance_price_right_text);
		
		insurance_period_layout = (LinearLayout)findViewById(R.id.insurance_period_layout);
		insurance_period_left_text = (TextView)findViewById(R.id.insurance_period_left_text);
		insurance_period_right_text = (TextView)findViewById(R.id.insurance_period_right_text);
		
		feature_layout = (LinearLayout)findViewById(R.id.feature_layout);
		feature_left_text = (TextView)findViewById(R.id.feature_left_text);
		feature_right_text = (TextView)findViewById(R.id.feature_right_text);
		
		befitting_group_layout = (LinearLayout)findViewById(R.id.befitting_group_layout);
		befitting_group_left_text = (TextView)findViewById(R.id.befitting_group_left_text);
		befitting_group_right_text = (TextView)findViewById(R.id.befitting_group_right_text);
		
		agelimit_layout = (LinearLayout)findViewById(R.id.agelimit_layout);
		agelimit_left_text = (TextView)findViewById(R.id.agelimit_left_text);
		agelimit_right_text = (TextView)findViewById(R.id.agelimit_right_text);
		
		payment_type_layout = (LinearLayout)findViewById(R.id.payment_type_layout);
		payment_type_left_text = (TextView)findViewById(R.id.payment_type_left_text);
		payment_type_right_text = (TextView)findViewById(R.id.payment_type_right_text);
		
		insurance_type_layout = (LinearLayout)findViewById(R.id.insurance_type_layout);
		insurance_type_left_text = (TextView)findViewById(R.id.insurance_type_left_text);
		insurance_type_right_text = (TextView)findViewById(R.id.insurance_type_right_text);
		
	}
	/**
	 * 初始化左边数据
	 */
	private void initLeftData(){
		imageIdLeft= leftGoodsInfo.getImageId();
		// The image URL is built from the user id and the product's image id.
		imageUrlLeft = Utils.getLargeImageUrl(userId, imageIdLeft);
		titleLeft = leftGoodsInfo.getTitle();
		insurancePriceLeft= leftGoodsInfo.getOriginalPrice();
		insurancePeriodLeft= leftGoodsInfo.getInsurancePeriod();
		featureLeft = leftGoodsInfo.getFeature();
		befittingGroupLeft = leftGoodsInfo.getBefittingGroup();
		minAgeLimitLeft= leftGoodsInfo.getMinAgeLimit();
		maxAgeLimitLeft= leftGoodsInfo.getMaxAgeLimit();
		paymentTypeLeft= leftGoodsInfo.getPaymentType();
		insuranceTypeLeft = leftGoodsInfo.getInsuranceType();
		// getCommonCoverages later removes matched entries from whatever list this returns.
		commonCoveragesLeft = leftGoodsInfo.getCommonCoverages();
		// The goods id is kept for the PK record sent by doPk.
		leftGoodsId = leftGoodsInfo.getGoodsId();
	}
	/**
	 * 初始化右边数据
	 */
	private void initRightData(){
		titleRight= rightGoodsInfo.getTitle();
		imageIdRight= rightGoodsInfo.getImageId();
		// Same URL scheme as the left side.
		imageUrlRight = Utils.getLargeImageUrl(userId, imageIdRight);
		insurancePriceRight= rightGoodsInfo.getOriginalPrice();
		insurancePeriodRight= rightGoodsInfo.getInsurancePeriod();
		featureRight = rightGoodsInfo.getFeature();
		befittingGroupRight = rightGoodsInfo.getBefittingGroup();
		minAgeLimitRight= rightGoodsInfo.getMinAgeLimit();
		maxAgeLimitRight= rightGoodsInfo.getMaxAgeLimit();
		paymentTypeRight= rightGoodsInfo.getPaymentType();
		insuranceTypeRight = rightGoodsInfo.getInsuranceType();
		commonCoveragesRight = rightGoodsInfo.getCommonCoverages();
		rightGoodsId = rightGoodsInfo.getGoodsId();
	}
	/**
	 * 设置相同部分背景颜色
	 * 数字比较时候
	 */
	private void setSameBg(){
		// Every row first gets back the layout's background for differing rows, then the rows
		// that match are set white, so a row stays right when a product is replaced.
		for(View row : new View[]{insurance_price_layout, insurance_period_layout, feature_layout, befitting_group_layout,
				agelimit_layout, payment_type_layout, insurance_type_layout})row.setBackgroundColor(getResources().getColor(R.color.selected_color));
		// With one side empty there is nothing to match, so every row keeps that background.
		if(leftGoodsInfo==null||rightGoodsInfo==null)return;
		// Price is compared as an int, period with plain equals, and the text fields after trim,
		// so "A " and "A" count as the same only for the trimmed fields.
		whiteColorId = getResources().getColor(R.color.white);
		if(insurancePriceLeft==insurancePriceRight)insurance_price_layout.setBackgroundColor(whiteColorId);
		if(insurancePeriodLeft.equals(insurancePeriodRight))insurance_period_layout.setBackgroundColor(whiteColorId);
		if(featureLeft.trim().equals(featureRight.trim()))feature_layout.setBackgroundColor(whiteColorId);
		if(befittingGroupLeft.trim().equals(befittingGroupRight.trim()))befitting_group_layout.setBackgroundColor(whiteColorId);
		
		// The age row counts as the same only when both limits match; for example 18–60 against
		// 18–65 keeps the row coloured.
		boolean isMinAgeSame = false,isMaxAgeSame = false;
		if(minAgeLimitLeft.trim().equals(minAgeLimitRight.trim()))isMinAgeSame = true;
		if(maxAgeLimitLeft.trim().equals(maxAgeLimitRight.trim()))isMaxAgeSame = true;
		if(isMinAgeSame&&isMaxAgeSame)agelimit_layout.setBackgroundColor(whiteColorId);
		// Payment types are compared after OrderData.getPaymentType maps them to display text, so
		// two codes that map to the same text count as the same.
		if(OrderData.getPaymentType(paymentTypeLeft).equals(OrderData.getPaymentType(paymentTypeRight))){
			payment_type_layout.setBackgroundColor(whiteColorId);
		}
		if(insuranceTypeLeft.trim().equals(insuranceTypeRight.trim()))insurance_type_layout.setBackgroundColor(whiteColorId);
	}
	/**
	 * 隐藏相同的项
	 * 数字比较时候
	 * @param isHide
	 */
	private void hideSameItem(boolean isHide){
		// Uses the same tests as setSameBg, so the rows hidden here are the ones coloured white
		// there.
		if(isHide){
			if(insurancePriceLeft==insurancePriceRight)insurance_price_layout.setVisibility(View.GONE);
			if(insurancePeriodLeft.equals(insurancePeriodRight))insurance_period_layout.setVisibility(View.GONE);
			if(featureLeft.trim().equals(featureRight.trim()))feature_layout.setVisibility(View.GONE);
			if(befittingGroupLeft.trim().equals(befittingGroupRight.trim()))befitting_group_layout.setVisibility(View.GONE);
			boolean isMinAgeSame = false,isMaxAgeSame = false;
			if(minAgeLimitLeft.trim().equals(minAgeLimitRight.trim()))isMinAgeSame = true;
			if(maxAgeLimitLeft.trim().equals(maxAgeLimitRight.trim()))isMaxAgeSame = true;
			if(isMinAgeSame&&isMaxAgeSame)agelimit_layout.setVisibility(View.GONE);
			if(OrderData.getPaymentType(paymentTypeLeft).equals(OrderData.getPaymentType(paymentTypeRight))){
				payment_type_layout.setVisibility(View.GONE);
			}
			if(insuranceTypeLeft.trim().equals(insuranceTypeRight.trim()))insurance_type_layout.setVisibility(View.GONE);
			// The shared-coverage list is hidden as a whole, since all its entries are matches.
			pk_same_commoncoverages_listv.setVisibility(View.GONE);
		}else{
			// Showing rows needs no comparison: every row and the shared list are made visible
			// again.
			insurance_price_layout.setVisibility(View.VISIBLE);
			insurance_period_layout.setVisibility(View.VISIBLE);
			feature_layout.setVisibility(View.VISIBLE);
			befitting_group_layout.setVisibility(View.VISIBLE);
			agelimit_layout.setVisibility(View.VISIBLE);
			payment_type_layout.setVisibility(View.VISIBLE);
			insurance_type_layout.setVisibility(View.VISIBLE);
			pk_same_commoncoverages_listv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 设置左边基本数据
	 */
	private void setLeftBaseView(){
		UniversalImageLoader.getInstance().displayImage(imageUrlLeft, pk_imgv_left);
		pk_title_text_left.setText(titleLeft);
		// The currency symbol comes from a string resource and is prefixed to the formatted price.
		insurance_price_left_text.setText(getResources().getString(R.string.symbol)+Utils.changePrice(insurancePriceLeft));
		insurance_period_left_text.setText(OrderData.setInsurancePeriod(insurancePeriodLeft));
		feature_left_text.setText(featureLeft);
		befitting_group_left_text.setText(befittingGroupLeft);
		// The age text is built by OrderData from both limits together.
		agelimit_left_text.setText(OrderData.getAgeLimit(minAgeLimitLeft, maxAgeLimitLeft));
		payment_type_left_text.setText(OrderData.getPaymentType(paymentTypeLeft));
		insurance_type_left_text.setText(OrderData.getInsuranceType(insuranceTypeLeft));
	}
	/**
	 * 设置右边基本数据
	 */
	private void setRightBaseView(){
		UniversalImageLoader.getInstance().displayImage(imageUrlRight, pk_imgv_right);
		pk_title_text_right.setText(titleRight);
		insurance_price_right_text.setText(getResources().getString(R.string.symbol)+Utils.changePrice(insurancePriceRight));
		insurance_period_right_text.setText(OrderData.setInsurancePeriod(insurancePeriodRight));
		feature_right_text.setText(featureRight);
		befitting_group_right_text.setText(befittingGroupRight);
		agelimit_right_text.setText(OrderData.getAgeLimit(minAgeLimitRight, maxAgeLimitRight));
		payment_type_right_text.setText(OrderData.getPaymentType(paymentTypeRight));
		insurance_type_right_text.setText(OrderData.getInsuranceType(insuranceTypeRight));
	}

	/**
	 * 剔除相同项，通过coverageTypeId
	 */
	private void getCommonCoverages(){
		// A new list on each call keeps pairs from an earlier resume from piling up.
		sameCommonCoverages = new ArrayList<CommonCoverage>();
		boolean isLeftNotNull = false,isRightNotNull = false;
		if(commonCoveragesLeft != null&&commonCoveragesLeft.size()>0)isLeftNotNull = true;
		if(commonCoveragesRight != null&&commonCoveragesRight.size()>0)isRightNotNull=true;
		// Matching runs only when both sides have entries; otherwise both lists go to their
		// adapters unchanged and the shared list stays empty.
		if(isLeftNotNull&&isRightNotNull){
			// For example, left [A,B] and right [B,C]: A finds nothing; B matches right index 0,
			// the shared list becomes [B(left),B(right)], left becomes [A], right becomes [C], and
			// i steps back so the loop ends after A.
			for(int i=0;i<commonCoveragesLeft.size();i++){
				String coverageTypeIdLeft = commonCoveragesLeft.get(i).getCoverageTypeId();
				
				for(int j=0;j<commonCoveragesRight.size();j++){
					String coverageTypeIdRight = commonCoveragesRight.get(j).getCoverageTypeId();
					// Ids are trimmed before comparing; since a matched right entry is removed, it
					// can pair with at most one left entry.
					if(coverageTypeIdLeft.trim().equals(coverageTypeIdRight.trim())){
						// The shared list holds each match as a pair: the left entry, then the right one.
						sameCommonCoverages.add(commonCoveragesLeft.get(i));
						sameCommonCoverages.add(commonCoveragesRight.get(j));
						commonCoveragesLeft.remove(i);
						commonCoveragesRight.remove(j);
						//左边当前项已移除，下标回退后继续比较下一项
						i--;
						break;
					}
				}
			}
		}
		// All three adapters are refreshed even when nothing matched, so each list shows the
		// current data.
		sameCommoncoveragesAdapter.refresh(sameCommonCoverages);
		leftCommoncoveragesAdapter.refresh(commonCoveragesLeft);
		rightCommoncoveragesAdapter.refresh(commonCoveragesRight);
	}
	/**
	 * 获取特色保障
	 */
	private void getFeatureCoverages(){
		// Each side's block runs only when that product is present; the layout is made visible if
		// either side has feature coverages and is hidden only by the close clicks.
		if(leftGoodsInfo != null){
			featureCoveragesLeft = leftGoodsInfo.getFeatureCoverages();
			StringBuffer stringBufferLeft = new StringBuffer();
			if(featureCoveragesLeft !=null&&featureCoveragesLeft.size()>0){
				feature_coverages_layout.setVisibility(View.VISIBLE);
				// Builds lines like "1.name" ending in "\r\n", numbered from 1 in list order.
				for(int i=0;i<featureCoveragesLeft.size();i++){
					//去除名称首尾空格
					stringBufferLeft.append((i+1)+"."+featureCoveragesLeft.get(i).getCoverageName().trim()+"\r\n");
				}
				featureTextLeft = stringBufferLeft.toString();
				// The buffer is passed as a CharSequence; featureTextLeft keeps the same text as a
				// String.
				feature_coverages_left_text.setText(stringBufferLeft);
			}
		}
		
		if(rightGoodsInfo != null){
			featureCoveragesRight = rightGoodsInfo.getFeatureCoverages();
			StringBuffer stringBufferRight = new StringBuffer();
			if(featureCoveragesRight !=null&&featureCoveragesRight.size()>0){
				feature_coverages_layout.setVisibility(View.VISIBLE);
				for(int i=0;i<featureCoveragesRight.size();i++){
					stringBufferRight.append((i+1)+"."+featureCoveragesRight.get(i).getCoverageName().trim()+"\r\n");
				}
				featureTextRight = stringBufferRight.toString();
				feature_coverages_right_text.setText(stringBufferRight);
			}
		}		
		
	}
	
	/**
	 * 初始化左右产品数据
	 */
	private void initData(){
		// Fresh empty lists let getCommonCoverages and the clear methods work on a side whose
		// product is missing.
		commonCoveragesLeft = new ArrayList<CommonCoverage>();
		commonCoveragesRight = new ArrayList<CommonCoverage>();
		featureCoveragesLeft = new ArrayList<FeatureCoverage>();
		featureCoveragesRight = new ArrayList<FeatureCoverage>();
		// Either value is null when that side has no cached product; onResume branches on that.
		leftGoodsInfo = (GoodsInfo)mCache.getAsObject("leftGoodsInfo");
		rightGoodsInfo = (GoodsInfo)mCache.getAsObject("rightGoodsInfo");
		if(!TextUtils.isEmpty(pkResult)){//加强判断，当确实同时收到左右产品数据
			// "1" shows the left winner badge, "2" the right one; any other value shows neither.
			if(pkResult.trim().equals("1")){//左边胜利
				pk_superior_imgv_left.setVisibility(View.VISIBLE);
			}else if(pkResult.trim().equals("2")){
				pk_superior_imgv_right.setVisibility(View.VISIBLE);
			}
			pkResult = "0";
		}else{
			// With no result passed in, both winner badges are hidden.
			pk_superior_imgv_left.setVisibility(View.GONE);
			pk_superior_imgv_right.setVisibility(View.GONE);
		}
	}
	/**
	 * 清除左边的数据
	 */
	private void clearLeftView(){
		if(rightGoodsInfo== null){//如果只有一个产品，再次点击取消清除页面并返回上一级
			finish();
		}else{			
			// INVISIBLE keeps the column's space and the add button is shown in its place.
			insurance_kind_layout_left.setVisibility(View.INVISIBLE);
			pk_add_imgb_left.setVisibility(View.VISIBLE);
			insurance_price_left_text.setText("");
			insurance_period_left_text.setText("");
			feature_left_text.setText("");
			befitting_group_left_text.setText("");
			agelimit_left_text.setText("");
			payment_type_left_text.setText("");
			insurance_type_left_text.setText("");
			// Removing the list from itself empties it before the adapter is refreshed.
			commonCoveragesLeft.removeAll(commonCoveragesLeft);
			leftCommoncoveragesAdapter.refresh(commonCoveragesLeft);
			feature_coverages_left_text.setText("");
			sameCommoncoveragesAdapter.setPositionDelete(0);
			// With leftGoodsInfo null, a later close of the right side finishes the activity
			// instead of clearing it.
			leftGoodsInfo = null;
			// Reset so the close click can hide the feature block when both sides have no feature
			// text.
			featureTextLeft = "";
		}
	}
	/**
	 * 清除右边的数据
	 */
	private void clearRightView(){
		if(leftGoodsInfo == null){
			finish();
		}else{
			// Mirrors clearLeftView for the right column.
			insurance_kind_layout_right.setVisibility(View.INVISIBLE);
			pk_add_imgb_right.setVisibility(View.VISIBLE);
			insurance_price_right_text.setText("");
			insurance_period_right_text.setText("");
			feature_right_text.setText("");
			befitting_group_right_text.setText("");
			agelimit_right_text.setText("");
			payment_type_right_text.setText("");
			insurance_type_right_text.setText("");
			// Empties the list in place before refreshing its adapter.
			commonCoveragesRight.removeAll(commonCoveragesRight);
			rightCommoncoveragesAdapter.refresh(commonCoveragesRight);
			feature_coverages_right_text.setText("");
			sameCommoncoveragesAdapter.setPositionDelete(1);
			// With rightGoodsInfo null, a later close of the left side finishes the activity.
			rightGoodsInfo = null;
			featureTextRight = "";
		}
	}
	
	/**
	 * Undoes hideSameItem(true) and its toggle, so that rows hidden for matching a removed product
	 * appear again and the next pair starts at hide_same.
	 */
	private void setAllViewVisible(){
		isHide = false;
		hide_operate_text.setText(getResources().getString(R.string.hide_same));
		insurance_price_layout.setVisibility(View.VISIBLE);
		insurance_period_layout.setVisibility(View.VISIBLE);
		feature_layout.setVisibility(View.VISIBLE);
		befitting_group_layout.setVisibility(View.VISIBLE);
		agelimit_layout.setVisibility(View.VISIBLE);
		payment_type_layout.setVisibility(View.VISIBLE);
		insurance_type_layout.setVisibility(View.VISIBLE);
		pk_same_commoncoverages_listv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.header_back_imgbtn://返回
			finish();
			break;
		case R.id.hide_operate_text://隐藏相同项
			// Each tap flips isHide and the label between hide_same and cancel_hide, so
			// hideSameItem always gets the new state.
			if(isHide==false){
				isHide = true;
				hideSameItem(true);
				hide_operate_text.setText(getResources().getString(R.string.cancel_hide));
			}else{
				isHide = false;
				hideSameItem(false);
				hide_operate_text.setText(getResources().getString(R.string.hide_same));
			}
			break;
		case R.id.pk_add_imgb_left://点击添加左边险种
			Intent intent_left = new Intent();
			// The action string tells MainGoodsAllActivity whether the left or the right add
			// button was used.
			intent_left.setAction("from_mainpk_left");
			intent_left.setClass(this, MainGoodsAllActivity.class);
			startActivity(intent_left);
			break;
		case R.id.pk_close_imgv_left://关闭左边产品
			// Closing a side hides the hide toggle, the vote icons and the winner badges, and
			// resets the icons and clickability so the next pair can be voted on.
			hide_operate_text.setVisibility(View.GONE);
			evaluation_imgv_left.setVisibility(View.GONE);
			evaluation_imgv_right.setVisibility(View.GONE);
			pk_superior_imgv_left.setVisibility(View.GONE);
			pk_superior_imgv_right.setVisibility(View.GONE);
			evaluation_imgv_left.setImageResource(R.drawable.icon_zan);
			evaluation_imgv_right.setImageResource(R.drawable.icon_zan);
			evaluation_layout_left.setClickable(true);
			evaluation_layout_right.setClickable(true);
			// The cache entry is removed so the next onResume's initData finds no left product.
			mCache.remove("leftGoodsInfo");
			clearLeftView();
			// The feature block is hidden only when neither side has feature text left.
			if(TextUtils.isEmpty(featureTextLeft)&&TextUtils.isEmpty(featureTextRight))feature_coverages_layout.setVisibility(View.GONE);
			// Rows hidden for matching the removed product are shown again and the toggle is
			// reset.
			setAllViewVisible();
			break;
		case R.id.pk_goods_btn_left://产品详情
			Intent intent_goods_left = new Intent();
			// Reads the id straight from leftGoodsInfo, which is null once the left side is
			// closed.
			intent_goods_left.putExtra("goodsId", leftGoodsInfo.getGoodsId());
			intent_goods_left.setClass(this, GoodsInfoActivity.class);
			startActivity(intent_goods_left);
			break;
		case R.id.pk_add_imgb_right://点击添加右边险种
			Intent intent_right = new Intent();
			// Right-side counterpart of the left add action.
			intent_right.setAction("from_mainpk_right");
			intent_right.setClass(this, MainGoodsAllActivity.class);
			startActivity(intent_right);
			break;
		case R.id.pk_close_imgv_right://关闭右边产品
			hide_operate_text.setVisibility(View.GONE);
			evaluation_imgv_left.setVisibility(View.GONE);
			evaluation_imgv_right.setVisibility(View.GONE);
			pk_superior_imgv_left.setVisibility(View.GONE);
			pk_superior_imgv_right.setVisibility(View.GONE);
			evaluation_imgv_left.setImageResource(R.drawable.icon_zan);
			evaluation_imgv_right.setImageResource(R.drawable.icon_zan);
			evaluation_layout_left.setClickable(true);
			evaluation_layout_right.setClickable(true);
			// The cache entry is removed so the next onResume finds no right product.
			mCache.remove("rightGoodsInfo");
			clearRightView();
			if(TextUtils.isEmpty(featureTextLeft)&&TextUtils.isEmpty(featureTextRight))feature_coverages_layout.setVisibility(View.GONE);
			setAllViewVisible();
			break;
		case R.id.pk_goods_btn_right://产品详情
			Intent intent_goods_right = new Intent();
			// Reads the id straight from rightGoodsInfo, which is null once the right side is
			// closed.
			intent_goods_right.putExtra("goodsId", rightGoodsInfo.getGoodsId());
			intent_goods_right.setClass(this, GoodsInfoActivity.class);
			startActivity(intent_goods_right);
			break;
		case R.id.evaluation_layout_left://点赞左边
			// Voting marks this side "1" and the other "-1"; both layouts become unclickable so
			// one vote is sent per pair until a side is closed.
			leftGoodsEvaluation = "1";
			rightGoodsEvaluation = "-1";
			evaluation_imgv_left.setImageResource(R.drawable.icon_smile_face);
			evaluation_imgv_right.setImageResource(R.drawable.icon_cry_face);
			evaluation_layout_left.setClickable(false);
			evaluation_layout_right.setClickable(false);
			doPk();//上传pk记录
			break;
		case R.id.evaluation_layout_right://点赞右边
			// Mirror of the left vote with the values swapped.
			leftGoodsEvaluation = "-1";
			rightGoodsEvaluation = "1";
			evaluation_imgv_left.setImageResource(R.drawable.icon_cry_face);
			evaluation_imgv_right.setImageResource(R.drawable.icon_smile_face);
			evaluation_layout_left.setClickable(false);
			evaluation_layout_right.setClickable(false);
			doPk();//上传pk记录
			break;
		}
		
	}
	/**
	 * 上传用户PK记录
	 */
	private void doPk(){
		// JsonParam builds the request URL from the endpoint and the user id, both goods ids and
		// both evaluations set by the vote click.
		String url = JsonParam.addPKRecord(Configuration.HTTP_HOST+"pk/addPKRecord.do", userId, leftGoodsId, rightGoodsId, 
				leftGoodsEvaluation, rightGoodsEvaluation);
		// AQuery shows the custom progress dialog while the request runs; the callback calls super
		// and logs the response text.
		aq.progress(CustomProgressDialog.createDialog(PkResultActivity.this)).ajax(url, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {	
				super.callback(url, json, status);
				Log.i(TAG, "addPKRecord json = "+json);
			}
		});
	}
	
	/**
	 * Each case shows msg.obj.toString(), so any message sent here with one of these codes needs a
	 * non-null obj.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case PK_ADDPKRECORD_SUCCESS:
				Toast.makeText(PkResultActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case PK_ADDPKRECORD_FAILED:
				Toast.makeText(PkResultActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case LOAD_NETWORK_ERROR:
				Toast.makeText(PkResultActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
