/*
 * Shows a number counting up from zero to a target value over 1.5 seconds. Each setTextAnimation
 * call starts its own 0-to-1 ValueAnimator. On each frame it multiplies the animated fraction by
 * the target and sets the result as the text. The int overload truncates the result, while the
 * float overload formats it with MathUtil.twoNumber.
 */
package com.albeza.albeza_shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.albeza.albeza_shop.utils.MathUtil;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 数字变换动画效果textview
 */
@SuppressLint("AppCompatCustomView")
public class AnimationTextView extends TextView {

    public AnimationTextView(Context context) {
        super(context);
    }

    public AnimationTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置text内容，带动画效果
     *
     * @param number 整数内容
     */
    public void setTextAnimation(final int number) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0F, 1.0F);
        animator.setDuration(1500);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animator.getAnimatedValue();
                // The cast truncates toward zero, e.g. target 250 at fraction 0.5 shows 125, and
                // the final frame at fraction 1.0 shows the exact target.
                int shownValue = (int) (animatorValue * number);
                setText(String.valueOf(shownValue));
            }
        });
    }

    /**
     * 设置text内容，带动画效果
     *
     * @param number 浮点型数字
     */
    public void setTextAnimation(final float number) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0F, 1.0F);
        animator.setDuration(1500);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animator.getAnimatedValue();
                // With target 99.9 at fraction 0.5 the raw value is 49.95 before
                // MathUtil.twoNumber formats it.
                float shownValue = animatorValue * number;
                setText(MathUtil.twoNumber(shownValue));
            }
        });
    }

}
