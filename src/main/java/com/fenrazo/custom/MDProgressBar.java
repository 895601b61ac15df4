package com.fenrazo.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形加载进度：startLoading 后圆弧转满一圈，完成时回调 OnPasswordCorrectlyListener
 */
public class MDProgressBar extends View {

    // 一圈的时长
    private static final long LOADING_TIME = 1200L;

    private Paint paint;
    private RectF oval = new RectF();
    private float sweepAngle = 0f;
    private ValueAnimator animator;
    private OnPasswordCorrectlyListener listener;

    public MDProgressBar(Context context) {
        this(context, null);
    }

    public MDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF8A00);
    }

    public void setOnPasswordCorrectlyListener(OnPasswordCorrectlyListener listener) {
        this.listener = listener;
    }

    /**
     * 开始加载动画，转满一圈后回调 onPasswordCorrectly
     */
    public void startLoading() {
        if (animator != null) {
            animator.cancel();
        }
        sweepAngle = 0f;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(LOADING_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onPasswordCorrectly();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - inset * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, -90f, sweepAngle, false, paint);
    }

    /**
     * 加载完成（密码校验通过）的回调
     */
    public interface OnPasswordCorrectlyListener {
        void onPasswordCorrectly();
    }
}
