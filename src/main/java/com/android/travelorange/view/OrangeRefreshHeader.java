/*
 * Shows a frame animation as the pull-to-refresh header and drives it from the PtrFrameLayout
 * callbacks: while the user pulls, the image fades in with the pull distance; during the refresh
 * the frames play; on completion they stop. Once setPtrFrameLayout has been called, completion is
 * held back by a hook until a 200 ms fade-out finishes, and onUIReset then hides the view and
 * restores full scale.
 */
package com.android.travelorange.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.android.travelorange.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 橘橘刷新
 */
public class OrangeRefreshHeader extends AppCompatImageView implements PtrUIHandler {

    /**
     * Shared between mScaleAnimation, which lowers it from 1 to 0 to set the alpha, and onUIReset,
     * which sets it back to 1.
     */
    private float mScale = 1.0f;

    public OrangeRefreshHeader(Context context) {
        this(context, null);
    }

    public OrangeRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast requires the resource to be an animation-list; setting this view as callback
        // routes each frame change to invalidateDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.loading_orange_anim_list_1);
        animationDrawable.setCallback(this);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageDrawable(animationDrawable);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {

        // The layout runs this hook in place of finishing completion right away, so the fade can
        // play first.
        final PtrUIHandlerHook mPtrUIHandlerHook = new PtrUIHandlerHook() {
            @Override
            public void run() {
                // 刷新完成时先播放渐隐动画
                startAnimation(mScaleAnimation);
            }
        };

        mScaleAnimation.setDuration(200);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // 动画执行完毕后执行真正的回复操作
                mPtrUIHandlerHook.resume();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        ptrFrameLayout.setRefreshCompleteHook(mPtrUIHandlerHook);
    }


    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {
        // The background is redrawn by invalidating the whole view; every other drawable, such as
        // the animation frames, goes through the normal image view handling.
        if (dr == getBackground()) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Stays hidden until the next pull makes it visible again in onUIPositionChange.
        setVisibility(INVISIBLE);
        mScale = 1.0f;

        // 停止动画
        final AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.stop();
        setScaleX(mScale);
        setScaleY(mScale);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        final AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        final AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        setVisibility(VISIBLE);

        // 下拉进度
        final float percent = Math.min(1f, ptrIndicator.getCurrentPercent());

        // Alpha follows the pull only before the refresh starts; for example, a percent of 0.6
        // gives (int)(255 × 0.6) = 153.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            getDrawable().setAlpha((int) (0xFF * percent));
        }
    }

    /**
     * 缩放动画
     */
    public final Animation mScaleAnimation = new Animation() {
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Called on each frame of the 200 ms fade; at interpolatedTime 0.5 the scale is 0.5
            // and the alpha (int)(255 × 0.5) = 127.
            mScale = 1f - interpolatedTime;
            getDrawable().setAlpha((int) (0xFF * mScale));
            invalidate();
        }
    };

}
