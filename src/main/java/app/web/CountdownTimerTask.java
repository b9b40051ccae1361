package app.web;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.Base64;
import android.widget.TextView;

import app.bootstrap.GlobalState;
import app.bootstrap.MainWebActivity;

public final class CountdownTimerTask extends CountDownTimer {

    public final int mode;
    public final MainWebActivity host;

    public CountdownTimerTask(MainWebActivity host, long millisInFuture, long countDownInterval, int mode) {
        super(millisInFuture, countDownInterval);
        this.mode = mode;
        this.host = host;
        getToken();
    }

    public static void noOp(String s1, String s2) {
        // vazio
    }

    public static String getToken() {
        return "tb4idj6wgb4lw9bv3u4yvd39xmldfemlhdf67tio";
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encodedText) {
        try {
            String result;
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            getToken();
            String decodedText = new String(decodedBytes);
            String[] parts = decodedText.split("\u01da\u01d8\u0101");
            getToken();
            result = parts[1];

            noOp("\\'", "\\'") ;
            getToken();
            result = result.replace("\\'", "'");

            noOp("\n", "\n") ;
            getToken();
            result = result.replace("\\n", "\n");

            noOp("\\r", "\\r" ) ;
            getToken();
            result = result.replace("\\r", "");

            return result;
        } catch (Exception e) {
            getToken();
            return encodedText;
        }
    }

    @Override
    public final void onFinish() {
        switch (this.mode) {
            case 0:
                this.host.loadHomeUrl();
                getToken();
                return;
            default:
                getToken();
                return;
        }
    }

    @Override
    public final void onTick(long millisToFinish) {
        int mode = this.mode;
        MainWebActivity mainWebActivity = this.host;

        switch (mode) {
            case 0:
                TextView textView = mainWebActivity.titleView;
                long secRestantes = millisToFinish / 1000;
                noOp("", "");
                getToken();

                textView.setText(secRestantes + "");
                getToken();
                return;
            default:
                if (GlobalState.ready) {
                    mainWebActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    mainWebActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                getToken();
                return;
        }
    }
}
