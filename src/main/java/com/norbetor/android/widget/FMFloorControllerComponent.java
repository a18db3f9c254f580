/*
 * Builds a narrow vertical floor picker: a mode toggle icon on top, a divider, an up arrow, a list
 * of floor names and a down arrow, stacked with RelativeLayout BELOW rules. Floor entries come
 * from the map's groups in reverse order, so the last group sits at list position 0.
 * mCurrentSelectedPosition marks the row that the adapter paints in the selected color. Taps on
 * the toggle or on a row go to the registered listener, and a row only becomes selected when the
 * listener returns true. As an observer it also follows floor switches made on the map, and each
 * arrow turns gray when the list is scrolled to that end.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMGroupInfo;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapInfo;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

public class FMFloorControllerComponent extends RelativeLayout implements FMObserver {

    private ImageView mMultiFloorController;  // 多层开关

    private ListView mListView;

    /**
     * Upper bound on the rows the list is sized to show; checkMaxItemCount lowers it to the floor
     * count when there are fewer floors, and any further floors must be scrolled to.
     */
    private int mMaxItemCount = 5;  // 最多显示层数

    /**
     * In dp until init converts them to pixels; setItemSize later stores its values here directly.
     */
    private int mItemWidth = 36;
    private int mItemHeight = 36;

    private float mFontSize = 15f;

    private ImageView mSharpTop;
    private ImageView mSharpBottom;

    private Drawable mTopNormalDrawable;
    private Drawable mTopGrayDrawable;
    private Drawable mBottomNormalDrawable;
    private Drawable mBottomGrayDrawable;

    /**
     * Gap in dp above and below each arrow, scaled by device density in init.
     */
    private int mSharpMarginTopAndBottom = 5;

    /**
     * Starts empty so the adapter count and the bounds checks work before any map info arrives.
     */
    private FloorData[] mFloorDatas = new FloorData[0];

    private FloorAdapter mFloorAdapter;
    private OnFMFloorControllerComponentListener mListener;

    private FMFloorMode mFloorMode = FMFloorMode.SINGLE;

    /**
     * Index into mFloorDatas, not a group id; the adapter paints this row in mSelectedColor.
     */
    private int mCurrentSelectedPosition = 0;

    private int mSelectedColor; //文字选中颜色
    private int mNormalColor; //文字正常颜色

    public FMFloorControllerComponent(Context context) {
        this(context, null);
    }

    public FMFloorControllerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        setGravity(RelativeLayout.CENTER_HORIZONTAL);

        mSelectedColor = Color.rgb(30, 130, 250);
        mNormalColor = Color.rgb(153, 153, 153);

        setBackgroundDrawable(getDrawable("pic/button_bg.9.png"));

        // Converts the dp defaults to pixels once, e.g. 36dp at density 2 gives 72px; every child
        // below is sized from these pixel values.
        mItemWidth = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemWidth);
        mItemHeight = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemHeight);
        mSharpMarginTopAndBottom = (int) (mSharpMarginTopAndBottom * FMDevice.getDeviceDensity());

        mMultiFloorController = new ImageView(context);
        mMultiFloorController.setId(ViewIdGenerator.generateViewId());
        mMultiFloorController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode only flips while a listener is set, so without one the toggle does
                // nothing.
                if (FMFloorControllerComponent.this.mListener != null) {

                    if (mFloorMode == FMFloorMode.SINGLE) {
                        FMFloorControllerComponent.this.mFloorMode = FMFloorMode.MULTIPLE;
                    } else {
                        FMFloorControllerComponent.this.mFloorMode = FMFloorMode.SINGLE;
                    }

                    // mFloorMode is already flipped here, and the drawable lookup reads that
                    // field, so the new icon is shown.
                    setMultiFloorControllerDrawable(mFloorMode);

                    FMFloorControllerComponent.this.mListener.onSwitchFloorMode(v, mFloorMode);

                }
            }
        });
        Drawable drawableMFC = getDrawable("pic/layer_single.png");
        if (null != drawableMFC) {
            mMultiFloorController.setImageDrawable(drawableMFC);
        }
        int padding = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6);
        mMultiFloorController.setPadding(padding, padding, padding, padding);

        mListView = new ListView(context);
        mListView.setId(ViewIdGenerator.generateViewId());
        mFloorAdapter = new FloorAdapter(context);
        mListView.setAdapter(mFloorAdapter);
        // Clears the default divider first; a custom one is set below only if the divider asset
        // loads.
        mListView.setDivider(null);
        mListView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);

        Drawable divider = getDrawable("pic/divider.png");
        // Insets the divider by a quarter of the item width on each side, e.g. a 72px item leaves
        // 18px at both ends and a 36px line.
        int padding2 = mItemWidth / 4;
        InsetDrawable divider2 = new InsetDrawable(divider, padding2, 0, padding2, 0);
        if (null != divider) {
            mListView.setDivider(divider2);
            mListView.setDividerHeight(1);
        }

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the row that is already selected does nothing, not even an arrow
                // refresh.
                if (mCurrentSelectedPosition == position) {
                    return;
                }

                if (FMFloorControllerComponent.this.mListener != null) {

                    FloorData floorData = FMFloorControllerComponent.this.mFloorDatas[position];

                    // The listener decides: only a true return repaints the rows and moves the
                    // selection, while false leaves the old row highlighted.
                    if (FMFloorControllerComponent.this.mListener.onItemSelected(floorData.mGroupId, floorData.mName)) {
                        FMFloorControllerComponent.this.mFloorAdapter.notifyDataSetChanged();
                        FMFloorControllerComponent.this.mCurrentSelectedPosition = position;
                    }
                }
                // Runs even without a listener, so the arrows are refreshed after every tap on a
                // different row.
                dealHasItemFlag();
            }
        });
        mListView.setOnScrollListener(new ListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refreshes the arrow images on every scroll callback.
                dealHasItemFlag();
            }
        });

        mSharpTop = new ImageView(context);
        mSharpTop.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mSharpTop.setId(ViewIdGenerator.generateViewId());
        mTopNormalDrawable = getDrawable("pic/arrow_top_normal.png");
        mTopGrayDrawable = getDrawable("pic/arrow_top_gray.png");
        if (null != mTopNormalDrawable) {
            mSharpTop.setImageDrawable(mTopNormalDrawable);
        }


        mSharpBottom = new ImageView(context);
        mSharpBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBottomNormalDrawable = getDrawable("pic/arrow_bottom_normal.png");
        mBottomGrayDrawable = getDrawable("pic/arrow_bottom_gray.png");
        if (null != mBottomNormalDrawable) {
            mSharpBottom.setImageDrawable(mBottomNormalDrawable);
        }

        // The component itself is one item wide and wraps its height around the stacked children.
        RelativeLayout.LayoutParams rl = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
        setLayoutParams(rl);

        rl = new LayoutParams(mItemWidth, mItemHeight);
        addView(mMultiFloorController, rl);

        // A half-width, 1px line under the toggle.
        rl = new LayoutParams(mItemWidth / 2, 1);
        ImageView divider3 = new ImageView(context);
        divider3.setId(ViewIdGenerator.generateViewId());
        divider3.setBackgroundDrawable(getDrawable("pic/divider.png"));
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, mMultiFloorController.getId());
        addView(divider3, rl);

        // The arrows are square, a quarter of the item width, with equal margins above and below.
        rl = new LayoutParams(mItemWidth / 4, mItemWidth / 4);
        rl.topMargin = mSharpMarginTopAndBottom;
        rl.bottomMargin = mSharpMarginTopAndBottom;
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, divider3.getId());
        addView(mSharpTop, rl);

        // Height starts at 0; checkMaxItemCount sets the real height once floor data is applied.
        rl = new LayoutParams(mItemWidth, 0);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, mSharpTop.getId());
        addView(mListView, rl);

        rl = new LayoutParams(mItemWidth / 4, mItemWidth / 4);
        rl.topMargin = mSharpMarginTopAndBottom;
        rl.bottomMargin = mSharpMarginTopAndBottom;
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, mListView.getId());
        addView(mSharpBottom, rl);

    }

    /**
     * The top arrow is gray while row 0 is visible and normal otherwise; the bottom arrow is gray
     * while the last floor row is visible. Example: 8 floors showing rows 3 to 7 give a normal top
     * arrow and a gray bottom arrow. Because of the lastPosition > 0 test, a list with one floor,
     * or with no visible row (-1), keeps the bottom arrow normal. Each image is set only when it
     * loaded and differs from the one shown.
     */
    private void dealHasItemFlag() {

        int firstPosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();

        if (firstPosition == 0) {
            if (null != mTopGrayDrawable && mTopGrayDrawable != mSharpTop.getDrawable()) {
                mSharpTop.setImageDrawable(mTopGrayDrawable);
            }
        } else {
            if (null != mTopNormalDrawable && mTopNormalDrawable != mSharpTop.getDrawable()) {
                mSharpTop.setImageDrawable(mTopNormalDrawable);
            }
        }

        if (lastPosition > 0 && lastPosition == mFloorDatas.length - 1) {
            if (null != mBottomGrayDrawable && mBottomGrayDrawable != mSharpBottom.getDrawable()) {
                mSharpBottom.setImageDrawable(mBottomGrayDrawable);
            }
        } else {
            if (null != mBottomNormalDrawable && mBottomNormalDrawable != mSharpBottom.getDrawable()) {
                mSharpBottom.setImageDrawable(mBottomNormalDrawable);
            }
        }
    }

    /**
     * Positions outside 0..length-1 are ignored. In range, it stores the index, resizes and
     * repaints the list, scrolls that row into view and refreshes the arrows; the listener is not
     * called.
     */
    public void setSelected(int position) {
        if (position <= mFloorDatas.length - 1 && position >= 0) {
            this.mCurrentSelectedPosition = position;

            updateData();

            mListView.setSelection(position);

            dealHasItemFlag();
        }
    }

    public int getSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    /**
     * Returns the array field itself, so changes made through it are seen by the adapter.
     */
    public FloorData[] getFloorDatas() {
        return mFloorDatas;
    }

    /**
     * position must lie within the array, otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public FloorData getFloorData(int position) {
        return mFloorDatas[position];
    }

    public void setFloorMode(FMFloorMode mode) {
        // The field is set first because setMultiFloorControllerDrawable chooses the icon from
        // mFloorMode.
        this.mFloorMode = mode;
        setMultiFloorControllerDrawable(mode);
    }

    /**
     * Colors take effect on rows the adapter binds after this call; nothing here refreshes the
     * list.
     */
    public void setSelectedColor(int pColor) {
        this.mSelectedColor = pColor;
    }

    public void setNormalColor(int pNormalColor) {
        this.mNormalColor = pNormalColor;
    }

    /**
     * 设置多层开关图标
     *
     * @param pBitmap 多层开关图标
     */
    public void setMultiFloorControllerImageIcon(Bitmap pBitmap) {
        mMultiFloorController.setImageBitmap(pBitmap);
    }

    /**
     * 设置item大小，单位像素
     *
     * @param pWidth  item宽度
     * @param pHeight item的高度
     */
    public void setItemSize(int pWidth, int pHeight) {
        // Values are in pixels. Only checkMaxItemCount and row views created afterwards read them,
        // so existing rows keep their old size until then.
        this.mItemWidth = pWidth;
        this.mItemHeight = pHeight;
        requestLayout();
    }

    /**
     * 设置item大小
     *
     * @param pUnit   单位
     * @param pWidth  item宽度
     * @param pHeight item高度
     */
    public void setItemSize(int pUnit, int pWidth, int pHeight) {
        this.mItemWidth = (int) FMDevice.applyDimension(pUnit, pWidth);
        this.mItemHeight = (int) FMDevice.applyDimension(pUnit, pHeight);
        requestLayout();
    }

    /**
     * 设置字体大小
     *
     * @param pSize 字体大小
     */
    public void setTextSize(float pSize) {
        // Applied only when ItemHolder builds a new row view; recycled rows keep their text size.
        this.mFontSize = pSize;
    }

    /**
     * Used on the next updateData. checkMaxItemCount clamps the visible count to the floor count
     * without changing this value.
     */
    public void setMaxItemCount(int pItemCount) {
        this.mMaxItemCount = pItemCount;
    }

    /**
     * Rebuilds the floor array by walking the map's groups from last to first. Example: groups B1,
     * F1, F2 become [F2, F1, B1], and if pSelectGroupId is F1's id the selection becomes position
     * 1. If no group matches, mCurrentSelectedPosition keeps its old value. Names are upper-cased
     * here.
     */
    public void setFloorDataFromFMMapInfo(FMMapInfo pMapInfo, int pSelectGroupId) {
        ArrayList<FMGroupInfo> groupInfos = pMapInfo.getGroups();

        int len = groupInfos.size();
        mFloorDatas = new FloorData[len];
        int j = 0;

        for (int i = len - 1; i >= 0; i--) {

            FMGroupInfo groupInfo = groupInfos.get(i);

            int groupId = groupInfo.getGroupId();
            String groupName = groupInfo.getGroupName().toUpperCase();

            if (groupId == pSelectGroupId) {
                mCurrentSelectedPosition = j;
                mListView.setSelection(j);
                mFloorAdapter.notifyDataSetChanged();
            }
            mFloorDatas[j] = new FloorData(groupId, groupName);
            j++;
        }

        // Resizes the list for the new floor count and repaints the rows.
        updateData();
    }

    private void updateData() {
        checkMaxItemCount();
        mFloorAdapter.notifyDataSetChanged();
    }

    private void setMultiFloorControllerDrawable(FMFloorMode mode) {
        Drawable drawableMFC = null;
        if (mFloorMode == FMFloorMode.MULTIPLE) {
            drawableMFC = getDrawable("pic/layer_multi.png");
        } else {
            drawableMFC = getDrawable("pic/layer_single.png");
        }
        if (null != drawableMFC) {
            mMultiFloorController.setImageDrawable(drawableMFC);
        }
    }

    /**
     * The visible row count is min(mMaxItemCount, floor count), and the list height is that many
     * item heights. Example: max 5 with 3 floors and 72px items gives a 216px list, while 9 floors
     * give 360px and the rest scroll. An empty array gives height 0.
     */
    private void checkMaxItemCount() {
        int count = mMaxItemCount;
        if (count > mFloorDatas.length) {
            count = mFloorDatas.length;
        }
        mListView.getLayoutParams().width = mItemWidth;
        mListView.getLayoutParams().height = mItemHeight * count;
        requestLayout();
    }

    /**
     * Loads an SDK asset by path; any exception is logged and null is returned, which is why every
     * caller checks for null.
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

    public void setOnFMFloorControllerComponentListener(OnFMFloorControllerComponentListener pListener) {
        this.mListener = pListener;
    }

    /**
     * Reads the outer mFloorDatas on each call, so it sees the array replaced in
     * setFloorDataFromFMMapInfo once notified.
     */
    private class FloorAdapter extends BaseAdapter {

        Context mContext;

        FloorAdapter(Context pContext) {
            this.mContext = pContext;
        }

        @Override
        public int getCount() {
            return mFloorDatas.length;
        }

        @Override
        public Object getItem(int position) {
            return mFloorDatas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row view is the TextView itself, with its ItemHolder stored as the tag so that
         * recycled views skip rebuilding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (null == convertView) {
                holder = new ItemHolder(mContext);
                convertView = holder.mTVFloorName;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Upper-cased again here, so every row shows its name in capitals.
            holder.mTVFloorName.setText(mFloorDatas[position].mName.toUpperCase());

            if (mCurrentSelectedPosition == position) {

                holder.mTVFloorName.setTextColor(mSelectedColor);

            } else {
                holder.mTVFloorName.setTextColor(mNormalColor);
            }

            return convertView;
        }
    }

    /**
     * Builds one row view from the item size and font size current at creation time.
     */
    private class ItemHolder {
        TextView mTVFloorName;

        ItemHolder(Context pContext) {
            mTVFloorName = new TextView(pContext);
            mTVFloorName.setTextSize(mFontSize);
            mTVFloorName.setGravity(Gravity.CENTER);
            ListView.LayoutParams rl = new ListView.LayoutParams(mItemWidth, mItemHeight);
            mTVFloorName.setLayoutParams(rl);
        }
    }

    /**
     * An inner class, so instances need an outer component; pairs a group id with its display
     * name.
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

    public enum FMFloorMode {
        SINGLE, // 单层开启
        MULTIPLE
        // 多层开启
    }

    /**
     * Callbacks for user taps; the return value of onItemSelected decides whether the tapped row
     * becomes selected.
     */
    public interface OnFMFloorControllerComponentListener {
        /**
         * 切换楼层模式
         */
        void onSwitchFloorMode(View pView, FMFloorMode pFloorMode);

        /**
         * @param pGroupId 切换的层类型
         * @return 返回执行操作结果
         */
        boolean onItemSelected(int pGroupId, String pName);
    }

    /**
     * On a floor switch event, any number of displayed groups other than one selects multiple
     * mode, and then the focused group is selected. Other events are ignored.
     */
    @Override
    public void action(byte eventType, FMMap map) {
        switch (eventType) {
            case FMComponentObservable.EVENT_TYPE_SWITCH_FLOOR:
                boolean isMultiple = map.getDisplayGroupIds().length != 1;
                if (isMultiple) {
                    setFloorMode(FMFloorMode.MULTIPLE);
                } else {
                    setFloorMode(FMFloorMode.SINGLE);
                }
                setSelectedByGroupId(map.getFocus());
                break;
            default:
                break;
        }
    }

    // 监听切换楼层触发事件
    void setSelectedByGroupId(int groupId) {
        // Maps a group id to a row by counting from the end: with 4 floors, id 1 gives position 2
        // and id 3 gives position 0. Nothing happens when that row is already selected, and
        // setSelected drops results that are out of range.
        if ((mFloorDatas.length - 1 - groupId) != mCurrentSelectedPosition) {
            setSelected(mFloorDatas.length - 1 - groupId);
        }
    }
}
