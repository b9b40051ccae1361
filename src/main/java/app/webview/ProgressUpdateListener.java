package app.webview;

import android.animation.ValueAnimator;

// Moves the bar to each animated value: kind 0 for a ProgressHost, 1 for a WebViewConfigurator.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ProgressHost host;

    public ProgressUpdateListener(int kind, ProgressHost host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        host.progress = (Integer) animation.getAnimatedValue();
        host.progressBar.setProgress(host.progress);
    }
}
