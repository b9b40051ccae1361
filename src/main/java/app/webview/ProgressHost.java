/*
 * Holds the views and progress state shared between a system web view's clients and
 * MainWebActivity. setProgress runs a ValueAnimator whose update listener copies each value into
 * progress and the bar, and whose end listener reads progress to decide whether to hide the bar.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import app.bootstrap.MainWebActivity;

// What a web view's chrome client and bridge act on: its screen, progress bar and views.
public class ProgressHost {
    public Context context;
    public MainWebActivity webActivity;
    public ProgressBar progressBar;
    public View contentView;
    public View errorView;
    public View progressView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Last animated value; written by ProgressUpdateListener and read by ProgressAnimatorListener.
     */
    public int progress;

    /**
     * Starts a fresh animator on each call and does not cancel an earlier one, so overlapping
     * calls both write to progress.
     */
    public final void setProgress(int from, int to, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ProgressUpdateListener(0, this));
        animator.addListener(new ProgressAnimatorListener(0, this));
        animator.setDuration(durationMillis);
        // Decelerating, so the bar moves fast at first and slows near the target.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}
