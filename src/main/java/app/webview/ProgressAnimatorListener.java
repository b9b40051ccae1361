/*
 * Listens for the end of a progress animation and hides the host's bar only when the last value is
 * 100.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Hides the bar once an animation has brought it to 100.
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final ProgressHost host;

    public ProgressAnimatorListener(int kind, ProgressHost host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An animation that stops short, such as loadUrl's 0 to 95, leaves the bar visible.
        if (host.progress == 100) {
            host.progressBar.setVisibility(View.GONE);
        }
    }
}
