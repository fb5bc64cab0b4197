/*
 * Sizes its padding from an arrow size of 10 dp. In onDraw it paints a single path, a rounded
 * rectangle joined to a triangle, in the bubble colour. It paints that path before TextView draws
 * the text, so the text lies on top.
 */
package com.norlavik.pvpskins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.TextView;

import com.norlavik.pvpskins.R;

/**
 * A TextView drawn as a rounded bubble with an arrow on its right side, arrowPosition of the way down.
 */
public class LeBubbleView extends TextView
{

    public enum ArrowDirection
    {
        RIGHT
    }

    private final float mArrowPosition;
    private final float mArrowSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LeBubbleView(Context context, float arrowPosition) {
        super(context);
        mArrowPosition = arrowPosition;
        float density = getResources().getDisplayMetrics().density;
        mArrowSize = 10 * density;
        int padding = Math.round(mArrowSize);
        // The right padding is double the others so the text keeps clear of the arrow strip at the
        // bubble's right edge.
        setPadding(padding, padding, 2 * padding, padding);
        setMaxWidth(Math.round(200 * density));
        setTextColor(Color.WHITE);
        mPaint.setColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rounded body stops one arrow size short of the view's right edge, and the arrow
        // fills the rest.
        float right = getWidth() - mArrowSize;
        float arrowY = getHeight() * mArrowPosition;
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, right, getHeight()), mArrowSize, mArrowSize, Path.Direction.CW);
        // The triangle is two arrow sizes tall, with its base on the body's edge and its tip on
        // the view's edge. At height 80, position 0.5 and density 2, the base runs from y 20 to 60
        // and the tip is at 40.
        mPath.moveTo(right, arrowY - mArrowSize);
        mPath.lineTo(getWidth(), arrowY);
        mPath.lineTo(right, arrowY + mArrowSize);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        // This comes after the path, so the text is drawn over the bubble.
        super.onDraw(canvas);
    }
}
