package app.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;
import app.bootstrap.camera.activity.CameraActivity;
import app.common.PermissionUtils;
import app.config.AppConfig;
import app.util.PlatformCompat;
import app.bootstrap.webview.X5WebViewImpl;
import app.webview2.EncodedStrings;
import app.webview2.PrefsCache;

import java.util.Hashtable;

import kceq.e6ed.R;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final MainWebActivity host;

    public ActionClickListener(MainWebActivity host, int action) {
        getToken();
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        MainWebActivity mActivity = host;

        switch (action) {
            case 0:
                mActivity.webContainer.setVisibility(View.GONE);
                getToken();
                return;
            case 1:
                mActivity.leftButton.setEnabled(true);
                mActivity.middleButton.setEnabled(false);
                AppConfig.refresh();
                mActivity.bottomBar.setVisibility(View.GONE);
                getToken();
                return;
            case 2:
                mActivity.leftButton.setEnabled(true);
                mActivity.middleButton.setEnabled(false);
                AppConfig.refresh();
                getToken();
                return;
            case 3:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getToken();
                return;
            case 4:
                if (mActivity.currentView instanceof X5WebViewImpl) {
                    if (mActivity.currentView != null && mActivity.x5WebView.canGoBack()) {
                        mActivity.x5WebView.goBack();
                    }
                } else if (mActivity.currentView != null && mActivity.systemWebView.canGoBack()) {
                    mActivity.systemWebView.goBack();
                }
                getToken();
                return;
            case 5:
                if (mActivity.currentView instanceof X5WebViewImpl) {
                    if (mActivity.currentView != null && mActivity.x5WebView.canGoForward()) {
                        mActivity.x5WebView.goForward();
                    }
                } else if (mActivity.currentView != null && mActivity.systemWebView.canGoForward()) {
                    mActivity.systemWebView.goForward();
                }
                getToken();
                return;
            case 6:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getToken();
                return;
            case 7:
                if (mActivity.currentView instanceof X5WebViewImpl) {
                    mActivity.x5WebView.reload();
                } else {
                    mActivity.systemWebView.reload();
                }
                getToken();
                return;
            case 8:
                if (mActivity.currentView != null) {
                    mActivity.loadUrl(mActivity.currentUrl);
                }
                getToken();
                return;
            case 9:
                mActivity.exitConfirm();
                getToken();
                return;
            case 10:
                getToken();
                String[] strs = {StringDecoder.decodeValue(decodeText(""))};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtils.hasPermissions(mActivity, strs)) {
                        if (mActivity != null && !PermissionUtils.hasPermissions(mActivity, strs)) {
                            PlatformCompat.requestActivityPermissions(mActivity, strs);
                        }
                        return;
                    }
                }
                Camera camera = null;
                boolean isCameraAvailable;

                try {
                    camera = Camera.open();
                    isCameraAvailable = true;
                } catch (Exception e) {
                    isCameraAvailable = false;
                }

                if (isCameraAvailable && camera != null) {
                    camera.release();
                }

                if (isCameraAvailable) {
                    mActivity.startActivity(new Intent(mActivity, CameraActivity.class));
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.ah), Toast.LENGTH_SHORT).show();
                }
                getToken();
                return;
            case 11:
                EncodedStrings.showMessage(mActivity, mActivity.getString(R.string.ad));
                getToken();
                return;
            case 12:
                mActivity.consentPanel.setVisibility(View.GONE);
                Hashtable<String, String> map = PrefsCache.values;
                getToken();
                String decodedString = StringDecoder.decodeValue(decodeText(""));
                noOp("", "");
                String key = decodeText("");
                map.put(decodedString, key);
                noOp("", "");
                String preferenceName = StringDecoder.decodeValue(decodeText(""));
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(decodedString, key);
                editor.commit();
                mActivity.loadHomeUrl();
                mActivity.requestPermissions();
                getToken();
                return;
            case 13:
                mActivity.webContainer.setVisibility(View.VISIBLE);
                getToken();
                String str = StringDecoder.decodeValue(decodeText(""));
                mActivity.viewerWebView.loadUrl(str);
                getToken();
                return;
            default:
                mActivity.webContainer.setVisibility(View.VISIBLE);
                getToken();
                String anotherString = StringDecoder.decodeValue(decodeText(""));
                mActivity.viewerWebView.loadUrl(anotherString);
                getToken();
                return;
        }
    }

    public static String getToken() {
        return "";
    }

    public static void noOp(String s, String s2) {

    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String str) {
        try {
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            String decoded = new String(decodedBytes);

            getToken();
            noOp("", "") ;
            decoded = decoded.split("")[1];

            getToken();
            decoded = decoded.replace("\\'", "'");

            noOp("\n", "\n") ;
            getToken();
            decoded = decoded.replace("", "\n");

            noOp("", "") ;
            getToken();
            decoded = decoded.replace("", "");

            return decoded;
        } catch (Exception e) {
            getToken();
        }
        return str;
    }
}
