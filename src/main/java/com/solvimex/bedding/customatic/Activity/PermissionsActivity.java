/*
 * Runs a permission request on behalf of another screen and hands back one result code. The caller
 * starts it through startActivityForResult with the permission names, which travel in an extra.
 * onCreate reads them back and either asks the system for the missing ones or finishes at once
 * with PERMISSIONS_GRANTED. The system's answer arrives in onRequestPermissionsResult, where a
 * single refusal is enough for PERMISSIONS_DENIED. Every outcome leaves through finishWith, so the
 * result code is set before the screen closes.
 */
package com.solvimex.bedding.customatic.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.solvimex.bedding.customatic.Utils.PermissionsChecker;

/**
 * 动态请求权限界面: asks for the permissions it is given and finishes with PERMISSIONS_GRANTED,
 * or PERMISSIONS_DENIED (1) when any is refused.
 */
public class PermissionsActivity extends AppCompatActivity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.solvimex.bedding.customatic.permission.extra_permission";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen returns here without asking a second time; the answer to the request
        // already in flight is still delivered to onRequestPermissionsResult.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Called with no names, the extra holds an empty array, lacksPermissions returns false and
        // the screen finishes granted without asking.
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array skips the loop and reports PERMISSIONS_GRANTED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWith(PERMISSIONS_DENIED);
                return;
            }
        }
        finishWith(PERMISSIONS_GRANTED);
    }

    private void finishWith(int result) {
        setResult(result);
        finish();
    }
}
