/*
 * ImageView that draws its drawable as a centre-cropped circle with an optional ring border.
 * onDraw renders the drawable into a view-sized bitmap through toBitmap and reuses it while the
 * drawable object and the size stay the same. The bitmap is drawn through a shader, so only the
 * pixels inside the circle show.
 */
package com.alralio.yard.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alralio.yard.R;

/**
 * 圆形头像：把图片按centerCrop缩放后裁成圆形，外面画一圈边框。
 * 边框宽度和颜色取自styleable CircleImageView（border_width、border_color）。
 */
public class CircleImageView extends ImageView {

	/**
	 * Border width in pixels from border_width, 0 by default. At 0 no ring is drawn and the image
	 * fills the whole circle.
	 */
	private int borderWidth = 0;
	private int borderColor = Color.WHITE;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 缓存：同一张图、同一尺寸时不必每次重画
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		// STROKE makes the border paint draw only a ring around the circle.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		// The bitmap is rebuilt when the drawable object is replaced or the view size changes.
		// Otherwise the cached shader is reused.
		if (cachedBitmap == null || cachedDrawable != drawable
				|| cachedBitmap.getWidth() != w || cachedBitmap.getHeight() != h) {
			cachedBitmap = toBitmap(drawable, w, h);
			cachedDrawable = drawable;
			// CLAMP with the bitmap at the view's origin means the circle shows the bitmap pixels
			// at the same positions.
			bitmapPaint.setShader(new BitmapShader(cachedBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// For w=100, h=80 and border 4, the radius is 40 and the image circle has radius 36. The
		// stroke is centred at 38 and spans 36–40, so the ring sits just outside the image and
		// inside the view.
		float radius = Math.min(w, h) / 2f;
		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * 把drawable按centerCrop画进一张w*h的位图，画完恢复它原来的bounds
	 */
	private static Bitmap toBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Rect old = new Rect(drawable.getBounds());
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw > 0 && dh > 0) {
			// The larger ratio covers the whole target (centerCrop). A 200×100 drawable into
			// 100×100 gives scale 1, sw=200 and left=-50, so 50px is cut from each side.
			float scale = Math.max((float) w / dw, (float) h / dh);
			int sw = Math.round(dw * scale);
			int sh = Math.round(dh * scale);
			int left = (w - sw) / 2;
			int top = (h - sh) / 2;
			drawable.setBounds(left, top, left + sw, top + sh);
		} else {
			// Drawables with no intrinsic size, such as plain colours, are stretched to fill the
			// bitmap.
			drawable.setBounds(0, 0, w, h);
		}
		drawable.draw(c);
		// The old bounds are restored because the same drawable is still the ImageView's own
		// drawable.
		drawable.setBounds(old);
		return bitmap;
	}
}
