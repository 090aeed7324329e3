/*
 * Device search screen. Each resume stops any running scan, installs scan and connect listeners on
 * the shared BedBleManager, and starts a new scan with the pull-to-refresh spinner showing.
 * Discovered devices are copied from the manager's list into the adapter as they arrive. Tapping
 * one stops scanning, shows the blocking HUD and connects after a short delay, passing along the
 * bed position received in the intent. A successful connection closes the screen; a failed one
 * dismisses the HUD and shows a toast.
 */
package com.solvimex.bedding.customatic.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.solvimex.bedding.customatic.Adapter.BleSearchAdapter;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.R;

/**
 * 搜索蓝牙设备页面
 */

public class SearchActivity extends BaseActivity {
    private SwipeRefreshLayout mRefresh;//搜索刷新
    private ListView mListview;//列表
    private BleSearchAdapter mAdapter;//列表adapter
    /**
     * Comes from the "position" extra, is 0 when that extra is absent, and is handed to connect
     * unchanged.
     */
    private int ps;//当前选择的床
    private ImageButton mBackBtn;//后退按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ps = intent.getIntExtra("position", 0);

        Log.e("5656", "当前选择的床：" + ps);

        setContentView(R.layout.activity_search);
        // Starts with no data; onDiscovery fills it.
        mAdapter = new BleSearchAdapter(context, null);
        mListview = (ListView) findViewById(R.id.deviceList);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //连接点击的蓝牙设备
                mBedBleManager.stopScan();

                // The tapped row's position indexes the manager's discovery list directly,
                // matching the adapter's contents; the bound check skips a tap whose index is no
                // longer in that list.
                if (position < mBedBleManager.getDiscoveryDevices().size()) {
                    final BleDevice device = mBedBleManager.getDiscoveryDevices().get(position);
                    // connect runs 300 ms after stopScan, on this thread's looper; the HUD appears
                    // at once and stays until the connect listener dismisses it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBedBleManager.connect(device, ps);
                        }
                    }, 300);
                    kProgressHUD.setAutoDismiss(false);
                    kProgressHUD.show();
                }
            }
        });

        mBackBtn = (ImageButton) findViewById(R.id.searchBackBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With BLE unsupported or Bluetooth off no scan starts, so the spinner is cleared
                // here; otherwise onStopScan clears it.
                if (mBedBleManager.isSupportBle() && mBedBleManager.isBluetoothEnable()) {
                    mBedBleManager.startScan();
                } else
                    mRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping first means the startScan below always begins a fresh scan, even if one was
        // still running.
        mBedBleManager.stopScan();
        //搜索蓝牙监听
        mBedBleManager.setOnScanListener(new BedBleManager.onScanListener() {
            @Override
            public void onDiscovery(BleDevice device) {
                // Each discovery replaces the adapter's data with the manager's full list instead
                // of appending the one device.
                mAdapter.setDatas(mBedBleManager.getDiscoveryDevices());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStopScan() {
                mRefresh.setRefreshing(false);
            }
        });

        //连接蓝牙监听
        mBedBleManager.setOnConnectListener(new BedBleManager.onConnectListener() {
            @Override
            public void onConnectSuccess(BleDevice bleDevice) {
                // Finishing returns the user to the screen that opened the search.
                kProgressHUD.dismiss();

                finish();
            }

            @Override
            public void onDisconnect(BleDevice bleDevice) {

            }

            @Override
            public void onConnectFail() {
                kProgressHUD.dismiss();
                Toast.makeText(context, "Connect failed", Toast.LENGTH_SHORT).show();
            }
        });

        mBedBleManager.startScan();
        mRefresh.setRefreshing(true);
    }
}
