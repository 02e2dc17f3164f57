/*
 * Builds a centered loading dialog with a spinning image that a touch outside does not dismiss.
 * The spin starts when the dialog window gains focus. Use createDialog rather than the
 * constructor, because only the factory sets the style, layout and gravity.
 */
package com.dalsator.client.wxb.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalsator.client.wxb.R;

/**
 * 网络请求时显示的加载框，由aq.progress(...)显示和关闭
 */
public class CustomProgressDialog extends Dialog
{
	public CustomProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context)
	{
		// Screens inside the ActivityGroup have no window token of their own; use the group's.
		if (context instanceof Activity && ((Activity) context).getParent() != null)
		{
			context = ((Activity) context).getParent();
		}
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// 获得焦点时开始转圈
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		// The check for an existing animation keeps a regained focus from restarting the spin from
		// zero.
		if (hasFocus && imageView.getAnimation() == null)
		{
			imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
		}
	}
}
