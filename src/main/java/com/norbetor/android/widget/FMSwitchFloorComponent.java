/*
 * Shows the current floor name on a square button, and a tap on the button toggles a popup list of
 * every floor placed above it. setFloorDataFromFMMapInfo fills mFloorDatas from the map's groups
 * in reverse order. FloorAdapter draws that array and colours the row at mCurrentSelectedPosition.
 * A row tap goes to the listener, and only a true reply moves the highlight and changes the button
 * text. action() keeps the selection in step with floor-switch events, and checkMaxItemCount sizes
 * the popup from the same shared array.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMGroupInfo;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapInfo;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * FMMapSDK中的切换楼层组件，支持定制样式
 */
public class FMSwitchFloorComponent extends FMTextButton implements FMObserver {
    /**
     * Upper bound on visible rows; the popup height uses the smaller of this and the floor count,
     * and longer lists scroll inside it.
     */
    private int mMaxItemCount = 4;
    /**
     * Edge length of the button and of each row. It starts as 36 in dp and init converts it to
     * pixels.
     */
    private int mItemSize = 36;
    /**
     * Text size given to each new row TextView in ItemHolder; the setTextSize override below
     * writes only this field.
     */
    private float mFontSize = 15f;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * Whether the popup is meant to be open, so the button click can toggle between show() and
     * close().
     */
    private boolean mShowList = false;
    /**
     * Floors in display order, top row first; starting empty keeps getCount() at 0 before any map
     * data arrives.
     */
    private FloorData[] mFloorDatas = new FloorData[0];
    private FloorAdapter mFloorAdapter;
    private OnFMSwitchFloorComponentListener mListener;
    /**
     * Index into mFloorDatas of the highlighted floor, read by the adapter each time it binds a
     * row.
     */
    private int mCurrentSelectedPosition = 0;
    private int mSelectedColor;
    private int mNormalColor;

    public FMSwitchFloorComponent(Context context) {
        super(context);
        init(context);
    }

    public FMSwitchFloorComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs after FMTextButton's own init, so super.setSize replaces that default size with this
     * component's converted item size. If 36 dp converts to 108 px, the button and every row
     * become 108 px square.
     */
    private void init(Context context) {
        mSelectedColor = Color.rgb(30, 130, 250);
        mNormalColor = Color.rgb(153, 153, 153);
        mItemSize = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemSize);
        super.setSize(mItemSize);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowList) {
                    close();
                } else {
                    show();
                }
            }
        });

        // This is the local override, so it only records mFontSize and leaves the button's own
        // text size as it was.
        setTextColor(mSelectedColor);
        setTextSize(mFontSize);
        // Must come after the pixel conversion, because the popup width, divider insets and row
        // sizes all read mItemSize.
        initWindow(context);
    }

    private void initWindow(Context pContext) {
        mListView = new ListView(pContext);
        mListView.setId(ViewIdGenerator.generateViewId());

        mFloorAdapter = new FloorAdapter(pContext);
        mListView.setAdapter(mFloorAdapter);

        //添加分隔符
        mListView.setDivider(null);
        // A transparent cache hint and no fading edge keep the list from painting a solid colour
        // over the nine-patch background while it scrolls.
        mListView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);

        // The divider stays null if this asset fails to load. Otherwise it is inset by a quarter
        // item on each side and drawn 1 px high, which checkMaxItemCount counts in the height.
        Drawable dividerDrawable = getDrawable("pic/divider.png");
        InsetDrawable inSetDrawable = new InsetDrawable(dividerDrawable, mItemSize / 4, 0, mItemSize / 4, 0);
        if (dividerDrawable != null) {
            mListView.setDivider(inSetDrawable);
            mListView.setDividerHeight(1);
        }

        Drawable listDrawable = getDrawable("pic/button_bg.9.png");
        mListView.setBackgroundDrawable(listDrawable);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //如果是相同点击，则直接返回
                if (mCurrentSelectedPosition == position) {
                    return;
                }

                // Without a listener a tap changes nothing. With one, the highlight and button
                // text move only when onItemSelected returns true, so the listener can refuse the
                // switch.
                if (mListener != null) {
                    FloorData item = mFloorDatas[position];
                    String text = item.mName.toUpperCase();
                    if (mListener.onItemSelected(item.mGroupId, text)) {
                        setText(text);
                        mFloorAdapter.notifyDataSetChanged();
                        mCurrentSelectedPosition = position;
                    }
                }
            }
        });

        mPopupWindow = new PopupWindow(pContext);
        mPopupWindow.setWidth(mItemSize);
        mPopupWindow.setContentView(mListView);
        // Neither focusable nor outside-touchable, so taps elsewhere leave the popup open; close()
        // dismisses it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);

        //删除默认颜色
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Clears mShowList even when the popup is already gone, so the next button click opens it
     * again.
     */
    public void close() {
        mShowList = false;
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Scrolls the highlighted row into view on every call. If the popup is already visible it
     * stops there; otherwise it resizes the list before showing it.
     */
    public void show() {
        mShowList = true;
        mListView.setSelection(mCurrentSelectedPosition);
        if (mPopupWindow.isShowing()) {
            return;
        }

        checkMaxItemCount();
        // showAsDropDown puts the popup below the button, so a negative offset of button height,
        // visible rows and 20 px lifts it above. A 108 px button with 108 px items and 6 floors
        // (max 4) gives -(108 + 432 + 20) = -560.
        int yOffs = -(this.getHeight() + mItemSize * Math.min(mMaxItemCount, mFloorDatas.length) + 20);
        mPopupWindow.showAsDropDown(this, 0, yOffs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and reports a square of mItemSize pixels.
        setMeasuredDimension(mItemSize, mItemSize);
    }

    /**
     * 设置高亮的项
     *
     * @param position 位置
     */
    public void setSelected(int position) {
        // Out-of-range positions, including any position while the array is empty, return before
        // anything changes. This overloads View.setSelected(boolean) and never consults the
        // listener.
        if (position > mFloorDatas.length - 1 || position < 0) {
            return;
        }
        mCurrentSelectedPosition = position;
        mListView.setSelection(mCurrentSelectedPosition);

        FloorData item = mFloorDatas[position];
        setText(item.getName().toUpperCase());

        mFloorAdapter.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    /**
     * Returns the component's own array, not a copy.
     */
    public FloorData[] getFloorDatas() {
        return mFloorDatas;
    }

    /**
     * No bounds check here; a bad position throws ArrayIndexOutOfBoundsException.
     */
    public FloorData getFloorData(int position) {
        return mFloorDatas[position];
    }

    /**
     * Colours are read when rows are bound, so a new value appears once the list rebinds its rows.
     */
    public void setSelectedColor(int pColor) {
        this.mSelectedColor = pColor;
    }

    public void setNormalColor(int pNormalColor) {
        this.mNormalColor = pNormalColor;
    }

    public void setItemSize(int pSize) {
        this.mItemSize = pSize;
    }

    public void setItemSize(int pUnit, int pSize) {
        this.mItemSize = (int) FMDevice.applyDimension(pUnit, pSize);
    }

    @Override
    public void setTextSize(float pSize) {
        this.mFontSize = pSize;
    }

    /**
     * Read by checkMaxItemCount, which show() and new floor data both run.
     */
    public void setMaxItemCount(int pItemCount) {
        this.mMaxItemCount = pItemCount;
    }

    /**
     * 设置地图数据给组件
     *
     * @param pMapInfo,       地图数据
     * @param pCurrentGroup，显示的楼层索引
     */
    public void setFloorDataFromFMMapInfo(FMMapInfo pMapInfo, int pCurrentGroup) {
        ArrayList<FMGroupInfo> infos = pMapInfo.getGroups();
        int size = infos.size();
        mFloorDatas = new FloorData[size];
        int i = 0;

        // Walks the groups from last to first, so the last group becomes the top row. Groups [B1,
        // F1, F2] become rows [F2, F1, B1], and if pCurrentGroup is B1's id the selected position
        // is 2.
        for (int j = size - 1; j >= 0; j--) {
            FMGroupInfo groupInfo = infos.get(j);
            int groupId = groupInfo.getGroupId();
            String text = groupInfo.getGroupName().toUpperCase();
            // If no group matches pCurrentGroup, the button text and mCurrentSelectedPosition keep
            // their previous values.
            if (groupId == pCurrentGroup) {
                this.setText(text);
                mCurrentSelectedPosition = i;
                mListView.setSelection(i);
                mFloorAdapter.notifyDataSetChanged();
            }

            FloorData item = new FloorData(groupId, text);
            mFloorDatas[i++] = item;
        }

        // Runs once the whole array is filled, resizing the list for the new floor count and
        // rebinding the rows.
        updateData();
    }

    private void updateData() {
        checkMaxItemCount();
        mFloorAdapter.notifyDataSetChanged();
    }

    private void checkMaxItemCount() {
        // Clamps so the popup never reserves space for rows that don't exist. mMaxItemCount
        // itself stays, so a later map with more floors shows up to it again.
        int count = mMaxItemCount;
        if (count > mFloorDatas.length) {
            count = mFloorDatas.length;
        }

        //更新高度
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Adds one pixel per gap between rows for the 1 px divider. Three floors with max 4 and
        // 108 px items give count 3 and height 3 * 108 + 2 = 326.
        int height = count * mItemSize + (count - 1);

        // Creates LayoutParams the first time; later calls change the existing object and rely on
        // requestLayout below.
        if (params == null) {
            params = new ViewGroup.LayoutParams(mItemSize, height);
            mListView.setLayoutParams(params);
        } else {
            params.width = mItemSize;
            params.height = height;
        }

        mPopupWindow.setHeight(height);
        mPopupWindow.setWidth(mItemSize);
        mListView.requestLayout();
    }

    /**
     * Logs the message and returns null when the resource manager throws, so callers must cope
     * with a missing drawable.
     */
    private Drawable getDrawable(String name) {
        Drawable drawable = null;
        try {
            drawable = FMMapSDK.getFMResourceManager().getDrawable(name);
        } catch (Exception ex) {
            FMLog.le("getDrawable", ex.getMessage());
        }
        return drawable;
    }

    /**
     * ListView适配器
     */
    private class FloorAdapter extends BaseAdapter {
        Context mContext;

        FloorAdapter(Context pContext) {
            mContext = pContext;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A recycled row is the TextView itself with its holder stored in the tag, so getTag()
            // recovers the holder.
            if (convertView == null) {
                holder = new ItemHolder(mContext);
                convertView = holder.mTVFloorName;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            String text = mFloorDatas[position].mName.toUpperCase();
            holder.mTVFloorName.setText(text);

            // The colour is chosen on every bind from mCurrentSelectedPosition, which is why each
            // selection change calls notifyDataSetChanged.
            if (mCurrentSelectedPosition == position) {
                holder.mTVFloorName.setTextColor(mSelectedColor);
            } else {
                holder.mTVFloorName.setTextColor(mNormalColor);
            }
            return convertView;
        }
    }

    /**
     * 对象模型
     */
    public class FloorData {
        private int mGroupId;
        private String mName;

        /**
         * FloorData is not static, so each instance holds a reference to its component.
         */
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

    /**
     * 容器
     */
    private class ItemHolder {
        TextView mTVFloorName;

        ItemHolder(Context pContext) {
            // Reads mFontSize and mItemSize when the row is created, so rows built earlier keep
            // their old size if those fields change.
            mTVFloorName = new TextView(pContext);
            mTVFloorName.setTextSize(mFontSize);
            mTVFloorName.setGravity(Gravity.CENTER);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mItemSize, mItemSize);
            mTVFloorName.setLayoutParams(params);
        }
    }

    /**
     * 设置楼层切换监听器
     *
     * @param pListener
     */
    public void setOnFMSwitchFloorComponentListener(OnFMSwitchFloorComponentListener pListener) {
        mListener = pListener;
    }

    /**
     * 切换楼层事件的监听器
     */
    public interface OnFMSwitchFloorComponentListener {
        /**
         * 切换楼层时
         *
         * @param pGroupId groupId
         * @param pName    楼层名
         * @return ture 赋值 false 不赋值
         */
        boolean onItemSelected(int pGroupId, String pName);
    }

    @Override
    public void action(byte pCode, FMMap pMap) {
        // 楼层切换的监听事件，需要倒排序
        if (pCode == FMComponentObservable.EVENT_TYPE_SWITCH_FLOOR) {
            // Reacts only to floor-switch events. It treats getFocus() as an index in the map's
            // group order and mirrors it into the reversed array, so with 5 floors focus 0 maps to
            // row 4. setSelected runs only when that row differs.
            if (mCurrentSelectedPosition != mFloorDatas.length - 1 - pMap.getFocus()) {
                setSelected(mFloorDatas.length - 1 - pMap.getFocus());
            }
        }
    }
}
