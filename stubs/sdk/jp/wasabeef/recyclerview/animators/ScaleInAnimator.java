/**
 * Stand-in for RecyclerView Animators 2.x (the support-library line is not served by any
 * registry): the support DefaultItemAnimator, whose added items also grow from nothing to full
 * size while they fade in.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration());
        return super.animateAdd(holder);
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        reset(holder.itemView);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        super.endAnimation(holder);
        reset(holder.itemView);
    }

    private static void reset(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
