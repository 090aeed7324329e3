/*
 * Base screen for the app's activities. In onCreate it sets up a non-cancellable progress HUD, the
 * location service and the shared BedBleManager. On each resume it checks permissions, Bluetooth
 * and, on API 23 and later, GPS: missing permissions go to PermissionsActivity, whose result code
 * 1 finishes the screen; Bluetooth off launches the system enable request; GPS off shows a dialog
 * offering Exit or location settings. While Bluetooth, or GPS on API 23+, is off,
 * dispatchTouchEvent keeps touches from the view tree and repeats the same prompts, so subclasses
 * only receive input once those are on.
 */
package com.solvimex.bedding.customatic.Activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.Utils.PermissionsChecker;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Shared with subclasses, which register their scan and connect listeners on it; it is
	 * initialised against the Application in onCreate.
	 */
	protected BedBleManager mBedBleManager = BedBleManager.getInstance();//蓝牙设备
	/**
	 * Subclasses show and dismiss it around long operations such as connecting;
	 * setCancellable(false) keeps the user from cancelling it with the back key.
	 */
	protected KProgressHUD kProgressHUD;
	protected Context context;

	private int activityCount = 0;//Activity实例数量

	/**
	 * Checked on every onResume; any missing entry sends the user to PermissionsActivity.
	 */
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private static final int PERMISSIONS_REQUESTCODE = 233;
	private static final int BLUETOOTH_REQUESTCODE = 666;

	private LocationManager lm;

	private boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up context, the HUD and lm before onResume and dispatchTouchEvent use them, since
		// both dereference them.
		if (!isInit) {
			isInit = true;
			context = this;
			kProgressHUD = KProgressHUD.create(context);
			kProgressHUD.setCancellable(false);

			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			mBedBleManager.init(this.getApplication());

			Log.e("56565", "初始化-=-=-=-=-=-=");
		}

		activityCount += 1;
		Log.e("556565", "新建activity,当前数量" + String.valueOf(activityCount));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mBedBleManager.isBluetoothEnable()) {//判断设备是否打开蓝牙
		}

		PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
		// Runs on every resume, so a permission revoked while the app was in the background is
		// requested again.
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {//判断权限
			startPermissionsActivity();
		}

		if (!mBedBleManager.isBluetoothEnable()) {//是否开启蓝牙
			//跳转系统设置界面
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The request is started without a result callback; the Bluetooth state is checked
			// again on the next resume or touch.
			enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);
		}

		// Only API 23 and later check GPS, so earlier versions never see the dialog; each resume
		// with GPS off shows a new dialog.
		if (Build.VERSION.SDK_INT >= 23) {//判断GPS是否打开
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Tips");
				builder.setMessage("We need open location to work.");
				builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit finishes only this activity; the screens beneath it stay on the
						// back stack.
						finish();
					}
				});
				builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转系统设置界面
						Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(enableBtIntent);
					}
				});
				builder.show();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stays false when a touch is blocked, so the caller treats the event as unhandled.
		boolean isEvent = false;
		// A blocked gesture prompts once, on its first touch; its move and up events are only swallowed.
		boolean isDown = ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		// Bluetooth is checked first and GPS only once Bluetooth is on, so at most one prompt
		// opens per ACTION_DOWN.
		if (!mBedBleManager.isBluetoothEnable()) {//判断设备是否打开蓝牙
			if (!isDown) return isEvent;
			//跳转系统设置界面
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);

		} else if (Build.VERSION.SDK_INT >= 23) {//判断GPS是否打开
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (!isDown) return isEvent;

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Tips");
				builder.setMessage("We need open location to work.");
				builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转系统设置界面
						Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(enableBtIntent);
					}
				});
				builder.show();
			} else {
				// Only this branch and the pre-23 branch below pass the event on to the view tree.
				isEvent = super.dispatchTouchEvent(ev);
			}
		} else {
			isEvent = super.dispatchTouchEvent(ev);
		}
		return isEvent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityCount == 0) {
			Log.e("56656", "销毁-=-=-=-=");
		}

		activityCount -= 1;
		Log.e("556565", "销毁activity,当前数量" + String.valueOf(activityCount));
	}

	/**
	 * 启动动态请求权限界面
	 */
	private void startPermissionsActivity() {
		// The result comes back to onActivityResult under PERMISSIONS_REQUESTCODE.
		PermissionsActivity.startActivityForResult(this, PERMISSIONS_REQUESTCODE, PERMISSIONS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 closes the screen; any other code from PermissionsActivity leaves it
		// open, and the next onResume checks the permissions again.
		if (requestCode == PERMISSIONS_REQUESTCODE && resultCode == 1) {//权限被拒绝
			finish();
		}

		// A refused Bluetooth request opens the prompt again.
		if (requestCode == BLUETOOTH_REQUESTCODE && resultCode != RESULT_OK) {//打开蓝牙
			//跳转系统设置界面
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);
		}

	}
}
