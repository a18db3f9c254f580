/*
 * Builds a vertical floor picker for a map: a rounded top panel holding an up arrow above a
 * ListView of floor labels, and a bottom panel holding a down arrow. setFloorDataFromFMMapInfo
 * loads floors from a map's groups into mFloorDatas, top floor first, and FloorAdapter draws them,
 * highlighting the row at mCurrentSelectedPosition. Row taps and arrow clicks ask
 * OnFMFloorControllerComponentListener to switch floors, and the list scrolls or redraws its
 * highlight only when the listener agrees. dealHasItemFlag swaps the arrow images as the list
 * scrolls. As an FMObserver it also follows floor switches made on the map, turning the map's
 * focus into a list position.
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

class OppoFloorControllerComponent extends LinearLayout implements FMObserver {

    private ListView mListView;
    /**
     * Cap on visible rows; checkMaxItemCount sizes the list to at most this many rows of iv_size
     * each, and the remaining rows scroll.
     */
    private int mMaxItemCount = 5;
    /**
     * Given in dp here and converted to pixels once in init; that width sizes the panels, the
     * arrow boxes and the list.
     */
    private int mItemWidth = 36;
    private int mItemHeight = 36;
    /**
     * Side of each square floor label in pixels, 30dp converted; it is also the per-row height
     * used when sizing the list.
     */
    private int iv_size = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30);
    /**
     * Passed to TextView.setTextSize, which reads the value as sp; the selected row uses the
     * larger mSelectFontSize.
     */
    private float mFontSize = 12;
    private float mSelectFontSize = 18;
    private ImageView mSharpTop, mSharpBottom;
    private Drawable mTopNormalDrawable, mTopGrayDrawable, mBottomNormalDrawable, mBottomGrayDrawable;
    /**
     * Both stay in dp until init converts them. The up arrow takes mSharpMarginBottom as its top
     * margin and mSharpMarginTop as its bottom margin.
     */
    private int mSharpMarginTop = 5;
    private int mSharpMarginBottom = 11;
    private int padding = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12);
    private ArrayList<FloorData> mFloorDatas = new ArrayList<>();
    private FloorAdapter mFloorAdapter;
    private OnFMFloorControllerComponentListener mListener;
    /**
     * -1 means no floor is selected yet. The adapter highlights the row at this index, and both
     * arrows step from it.
     */
    private int mCurrentSelectedPosition = -1;
    private int mSelectedColor;
    private int mNormalColor;

    public OppoFloorControllerComponent(Context context) {
        this(context, null);
    }

    public OppoFloorControllerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the whole view tree once. The dp fields are converted to pixels first, because every
     * LayoutParams built below reads the converted values.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // setElevation needs API 21, so older devices get neither the rounded background nor the
        // shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            setBackground(getBackDrawable());
            setElevation(10f);
        }
        mSelectedColor = Color.rgb(255, 255, 255);
        mNormalColor = Color.rgb(102, 102, 102);

        mItemWidth = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemWidth);
        mItemHeight = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemHeight);
        mSharpMarginTop = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSharpMarginTop);
        mSharpMarginBottom = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSharpMarginBottom);
        final LinearLayout mLinearLayoutTop = new LinearLayout(context);
        mLinearLayoutTop.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutTop.setGravity(Gravity.CENTER_HORIZONTAL);
        // View.setBackground needs API 16, so older devices leave the panels without these
        // backgrounds.
        if (Build.VERSION.SDK_INT >= 16) {
            mLinearLayoutTop.setBackground(getTopBackDrawable());
        }
        final LinearLayout mLinearLayoutBottom = new LinearLayout(context);
        mLinearLayoutBottom.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutBottom.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= 16) {
            mLinearLayoutBottom.setBackground(getBottomBackDrawable());
        }
        // One params object is shared by both panels, so each is mItemWidth wide with its height
        // following its content.
        LayoutParams layParams = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);

        addView(mLinearLayoutTop, layParams);
        addView(mLinearLayoutBottom, layParams);

        mListView = new ListView(context);
        mListView.setId(ViewIdGenerator.generateViewId());
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFloorAdapter = new FloorAdapter(context);
        mListView.setClipChildren(false);
        mListView.setAdapter(mFloorAdapter);
        mListView.setBackgroundColor(Color.TRANSPARENT);
        mListView.setDivider(null);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        mListView.setVerticalScrollBarEnabled(false);
        // Handles a tap on a floor row. Tapping the row that is already selected does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while floor changes are disabled; the arrow buttons do not
                // check this flag.
                if (!floorChangeEnable) {
                    return;
                }
                if (mCurrentSelectedPosition == position) {
                    return;
                }
                if (mListener != null) {
                    FloorData floorData = mFloorDatas.get(position);
                    // The highlight moves only when the listener returns true. With no listener
                    // set, the tap changes nothing except refreshing the arrows and cancelling
                    // centering.
                    if (mListener.onItemSelected(floorData.mGroupId, floorData.mName)) {
                        mFloorAdapter.notifyDataSetChanged();
                        mCurrentSelectedPosition = position;
                    }
                }
                dealHasItemFlag();
                if (floorChangeListener != null) {
                    floorChangeListener.cancelCenter();
                }
            }
        });
        // Every scroll, including those caused by setSelection, runs the arrow image check again.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                dealHasItemFlag();
            }
        });


        mSharpTop = new ImageView(context);
        mSharpTop.setScaleType(ImageView.ScaleType.FIT_XY);
        mSharpTop.setPadding(padding, padding, padding, padding);
        mSharpTop.setId(ViewIdGenerator.generateViewId());
        // Either lookup may return null, and each image is set only when it is non-null.
        mTopNormalDrawable = getDrawable("pic/ico_arrowup.png");
        mTopGrayDrawable = getDrawable("pic/ico_arrowup.png");
        if (mTopNormalDrawable != null) {
            mSharpTop.setImageDrawable(mTopNormalDrawable);
        }
        mSharpBottom = new ImageView(context);
        mSharpBottom.setScaleType(ImageView.ScaleType.FIT_XY);
        mSharpBottom.setPadding(padding, padding, padding, padding);
        mBottomNormalDrawable = getDrawable("pic/ico_arrowdown.png");
        mBottomGrayDrawable = getDrawable("pic/ico_arrowdown.png");
        if (mBottomNormalDrawable != null) {
            mSharpBottom.setImageDrawable(mBottomNormalDrawable);
        }
        // Steps the selection one row up, toward index 0. With nothing selected (-1), or with the
        // first row selected, it returns before calling anything.
        mSharpTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getSelectedPosition();
                //如果已经是最顶端了就不需要在往上加了
                if (position <= 0)
                    return;
                if (mListener != null) {
                    // The index changes before the listener is asked, and the list scrolls and
                    // redraws only when the listener returns true.
                    mCurrentSelectedPosition = position - 1;
                    FloorData floorData = mFloorDatas.get(mCurrentSelectedPosition);
                    if (mListener.onItemSelected(floorData.mGroupId, floorData.mName)) {
                        mListView.setSelection(mCurrentSelectedPosition);
                        mListView.smoothScrollToPosition(mCurrentSelectedPosition);
                        mFloorAdapter.notifyDataSetChanged();
                    }
                }
                if (floorChangeListener != null) {
                    floorChangeListener.cancelCenter();
                }
            }
        });
        // Steps one row down. With nothing selected (-1) and three floors, -1 is below the last
        // index 2, so row 0 is chosen.
        mSharpBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getSelectedPosition();
                //如果已经是最底端了就不需要在往下加了
                if (position >= getFloorDatas().size() - 1)
                    return;
                if (mListener != null) {
                    mCurrentSelectedPosition = position + 1;
                    FloorData floorData = mFloorDatas.get(mCurrentSelectedPosition);
                    if (mListener.onItemSelected(floorData.mGroupId, floorData.mName)) {
                        mListView.setSelection(mCurrentSelectedPosition);
                        mListView.smoothScrollToPosition(mCurrentSelectedPosition);
                        mFloorAdapter.notifyDataSetChanged();
                    }
                }
                if (floorChangeListener != null) {
                    floorChangeListener.cancelCenter();
                }
            }
        });

        // Square box for the up arrow, mItemWidth on each side, inside which the 12dp padding
        // shrinks the image.
        LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
        para1.topMargin = mSharpMarginBottom;
        para1.bottomMargin = mSharpMarginTop;
        para1.leftMargin = mItemWidth / 3;
        para1.rightMargin = mItemWidth / 3;
        para1.gravity = Gravity.CENTER_HORIZONTAL;
        mLinearLayoutTop.addView(mSharpTop, para1);
        // Height 0 hides the list until checkMaxItemCount sets a real height from the floor count.
        LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(mItemWidth, 0);
        para2.gravity = Gravity.CENTER_HORIZONTAL;
        mLinearLayoutTop.addView(mListView, para2);

        // Added to the bottom panel above the down arrow. Nothing is placed in it here.
        final LinearLayout mLinearLayoutLast = new LinearLayout(context);
        mLinearLayoutLast.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutLast.setGravity(Gravity.CENTER_HORIZONTAL);
        mLinearLayoutBottom.addView(mLinearLayoutLast, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT));


        LayoutParams parame3 = new LayoutParams(mItemWidth, mItemWidth);
        parame3.gravity = Gravity.CENTER;
        mLinearLayoutBottom.addView(mSharpBottom, parame3);

        // A transparent selector keeps the list's own press highlight from showing, so only the
        // adapter's rounded background marks the chosen row.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    //处理是否显示箭头
    private void dealHasItemFlag() {
        // Chooses each arrow's image from the visible rows. The top arrow goes gray while row 0 is
        // the first visible row, which includes an empty list. The bottom arrow goes gray when the
        // last row is visible and has an index above 0, so with one floor it keeps its normal
        // image. The identity checks skip setImageDrawable when that image is already shown.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        if (firstVisiblePosition == 0) {
            if (mTopGrayDrawable != null && mTopGrayDrawable != mSharpTop.getDrawable()) {
                mSharpTop.setImageDrawable(mTopGrayDrawable);
            }
        } else {
            if (mTopNormalDrawable != null && mTopNormalDrawable != mSharpTop.getDrawable()) {
                mSharpTop.setImageDrawable(mTopNormalDrawable);
            }
        }

        if (lastVisiblePosition > 0 && lastVisiblePosition == mFloorDatas.size() - 1) {
            if (mBottomGrayDrawable != null && mBottomGrayDrawable != mSharpBottom.getDrawable()) {
                mSharpBottom.setImageDrawable(mBottomGrayDrawable);
            }
        } else {
            if (mBottomNormalDrawable != null && mBottomNormalDrawable != mSharpBottom.getDrawable()) {
                mSharpBottom.setImageDrawable(mBottomNormalDrawable);
            }
        }
    }

    /**
     * 设置当前选中楼层
     */
    public void setSelected(int position) {
        // Positions outside the list are ignored, and that includes every position on an empty
        // list. Otherwise the list is resized, redrawn with the new highlight, scrolled to the
        // row, and the arrows are refreshed, in that order.
        if (position > mFloorDatas.size() - 1 || position < 0)
            return;

        mCurrentSelectedPosition = position;
        updateData();
        mListView.setSelection(position);
        dealHasItemFlag();
    }

    /**
     * 返回当前选中楼层
     *
     * @return 选中的index
     */
    public int getSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    public ArrayList<FloorData> getFloorDatas() {
        // Returns the live list the adapter reads, so edits made through it show on the adapter's
        // next redraw.
        return mFloorDatas;
    }

    public FloorData getFloorData(int position) {
        // An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
        return mFloorDatas.get(position);
    }

    /**
     * 设置选中楼层字体颜色
     *
     * @param pColor
     */
    public void setSelectedColor(int pColor) {
        // Read by getView, so it takes effect only when rows are next drawn; nothing here triggers
        // a redraw.
        mSelectedColor = pColor;
    }

    /**
     * 设置楼层未选中字体颜色
     *
     * @param pNormalColor
     */
    public void setNormalColor(int pNormalColor) {
        // Like the selected color, this shows only on the next redraw of the rows.
        mNormalColor = pNormalColor;
    }

    /**
     * 设置楼层在界面中的显示宽高度
     *
     * @param pWidth
     * @param pHeight
     */
    public void setItemSize(int pWidth, int pHeight) {
        // Values are taken as pixels. Only the list width follows them, and only when
        // checkMaxItemCount next runs; the panels and arrow boxes keep the sizes built in init.
        this.mItemWidth = pWidth;
        this.mItemHeight = pHeight;
        requestLayout();
    }

    /**
     * 设置楼层在界面中的显示宽高度
     *
     * @param pUnit   单位 {@link TypedValue#COMPLEX_UNIT_PX}
     * @param pWidth
     * @param pHeight
     */
    public void setItemSize(int pUnit, int pWidth, int pHeight) {
        // Converts from pUnit to pixels. For example, COMPLEX_UNIT_DIP with width 36 on a
        // density-2 screen gives 72.
        this.mItemWidth = (int) FMDevice.applyDimension(pUnit, pWidth);
        this.mItemHeight = (int) FMDevice.applyDimension(pUnit, pHeight);
        requestLayout();
    }

    /**
     * 设置楼层字体大小
     *
     * @param pSize
     */
    public void setTextSize(float pSize) {
        // Applies to unselected rows on their next draw and to rows created afterwards.
        mFontSize = pSize;
    }

    /**
     * 设置最大显示的楼层数目
     */
    public void setMaxItemCount(int pItemCount) {
        // Takes effect the next time updateData runs, through setSelected or
        // setFloorDataFromFMMapInfo.
        this.mMaxItemCount = pItemCount;
    }

    public void setFloorDataFromFMMapInfo(FMMapInfo pMapInfo, int pGroupId, int upFloorId) {
        // Values below 1 are rejected and the current floors are kept, since the loop below ends
        // at index upFloorId - 1.
        if (upFloorId <= 0) {
            FMLog.le("setUpFloorId ERROR", "floorId must be greater than 1");
            return;
        }
        // Stored for setSelectedByGroupId, which needs it to turn a map focus into a list
        // position.
        this.upFloorId = upFloorId;
        mFloorDatas.clear();
        ArrayList<FMGroupInfo> groups = pMapInfo.getGroups();
        int count = groups.size();
        // Walks the groups from the last one down to index upFloorId - 1, so position 0 holds the
        // last group. With 6 groups and upFloorId 2, i runs 5..1 and j runs 0..4, and group 0 is
        // left out. Entries replace whatever mFloorDatas held before.
        for (int i = count - 1, j = 0; i >= upFloorId - 1; i--, j++) {
            FMGroupInfo group = groups.get(i);
            int groupId = group.getGroupId();
            // Names are stored uppercased; getView uppercases again before trimming.
            String groupName = group.getGroupName().toUpperCase();
            // If no group matches pGroupId, mCurrentSelectedPosition keeps its previous value,
            // which may now point at a different floor.
            if (groupId == pGroupId) {
                mCurrentSelectedPosition = j;
                mListView.setSelection(j);
                mFloorAdapter.notifyDataSetChanged();
            }
            mFloorDatas.add(new FloorData(groupId, groupName));
        }
        updateData();
    }

    /**
     * Resizes the list for the current floor count, then redraws the rows.
     */
    private void updateData() {
        checkMaxItemCount();
        mFloorAdapter.notifyDataSetChanged();
    }

    private void checkMaxItemCount() {
        // The clamp limits the shown rows to the floor count without changing mMaxItemCount, so
        // later data with more floors can again show up to mMaxItemCount rows.
        int itemCount = mMaxItemCount;
        if (mMaxItemCount > mFloorDatas.size()) {
            itemCount = mFloorDatas.size();
        }
        mListView.getLayoutParams().width = mItemWidth;
        // With mMaxItemCount 5 and 3 floors the height is 3 * iv_size. With 8 floors it is 5 *
        // iv_size, and the other three rows scroll.
        mListView.getLayoutParams().height = itemCount * iv_size;
        requestLayout();
    }

    /**
     * Returns null when the resource manager throws, after logging the message; the arrow setup
     * checks for null before using the result.
     */
    private Drawable getDrawable(String name) {
        Drawable drawable = null;
        try {
            drawable = FMMapSDK.getFMResourceManager().getDrawable(name);
        } catch (Exception e) {
            FMLog.le("getDrawable", e.getMessage());
        }
        return drawable;
    }

    /**
     * 设置楼层工具栏事件监听
     *
     * @param pListener
     */
    public void setOnFMFloorControllerComponentListener(OnFMFloorControllerComponentListener pListener) {
        // A single listener; setting another replaces it, and null turns off floor switching from
        // taps and arrows.
        this.mListener = pListener;
    }

    /**
     * Reads mFloorDatas and the outer selection, color and size fields directly, so changes to
     * them show after notifyDataSetChanged.
     */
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
            // Row ids are plain positions, so they carry no floor identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a holder stored as its tag, and a recycled row gets its holder back
            // from that tag.
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder(mContext);
                convertView = holder.linearLayout;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            FloorData floor = mFloorDatas.get(position);
            // Drops the first character of the uppercased name, so a name such as "F3" is shown as
            // "3".
            String name = floor.mName.toUpperCase().substring(1);
            holder.mTVFloorName.setText(name);
            // Each branch resets color, background and size, because a recycled row may last have
            // been drawn in the other state.
            if (mCurrentSelectedPosition == position) {
                holder.mTVFloorName.setTextColor(mSelectedColor);
                holder.mTVFloorName.setBackgroundDrawable(getTextViewDrawable());
                holder.mTVFloorName.setTextSize(mSelectFontSize);
            } else {
                holder.mTVFloorName.setTextColor(mNormalColor);
                holder.mTVFloorName.setBackgroundColor(Color.TRANSPARENT);
                holder.mTVFloorName.setTextSize(mFontSize);
            }

            return convertView;
        }
    }

    /**
     * Created once and shared by every highlighted row.
     */
    private GradientDrawable drawable;

    private GradientDrawable getTextViewDrawable() {
        if (drawable == null) {
            drawable = new GradientDrawable();
            // A 50px corner radius draws any label box up to 100px on a side as a circle.
            drawable.setCornerRadius(50);
            drawable.setColor(Color.parseColor("#2AD181"));
        }
        return drawable;
    }


    private GradientDrawable bottomDrawable;

    /**
     * setCornerRadii takes x and y radius pairs for the top-left, top-right, bottom-right and
     * bottom-left corners, so only the bottom corners are rounded here.
     */
    private GradientDrawable getBottomBackDrawable() {
        if (bottomDrawable == null) {
            bottomDrawable = new GradientDrawable();
            float[] radius = new float[8];
            radius[0] = 0;
            radius[1] = 0;

            radius[2] = 0;
            radius[3] = 0;

            radius[4] = 50;
            radius[5] = 50;

            radius[6] = 50;
            radius[7] = 50;
            bottomDrawable.setCornerRadii(radius);
            // The alpha byte is 00, so the fill is fully transparent and only the shape's bounds
            // remain.
            bottomDrawable.setColor(Color.parseColor("#00F1F1F1"));
        }
        return bottomDrawable;
    }

    private GradientDrawable topDrawable;

    /**
     * The radii pairs here round only the top-left and top-right corners, matching the bottom
     * panel below.
     */
    private GradientDrawable getTopBackDrawable() {
        if (topDrawable == null) {
            topDrawable = new GradientDrawable();
            float[] radius = new float[8];
            radius[0] = 50;
            radius[1] = 50;

            radius[2] = 50;
            radius[3] = 50;

            radius[4] = 0;
            radius[5] = 0;

            radius[6] = 0;
            radius[7] = 0;
            topDrawable.setCornerRadii(radius);
            topDrawable.setColor(Color.parseColor("#00FFFFFF"));
        }
        return topDrawable;
    }

    /**
     * Unlike the other background getters this is not cached; init calls it once.
     */
    private GradientDrawable getBackDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(50);
        drawable.setColor(Color.parseColor("#00FFFFFF"));
        return drawable;
    }

    /**
     * One list row: a centered horizontal layout wrapping a square TextView of iv_size. getView
     * reuses the TextView on recycled rows.
     */
    private class ItemHolder {
        LinearLayout linearLayout;
        TextView mTVFloorName;

        ItemHolder(Context pContext) {
            linearLayout = new LinearLayout(pContext);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            mTVFloorName = new TextView(pContext);

            mTVFloorName.setTextSize(mFontSize);
            mTVFloorName.setGravity(Gravity.CENTER);
            mTVFloorName.getPaint().setFakeBoldText(true);
            // White until getView sets the background for the row's state.
            mTVFloorName.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(iv_size, iv_size);
            para.gravity = Gravity.CENTER_HORIZONTAL;
            mTVFloorName.setLayoutParams(para);
            // 将childview加到ListView Item的总布局中
            linearLayout.addView(mTVFloorName);

        }
    }

    /**
     * 楼层工具栏事件监听接口
     */
    public interface OnFMFloorControllerComponentListener {
        /**
         * Return true to accept the switch; only then does the component scroll or redraw its
         * highlight.
         */
        boolean onItemSelected(int pFloorDataId, String pFloorDataName);
    }

    /**
     * Pairs a group id with its uppercased name; the list keeps these top floor first.
     */
    public class FloorData {
        private int mGroupId;
        private String mName;

        public FloorData(int pGroupId, String pName) {
            this.mGroupId = pGroupId;
            this.mName = pName;
        }

        public int getGroupId() {
            return mGroupId;
        }

        public String getName() {
            return mName;
        }
    }

    public enum FMFloorMode {
        SINGLE, MULTIPLE;
    }

    /**
     * Only floor-switch events are handled; map.getFocus() is passed on as a bottom-up floor
     * number to select the matching row.
     */
    @Override
    public void action(byte eventType, FMMap map) {
        if (eventType == FMComponentObservable.EVENT_TYPE_SWITCH_FLOOR) {
            setSelectedByGroupId(map.getFocus());
        }
    }

    void setSelectedByGroupId(int id) {
        // The list is stored top floor first and starts at index upFloorId - 1, so a bottom-up
        // index maps to size - 1 - (id - upFloorId + 1). With 5 floors and upFloorId 1, id 0
        // selects position 4 and id 4 selects position 0. setSelected ignores results outside the
        // list.
        id -= upFloorId - 1;
        // Skips reselecting the row that is already selected, which avoids an extra resize, scroll
        // and redraw.
        if (mFloorDatas.size() - 1 - id != mCurrentSelectedPosition) {
            setSelected(mFloorDatas.size() - 1 - id);
        }
    }

    /**
     * Stays 0 until setFloorDataFromFMMapInfo stores a value of at least 1.
     */
    private int upFloorId = 0;

    /**
     * Only row taps check this flag; the arrow buttons ignore it.
     */
    private boolean floorChangeEnable = true;

    public void setFloorChangeEnable(boolean canChange) {
        this.floorChangeEnable = canChange;
    }

    /**
     * Optional. cancelCenter is called after each row tap or arrow click that gets past the early
     * returns, whether or not the floor changed.
     */
    private FloorChangeListener floorChangeListener;

    public void setFloorChangeListener(FloorChangeListener floorChangeListener) {
        this.floorChangeListener = floorChangeListener;
    }

    public interface FloorChangeListener {
        public void cancelCenter();
    }

}
