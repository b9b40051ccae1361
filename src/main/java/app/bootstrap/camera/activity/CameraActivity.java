package app.bootstrap.camera.activity;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import share.ActionClickListener;

import kceq.e6ed.R;

// The QR-scan screen: back, torch and gallery buttons.
public final class CameraActivity extends Activity {
    // Whether the torch should be on.
    public boolean toggled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        findViewById(R.id.camera_back).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.torch).setOnClickListener(new ActionClickListener(this, 1));
        findViewById(R.id.gallery).setOnClickListener(new ActionClickListener(this, 2));
    }

    // Turns the first camera's torch on or off as toggled says.
    public void onToggleChanged() {
        CameraManager manager = getSystemService(CameraManager.class);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length > 0) {
                manager.setTorchMode(ids[0], toggled);
            }
        } catch (CameraAccessException e) {
            toggled = false;
        }
    }
}
