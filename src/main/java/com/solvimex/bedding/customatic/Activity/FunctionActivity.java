/*
 * Adjustment screen for the bed type chosen on SelectActivity. It builds one or two fragment pages
 * from that type and mirrors them in a tab bar. A tab tap moves the pager, and a page change
 * updates the title. Bed types 1 and 2 get a motor page and a memory page with two tabs, while
 * type 3 gets only the motor page and a single tab. While resumed, it registers a connect listener
 * on the shared BedBleManager that shows a toast for each connect, disconnect and failure event.
 */
package com.solvimex.bedding.customatic.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.solvimex.bedding.customatic.Adapter.FunctionFragmentAdapter;
import com.solvimex.bedding.customatic.Fragment.MemoryFragment;
import com.solvimex.bedding.customatic.Fragment.MotorFragment;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.R;
import com.solvimex.bedding.customatic.View.LHTabBar;
import com.solvimex.bedding.customatic.View.LHTabItem;
import com.solvimex.bedding.customatic.View.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 调节页面
 */

public class FunctionActivity extends BaseActivity {

    private NoScrollViewPager mFunctionPager;//调节界面ViewPager
    private LHTabBar mTababr;//tab菜单
    private ImageButton mSettingBtn;//设置按钮
    private TextView mTitleTextView;//标题
    private ImageView mLogoImageView;//Logo
    private ImageButton mBackBtn;

    /**
     * Pages in tab order; index i here matches tab i and pager position i.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();//Fragments
    /**
     * Always holds two titles, even when there is only one page; onPageSelected indexes it by
     * pager position, which stays within range.
     */
    private List<String> mTitleList = new ArrayList<>();//Fragment标题列表
    /**
     * Read from the intent's extras bundle; getExtras() returns null when the intent carries no
     * extras, so starting this screen without them throws.
     */
    private int bedType;//床类型
    private List<LHTabItem> tabItems = new ArrayList<>();//Tab菜单项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);

        // "BedType" from SelectActivity: 1, 2 or 3.
        bedType = getIntent().getExtras().getInt("BedType");

        mTitleTextView = (TextView) findViewById(R.id.functionTitleText);
        mFunctionPager = (NoScrollViewPager) findViewById(R.id.functionPager);
        mLogoImageView = (ImageView) findViewById(R.id.logoImage);
        mSettingBtn = (ImageButton) findViewById(R.id.functionSettingBtn);
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });

        mTitleList.add("POSITION");
        mTitleList.add("MEMORY");

        // Type 2 builds the motor page with 3 as its first argument and types 1 and 3 with 2; the
        // type itself is passed through unchanged, e.g. type 1 gives newInstance(2, 1).
        if (bedType == 2) {
            mFragmentList.add(MotorFragment.newInstance(3, bedType));
        } else {
            mFragmentList.add(MotorFragment.newInstance(2, bedType));
        }

        // Type 3 skips the memory page, so both the pager and the tab bar hold one item and the
        // MEMORY title is never used.
        if (bedType != 3) {
            mFragmentList.add(new MemoryFragment());
            mLogoImageView.setImageResource(R.drawable.rize);
            tabItems.add(new LHTabItem(this, R.drawable.positiontabnormal, R.drawable.positiontabselect, mTitleList.get(0)));
            tabItems.add(new LHTabItem(this, R.drawable.memorytabnormal, R.drawable.memorytabselect, mTitleList.get(1)));
        } else {
            mLogoImageView.setImageResource(R.drawable.jeromes);
            tabItems.add(new LHTabItem(this, R.drawable.positiontabnormal, R.drawable.positiontabselect, mTitleList.get(0)));
        }


        // The adapter is given the list only after it is fully built, and the pager's page count
        // follows its size.
        mFunctionPager.setAdapter(new FunctionFragmentAdapter(getSupportFragmentManager(), mFragmentList));
        mFunctionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title comes from the fixed list, not from the fragment, so position 0 shows
                // POSITION and position 1 shows MEMORY.
                setTile(mTitleList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTababr = (LHTabBar) findViewById(R.id.lhtabbar);
        mTababr.setItemList(tabItems);
        mTababr.setListener(new LHTabBar.onSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // The tab position is used directly as the page index; this holds because tabItems
                // and mFragmentList are built in the same order and with the same count.
                mFunctionPager.setCurrentItem(position);
            }
        });
        // Marks tab 0 selected without firing onItemSelect; the pager already starts on page 0.
        mTababr.selectItem(0);
    }

    @Override
    protected void onResume() {
        // The connect listener is registered on every resume, not in onCreate; SearchActivity sets
        // its own connect listener on the same manager, and resuming here registers these toasts
        // again.
        super.onResume();
        //蓝牙连接监听，提示连接状态
        mBedBleManager.setOnConnectListener(new BedBleManager.onConnectListener() {
            @Override
            public void onConnectSuccess(BleDevice bleDevice) {
                Toast.makeText(context, "Connect success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDisconnect(BleDevice bleDevice) {
                Toast.makeText(context, "Device disconnect", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFail() {
                Toast.makeText(context, "Connect failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setTile(String title) {
        // Ignores empty titles and calls made before the title view is found.
        if (TextUtils.isEmpty(title) || mTitleTextView == null) return;
        mTitleTextView.setText(title);
    }
}
