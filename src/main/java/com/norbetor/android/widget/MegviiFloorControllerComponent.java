/*
 * Vertical floor picker that lists a map's groups as a scrollable column of labels between an
 * upper and a lower arrow image. setFloorDataFromFMMapInfo fills the shared mFloorDatas list in
 * reverse group order, and FloorAdapter draws it, highlighting the row at
 * mCurrentSelectedPosition. Taps go to the registered listener, which must return true for the
 * highlight to move. Floor-switch map events arrive through action and are mapped back to a row by
 * setSelectedByGroupId. Scrolling and selection changes call dealHasItemFlag to gray an arrow when
 * the list is at that end, and each data update resizes the list to the row count.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMGroupInfo;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapInfo;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

class MegviiFloorControllerComponent extends LinearLayout implements FMObserver {
    private ListView mListView;
    /**
     * Upper bound on visible rows; checkMaxItemCount clamps it to the data size when it sizes the
     * list.
     */
    private int mMaxItemCount = 5;
    /**
     * Item width and height start as dp values and init overwrites them in place with pixels.
     */
    private int mItemWidth = 36;
    private int mItemHeight = 36;
    /**
     * Fixed pixel edge of each square row label; checkMaxItemCount multiplies it by the row count
     * to get the list height.
     */
    private int iv_size = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30);
    private float mFontSize = 12;
    private ImageView mSharpTop;
    private ImageView mSharpBottom;

    private Drawable mTopNormalDrawable;

    private int mSharpMarginTop = 5;
    private int mSharpMarginBottom = 11;
    private ArrayList<FloorData> mFloorDatas = new ArrayList<>();
    private FloorAdapter mFloorAdapter;
    private OnFMFloorControllerComponentListener mListener;
    /**
     * -1 means no row is highlighted; otherwise it indexes mFloorDatas.
     */
    private int mCurrentSelectedPosition = -1;
    private int mSelectedColor;
    private int mNormalColor;
    private Drawable mTopGrayDrawable;
    private Drawable mBottomNormalDrawable;
    private Drawable mBottomGrayDrawable;

    public MegviiFloorControllerComponent(Context context) {
        this(context, null);
    }

    public MegviiFloorControllerComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context pContext) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // setElevation needs API 21, so the rounded background and shadow are applied only from
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(getBackDrawable());
            setElevation(10f);
        }
        mSelectedColor = Color.rgb(255, 255, 255);
        mNormalColor = Color.rgb(102, 102, 102);

        mItemWidth = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemWidth);
        mItemHeight = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemHeight);

        mSharpMarginTop = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSharpMarginTop);
        mSharpMarginBottom = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSharpMarginBottom);


        LinearLayout topLayout = new LinearLayout(pContext);
        topLayout.setOrientation(VERTICAL);
        topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            topLayout.setBackground(getTopBackDrawable());
        }
        LinearLayout bottomLayout = new LinearLayout(pContext);
        bottomLayout.setOrientation(VERTICAL);
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bottomLayout.setBackground(getBottomBackDrawable());
        }
        // The top section holds the upper arrow and the list, and the bottom section holds an
        // empty text layout and the lower arrow; both are mItemWidth wide.
        LinearLayout.LayoutParams full = new LinearLayout.LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
        addView(topLayout, full);
        addView(bottomLayout, full);

        mListView = new ListView(pContext);
        mListView.setId(ViewIdGenerator.generateViewId());
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        mFloorAdapter = new FloorAdapter(pContext);
        mListView.setClipChildren(false);
        mListView.setAdapter(mFloorAdapter);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setDivider(null);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        mListView.setVerticalScrollBarEnabled(false);
        // A tap is ignored when floor change is disabled or the row is already highlighted, and
        // the highlight moves only if the listener accepts the choice; with no listener, taps only
        // refresh the arrows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!floorChangeEnable){
                    return;
                }
                if (mCurrentSelectedPosition == position) {
                    return;
                }
                if (mListener != null) {
                    FloorData floorData = mFloorDatas.get(position);
                    if (mListener.onItemSelected(floorData.mGroupId, floorData.mName)) {
                        mFloorAdapter.notifyDataSetChanged();
                        mCurrentSelectedPosition = position;
                    }
                }
                dealHasItemFlag();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rechecks the arrows on every scroll callback so they follow the visible range
                // while the user drags.
                dealHasItemFlag();
            }
        });

        mSharpTop = new ImageView(pContext);
        mSharpTop.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mSharpTop.setId(ViewIdGenerator.generateViewId());

        mTopNormalDrawable = getDrawable("pic/arrow_top_normal_grey.png");
        mTopGrayDrawable = getDrawable("pic/arrow_top_gray.png");
        if (mTopNormalDrawable != null)
            mSharpTop.setImageDrawable(mTopNormalDrawable);

        mSharpBottom = new ImageView(pContext);
        mSharpBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBottomNormalDrawable = getDrawable("pic/arrow_bottom_normal_grey.png");
        mBottomGrayDrawable = getDrawable("pic/arrow_bottom_gray.png");
        if (mBottomNormalDrawable != null)
            mSharpBottom.setImageDrawable(mBottomNormalDrawable);

        // Arrows are a quarter of the item width square; a 36dp width gives a 9dp arrow, subject
        // to integer division. The top arrow's larger margin sits above it, on the outer edge.
        LinearLayout.LayoutParams l0 = new LayoutParams(mItemWidth / 4, mItemWidth / 4);
        l0.topMargin = mSharpMarginBottom;
        l0.bottomMargin = mSharpMarginTop;
        l0.gravity = Gravity.CENTER_HORIZONTAL;
        topLayout.addView(mSharpTop, l0);

        // Height 0 is a placeholder; checkMaxItemCount sets the real height once data arrives.
        LayoutParams l1 = new LayoutParams(mItemWidth, 0);
        l1.gravity = Gravity.CENTER_HORIZONTAL;
        topLayout.addView(mListView, l1);

        LinearLayout mTextLayout1 = new LinearLayout(pContext);
        mTextLayout1.setOrientation(VERTICAL);
        mTextLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomLayout.addView(mTextLayout1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams l2 = new LayoutParams(mItemWidth / 4, mItemWidth / 4);
        // Mirrors the top arrow, so the larger margin sits below the lower arrow.
        l2.topMargin = mSharpMarginTop;
        l2.bottomMargin = mSharpMarginBottom;
        l2.gravity = Gravity.CENTER_HORIZONTAL;
        bottomLayout.addView(mSharpBottom, l2);

        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        // A plain white selector keeps pressed rows white instead of using the platform highlight.
        mListView.setSelector(cd);

    }

    /**
     * Grays the upper arrow when row 0 is visible and the lower arrow when the last row is
     * visible; otherwise each shows its normal image. The identity checks skip redundant
     * setImageDrawable calls, and missing images leave the current one.
     */
    private void dealHasItemFlag() {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (first == 0) {
            if (mTopGrayDrawable != null && mTopGrayDrawable != mSharpTop.getDrawable())
                mSharpTop.setImageDrawable(mTopGrayDrawable);
        } else {
            if (mTopNormalDrawable != null && mTopNormalDrawable != mSharpTop.getDrawable())
                mSharpTop.setImageDrawable(mTopNormalDrawable);
        }
        // last > 0 keeps the lower arrow normal for a one-row list, where the last visible
        // position is 0.
        if (last > 0 && last == mFloorDatas.size() - 1) {
            if (mBottomGrayDrawable != null && mBottomGrayDrawable != mSharpBottom.getDrawable())
                mSharpBottom.setImageDrawable(mBottomGrayDrawable);
        } else {
            if (mBottomNormalDrawable != null && mBottomNormalDrawable != mSharpBottom.getDrawable())
                mSharpBottom.setImageDrawable(mBottomNormalDrawable);
        }
    }

    /**
     * Out-of-range positions are dropped silently; with an empty list size - 1 is -1, so every
     * position is rejected.
     */
    public void setSelected(int position) {
        if (position > mFloorDatas.size() - 1) {
            return;
        }
        if (position < 0) {
            return;
        }
        mCurrentSelectedPosition = position;
        updateData();
        // Scrolls the list so the chosen row is brought into view, then refreshes the arrows for
        // the new range.
        mListView.setSelection(position);
        dealHasItemFlag();
    }

    public int getSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    /**
     * Returns the live list the adapter reads, so outside edits show up only after the adapter is
     * next notified.
     */
    public ArrayList<FloorData> getFloorDatas() {
        return mFloorDatas;
    }

    public FloorData getFloorData(int pPosition) {
        return mFloorDatas.get(pPosition);
    }

    /**
     * Both colors are read in getView, so they apply to rows drawn after the change.
     */
    public void setSelectedColor(int pColor) {
        mSelectedColor = pColor;
    }

    public void setNormalColor(int pNormalColor) {
        mNormalColor = pNormalColor;
    }

    /**
     * Values are taken as raw pixels; the other overload converts from the given TypedValue unit
     * first.
     */
    public void setItemSize(int pWidth, int pHeight) {
        mItemWidth = pWidth;
        mItemHeight = pHeight;
        this.requestLayout();
    }

    public void setItemSize(int type, int pWidth, int pHeight) {
        mItemWidth = (int) FMDevice.applyDimension(type, pWidth);
        mItemHeight = (int) FMDevice.applyDimension(type, pHeight);

        // The new width reaches the list only when checkMaxItemCount next runs on a data update.
        this.requestLayout();
    }

    /**
     * Read only when a row view is first created, so recycled rows keep the size they were built
     * with.
     */
    public void setTextSize(float pSize) {
        mFontSize = pSize;
    }

    public void setMaxItemCount(int pItemCount) {
        mMaxItemCount = pItemCount;
    }

    /**
     * Rows are built from the last group down to index setUpFloorId - 1, so the first row is the
     * last group. For example, 6 groups with setUpFloorId 2 give rows for indices 5..1. Earlier
     * rows are replaced, and mCurrentSelectedPosition only changes if a group matches
     * currentGroupId.
     */
    public void setFloorDataFromFMMapInfo(FMMapInfo pMapInfo, int currentGroupId, int setUpFloorId) {
        // Zero or negative values are rejected before any state changes, leaving the previous rows
        // and selection in place.
        if (setUpFloorId <= 0){
            FMLog.le("setUpFloorId ERROR","floorId must be greater than 1");
            return;
        }
        // Kept so setSelectedByGroupId can map group ids back to row positions with the same
        // offset.
        upFloorId = setUpFloorId;
        mFloorDatas.clear();
        ArrayList<FMGroupInfo> fmGroupInfoArrayList = pMapInfo.getGroups();
        int size = fmGroupInfoArrayList.size();
        int index = 0;
        // If setUpFloorId exceeds the group count the loop never runs and the list ends up empty.
        for (int i = size - 1; i >= setUpFloorId - 1; i--) {
            FMGroupInfo fmGroupInfo = fmGroupInfoArrayList.get(i);
            int groupId = fmGroupInfo.getGroupId();
            String groupName = fmGroupInfo.getGroupName().toUpperCase();
            if (groupId == currentGroupId) {
                // index counts rows added so far, so it is the row this group is about to occupy.
                mCurrentSelectedPosition = index;

                mListView.setSelection(index);
                mFloorAdapter.notifyDataSetChanged();
            }
            mFloorDatas.add(new FloorData(groupId, groupName));
            index++;
        }
        updateData();
    }

    /**
     * Every data change resizes the list before redrawing, so the visible height always matches
     * the current row count.
     */
    private void updateData() {
        checkMaxItemCount();
        mFloorAdapter.notifyDataSetChanged();
    }

    /**
     * The clamp limits the shown rows to the data size without changing mMaxItemCount. For
     * example, 3 floors show 3 rows, and later data can again show up to mMaxItemCount rows. An
     * empty list yields height 0.
     */
    private void checkMaxItemCount() {
        int itemCount = mMaxItemCount;
        if (mMaxItemCount > mFloorDatas.size()) {
            itemCount = mFloorDatas.size();
        }
        // Reapplies mItemWidth so a width set through setItemSize takes effect on the next update.
        mListView.getLayoutParams().width = mItemWidth;
        // For example, 5 or more floors with the default limit give 5 * iv_size, and 2 floors give
        // 2 * iv_size.
        mListView.getLayoutParams().height = itemCount * iv_size;
        this.requestLayout();
    }

    /**
     * Any failure from the resource manager is logged and turned into null, which every caller
     * checks before using the image.
     */
    private Drawable getDrawable(String url) {
        Drawable bd = null;
        try {
            bd = FMMapSDK.getFMResourceManager().getDrawable(url);
        } catch (Exception e) {
            FMLog.le("getDrawable", e.getMessage());
        }
        return bd;

    }

    public void setOnFMFloorControllerComponentListener(OnFMFloorControllerComponentListener pListener) {
        mListener = pListener;
    }

    /**
     * Returning true accepts the selection and moves the highlight; false leaves it where it was.
     */
    public interface OnFMFloorControllerComponentListener {
        boolean onItemSelected(int pGroupId, String pName);
    }

    private class FloorAdapter extends BaseAdapter {
        Context mContext;

        FloorAdapter(Context pContext) {
            mContext = pContext;
        }

        @Override
        public int getCount() {
            return mFloorDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mFloorDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the view tag holding their ItemHolder, so only the text and
         * colors are set on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder = null;
            if (convertView == null) {
                itemHolder = new ItemHolder(mContext);
                convertView = itemHolder.linearLayout;
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            // Names are already upper-cased when loaded; this repeats it for rows added by other
            // means.
            itemHolder.mTVFloorName.setText(mFloorDatas.get(position).mName.toUpperCase());

            // The highlighted row gets the rounded filled drawable and mSelectedColor; every other
            // row is reset to white with mNormalColor, which recycled views need.
            if (mCurrentSelectedPosition == position) {
                itemHolder.mTVFloorName.setTextColor(mSelectedColor);
                itemHolder.mTVFloorName.setBackgroundDrawable(getTextViewDrawable());
            } else {
                itemHolder.mTVFloorName.setTextColor(mNormalColor);
                itemHolder.mTVFloorName.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }

    private GradientDrawable drawable;
    private GradientDrawable topDrawable;
    private GradientDrawable bottomDrawable;

    /**
     * Built once and shared by every highlighted row, so changes to it affect all of them.
     */
    private GradientDrawable getTextViewDrawable() {
        if (drawable == null) {
            drawable = new GradientDrawable();
            drawable.setCornerRadius(50);
            drawable.setColor(Color.parseColor("#0169CA"));
        }
        return drawable;
    }

    private GradientDrawable getBottomBackDrawable() {
        if (bottomDrawable == null) {
            bottomDrawable = new GradientDrawable();
            // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right,
            // bottom-left, so only the bottom corners are rounded here.
            bottomDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 50, 50, 50, 50});
            bottomDrawable.setColor(Color.parseColor("#FFFFFF"));
        }
        return bottomDrawable;
    }

    private GradientDrawable getTopBackDrawable() {
        if (topDrawable == null) {
            topDrawable = new GradientDrawable();
            // Same layout of pairs, rounding only the top corners to match the upper section.
            topDrawable.setCornerRadii(new float[]{50, 50, 50, 50, 0, 0, 0, 0});
            topDrawable.setColor(Color.parseColor("#FFFFFF"));
        }
        return topDrawable;
    }

    /**
     * Offset saved by setFloorDataFromFMMapInfo; 0 until data is loaded.
     */
    private int upFloorId = 0;
    /**
     * When false, row taps do nothing at all, including the arrow refresh.
     */
    private boolean floorChangeEnable = true;

    /**
     * Unlike the cached getters, this builds a new drawable on every call.
     */
    private GradientDrawable getBackDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(50);
        drawable.setColor(Color.parseColor("#FFFFFF"));
        return drawable;
    }

    /**
     * Holds the row container and its single label so getView can reuse both through the view tag.
     */
    private class ItemHolder {
        TextView mTVFloorName;
        LinearLayout linearLayout;

        ItemHolder(Context pContext) {

            linearLayout = new LinearLayout(pContext);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);


            mTVFloorName = new TextView(pContext);
            // Font size and the square iv_size bounds are fixed here, when the row view is
            // created.
            mTVFloorName.setTextSize(mFontSize);
            mTVFloorName.setGravity(Gravity.CENTER);
            mTVFloorName.getPaint().setFakeBoldText(true);
            mTVFloorName.setBackgroundColor(Color.WHITE);
            LayoutParams l1 = new LayoutParams(iv_size, iv_size);
            l1.gravity = Gravity.CENTER_HORIZONTAL;
            mTVFloorName.setLayoutParams(l1);
            linearLayout.addView(mTVFloorName);
        }
    }

    /**
     * Inner non-static class, so instances are tied to the enclosing component.
     */
    public class FloorData {
        private int mGroupId;
        private String mName;

        public FloorData(int pGroupId, String pName) {
            mGroupId = pGroupId;
            mName = pName;
        }

        public int getGroupId() {
            return mGroupId;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * 楼层组件模式
     */
    public enum FMFloorMode {
        /**
         * 单层
         **/
        SINGLE,
        /**
         * 多层
         **/
        MULTIPLE
    }


    @Override
    public void action(byte mapEventType, FMMap fmMap) {
        // Only floor-switch events are handled; the map's focus value is treated as the group id
        // to highlight.
        if (mapEventType == FMComponentObservable.EVENT_TYPE_SWITCH_FLOOR) {
            setSelectedByGroupId(fmMap.getFocus());
        }
    }

    void setSelectedByGroupId(int groupId) {
        // Rows are in reverse group order from the last group down to index upFloorId - 1, so the
        // position is size - 1 - (groupId - upFloorId + 1). For example, with 4 rows and
        // upFloorId 1, groupId 1 gives position 2. Out-of-range results are dropped by
        // setSelected.
        groupId -= upFloorId - 1;
        // Skips the call when the computed row is already highlighted, avoiding a needless redraw
        // and scroll.
        if ((mFloorDatas.size()-1 - groupId) != mCurrentSelectedPosition) {
            setSelected(mFloorDatas.size()-1 - groupId);
        }

    }

    /**
     * 楼层改变功能开关，默认开启
     */
    public void setFloorChangeEnable(boolean enable){
        // Affects only taps; setSelected and map events still move the highlight while disabled.
        floorChangeEnable = enable;
    }
}
