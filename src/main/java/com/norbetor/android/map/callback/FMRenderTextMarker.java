/*
 * Rasterises a label's text into an ARGB_8888 bitmap, either as bare text with an optional outline
 * or on a rounded frame sized from the style's frame size. One Paint is reused and reconfigured
 * from the style on every call. The rounded shapes and the drawable are created on the first
 * framed label and then kept. getTextSize measures the same way as the frameless path, and every
 * call mutates the shared paint.
 */
package com.norbetor.android.map.callback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.norbetor.android.map.marker.FMLabel;
import com.norbetor.android.map.marker.FMNode;

/**
 * 文字标注描绘类
 *
 */
class FMRenderTextMarker {

    Paint paint = null;
    RoundRectShape mStrokeRoundRectShape, mFillRoundRectShape;
    ShapeDrawable mShapeDrawable;
    /**
     * Each radius is repeated eight times because RoundRectShape takes an x and a y radius for
     * every corner.
     */
    static float outR = 10;
    static float innerR = 8;
    static float[] mOutR = new float[]{outR, outR, outR, outR, outR, outR, outR, outR};
    /**
     * 2 px insets on every side turn the stroke shape into a 2 px ring with inner corners of
     * radius 8.
     */
    static RectF mInsetRect = new RectF(2, 2, 2, 2);
    static float[] mInnerR = new float[]{innerR, innerR, innerR, innerR, innerR, innerR, innerR, innerR};

    public FMRenderTextMarker() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    /**
     * 绘制注记图标
     */
    public Bitmap draw(FMNode marker) {
        Bitmap bitmap = null;
        // The node must be an FMLabel; any other type throws ClassCastException here.
        FMLabel markerText = (FMLabel) marker;
        FMLabel.LabelStyle textStyle = markerText.getLabelStyle();
        // Null or empty text yields a null bitmap, and a negative frame size selects the frameless
        // path.
        if (!"".equals(markerText.getText()) && markerText.getText() != null) {
            //绘制不带边框的文字注记
            if (textStyle.getFrameSize() < 0)
                bitmap = getTextBitmap(markerText, textStyle);
                //绘制带边框的文字注记
            else
                bitmap = getTextFrameBitmap(markerText, textStyle);
        }
        return bitmap;
    }


    /**
     * 获取不带边框的文字标注。
     */
    private Bitmap getTextBitmap(FMLabel pMarkerText, FMLabel.LabelStyle pTextStyle) {
        paint.setTextSize(pTextStyle.getFontSize());
        paint.setTypeface(pTextStyle.getTypeface());

        Bitmap bitmap;
        int width, height;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline sits one ascent below the top so glyphs are not clipped; width is truncated
        // and height rounded up from the font's top-to-bottom extent.
        int baseLineY = (int) Math.ceil(-fm.ascent);
        width = (int) paint.measureText(pMarkerText.getText());
        height = (int) Math.ceil(fm.bottom - fm.top);

        // createBitmap rejects a zero width or height, so text measuring under one pixel wide
        // throws here.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //绘制文字
        if (pTextStyle.getStrokeWidth() > 0f) {
            // The outline is drawn first so the fill pass lands on top of it.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pTextStyle.getStrokeWidth());
            paint.setColor(pTextStyle.getStrokeColor());
            canvas.drawText(pMarkerText.getText(), 0, baseLineY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pTextStyle.getFillColor());
        canvas.drawText(pMarkerText.getText(), 0, baseLineY, paint);

        return bitmap;
    }

    /**
     * 获取带边框的文字标注。
     */
    private Bitmap getTextFrameBitmap(FMLabel pMarkerText, FMLabel.LabelStyle pTextStyle) {
        paint.setTextSize(pTextStyle.getFontSize());
        paint.setTypeface(pTextStyle.getTypeface());

        Bitmap bitmap;
        int bitMapWidth, textWidth;
        int bitMapHeight, textHeight;
        int offsetX;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int baseLineY = (int) Math.ceil(-fm.ascent);
        textWidth = (int) paint.measureText(pMarkerText.getText());
        textHeight = (int) Math.ceil(fm.bottom - fm.top);
        // The extra 4 pixels leave room for the 2 px ring on each side.
        bitMapWidth = textWidth + 4;
        // Dividing the int height by the float font size gives a float ratio from size units to
        // pixels.
        float scale = textHeight / pTextStyle.getFontSize();
        bitMapHeight = textHeight;
        // For example, font 20 and text height 24 give scale 1.2, and frame size 30 gives delta
        // 12. The bitmap then grows by 12 each way, and offsetX becomes (12+1)/2 = 6.5, truncated
        // to 6. A frame smaller than the font gives a negative delta, no growth and offsetX 0.
        int delta = (int) ((pTextStyle.getFrameSize() - pTextStyle.getFontSize()) * scale);
        offsetX = (int) ((Math.max(delta, 0) + 1) / 2.0f);
        if (delta > 0) {
            bitMapHeight += delta;
            bitMapWidth += delta;
        }

        // Both shapes are built once and shared by all later framed labels of this instance.
        if (mStrokeRoundRectShape == null || mFillRoundRectShape == null) {
            mStrokeRoundRectShape = new RoundRectShape(mOutR, mInsetRect, mInnerR);
            mFillRoundRectShape = new RoundRectShape(mOutR, null, null);
        }
        if (mShapeDrawable == null)
            mShapeDrawable = new ShapeDrawable();

        bitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The rounded fill covers the whole bitmap first, and the ring drawn next uses the same
        // bounds to form the border.
        mShapeDrawable.setShape(mFillRoundRectShape);
        mShapeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        mShapeDrawable.getPaint().setAntiAlias(true);
        mShapeDrawable.getPaint().setColor(pTextStyle.getFrameFillColor());
        mShapeDrawable.draw(canvas);

        mShapeDrawable.setShape(mStrokeRoundRectShape);
        mShapeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mShapeDrawable.getPaint().setColor(pTextStyle.getFrameStrokeColor());
        // The ring shape already has its hole, so filling it paints only the 2 px border.
        mShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        mShapeDrawable.draw(canvas);

        //绘制文字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pTextStyle.getFillColor());
        // The text is shifted right by offsetX plus 1 px and up by 1 px inside the frame.
        canvas.drawText(pMarkerText.getText(), offsetX + 1, baseLineY - 1, paint);

        return bitmap;
    }

    /**
     * 获取注记文字的长度和高度
     */
    public int[] getTextSize(FMNode marker) {
        FMLabel markerText = (FMLabel) marker;
        FMLabel.LabelStyle textStyle = markerText.getLabelStyle();
        // As in draw, null or empty text returns null.
        if (!"".equals(markerText.getText()) && markerText.getText() != null) {
            paint.setTextSize(textStyle.getFontSize());
            paint.setTypeface(textStyle.getTypeface());

            Paint.FontMetrics fm = paint.getFontMetrics();
            // This is the same measurement as getTextBitmap, so the pair matches the frameless
            // bitmap's size but not a framed one's.
            int textWidth = (int) paint.measureText(markerText.getText());
            int textHeight = (int) Math.ceil(fm.bottom - fm.top);

            return new int[]{textWidth, textHeight};
        }
        return null;
    }

}
