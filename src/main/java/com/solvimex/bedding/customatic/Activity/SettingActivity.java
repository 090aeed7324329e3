/*
 * Shows a settings list for two bed slots, indexes 0 and 1, whose state comes from the
 * BedBleManager singleton, and lets the user pair, rename, inspect or disconnect each bed.
 * refreshSetting fills one Category per bed: a header plus either one "select" row or three rows
 * for name, information and disconnect, depending on whether that bed is connected. SettingAdapter
 * flattens the categories into list rows, with each category's header as its first row. A click is
 * mapped back to a bed index and a row within that bed, then sent to SearchActivity, the rename
 * dialog, the info dialog or disconnect. BleReceiver rebuilds the same list on every connect or
 * disconnect broadcast until onDestroy unregisters it.
 */
package com.solvimex.bedding.customatic.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.Manager.BedModle;
import com.solvimex.bedding.customatic.R;
import com.solvimex.bedding.customatic.Utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity{
    private ListView mListview;
    private ListView mListView2;
    private ImageButton mBackBtn;
    private SettingAdapter mAdapter;
    private SettingAdapter mAdapter2;
    private List<String> setting = new ArrayList<String>();
    private List<String> setting2 = new ArrayList<String>();
    private BleReceiver mBleReceiver = new BleReceiver();
    /**
     * Both Category objects live for the whole activity; refreshSetting empties and refills them,
     * so settingData and the adapter keep pointing at the same objects.
     */
    private Category bed1 = new Category("Bed1");
    private Category bed2 = new Category("Bed2");
    private List<Category> settingData = new ArrayList<Category>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mBackBtn = (ImageButton)findViewById(R.id.settingBackBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListview = (ListView)findViewById(R.id.settingList);
        mListView2 = (ListView)findViewById(R.id.settingList2);

        // Rebuilding the list on connect and disconnect broadcasts keeps the visible rows in step
        // with each bed's state; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BedBleManager.BLE_CONNECT);
        intentFilter.addAction(BedBleManager.BLE_DISCONNECT);
        registerReceiver(mBleReceiver, intentFilter);

        // The list must be filled before the adapter is created, since getCount and getView read
        // settingData directly.
        refreshSetting();

        mAdapter = new SettingAdapter(context, settingData);
        mListview.setAdapter(mAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = -1;
                Log.e("9090", "位置"+position+"section"+id);
                // map the flat list position to a bed index and a row inside that bed
                int firstIndex = 0;
                for(int i = 0; i < settingData.size(); i++) {
                    int length = settingData.get(i).getItemCount();
                    for(int j = 0; j < length; j++){
                        if(position - firstIndex - j == 0) {
                            pos = j;
                            id = i;
                            break;
                        }
                    }
                    firstIndex += length;
                }
                Log.e("9090","位置"+pos);

                // Row 1 is "select" when the bed is not connected and "name" when it is. The
                // connection is therefore checked again at click time to choose between
                // SearchActivity and the rename dialog. Header rows give pos 0 and match no
                // branch.
                if(pos == 1){
                    if(BedBleManager.getInstance().getBed((int)id) == null ||
                            BedBleManager.getInstance().getBed((int)id).getConnectState() != BedModle.CONNECT_STATE_CONNECTED) {
                        Intent intent = new Intent(context, SearchActivity.class);
                        // The bed slot index tells SearchActivity which of the two beds to pair.
                        intent.putExtra("position", (int)id);
                        startActivity(intent);
                    }
                    else {
                        showDeviceName((int)id);
                    }
                }
                else if(pos == 2){
                    showDeviceInfo((int)id);
                }
                else if(pos == 3){
                    disconnect((int)id);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBleReceiver);
    }
    /**
     * Each bed gets three action rows if its BedModle exists and reports CONNECT_STATE_CONNECTED,
     * otherwise a single select row. The order of addItem calls sets the row numbers 1, 2 and 3
     * that the click handler relies on.
     */
    private void refreshSetting(){
        bed1.clear();
        bed2.clear();
        settingData.clear();

        if(BedBleManager.getInstance().getBed(0) != null &&
                BedBleManager.getInstance().getBed(0).getConnectState() == BedModle.CONNECT_STATE_CONNECTED) {
            bed1.addItem(getString(R.string.setting_name));
            bed1.addItem(getString(R.string.setting_deviceinformation));
            bed1.addItem(getString(R.string.setting_disconnect));
        }
        else {
            bed1.addItem(getString(R.string.setting_select));
        }

        if(BedBleManager.getInstance().getBed(1) != null &&
                BedBleManager.getInstance().getBed(1).getConnectState() == BedModle.CONNECT_STATE_CONNECTED) {
            bed2.addItem(getString(R.string.setting_name));
            bed2.addItem(getString(R.string.setting_deviceinformation));
            bed2.addItem(getString(R.string.setting_disconnect));
        }
        else {
            bed2.addItem(getString(R.string.setting_select));
        }

        // Bed 0 must be added before bed 1, because the category index in settingData is used as
        // the bed index passed to BedBleManager.
        settingData.add(bed1);
        settingData.add(bed2);
    }

    private void showDeviceInfo(int position){
        // Nothing is read or shown unless Bluetooth is on and BLE is supported; a null bed shows
        // nothing at all.
        if(BedBleManager.getInstance().isBluetoothEnable() && BedBleManager.getInstance().isSupportBle())
        {
            BedModle bedModle = BedBleManager.getInstance().getBed(position);
            if(bedModle != null) {
                if (bedModle.getConnectState() != BedModle.CONNECT_STATE_CONNECTED) {
                    Toast.makeText(context, "Device disconnect", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog needs all five information strings. If any is still null,
                    // readInfo is started instead and a toast is shown, so the dialog only appears
                    // on a later tap once every string is set.
                    if (bedModle.getManufacturerString() != null
                            && bedModle.getSofawareString() != null
                            && bedModle.getFirmwareString() != null
                            && bedModle.getHardwareString() != null
                            && bedModle.getModelString() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Device Information");
                        builder.setMessage("Manufacturer Name:" + bedModle.getManufacturerString()
                                + "\nModel Number:" + bedModle.getModelString()
                                + "\nHardware Revision:" + bedModle.getHardwareString()
                                + "\nFirmware Revision:" + bedModle.getFirmwareString()
                                + "\nSoftware Revision:" + bedModle.getSofawareString());
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        BedBleManager.getInstance().readInfo(bedModle);
                        Toast.makeText(context, "Read Information...", Toast.LENGTH_SHORT).show();
                    }

                    Log.e("233",
                            BedBleManager.getInstance().manufacturerString
                                    + BedBleManager.getInstance().modelString
                                    + BedBleManager.getInstance().hardwareString
                                    + BedBleManager.getInstance().firmwareString
                                    + BedBleManager.getInstance().sofawareString);
                }
            }
        }
        else {
            Toast.makeText(context, "BLE not support or power off", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeviceName(int position){
        // The bed is looked up once, when the dialog is built, and the OK handler uses that same
        // object. The dialog still opens when the bed is null and then shows an empty current
        // name.
        final BedModle bedModle = BedBleManager.getInstance().getBed(position);

        final EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setMaxLines(1);
        // New names are capped at 15 characters and kept to a single line.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Device Name");
        builder.setMessage("Device Name:"+(bedModle != null?bedModle.getName():""));
        builder.setView(editText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(bedModle != null) {
                    // The new name is stored in the "changedname" preferences under the bed's MAC
                    // address and also set on the live BedModle, so the stored value is keyed to
                    // the device rather than to the slot.
                    new SharedPreferencesHelper(context, "changedname").put(bedModle.getMac(), editText.getText()+"");
                    bedModle.setName(editText.getText()+"");
                }
                else {
                    Toast.makeText(context,"Device disconnect", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog tempDialog = builder.create();
        // ADJUST_PAN shifts the dialog window instead of resizing it when the keyboard opens.
        tempDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //show the soft keyboard for the edittext once the dialog is shown
        tempDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 1);
            }
        });
        tempDialog.show();

        Log.e("233",
                BedBleManager.getInstance().manufacturerString
                        + BedBleManager.getInstance().modelString
                        + BedBleManager.getInstance().hardwareString
                        + BedBleManager.getInstance().firmwareString
                        + BedBleManager.getInstance().sofawareString);
    }

    /**
     * Disconnection is requested only for a bed that exists and is connected; any other case only
     * shows a toast.
     */
    private void disconnect(int position){
        if(BedBleManager.getInstance().isBluetoothEnable() && BedBleManager.getInstance().isSupportBle())
        {
            BedModle bedModle = BedBleManager.getInstance().getBed(position);
            if((bedModle != null) && (bedModle.getConnectState() == BedModle.CONNECT_STATE_CONNECTED)){
                BedBleManager.getInstance().disConnect(position);
                Toast.makeText(context, "Device disconnect", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, "Device already disconnect", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(context, "BLE not support or power off", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flattens a list of Category objects into rows. Each category adds getItemCount rows, and row
     * 0 of each category is its header.
     */
    private class SettingAdapter extends BaseAdapter {

        private Context mContext;
        private List<Category> datas;
        /**
         * Two view types are used: header rows and item rows. getItemViewType decides between them
         * by position.
         */
        private static final int TYPE_ITEM = 2;
        private static final int TYPE_CATEGORY_ITEM = 1;

        public SettingAdapter(Context context, List<Category> data){
            datas = data;
            mContext = context;
        }

        public void setDatas(List<SettingActivity.Category> data){
            datas = data;
        }

        @Override
        public int getCount() {
            // The total is the sum of every category's header and items, so the two beds give
            // between 4 rows (both disconnected) and 8 rows (both connected).
            int counter = 0;
            if (datas != null) {
                for(Category item:datas){
                    int itemCount = item.getItemCount();
                    counter += itemCount;
                }
            }
            return counter;
        }

        @Override
        public Object getItem(int position) {
            String item = null;
            // Positions that fall outside every category, including position equal to getCount,
            // come back as null from the loop below.
            if (datas == null || position < 0
                    || position > getCount()) {
                return item;
            }
            int categroyFirstIndex = 0;
            for (Category category : datas) {
                int size = category.getItemCount();
                // categoryIndex is the position relative to the start of the current category.
                // Only a value in 0 to size-1 belongs to it, and Category.getItem turns 0 into the
                // header name.
                int categoryIndex = position - categroyFirstIndex;
                if (categoryIndex < size && categoryIndex >= 0) {
                    item = category.getItem(categoryIndex);
                    break;
                }
                categroyFirstIndex += size;
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemViewType(int position) {
            int itemViewType = TYPE_ITEM;
            if (datas == null || position < 0
                    || position > getCount()) {
                return itemViewType;
            }
            int categroyFirstIndex = 0;
            for (Category category : datas) {
                int size = category.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                // A row is a header exactly when it is the first row of some category. With counts
                // 4 and 2, positions 0 and 4 are headers and every other position is an item.
                if (categoryIndex == 0) {
                    itemViewType = TYPE_CATEGORY_ITEM;
                    break;
                }
                categroyFirstIndex += size;
            }
            return itemViewType;
        }


        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the list treats them as non-clickable separators.
            return this.getItemViewType(position) != TYPE_CATEGORY_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call instead of reusing convertView. The header and
            // item layouts differ, which is why the view type decides which layout and TextView id
            // to use.
            switch (this.getItemViewType(position)) {
                case TYPE_CATEGORY_ITEM:

                    convertView = View.inflate(mContext, R.layout.settingheader_layout, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.settingName = (TextView) convertView.findViewById(R.id.settingheadertitle);
                    convertView.setTag(viewHolder);
                    if(viewHolder != null)
                        viewHolder.settingName.setText((String)this.getItem(position));
                    break;
                case TYPE_ITEM:

                    convertView = View.inflate(mContext, R.layout.settingitem_layout, null);
                    viewHolder = new ViewHolder();
                    viewHolder.settingName = (TextView) convertView.findViewById(R.id.settingItemName);
                    convertView.setTag(viewHolder);
                    if(viewHolder != null)
                        viewHolder.settingName.setText((String)this.getItem(position));
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            TextView settingName;
        }
    }

    public class BleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSetting();
            mAdapter.setDatas(settingData);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One bed's section of the list: a header name followed by its action rows.
     */
    public class Category {

        private String mCategoryName;// 头部
        private List<String> mCategoryItem = new ArrayList<>();// 项目

        public Category(String mCategroyName) {
            this.mCategoryName = mCategroyName;
        }

        public String getmCategoryName() {
            return mCategoryName;
        }

        public void addItem(String pItemName) {
            mCategoryItem.add(pItemName);
        }

        /**
         * Replaces the backing list with the caller's list itself, so later addItem and clear
         * calls change that caller's list.
         */
        public void setItems(List<String> items) {
            mCategoryItem = items;
        }

        public void clear(){
            mCategoryItem.clear();
        }

        /**
         * Position 0 is the header name; position n returns item n-1. Any position above the item
         * count throws from List.get.
         */
        public String getItem(int pPosition) {
            return pPosition == 0 ? mCategoryName : mCategoryItem.get(pPosition - 1);
        }

        /**
         * One is added to count the header row, so an empty category still occupies one row.
         */
        public int getItemCount() {
            return mCategoryItem.size() + 1;
        }
    }
}
