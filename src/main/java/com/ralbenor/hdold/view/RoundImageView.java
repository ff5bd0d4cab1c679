/*
 * Circular image view. onDraw paints the drawable into a square bitmap whose side is the view's
 * shorter side, then draws that bitmap through a shader as a circle centred in the view.
 */
package com.ralbenor.hdold.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture as a circle.
 */
public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int size = Math.min(getWidth(), getHeight());
		// Nothing is drawn before layout gives the view a size, or when no image is set.
		if (drawable == null || size == 0) {
			return;
		}
		// A new bitmap is made on every draw, and the drawable is stretched to the square, so a
		// 200x100 picture in a 100x100 square loses its aspect ratio.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Shifting by half the spare space centres the square; a 300x200 view gives a size of 200
		// and an x offset of 50.
		canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
	}
}
