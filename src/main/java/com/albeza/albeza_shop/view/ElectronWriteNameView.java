/*
 * Captures a handwritten signature as one Path drawn in black 6-px strokes. onTouchEvent extends
 * the path and counts move events in pointCount, and onDraw paints it. isSignOk treats at least 10
 * move events as a signature.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：记录笔迹，点数足够才算有效签名
 */
public class ElectronWriteNameView extends View {
    /** 已记录的笔迹点数 */
    public int pointCount = 0;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private final int mWidth;
    private final int mHeight;

    public ElectronWriteNameView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mWidth = screenWidth;
        mHeight = screenHeight;
        setBackgroundColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The constructor's screen sizes are the preferred size; resolveSize still honors an exact
        // or at-most size from the parent.
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new stroke with moveTo, so separate strokes are not joined
                // by a line.
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                pointCount++;
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events coming after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    public void cleanSignStatus() {
        // Clears all strokes and redraws the blank background.
        mPath.reset();
        invalidate();
    }

    public boolean isSignOk() {
        return pointCount >= 10;
    }
}
