/*
 * Draws a short text label, such as a sequence number, in white onto a copy of a background bitmap
 * to make numbered badges for route markers. setBackgroud must be called before generatorBitmap,
 * which sizes its output to that background. The paint and bounds rectangle are reused on every
 * call.
 */
package com.norbetor.android.wrapmv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class FMWaterBitmapFactory {
	protected Bitmap mBg;
	protected Paint mPaint;
	protected Rect r;

	public FMWaterBitmapFactory() {
		r = new Rect();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	}

	public void setBackgroud(Bitmap pBitmap) {
		this.mBg = pBitmap;
	}

	/**
	 * Centres the text horizontally using measureText, at a fixed 15 px size. The baseline sits
	 * near one third of the height, shifted using the glyph bounds and font metrics so the
	 * characters sit roughly centred there.
	 */
	public Bitmap generatorBitmap(String pData) {
		int w = mBg.getWidth();
		int h = mBg.getHeight();
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawBitmap(mBg, 0, 0, mPaint);
		mPaint.setColor(Color.WHITE);
		// Text Size
		mPaint.setTextSize(15);
		mPaint.getTextBounds(pData, 0, pData.length(), r); // text bounds
		float textCharacterHeight = (r.bottom - r.top);
		float textWidth = mPaint.measureText(pData);
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float textHeight = fontMetrics.bottom - fontMetrics.top;
		float textlineSpaceHeight = textHeight - textCharacterHeight;
		float startX = w / 2 - textWidth / 2;
		float fixHeight = fontMetrics.bottom -textlineSpaceHeight/2;
		float startY = h / 3 + (textCharacterHeight / 2 - fixHeight);
		canvas.drawText(pData, startX, startY, mPaint);
		return bm;
	}
}
