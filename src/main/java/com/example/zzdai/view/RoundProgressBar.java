package com.example.zzdai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上的弧长为进度（0-100），中间显示精确的百分比
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private double exact;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 弧长所表示的进度 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/** 中间显示的百分比 */
	public void setDouble(double exact) {
		this.exact = exact;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float ring = size / 10;
		oval.set(ring / 2, ring / 2, size - ring / 2, size - ring / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xF0, 0x8C, 0x1E));
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText((exact == (long) exact ? String.valueOf((long) exact) : String.valueOf(exact)) + "%", size / 2,
				size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
