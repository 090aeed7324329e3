/*
 * Fills a list of scanned BLE devices, one text row per device. A row shows the custom name stored
 * under the device's MAC in the "changedname" preferences when one exists, otherwise the device
 * name, or "N/A" when that is null. Row views are reused, and each row's TextView is kept in a
 * ViewHolder stored as the view's tag, so only a new view pays for inflation and lookup.
 */
package com.solvimex.bedding.customatic.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.solvimex.bedding.customatic.R;
import com.solvimex.bedding.customatic.Utils.SharedPreferencesHelper;

import java.util.List;

public class BleSearchAdapter extends BaseAdapter {
    // 创建一个集合对象
    private List<BleDevice> datas;
    private Context mContext;
    public BleSearchAdapter(Context context,List<BleDevice> data){
        this.datas = data;
        this.mContext = context;
    }
    /**
     * This only swaps the list reference and does not call notifyDataSetChanged, so an attached
     * list view keeps showing old rows until that is called.
     */
    public void setDatas(List<BleDevice> data){
        this.datas = data;
    }

    @Override
    public int getCount() {
        // 返回集合的长度
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // 返回指定的集合元素
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // 以位置作为item的id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is on offer, so a new row is inflated and its
        // holder is attached as the tag that the else branch reads back.
        if (convertView == null) {
            convertView = View.inflate(mContext,R.layout.searchitem_layout,null);
            holder = new ViewHolder();
            holder.devName = (TextView) convertView.findViewById(R.id.searchItemName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获得每一个list索引对应的项目
        BleDevice mBluetoothLeDevice = datas.get(position);
        // The preferences are opened again for every row; a null default means the MAC has no
        // saved name.
        SharedPreferencesHelper changedname = new SharedPreferencesHelper(mContext,"changedname");
        String changedName = (String) changedname.getSharedPreference(mBluetoothLeDevice.getMac(),null);
        if(changedName != null){
            holder.devName.setText(changedName);
        }else {
            holder.devName.setText(mBluetoothLeDevice.getName() == null ? "N/A" : mBluetoothLeDevice.getName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView devName;
    }
}
