/*
 * Builds a bottom popup that offers three share targets in a grid and passes grid taps to the
 * listener given by the caller. The constructor inflates the layout, wires every close control to
 * one listener that dismisses the window, then fills the grid. A touch that ends above the top of
 * the pop_layout view also closes it. Opening the window with showAtLocation or similar is left to
 * the caller.
 */
package com.dalsator.client.wxb.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.dalsator.client.wxb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义的popupwindow,为了方便在代码中调用分享的预览窗口
 */
public class SelectPicPopupWindow extends PopupWindow{
        private Activity activity;
        private View mMenuView;
        /**
         * Each map has an "image" drawable id and a "text" label, the keys the SimpleAdapter below
         * binds.
         */
        private List<Map<String, Object>> contents = new ArrayList<Map<String,Object>>();
        private RelativeLayout share_pop_layout;
        private GridView gridview;
        private Button btn_cancel;
        private ImageButton share_cancel_imgb;
        /**
         * Receives grid taps; the position it gets matches the order items are added in initData.
         */
        private AdapterView.OnItemClickListener itemClickListener;
        
        /**
         * initView must run first, because initData uses the gridview it finds.
         */
        public SelectPicPopupWindow(Activity context,AdapterView.OnItemClickListener listener){
            super(context);
            this.activity = context;
            this.itemClickListener = listener;
            
            initView();
            initData();
        }
        
        /**
         * Builds nothing: no content view, grid or listeners are set up, and the fields stay null.
         */
        public SelectPicPopupWindow(Context context){
        }
        
        private void initView(){
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.share_popwindow_layout, null);
            gridview = (GridView)mMenuView.findViewById(R.id.share_pop_gridview);
            btn_cancel = (Button) mMenuView.findViewById(R.id.share_pop_btn_cancel);
            share_cancel_imgb = (ImageButton) mMenuView.findViewById(R.id.share_cancel_imgb);
            share_pop_layout = (RelativeLayout) mMenuView.findViewById(R.id.share_pop_layout);
            //取消按钮
            btn_cancel.setOnClickListener(clickListener);
            //整个弹出界面外部的点击
            share_pop_layout.setOnClickListener(clickListener);
            //关闭按钮click
            share_cancel_imgb.setOnClickListener(clickListener);
            //设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            //设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Full width and only as tall as the content, so the window sits as a strip rather
            // than filling the screen.
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            //设置isSelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both values are in mMenuView's coordinates: if pop_layout's top is at 600
                    // px, a release at y = 300 dismisses the window and one at y = 700 keeps it.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y=(int) event.getY();
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        if(y<height){
                        	dismiss();
                            
                        }
                    }				
                        // Consumes every touch on the root view, including ones that do not
                        // dismiss.
                        return true;
                }
            });
        }
        
        private void initData(){
            
            // Items are added in display order: index 0, 1 and 2 become grid positions 0, 1 and 2.
            HashMap<String, Object> wechatItem = new HashMap<String, Object>();
            wechatItem.put("image", R.drawable.icon_share_weixin);
            wechatItem.put("text", "微信");
            contents.add(wechatItem);
            
            HashMap<String, Object> momentsItem = new HashMap<String, Object>();
            momentsItem.put("image", R.drawable.icon_share_weixin_pyq);
            momentsItem.put("text", "朋友圈");
            contents.add(momentsItem);
            
            HashMap<String, Object> weiboItem = new HashMap<String, Object>();
            weiboItem.put("image", R.drawable.icon_share_sina);
            weiboItem.put("text", "微博");
            contents.add(weiboItem);
            
            // The from and to arrays pair by index: "image" fills the icon view and "text" fills
            // the label.
            SimpleAdapter adapter = new SimpleAdapter(activity, contents, R.layout.share_popwindow_gridview_item_layout,
    				new String[]{"image", "text"},
    				new int[]{R.id.share_pop_griditem_imageview , R.id.share_pop_griditem_griditem_text});
            
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(itemClickListener);
        }
        
        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * initView attaches it to the three close controls.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every click that reaches this listener closes the popup.
				dismiss();
			}
		};
}
