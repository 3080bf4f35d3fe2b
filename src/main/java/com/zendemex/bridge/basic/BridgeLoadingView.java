/*
 * Draws a loading spinner of 12 rounded spokes whose opacity rises around the circle, stepped
 * round by a ValueAnimator. The animator moves rotation through 0 to 11 in each 600 ms cycle, and
 * onDraw turns each step into 30 degrees, so the fade pattern jumps one spoke at a time. The
 * animation starts when the view is attached or becomes visible and is torn down when it is
 * detached or hidden. The view always measures itself as a size-by-size square, 26 dp by default.
 */
package com.zendemex.bridge.basic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 桥控加载View
 *
 */
public class BridgeLoadingView extends View {
    public Paint paint;
    public int color = Color.WHITE;
    public int rotation = 0;
    /**
     * Kept in a field so that stopAnimation can remove this same listener instance.
     */
    public final ValueAnimator.AnimatorUpdateListener updateListener = animator -> updateRotation(animator);

    private void updateRotation(ValueAnimator animator) {
        this.rotation = (int) animator.getAnimatedValue();
        invalidate();
    }

    public ValueAnimator animator;
    /**
     * Converts 26 dp to pixels; at density 3.0 this is 78 px.
     */
    public int size = (int) (26.0f * getResources().getDisplayMetrics().density);

    public BridgeLoadingView(Context context) {
        this(context, null);
    }

    public BridgeLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BridgeLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        color = Color.WHITE;
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 绘制叶片
     *
     * @param canvas    画布
     * @param rotation  旋转角度
     */
    public final void drawSpokes(Canvas canvas, int rotation) {
        int spokeCount = 12;
        // Integer division happens before widening, so size 78 gives width 6 and length 13, and
        // size 26 gives 2 and 4.
        float lineWidth = this.size / 12;
        int lineLength = this.size / 6;

        paint.setStrokeWidth(lineWidth);

        // 移动画布原点到视图中心点
        canvas.rotate(rotation, this.size / 2f, this.size / 2f);
        canvas.translate(this.size / 2f, this.size / 2f);

        // Rotations add up, 30 degrees per pass, while alpha rises from 21 (255 × 1/12) to 255, so
        // the trail fades behind the last, opaque spoke.
        for (int i = 0; i < spokeCount; i++) {
            // 每个叶片间隔30度
            canvas.rotate(360f / spokeCount);

            paint.setAlpha((int) (255f * (i + 1) / spokeCount));

            // 原点沿y轴负方向移到叶片起点后绘制叶片
            canvas.translate(0, -this.size / 2f + lineWidth / 2f);
            canvas.drawLine(0, 0, 0, lineLength, paint);

            // Moves back to the centre so the next rotation pivots about the middle of the view.
            canvas.translate(0, this.size / 2f - lineWidth / 2f);
        }
    }

    public void startAnimation() {
        if (animator == null) {
            // Twelve values over 600 ms is about 50 ms per step, one step per spoke.
            animator = ValueAnimator.ofInt(0, 11);
            animator.addUpdateListener(updateListener);
            animator.setDuration(600);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * 取消动画
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.removeAllUpdateListeners();
            animator.cancel();
            // Nulling the animator makes the next startAnimation build a new one with the listener
            // added again.
            animator = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer also confines the rotate and translate calls left by drawSpokes, which
        // restoreToCount then undoes.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        drawSpokes(canvas, rotation * 30);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, because drawSpokes assumes width and height both
        // equal size.
        setMeasuredDimension(this.size, this.size);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        // requestLayout makes onMeasure apply the new size, and spoke width and length follow on
        // the next draw.
        this.size = size;
        requestLayout();
    }
}
