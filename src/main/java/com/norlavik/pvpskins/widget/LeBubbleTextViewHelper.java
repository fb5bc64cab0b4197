/*
 * The constructor only keeps the text and the arrow position. init must run next to build the
 * bubble and its popup around an anchor. show and dismissBubblePopupWindow use what init built, so
 * calling either of them before init throws a NullPointerException.
 */
package com.norlavik.pvpskins.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a LeBubbleView in a PopupWindow left of an anchor, its arrow pointing at the anchor's middle.
 */
public class LeBubbleTextViewHelper
{

    private final String mText;
    private final float mArrowPosition;
    private View mAnchor;
    private LeBubbleView mBubbleView;
    private PopupWindow mPopupWindow;

    /**
     * RIGHT, the only direction, puts the arrow on the bubble's right side.
     */
    public LeBubbleTextViewHelper(String text, float arrowPosition, LeBubbleView.ArrowDirection direction) {
        mText = text;
        mArrowPosition = arrowPosition;
    }

    public void init(View anchor) {
        mAnchor = anchor;
        mBubbleView = new LeBubbleView(anchor.getContext(), mArrowPosition);
        mBubbleView.setText(mText);
        mPopupWindow = new PopupWindow(mBubbleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LeBubbleView getBubbleView() {
        return mBubbleView;
    }

    public void show() {
        // The bubble is measured without constraints before it is shown, so its size is known for
        // placing it.
        mBubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] anchorAt = new int[2];
        mAnchor.getLocationInWindow(anchorAt);
        // This puts the bubble's right edge, arrow tip included, on the anchor's left edge.
        int x = anchorAt[0] - mBubbleView.getMeasuredWidth();
        // For example, an anchor at y 400 that is 60 px high and a bubble 80 px high with position
        // 0.5 give y = 400 + 30 - 40 = 390. The arrow tip then sits at 390 + 40 = 430, the
        // anchor's middle.
        int y = anchorAt[1] + mAnchor.getHeight() / 2 - Math.round(mBubbleView.getMeasuredHeight() * mArrowPosition);
        mPopupWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismissBubblePopupWindow() {
        mPopupWindow.dismiss();
    }
}
