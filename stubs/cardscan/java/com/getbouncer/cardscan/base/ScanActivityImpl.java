/*
 * Takes its layout and close button from the app's own resources rather than the library's.
 */
package com.getbouncer.cardscan.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selviren.mobile.R;

/**
 * Stand-in for the camera card-scanning library's scan screen. It shows the base layout, asks for
 * the camera permission (the answer reaches onRequestPermissionsResult) and, in place of a camera,
 * takes the card a run hands to onCardSeen.
 */
public abstract class ScanActivityImpl extends Activity {
    private static final int CAMERA_PERMISSION_REQUEST = 110;
    /** Set once the camera may run; the subclass sets it when the permission is granted. */
    protected boolean mIsPermissionCheckDone = false;
    /** Set by the subclass on a denial, so onResume does not ask again. */
    protected boolean wasPermissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardscan_scan_activity);
        findViewById(R.id.closeButton).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPermissionCheckDone || wasPermissionDenied) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mIsPermissionCheckDone = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * A card the camera saw. Like the camera, it is ignored until the permission check is done;
     * the expiry reaches onCardScanned as the numbers' decimal text.
     */
    public void onCardSeen(String number, int month, int year) {
        if (!mIsPermissionCheckDone) {
            return;
        }
        setNumberAndExpiryAnimated(Long.parseLong(number));
        onCardScanned(number, String.valueOf(month), String.valueOf(year));
    }

    protected abstract void setNumberAndExpiryAnimated(long number);

    protected abstract void onCardScanned(String pan, String expiryMonth, String expiryYear);
}
