/*
 * Handles long presses on a com.tencent.smtt.sdk WebView inside MainWebActivity. When the activity
 * allows long clicks and the hit target is an image or a linked image, it shows a cancelable
 * single-choice dialog with four items from string resources. The chosen index goes to
 * ImageMenuChoiceListener together with the hit result. decodeText is a standalone static helper.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.R;
import app.bootstrap.MainWebActivity;
import app.bootstrap.webview.X5WebViewImpl;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

// X5WebViewImpl 中图片的长按响应, 弹出菜单
public final class WebImageLongClickListener implements View.OnLongClickListener {

    public final android.app.Activity activity;
    public final com.tencent.smtt.sdk.WebView webView;

    /**
     * The constructor accepts only MainWebActivity, so the cast in onLongClick holds for every
     * instance.
     */
    public WebImageLongClickListener(MainWebActivity activity, X5WebViewImpl webView) {
        this.activity = activity;
        this.webView = webView;
        ruleKey();
    }

    // 不使用参数, 什么也不做
    public static void consume(String first, String second) {}

    public static String ruleKey() {
        return "xw387nn4nuc2jebyaxhz6pnax6iy2yqrjwv56ak58z";
    }

    // Base64 解码, 取分隔符后的部分, 再还原转义字符; 失败时原样返回
    public static String decodeText(final String text) {
        String s;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            String decoded = new String(data);
            ruleKey();
            consume("\ue7c8\u016b\u0105", "\ue7c8\u016b\u0105");
            s = decoded.split("\ue7c8\u016b\u0105")[1];
        } catch (Exception e) {
            ruleKey();
            return text;
        }
        ViewConfiguration.getPressedStateDuration();
        ruleKey();
        consume("\\'", "\\'");
        ruleKey();
        Thread.yield();
        s = s.replace("\\'", "'");
        Thread.currentThread();
        ruleKey();
        SystemClock.elapsedRealtime();
        ruleKey();
        ViewConfiguration.getLongPressTimeout();
        s = s.replace("\\n", "\n");
        ruleKey();
        Collections.emptySet();
        ruleKey();
        Executors.defaultThreadFactory();
        s = s.replace("\\r", "");
        Calendar.getInstance();
        ruleKey();
        return s;
    }

    @Override
    public final boolean onLongClick(View v) {
        android.app.Activity act = activity;
        if(((MainWebActivity) act).isLongClickAllowed()) {
            WebView.HitTestResult result = this.webView.getHitTestResult();
            int type = result.getType();
            // 图片或带链接的图片
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // With the image menu off, the press is still consumed, so no menu appears and
                // nothing else handles it.
                if (!AppConfig.imageMenuEnabled) {
                    return true;
                }
                AppConfig.prepareImageMenu(this.activity);

                final String saveLabel = act.getString(R.string.b4);
                final String shareLabel = act.getString(R.string.b8);
                final String openLabel = act.getString(R.string.b7);
                final String cancelMsg  = act.getString(R.string.ai);
                // Item order fixes the index passed to ImageMenuChoiceListener, and index 0 is
                // shown preselected.
                String[] items = {saveLabel, shareLabel, openLabel, cancelMsg};
                final AlertDialog imageListItemDialog = new AlertDialog
                        .Builder(this.activity)
                        .setSingleChoiceItems(items, 0, new ImageMenuChoiceListener(this, result))
                        .create();
                imageListItemDialog.setCancelable(true);
                String title = this.activity.getString(R.string.b6);
                imageListItemDialog.setTitle(title);
                imageListItemDialog.show();
                return true;
            }

            return false;
        }
        return false;
    }
}
