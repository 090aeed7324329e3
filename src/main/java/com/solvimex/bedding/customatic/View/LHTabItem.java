/*
 * A tab button made from an inflated layout that holds an image button and a title, with separate
 * background drawables for the normal and selected states. The four-argument constructor stores
 * the resources and title, then wires up the touch handling. A tap selects the item and notifies
 * the listener, which is how LHTabBar learns of it. setSelect lets the owner change the look
 * without any callback.
 */
package com.solvimex.bedding.customatic.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvimex.bedding.customatic.R;

public class LHTabItem extends RelativeLayout{

    /**
     * Stays at -1 unless the four-argument constructor sets it. Only that constructor calls init,
     * so an item made through the two-argument constructor never gets a background, touch handler
     * or title from this class.
     */
    private int mNormalButtonResid = -1;
    private int mSelectButtonResid = -1;
    private String mTitle = "";
    private TextView mTitleText;
    private ImageButton mImageButton;
    private onItemStateChangeListener mOnItemStateChangeListener;

    public LHTabItem(Context context, int normalResid,int selectResid, String title) {
        // Inflates the layout and finds the views first, so that init below can use them.
        this(context,null);

        mNormalButtonResid = normalResid;
        mSelectButtonResid = selectResid;
        mTitle = title;

        init();
    }
    public LHTabItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.lhbaritem_layout,this,true);

        mImageButton = (ImageButton) v.findViewById(R.id.tabImageButton);
        mTitleText = (TextView) v.findViewById(R.id.tabTitle);
    }

    private void init() {
        mImageButton.setSelected(false);
        mImageButton.setBackgroundResource(mNormalButtonResid);
        mImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, only the will-select notice goes out, and only for an item that is not
                // yet selected.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mImageButton.isSelected() && mOnItemStateChangeListener != null) {
                        mOnItemStateChangeListener.onItemWillSelect(LHTabItem.this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (!mImageButton.isSelected()) {
                        mImageButton.setSelected(true);
                        mImageButton.setBackgroundResource(mSelectButtonResid);
                        if (mOnItemStateChangeListener != null) {
                            mOnItemStateChangeListener.onItemSelected(LHTabItem.this);
                        }
                    } 
                }
                // Returning false leaves the event to the ImageButton's own handling.
                return false;
            }
        });
        mTitleText.setText(mTitle);
    }

    /**
     * Changes only the selected state and background; the listener is not called.
     */
    public void setSelect(boolean is_select) {
        mImageButton.setSelected(is_select);
        if (is_select) {
            mImageButton.setBackgroundResource(mSelectButtonResid);
        } else {
            mImageButton.setBackgroundResource(mNormalButtonResid);
        }
    }

    public void setListener(onItemStateChangeListener listener) {
        mOnItemStateChangeListener = listener;
    }

    public interface onItemStateChangeListener {
        public void onItemWillSelect(LHTabItem item);
        public void onItemSelected(LHTabItem item);
    }
}
