/*
 * Animates the search engine grid's item additions and removals as scale pops, and reports to a
 * listener when the last one ends. RecyclerView first queues holders through animateAdd and
 * animateRemove, then calls runPendingAnimations, which starts every queued animation. Each
 * animation's end callback removes its holder from its queue and dispatches the per-item finish.
 * When both queues are empty, it dispatches the overall finish and calls the listener's add or
 * remove hook. Change and move animations are declined.
 */
package com.lanredor.browser.view.searchengine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lanredor.browser.handler.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues are kept until animations finish rather than cleared on start, so isRunning stays true
 * while any item is still animating.
 */
public class SearchEngineItemAnimator extends SimpleItemAnimator {

    /**
     * A holder is removed only in its own end callback, including during the staggered start
     * delay, so the queue drains in completion order.
     */
    private List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();

    /**
     * Notified once both queues have emptied; may be null, and every call checks for that.
     */
    private AnimationFinishListener listener;

    /**
     * Lets the owning view unlock input after items appear, and move on after items vanish.
     */
    interface AnimationFinishListener {
        void onAddFinished();
        void onRemoveFinished();
    }

    /**
     * Each queued add gets its own scale animation, started later on the main thread; the loop
     * only builds and schedules them.
     */
    private void runAddAnimations() {
        for (int i = 0; i < pendingAdds.size(); i++) {
            final RecyclerView.ViewHolder holder = pendingAdds.get(i);
            final View view = holder.itemView;
            AnimatorSet animatorSet = new AnimatorSet();
            // Keyframes 0, 1.05, 1.0 grow the item slightly past full size before it settles back.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1.05f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1.05f, 1.0f);
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.setTarget(view);
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Removing the holder before the check makes the last finisher see an empty
                    // queue; because isRunning also counts pendingRemoves, onAddFinished waits for
                    // removals too.
                    pendingAdds.remove(holder);
                    dispatchAddFinished(holder);
                    if (!isRunning() && pendingAdds.size() == 0) {
                        dispatchAnimationsFinished();
                        if (listener != null) listener.onAddFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Each add waits its position times 20 ms, so items pop in one after another; for
            // example, position 3 waits 60 ms. The view becomes visible only when its animation
            // starts.
            MainThreadHandler.getInstance().postDelayed(new Runnable(){
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    animatorSet.start();
                }
            }, holder.getLayoutPosition() * 20);
        }
    }

    /**
     * Removals start at once with no stagger, unlike adds.
     */
    private void runRemoveAnimations() {
        for (int i = 0; i < pendingRemoves.size(); i++) {
            final RecyclerView.ViewHolder holder = pendingRemoves.get(i);
            final View view = holder.itemView;
            // The view is hidden before its 50 ms shrink starts, so it disappears immediately and
            // the shrink mainly times the end callback.
            view.setVisibility(View.INVISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.05f, 0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.05f, 0);
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.setTarget(view);
            animatorSet.setDuration(50);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pendingRemoves.remove(holder);
                    dispatchRemoveFinished(holder);
                    // Fires only when both queues are empty, so a batch of removals calls
                    // onRemoveFinished once, after the last one.
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                        if (listener != null) listener.onRemoveFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Returning true tells RecyclerView that this holder needs a later runPendingAnimations
        // call.
        return pendingAdds.add(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        return pendingRemoves.add(holder);
    }

    public void setListener(AnimationFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isRunning() {
        // True from the first queued holder until the last end callback has removed its holder
        // from its queue.
        return (!pendingAdds.isEmpty() || !pendingRemoves.isEmpty());
    }

    @Override
    public void runPendingAnimations() {
        // When both queues are filled, both run.
        if (!pendingAdds.isEmpty()) {
            runAddAnimations();
        }
        if (!pendingRemoves.isEmpty()) {
            runRemoveAnimations();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Returning false means changes and moves request no pending run and are applied without
        // animation.
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return false;
    }
}
