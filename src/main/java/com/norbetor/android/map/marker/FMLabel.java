/*
 * Builds map text labels and renders them into ARGB_8888 bitmaps. A label holds either one string
 * (text) or a list of lines (multiText), plus a LabelStyle with font, fill and stroke colours and
 * frame settings. draw and drawMulti render plain text, drawTextFrameBitmap and
 * drawMultiTextFrameBitmap put a filled and outlined rounded rectangle behind it, and getTextSize
 * only measures. All of them share one static TextPaint, so each sets the size, typeface, style
 * and colour it needs before using it. Most of them also write the measured size back into
 * markerWidth and markerHeight.
 */
package com.norbetor.android.map.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.norbetor.android.FMDevice;
import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 地图文字对象（用来配置和绘制地图文字）
 *
 */
public final class FMLabel extends FMNode {

    protected FMLabel() {
        nodeType = FMNodeType.FMNODE_LABEL;
    }

    /**
     * The single-string constructor leaves multiText null, so drawMulti and
     * drawMultiTextFrameBitmap need setText(ArrayList) first.
     */
    protected FMLabel(long labelHandle, String text) {
        this.handle = labelHandle;
        this.text = text;
        nodeType = FMNodeType.FMNODE_LABEL;
    }

    protected FMLabel(long labelHandle, ArrayList<String> text) {
        this.handle = labelHandle;
        this.multiText = text;
        nodeType = FMNodeType.FMNODE_LABEL;
    }

    /**
     * A size set here lasts only until draw, drawMulti, drawMultiTextFrameBitmap or getTextSize
     * measures the text again and overwrites it.
     */
    protected void setWidth(int pWidth) {
        this.markerWidth = pWidth;
    }

    protected void setHeight(int pHeight) {
        this.markerHeight = pHeight;
    }

    /**
     * text and multiText are held separately; getTextSize checks text first, so when both are set
     * the single string decides the size.
     */
    protected void setText(String text) {
        this.text = text;
    }

    protected void setText(ArrayList<String> text) {
        this.multiText = text;
    }

    protected void setHandle(long pHandle) {
        this.handle = pHandle;
    }

    protected void setLayerHandle(long pLayerHandle) {
        this.layerHandle = pLayerHandle;
    }

    protected void setPosition(FMMapCoord pPosition) {
        this.position = pPosition;
    }

    protected void setFid(String pFid) {
        this.fid = pFid;
    }

    protected void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the label's own style object, so changes made through it apply to the next bitmap
     * drawn.
     */
    public LabelStyle getLabelStyle() {
        return labelStyle;
    }

    /**
     * 获取文字的内容
     * @return
     */
    public String getText() {
        return text;
    }

    /**
     *  获取标注文本内容是多行文字的显示内容
     * @return
     */
    public ArrayList<String> getMultiText() {
        return multiText;
    }

    /**
     * 获取文本内容的宽度
     * @return
     */
    public int getMarkerWidth() {
        return markerWidth;
    }

    /**
     * 获取文本内容的高度
     * @return
     */
    public int getMarkerHeight() {
        return markerHeight;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * 获取位置实体
     * @return
     */
    public FMMapCoord getPosition() {
        return position;
    }


    /**
     * fillColor and strokeColor start at 0, which as an Android colour int is fully transparent,
     * so text stays invisible until colours are set.
     */
    public static class LabelStyle {

        protected float strokeWidth = 2.0f;
        /**
         * Scaled by FMDevice.getDeviceDensity() before use, so with a factor of 2 the default of
         * 12 becomes a 24 px text size.
         */
        protected float fontSize = 12.0f;
        protected Typeface typeface = Typeface.SANS_SERIF;
        protected int fillColor;
        protected int strokeColor;

        protected float frameSize = -1.0f;
        protected int frameStrokeColor;
        protected int frameFillColor;
        /**
         * Used as both the x and y corner radius of the frame rectangle, in bitmap pixels.
         */
        protected float frameRadius = 20.0f;

        public LabelStyle() {
        }

        public float getFontSize() {
            return fontSize;
        }

        public void setFontSize(float pFontSize) {
            fontSize = pFontSize;
        }

        public Typeface getTypeface() {
            return typeface;
        }

        public void setTypeface(Typeface pPaintTypeface) {
            typeface = pPaintTypeface;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int pFontFillColor) {
            fillColor = pFontFillColor;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public void setStrokeColor(int pStrokeColor) {
            strokeColor = pStrokeColor;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        /**
         * A width of 0 or less skips the outline pass in every drawing method. The width is
         * applied as given, without the density scaling used for the font size.
         */
        public void setStrokeWidth(float pStrokeWidth) {
            strokeWidth = pStrokeWidth;
        }

        public float getFrameSize() {
            return frameSize;
        }

        protected void setFrameSize(float pFrameSize) {
            frameSize = pFrameSize;
        }

        public int getFrameStrokeColor() {
            return frameStrokeColor;
        }

        protected void setFrameStrokeColor(int pFrameStrokeColor) {
            frameStrokeColor = pFrameStrokeColor;
        }

        public int getFrameFillColor() {
            return frameFillColor;
        }

        protected void setFrameFillColor(int pFrameFillColor) {
            frameFillColor = pFrameFillColor;
        }

        public float getFrameRadius() {
            return frameRadius;
        }

        protected void setFrameRadius(float pFrameRadius) {
            frameRadius = pFrameRadius;
        }
    }

    private LabelStyle labelStyle = new LabelStyle();
    private String text;
    private FMMapCoord position;
    private String fid;
    private int markerWidth, markerHeight;

    private ArrayList<String> multiText;
    private int groupId;

    /**
     * Shared by every label; attributes set by one call stay on it for the next, which is why each
     * method sets them again.
     */
    private static TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 绘制标注
     *
     * @return
     */
    protected Bitmap draw() {
        // Null or empty text yields no bitmap rather than a zero-width one, so callers must handle
        // null.
        if (text == null || text.equals("")) {
            return null;
        }
        paint.setTextSize(labelStyle.getFontSize() * FMDevice.getDeviceDensity());
        paint.setTypeface(labelStyle.getTypeface());
        paint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Height spans the font's top to bottom metrics, not the string's own glyphs, rounded up:
        // top -11.1 and bottom 3.2 give 14.3 and then 15.
        int textHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        // The int cast truncates the measured width, so 40.7 becomes 40.
        int textWidth = (int) paint.measureText(text);

        markerWidth = textWidth;
        markerHeight = textHeight;

        Bitmap markerBmp = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBmp);

        // getWidth() / 2 is integer division done before the float conversion, so a width of 41
        // gives 20.0.
        float textX = canvas.getWidth() / 2;
        // Places the middle of the ascent-to-descent band at the bitmap's centre. With height 15,
        // ascent -11 and descent 3 it gives 7 - 3 + 7 = 11.
        float textY = (int) (canvas.getHeight() / 2 - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2);

        paint.setTextAlign(Paint.Align.CENTER);
        // The outline is drawn before the fill, so the fill covers the inner half of the stroke
        // and the outline shows only around the glyph edges.
        if (labelStyle.getStrokeWidth() > 0.0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(labelStyle.getStrokeWidth());
            paint.setColor(labelStyle.getStrokeColor());
            canvas.drawText(text, textX, textY, paint);
        }
        // The style must go back to FILL because the outline pass left the shared paint in STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelStyle.getFillColor());
        canvas.drawText(text, textX, textY, paint);
        return markerBmp;
    }

    /**
     * 绘制多line标注
     *
     * @return
     */
    protected Bitmap drawMulti() {
        // Requires multiText to be set; every line gets the same height, one full font line.
        paint.setTypeface(labelStyle.getTypeface());
        paint.setTextSize(labelStyle.getFontSize() * FMDevice.getDeviceDensity());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.setAntiAlias(true);
        // 根据最长的行，确定宽度
        // 根据list size，确定高度
        markerWidth = 0;
        markerHeight = 0;
        // Width is the widest line and height is the sum of the line heights. Lines measuring 30.4
        // and 52.9 with a line height of 15 give a 52 by 30 bitmap.
        for (int i = 0; i < multiText.size(); i++) {
            if (markerWidth < (int) paint.measureText(multiText.get(i))) {
                markerWidth = (int) paint.measureText(multiText.get(i));
            }
            markerHeight += (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        }

        // An empty list leaves the size at zero, and createBitmap throws for a zero size.
        Bitmap markerBmp = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBmp);
        int textNumber = multiText.size();
        float textX = canvas.getWidth() / 2;
        int delta;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < textNumber; i++) {
            delta = (2 * i + 1);
            // The centre of slot i is at height*(2i+1)/(2n), worked out in integer arithmetic.
            // With height 30 and two lines that gives 7 and 22, and with ascent -11 and descent 3
            // the baselines are 11 and 26.
            float textY = canvas.getHeight() * delta / (2 * textNumber)
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;

            if (labelStyle.getStrokeWidth() > 0.0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(labelStyle.getStrokeWidth());
                paint.setColor(labelStyle.getStrokeColor());
                canvas.drawText(multiText.get(i), textX, textY, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(labelStyle.getFillColor());
            canvas.drawText(multiText.get(i), textX, textY, paint);
        }

        return markerBmp;
    }

    /**
     * The same array is returned on every call, so a caller that keeps it sees its values change
     * on the next call.
     */
    private int[] textSize = new int[2];

    /**
     * 计算文本字符的长宽
     *
     * @return
     */
    protected int[] getTextSize() {
        paint.setTextSize(labelStyle.getFontSize() * FMDevice.getDeviceDensity());
        paint.setTypeface(labelStyle.getTypeface());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // A non-null text wins even when empty: "" gives width 0 and one line of height.
        if (text != null) {
            markerWidth = (int) paint.measureText(text);
            markerHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
            textSize[0] = markerWidth;
            textSize[1] = markerHeight;
        } else if (multiText != null && multiText.size() > 0) {
            // As in drawMulti, this recomputes markerWidth and markerHeight from zero.
            markerWidth = 0;
            markerHeight = 0;
            for (int i = 0; i < multiText.size(); i++) {
                if (markerWidth < (int) paint.measureText(multiText.get(i))) {
                    markerWidth = (int) paint.measureText(multiText.get(i));
                }
                markerHeight += (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
                textSize[0] = markerWidth;
                textSize[1] = markerHeight;
            }
        } else {
            textSize[0] = 0;
            textSize[1] = 0;
        }
        return textSize;
    }

    /**
     * 绘制文字边框
     *
     * @return
     */
    protected Bitmap drawTextFrameBitmap() {
        // Unlike draw, this measures into locals and does not update markerWidth or markerHeight.
        if (text == null || text.equals("")) {
            return null;
        }
        paint.setAntiAlias(true);
        paint.setTextSize(labelStyle.getFontSize() * FMDevice.getDeviceDensity());
        paint.setTypeface(labelStyle.getTypeface());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        int textWidth = (int) paint.measureText(text);

        // The bitmap is exactly the text's size with no padding, so the frame edge lies on the
        // text bounds.
        Bitmap markerBmp = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBmp);

        // 绘制边框。
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelStyle.getFrameFillColor());
        // The frame covers the whole bitmap with the style's frame radius as corners and is
        // filled, then outlined, before the text is drawn over it.
        canvas.drawRoundRect(new RectF(0f, 0f, markerBmp.getWidth(), markerBmp.getHeight()), labelStyle.getFrameRadius(), labelStyle.getFrameRadius(), paint);
        // No stroke width is set for the frame outline, so it uses the width last left on the
        // shared paint.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(labelStyle.getFrameStrokeColor());
        canvas.drawRoundRect(new RectF(0f, 0f, markerBmp.getWidth(), markerBmp.getHeight()), labelStyle.getFrameRadius(), labelStyle.getFrameRadius(), paint);

        float textX = canvas.getWidth() / 2;
        // Same centring as draw, but the baseline is not truncated: with height 15, ascent -11.5
        // and descent 3 it is 7 - 3 + 7.25 = 11.25.
        float textY = canvas.getHeight() / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        if (labelStyle.getStrokeWidth() > 0.0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(labelStyle.getStrokeWidth());
            paint.setColor(labelStyle.getStrokeColor());
            canvas.drawText(text, textX, textY, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelStyle.getFillColor());
        canvas.drawText(text, textX, textY, paint);

        return markerBmp;
    }

    /**
     * 绘制多行的带边框文本
     *
     * @return
     */
    protected Bitmap drawMultiTextFrameBitmap() {
        // Requires multiText to be set and non-empty, since zero lines give a zero-sized bitmap.
        paint.setAntiAlias(true);
        paint.setTypeface(labelStyle.getTypeface());
        paint.setTextSize(labelStyle.getFontSize() * FMDevice.getDeviceDensity());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Recomputes the stored size from zero as drawMulti does, and the frame then covers the
        // whole result.
        markerWidth = 0;
        markerHeight = 0;
        for (int i = 0; i < multiText.size(); i++) {
            if (markerWidth < (int) paint.measureText(multiText.get(i))) {
                markerWidth = (int) paint.measureText(multiText.get(i));
            }
            markerHeight += (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        }

        Bitmap markerBmp = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBmp);

        // 绘制边框。
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelStyle.getFrameFillColor());
        canvas.drawRoundRect(new RectF(0f, 0f, markerBmp.getWidth(), markerBmp.getHeight()), labelStyle.getFrameRadius(), labelStyle.getFrameRadius(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(labelStyle.getFrameStrokeColor());
        canvas.drawRoundRect(new RectF(0f, 0f, markerBmp.getWidth(), markerBmp.getHeight()), labelStyle.getFrameRadius(), labelStyle.getFrameRadius(), paint);
        int textNumber = multiText.size();
        int delta;
        float textX = canvas.getWidth() / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < textNumber; i++) {
            delta = (2 * i + 1);
            // Same per-line slot centring as drawMulti, so single-line and framed multi-line
            // labels place their baselines the same way.
            float textY = canvas.getHeight() * delta / (2 * textNumber) - fontMetrics.descent + (fontMetrics
                    .descent - fontMetrics.ascent) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            if (labelStyle.getStrokeWidth() > 0.0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(labelStyle.getStrokeWidth());
                paint.setColor(labelStyle.getStrokeColor());
                canvas.drawText(multiText.get(i), textX, textY, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(labelStyle.getFillColor());
            canvas.drawText(multiText.get(i), textX, textY, paint);
        }
        return markerBmp;
    }

}
