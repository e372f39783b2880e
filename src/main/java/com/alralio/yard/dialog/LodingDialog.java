/*
 * Modal loading dialog with a message and a frame animation that starts in show and stops in
 * dismiss. animRes must be an animation-list, because both methods cast the image's drawable to
 * AnimationDrawable.
 */
package com.alralio.yard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.yard.R;

/**
 * 加载框：一行提示文字和一张播放帧动画的图片（animRes是animation-list，如R.anim.loading_anim_image）。
 * show()时开始播放，dismiss()时停止。点外面不会关闭。
 */
public class LodingDialog extends Dialog {

	private ImageView mImage;
	private TextView mTitle;

	public LodingDialog(Context context, String message, int animRes) {
		super(context, R.style.CustomDialogStyle);
		setContentView(R.layout.dialog_loding_view);
		// Touches outside don't close the dialog. Cancelable is not changed here, so the back key
		// is left at Dialog's default.
		setCanceledOnTouchOutside(false);
		mImage = (ImageView) findViewById(R.id.loading_dialog_image);
		mTitle = (TextView) findViewById(R.id.loading_dialog_title);
		mTitle.setText(message);
		mImage.setImageResource(animRes);
	}

	@Override
	public void show() {
		// The animation starts after super.show, once the window is showing.
		super.show();
		((AnimationDrawable) mImage.getDrawable()).start();
	}

	@Override
	public void dismiss() {
		((AnimationDrawable) mImage.getDrawable()).stop();
		// The animation is stopped first, so it no longer runs once the dialog is gone.
		super.dismiss();
	}
}
