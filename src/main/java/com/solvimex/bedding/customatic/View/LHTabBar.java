/*
 * Lays out a list of LHTabItem views in one evenly spaced row and tracks which one is selected.
 * setItemList replaces the children and hooks each item's callback, so a tap clears the previous
 * selection and reports the tapped item's index to the onSelectListener. onMeasure derives a
 * square item size from the bar's size, and onLayout uses that size to spread the items with equal
 * gaps. selectItem changes the selection from code without notifying the listener.
 */
package com.solvimex.bedding.customatic.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LHTabBar extends RelativeLayout{

    /**
     * Matches the children in order; each item's tag is its index here, and selectItem looks items
     * up by that same index.
     */
    private List<LHTabItem> mItemList = new ArrayList<>();
    private LinearLayout.LayoutParams mItemLayoutParams;
    private int itemCount = 0;
    /**
     * Side of each square item. It is computed in onMeasure and read by onLayout, so layout relies
     * on measure having run first.
     */
    private int itemWidth = 0;
    private onSelectListener mListner;
    /**
     * Currently highlighted item, or null before any selection; it is kept so the previous item
     * can be unhighlighted.
     */
    private LHTabItem selectItem;

    public LHTabBar(Context context) {
        this(context,null);
    }

    public LHTabBar(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LHTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemList(List<LHTabItem> itemList) {
        mItemList = itemList;
        this.removeAllViews();
        itemCount = mItemList.size();
        for (int i = 0; i < itemCount;i++) {
            LHTabItem item = mItemList.get(i);
            // The tag carries the index that onItemSelected reports back, so it must equal the
            // item's position in the list.
            item.setTag(i);
            this.addView(item);
            item.setListener(new LHTabItem.onItemStateChangeListener() {
                @Override
                public void onItemWillSelect(LHTabItem item) {

                }

                @Override
                public void onItemSelected(LHTabItem item) {
                    // The tapped item has already marked itself selected, so only the old one
                    // needs clearing. An item that is already selected never calls back, so item
                    // here differs from the old selection.
                    if (selectItem != null) {
                        selectItem.setSelect(false);
                    }
                    selectItem = item;
                    if (mListner != null) {
                        mListner.onItemSelect((int)item.getTag());
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Laid out on every pass, also when only the item list changed.
        // Gaps share the leftover width, e.g. width 400, 3 items of 100 gives (400-300)/4 =
        // 25.
        int space = (this.getWidth() - itemWidth * itemCount) / (itemCount + 1);
        // Item i starts after i+1 gaps and i items. For example, with space 25 and item width 100,
        // the second item spans 150 to 250, placed at the top with height itemWidth.
        for (int i = 0; i < itemCount;i++) {
            View child = this.getChildAt(i);
            child.layout(space * (i + 1) +  itemWidth * i, 0,  space * (i + 1) + itemWidth * (i + 1),itemWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 100 is the size used when a dimension is UNSPECIFIED, and the upper limit under AT_MOST.
        int width = 100;
        int height = 100;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(width, widthSize);
        } else {
            //Be whatever you want
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(height, heightSize);
        } else {
            //Be whatever you want
        }
        // Items are square, as wide as a fair share of the width but no taller than the bar; an
        // empty list counts as one share.
        itemWidth = Math.min(width / Math.max(itemCount, 1),height);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(itemWidth,MeasureSpec.EXACTLY);
        // Each child gets an exact itemWidth square. This relies on the first itemCount children
        // being the items added by setItemList.
        for (int i = 0; i < itemCount;i++) {
            View child = this.getChildAt(i);
            child.measure(childWidthSpec,childHeightSpec);
        }
        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    public void setListener(onSelectListener listener) {
        mListner = listener;
    }


    /**
     * Changes the highlight from code. Unlike a tap, it does not call the onSelectListener, and
     * out-of-range positions are ignored.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= mItemList.size()) {
            return;
        }

        if (selectItem != null) {
            selectItem.setSelect(false);
        }
        selectItem = mItemList.get(position);
        selectItem.setSelect(true);
    }

    public interface onSelectListener {
        public void onItemSelect(int index);
    }
}
