/*
 * Image view that, after setOval(true), clips its drawing to the ellipse inscribed in its bounds
 * before normal ImageView drawing runs.
 */
package com.example.zzdai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可显示为椭圆（圆形）的图片
 */
public class SelectableRoundedImageView extends ImageView {
	private final Path clip = new Path();
	private boolean oval;

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 为 true 时图片裁成视图内切的椭圆 */
	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (oval) {
			// The path is reused across draws, so it is reset before the current size's oval is
			// added.
			clip.reset();
			clip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
