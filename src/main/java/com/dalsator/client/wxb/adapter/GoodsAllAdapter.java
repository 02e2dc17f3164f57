/*
 * Binds a list of insurance goods to rows and lets the user pick goods for a side-by-side
 * comparison ("pk") with two slots, left and right. getView fills each row from a GoodsInfo and
 * turns the row's pk button off when that goods already sits in either slot, matched by trimmed
 * goods id. A button press follows the side mode set by setSide: modes 0 and 1 store the goods in
 * the ACache under the left or right key and finish the activity, and mode 2 opens the dialog
 * built by showPkDialog. The dialog and its listeners share the slot fields, the picked goods,
 * selectedPosition and okbtnStyle. Every slot change the dialog makes is written to the cache and
 * passed back through setGoodsInfo so the list redraws.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.PkResultActivity;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.entity.CommonCoverage;
import com.dalsator.client.wxb.entity.CompanyInfo;
import com.dalsator.client.wxb.entity.FeatureCoverage;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Utils;

import java.util.ArrayList;

public class GoodsAllAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 视图容器
	private Activity context;
	private String userId;
	/**
	 * Dialog built anew by each showPkDialog call; its button listeners read this field at click
	 * time to dismiss it.
	 */
	private Dialog pkSelectedDialog;
	/**
	 * Views of the most recent pk dialog, looked up again on every showPkDialog call; the dialog's
	 * listeners reach them through these fields rather than through locals.
	 */
	private ImageView pk_selected_imgv_left;
	private ImageView pk_selected_imgv_right;
	private TextView pk_selected_text_left;
	private TextView pk_selected_text_right;
	private LinearLayout pk_selected_layout_left;
	private LinearLayout pk_selected_layout_right;
	private Button modify_pk_ok_btn;
	private ImageButton cancel_modify_imgbtn;
	/**
	 * Side mode read by each row's pk button: 0 stores the goods in the left cache slot and
	 * finishes, 1 does the same for the right slot, and 2 opens the pk dialog. Any other value
	 * makes the button do nothing.
	 */
	private int left_right = 0;
	/**
	 * Goods now in the left and right comparison slots, or null when a slot is empty; getView
	 * greys out rows whose trimmed id matches either, and showPkDialog picks its layout by which
	 * of them are null.
	 */
	private GoodsInfo goodsInfoLeft,goodsInfoRight;
	/**
	 * Step of the OK button when both slots are full: 0 means the next press replaces a side, and
	 * 1 means the next press opens the result page. Cancel and the second press both reset it to
	 * 0.
	 */
	private int okbtnStyle = 0;
	/**
	 * Side chosen for replacement in the both-full dialog, 0 for left and 1 for right, set by
	 * tapping the side layouts.
	 */
	private int selectedPosition = 0;
	private TextView dialog_title_text;
	/**
	 * Goods whose pk button was pressed last; it is assigned just before showPkDialog runs, and
	 * every branch of that method reads it.
	 */
	private GoodsInfo goodsInfoSelected;
	/**
	 * Cache that holds the chosen slots under the keys leftGoodsInfo and rightGoodsInfo; each
	 * write removes the key first, then puts the new goods.
	 */
	private ACache mCache;
	/**
	 * Backing list, held by reference: refresh swaps the caller's list in without copying it.
	 */
	ArrayList<GoodsInfo> goodsInfos;
	
	/**
	 * Starts with an empty list, so getCount is 0 until refresh is called.
	 */
	public GoodsAllAdapter(Activity mContext,String mUserId) {
		context = mContext;
		mInflater = LayoutInflater.from(context);
		this.userId = mUserId;
		goodsInfos = new ArrayList<GoodsInfo>();
		mCache = ACache.get(mContext);
	}

	/**
	 * Replaces the list and redraws; the list must not be null, because getCount and getView call
	 * it directly.
	 */
	public void refresh(ArrayList<GoodsInfo> goodsInfos){
		this.goodsInfos = goodsInfos;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only changes what later button presses do; rows already drawn are not redrawn.
	 */
	public void setSide(int side) {
		left_right = side;
	}
	
	/**
	 * Redraws all rows so their pk buttons turn on or off to match the new slots; passing null
	 * empties a slot.
	 */
	public void setGoodsInfo(GoodsInfo goodsInfoLeft, GoodsInfo goodsInfoRight) {
		this.goodsInfoLeft = goodsInfoLeft;
		this.goodsInfoRight = goodsInfoRight;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return goodsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads the item straight from the list, so position must lie inside the current list.
		final GoodsInfo goodsInfo = goodsInfos.get(position);
		GoodAllViewHolder viewHolder = null;
		// A new row is inflated without a parent, and its child views are looked up once and kept
		// in a holder stored as the view's tag; a recycled row fetches that holder instead.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_all_listitem, null);
			viewHolder = new GoodAllViewHolder();
			viewHolder.tags_text = (TextView) convertView.findViewById(R.id.tags_text);
			viewHolder.title_text = (TextView)convertView.findViewById(R.id.title_text);
			viewHolder.insurance_period_text = (TextView)convertView.findViewById(R.id.insurance_period_text);
			viewHolder.age_limit_text = (TextView)convertView.findViewById(R.id.age_limit_text);
			viewHolder.befitting_group_text = (TextView)convertView.findViewById(R.id.befitting_group_text);
			viewHolder.original_price_text = (TextView)convertView.findViewById(R.id.original_price_text);
			viewHolder.logo_imgv = (ImageView)convertView.findViewById(R.id.logo_imgv);
			viewHolder.insurance_imgv = (ImageView)convertView.findViewById(R.id.insurance_imgv);
			viewHolder.firstLayout = (RelativeLayout)convertView.findViewById(R.id.coverages_first_layout);
			viewHolder.secondLayout = (RelativeLayout)convertView.findViewById(R.id.coverages_second_layout);
			viewHolder.thirdLayout = (RelativeLayout)convertView.findViewById(R.id.coverages_third_layout);
			viewHolder.coverages_name_first_text = (TextView)convertView.findViewById(R.id.coverages_name_first_text);
			viewHolder.coverages_name_second_text = (TextView)convertView.findViewById(R.id.coverages_name_second_text);
			viewHolder.coverages_name_third_text = (TextView)convertView.findViewById(R.id.coverages_name_third_text);
			viewHolder.coverages_price_first_text = (TextView)convertView.findViewById(R.id.coverages_price_first_text);
			viewHolder.coverages_price_second_text = (TextView)convertView.findViewById(R.id.coverages_price_second_text);
			viewHolder.coverages_price_third_text = (TextView)convertView.findViewById(R.id.coverages_price_third_text);
			viewHolder.divider_first_line_view = convertView.findViewById(R.id.divider_first_line_view);
			viewHolder.goods_pk_btn = (Button)convertView.findViewById(R.id.goods_pk_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoodAllViewHolder) convertView.getTag();
		}
		
		viewHolder.tags_text.setText(goodsInfo.getTags());
		viewHolder.title_text.setText(goodsInfo.getTitle());
		viewHolder.insurance_period_text.setText(OrderData.setInsurancePeriod(goodsInfo.getInsurancePeriod()));
		String minAgeLimit = goodsInfo.getMinAgeLimit();
		String maxAgeLimit = goodsInfo.getMaxAgeLimit();
		viewHolder.age_limit_text.setText(OrderData.getAgeLimit(minAgeLimit,maxAgeLimit));
		viewHolder.befitting_group_text.setText(goodsInfo.getBefittingGroup());
		// Price text is the currency symbol resource followed by whatever Utils.changePrice makes
		// of the original price string.
		viewHolder.original_price_text.setText(context.getResources().getString(R.string.symbol)+Utils.changePrice(goodsInfo.getOriginalPrice()));
		String imageId = goodsInfo.getImageId();
		// The product image and the company logo both use the large-image URL built from the user
		// id and the image id.
		String imageUrl = Utils.getLargeImageUrl(userId, imageId);
		UniversalImageLoader.getInstance().displayImage(imageUrl,viewHolder.insurance_imgv);
		
		// The goods must carry a CompanyInfo, since its logo id is read without a check.
		CompanyInfo companyInfo = goodsInfo.getCompanyInfo();
		String logoImageId = companyInfo.getLogoImageId();
		String logoImageUrl = Utils.getLargeImageUrl(userId, logoImageId);
		UniversalImageLoader.getInstance().displayImage(logoImageUrl,viewHolder.logo_imgv);
		
		ArrayList<CommonCoverage> commonCoverages = goodsInfo.getCommonCoverages();
		ArrayList<FeatureCoverage> featureCoverages = goodsInfo.getFeatureCoverages();
		
		// All three coverage rows start hidden on every bind, so a recycled row never keeps rows
		// from the item it showed before; the branches below show only the rows they fill.
		viewHolder.firstLayout.setVisibility(View.GONE);
		viewHolder.secondLayout.setVisibility(View.GONE);
		viewHolder.thirdLayout.setVisibility(View.GONE);
		
		// A null coverage list counts as empty.
		int commonSize = commonCoverages == null ? 0 : commonCoverages.size();
		int featureSize = featureCoverages == null ? 0 : featureCoverages.size();
		if (commonSize > 0 || featureSize > 0) {
			viewHolder.divider_first_line_view.setVisibility(View.VISIBLE);
		} else {
			viewHolder.divider_first_line_view.setVisibility(View.GONE);
		}
		// At most three rows are shown. When a feature coverage exists it takes the row after up
		// to two common ones, with a fixed label in place of an amount, and only the first feature
		// coverage is ever shown. For example, 2 common and 1 feature give common 0, common 1 and
		// feature 0, while 4 common and no feature give common 0 to 2.
		if (featureSize >= 1) {
			if (commonSize == 0) {
				viewHolder.firstLayout.setVisibility(View.VISIBLE);
				viewHolder.coverages_name_first_text.setText(featureCoverages.get(0).getCoverageName());
				viewHolder.coverages_price_first_text.setText("特殊保险");
			} else if (commonSize == 1) {
				viewHolder.firstLayout.setVisibility(View.VISIBLE);
				viewHolder.coverages_name_first_text.setText(commonCoverages.get(0).getCoverageName());
				// Each shown common coverage needs a non-null amount, because the amount is
				// trimmed before display.
				viewHolder.coverages_price_first_text.setText(commonCoverages.get(0).getAmount().trim());
				viewHolder.secondLayout.setVisibility(View.VISIBLE);
				viewHolder.coverages_name_second_text.setText(featureCoverages.get(0).getCoverageName());
				viewHolder.coverages_price_second_text.setText("特殊保险");
			} else if (commonSize>=2) {
				viewHolder.firstLayout.setVisibility(View.VISIBLE);
				viewHolder.coverages_name_first_text.setText(commonCoverages.get(0).getCoverageName());
				viewHolder.coverages_price_first_text.setText(commonCoverages.get(0).getAmount().trim());
				viewHolder.secondLayout.setVisibility(View.VISIBLE);
				viewHolder.coverages_name_second_text.setText(commonCoverages.get(1).getCoverageName());
				viewHolder.coverages_price_second_text.setText(commonCoverages.get(1).getAmount().trim());
				viewHolder.thirdLayout.setVisibility(View.VISIBLE);
				viewHolder.coverages_name_third_text.setText(featureCoverages.get(0).getCoverageName());
				viewHolder.coverages_price_third_text.setText("特殊保险");
			}
		} else if (commonSize == 1) {
			viewHolder.firstLayout.setVisibility(View.VISIBLE);
			viewHolder.coverages_name_first_text.setText(commonCoverages.get(0).getCoverageName());
			viewHolder.coverages_price_first_text.setText(commonCoverages.get(0).getAmount().trim());
		} else if (commonSize == 2) {
			viewHolder.firstLayout.setVisibility(View.VISIBLE);
			viewHolder.coverages_name_first_text.setText(commonCoverages.get(0).getCoverageName());
			viewHolder.coverages_price_first_text.setText(commonCoverages.get(0).getAmount().trim());
			viewHolder.secondLayout.setVisibility(View.VISIBLE);
			viewHolder.coverages_name_second_text.setText(commonCoverages.get(1).getCoverageName());
			viewHolder.coverages_price_second_text.setText(commonCoverages.get(1).getAmount().trim());
		} else if (commonSize>=3) {
			viewHolder.firstLayout.setVisibility(View.VISIBLE);
			viewHolder.coverages_name_first_text.setText(commonCoverages.get(0).getCoverageName());
			viewHolder.coverages_price_first_text.setText(commonCoverages.get(0).getAmount().trim());
			viewHolder.secondLayout.setVisibility(View.VISIBLE);
			viewHolder.coverages_name_second_text.setText(commonCoverages.get(1).getCoverageName());
			viewHolder.coverages_price_second_text.setText(commonCoverages.get(1).getAmount().trim());
			viewHolder.thirdLayout.setVisibility(View.VISIBLE);
			viewHolder.coverages_name_third_text.setText(commonCoverages.get(2).getCoverageName());
			viewHolder.coverages_price_third_text.setText(commonCoverages.get(2).getAmount().trim());
		}
		
		// A row counts as placed when its goods id, after trimming, equals the id in either slot;
		// an empty slot never matches, and both ids must be non-null for the trim.
		boolean placedLeft = false,placedRight = false;
		if (goodsInfoLeft != null) {
			placedLeft = goodsInfoLeft.getGoodsId().trim().equals(goodsInfo.getGoodsId().trim());
		}
		if (goodsInfoRight != null) {
			placedRight = goodsInfoRight.getGoodsId().trim().equals(goodsInfo.getGoodsId().trim());
		}
		// Both branches set the background and the clickable state because the row may be recycled
		// from one in the other state.
		if (placedLeft || placedRight) {
			viewHolder.goods_pk_btn.setBackgroundResource(R.drawable.shape_tab_color_btn);
			viewHolder.goods_pk_btn.setClickable(false);
		} else {
			viewHolder.goods_pk_btn.setBackgroundResource(R.drawable.shape_main_color_btn);
			viewHolder.goods_pk_btn.setClickable(true);
			viewHolder.goods_pk_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's goods is kept in a field so that showPkDialog, which takes no
					// argument, knows which goods was picked.
					goodsInfoSelected = goodsInfo;
					if (left_right == 0) {
						// In modes 0 and 1 the goods goes straight into the cache and the activity
						// closes; neither the slot fields nor the list are updated here.
						mCache.remove("leftGoodsInfo");
						mCache.put("leftGoodsInfo", goodsInfo);
						context.finish();
					} else if (left_right == 1) {
						mCache.remove("rightGoodsInfo");
						mCache.put("rightGoodsInfo", goodsInfo);
						context.finish();
					} else if (left_right == 2) {
						// 展示pk弹框
						showPkDialog();
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so that getView looks them up only when the row is first inflated.
	 */
	public static class GoodAllViewHolder {
		TextView tags_text;
		TextView title_text;
		TextView insurance_period_text;
		TextView age_limit_text;
		TextView befitting_group_text;
		TextView original_price_text;
		ImageButton pk_imgbtn;
		ImageView logo_imgv;
		ImageView insurance_imgv;
		RelativeLayout firstLayout;
		RelativeLayout secondLayout;
		RelativeLayout thirdLayout;
		TextView coverages_name_first_text;
		TextView coverages_name_second_text;
		TextView coverages_name_third_text;
		TextView coverages_price_first_text;
		TextView coverages_price_second_text;
		TextView coverages_price_third_text;
		View divider_first_line_view;
		public Button goods_pk_btn;
	}
	
	// 显示pk对话框
	private void showPkDialog() {
		// Each call builds a fresh view and a fresh dialog, and rebinds the view fields to them.
		View diaView = View.inflate(context, R.layout.pk_selected_modify_layout,
				null);
		diaView.setPadding(20, 0, 20, 0);
		pk_selected_imgv_left = (ImageView) diaView
				.findViewById(R.id.pk_selected_imgv_left);
		pk_selected_imgv_right = (ImageView) diaView
				.findViewById(R.id.pk_selected_imgv_right);
		cancel_modify_imgbtn = (ImageButton) diaView
				.findViewById(R.id.cancel_modify_imgbtn);
		pk_selected_text_left = (TextView) diaView
				.findViewById(R.id.pk_selected_text_left);
		pk_selected_text_right = (TextView) diaView
				.findViewById(R.id.pk_selected_text_right);
		pk_selected_layout_left = (LinearLayout) diaView
				.findViewById(R.id.pk_selected_layout_left);
		pk_selected_layout_right = (LinearLayout) diaView
				.findViewById(R.id.pk_selected_layout_right);
		modify_pk_ok_btn = (Button) diaView.findViewById(R.id.modify_pk_ok_btn);
		// These are the starting backgrounds, with the left side highlighted. Every branch sets
		// the ones it needs.
		pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_selected);
		pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
		dialog_title_text = (TextView)diaView.findViewById(R.id.dialog_title_text);
		
	
		// With both slots empty, the picked goods appears on the left only as a preview and both
		// sides are locked. It enters the left slot only when OK is pressed, so cancelling leaves
		// both slots empty.
		if (goodsInfoLeft == null && goodsInfoRight == null) {
			dialog_title_text.setText("选择保险");
			String leftUrl = Utils.getLargeImageUrl(userId, goodsInfoSelected.getImageId());
			UniversalImageLoader.getInstance().displayImage(leftUrl,pk_selected_imgv_left);
			pk_selected_text_left.setText(goodsInfoSelected.getTitle());
			pk_selected_text_right.setText("请再添加一个");
			pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
			pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
			pk_selected_layout_left.setClickable(false);
			pk_selected_layout_right.setClickable(false);
			modify_pk_ok_btn.setText("知道了");
			modify_pk_ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goodsInfoLeft = goodsInfoSelected;
					mCache.remove("leftGoodsInfo");
					mCache.put("leftGoodsInfo", goodsInfoLeft);
					pkSelectedDialog.dismiss();
					// Redraws the list so the new left goods shows a disabled button.
					setGoodsInfo(goodsInfoLeft, null);
				}
			});
		} else if ((goodsInfoLeft == null) != (goodsInfoRight == null)) {
			// If only one side is set, the picked goods fills the other side and is cached at
			// once, before the dialog is shown, so the list refreshes even if the dialog is then
			// cancelled.
			if (goodsInfoRight == null) {
				goodsInfoRight = goodsInfoSelected;
				mCache.remove("rightGoodsInfo");
				mCache.put("rightGoodsInfo", goodsInfoRight);
			} else {
				goodsInfoLeft = goodsInfoSelected;
				mCache.remove("leftGoodsInfo");
				mCache.put("leftGoodsInfo", goodsInfoLeft);
			}
			setGoodsInfo(goodsInfoLeft, goodsInfoRight);
			dialog_title_text.setText("开始pk");
			// By this point both slots are non-null, since the empty one was just filled.
			String leftUrl = Utils.getLargeImageUrl(userId, goodsInfoLeft.getImageId());
			UniversalImageLoader.getInstance().displayImage(leftUrl,pk_selected_imgv_left);
			String rightUrl = Utils.getLargeImageUrl(userId, goodsInfoRight.getImageId());
			UniversalImageLoader.getInstance().displayImage(rightUrl,pk_selected_imgv_right);
			pk_selected_text_left.setText(goodsInfoLeft.getTitle());
			pk_selected_text_right.setText(goodsInfoRight.getTitle());
			pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
			pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
			pk_selected_layout_left.setClickable(false);
			pk_selected_layout_right.setClickable(false);
			modify_pk_ok_btn.setText("GO");
			modify_pk_ok_btn.setBackgroundResource(R.drawable.shape_assist_color_btn);
			// GO closes the dialog and opens PkResultActivity with an intent that carries no
			// extras.
			modify_pk_ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pkSelectedDialog.dismiss();
					// 跳转到pk结果页
					Intent intent = new Intent();
					intent.setClass(context,PkResultActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (goodsInfoLeft != null && goodsInfoRight != null) {
			// If both sides are set, the left side starts selected, which matches the left
			// background set below, and OK starts at the replace press.
			selectedPosition = 0;
			okbtnStyle = 0;
			dialog_title_text.setText("选择替换");
			String leftUrl = Utils.getLargeImageUrl(userId, goodsInfoLeft.getImageId());
			UniversalImageLoader.getInstance().displayImage(leftUrl,pk_selected_imgv_left);
			String rightUrl = Utils.getLargeImageUrl(userId, goodsInfoRight.getImageId());
			UniversalImageLoader.getInstance().displayImage(rightUrl,pk_selected_imgv_right);
			pk_selected_text_left.setText(goodsInfoLeft.getTitle());
			pk_selected_text_right.setText(goodsInfoRight.getTitle());
			pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_selected);
			pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
			// Tapping a side moves the highlight to it and records it in selectedPosition. This
			// matters only before the first OK press, which makes both sides unclickable.
			pk_selected_layout_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_selected);
					pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
					selectedPosition = 0;
				}
			});
			pk_selected_layout_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
					pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_selected);
					selectedPosition = 1;
				}
			});
			modify_pk_ok_btn.setText("好的");
			// OK works in two presses, tracked by okbtnStyle. The first press replaces the
			// selected side with the picked goods, caches it, refreshes the list and turns the
			// button into GO; the second press opens the result page.
			modify_pk_ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					switch (okbtnStyle) {
					case 0:
						pk_selected_layout_left.setClickable(false);
						pk_selected_layout_right.setClickable(false);
						modify_pk_ok_btn.setText("GO");
						modify_pk_ok_btn.setBackgroundResource(R.drawable.shape_assist_color_btn);
						dialog_title_text.setText("开始pk");
						okbtnStyle = 1;
						pk_selected_layout_left.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
						pk_selected_layout_right.setBackgroundResource(R.drawable.icon_pk_select_bg_normal);
						// Example: with selectedPosition 1, the right slot becomes the picked
						// goods, only the right image reloads and the cached right key is
						// overwritten, while the left slot stays as it was.
						if (selectedPosition == 0) {
							goodsInfoLeft = goodsInfoSelected;
							String leftUrl = Utils.getLargeImageUrl(userId, goodsInfoLeft.getImageId());
							UniversalImageLoader.getInstance().displayImage(leftUrl,pk_selected_imgv_left);
							mCache.remove("leftGoodsInfo");
							mCache.put("leftGoodsInfo", goodsInfoLeft);
							setGoodsInfo(goodsInfoLeft, goodsInfoRight);
						} else {
							goodsInfoRight = goodsInfoSelected;
							String rightUrl = Utils.getLargeImageUrl(userId, goodsInfoRight.getImageId());
							UniversalImageLoader.getInstance().displayImage(rightUrl,pk_selected_imgv_right);
							mCache.remove("rightGoodsInfo");
							mCache.put("rightGoodsInfo", goodsInfoRight);
							setGoodsInfo(goodsInfoLeft, goodsInfoRight);
						}
						break;
					// Both branches dismiss the dialog and launch the result page the same way,
					// whichever side was replaced.
					case 1:
						okbtnStyle = 0;
						if (selectedPosition == 0) {
							pkSelectedDialog.dismiss();
							// 跳转到pk结果页
							Intent intent = new Intent();
							intent.setClass(context,PkResultActivity.class);
							context.startActivity(intent);
						} else {
							pkSelectedDialog.dismiss();
							// 跳转到pk结果页
							Intent intent = new Intent();
							intent.setClass(context,PkResultActivity.class);
							context.startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			});
		}

		// The dialog field is assigned before show, so every listener set above finds this dialog
		// when clicked.
		pkSelectedDialog = new Dialog(context,R.style.CustomDialogStyle);
		pkSelectedDialog.setContentView(diaView);
		pkSelectedDialog.show();
		// Cancel resets the OK step so that the next both-full dialog starts at the replace press;
		// slots already written in the one-side branch stay written.
		cancel_modify_imgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okbtnStyle=0;
				pkSelectedDialog.dismiss();
			}
		});
	}
	
}
