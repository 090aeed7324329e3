/*
 * Bed selection screen: each of the three buttons opens FunctionActivity with a "BedType" extra of
 * 1, 2 or 3, which decides that screen's pages and logo. Destroying this screen disconnects and
 * tears down the shared BedBleManager.
 */
package com.solvimex.bedding.customatic.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solvimex.bedding.customatic.R;

/**
 * 选择床
 */

public class SelectActivity extends BaseActivity {

    private ImageButton mClarityPlusBtn;//ClarityPlus
    private ImageButton mClarityLumbarBtn;//ClarityLumbar
    private ImageButton mJeromesBtn;//Jeromes

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        mClarityPlusBtn = (ImageButton) findViewById(R.id.clarityPlusBtn);
        mClarityPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FunctionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("BedType", 1);
                // The value goes in a Bundle set through putExtras because FunctionActivity reads
                // it with getExtras(); type 1 gives a motor page and a memory page.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mClarityLumbarBtn = (ImageButton) findViewById(R.id.clarityLumbarBtn);
        mClarityLumbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FunctionActivity.class);
                Bundle bundle = new Bundle();
                // Type 2 is the only type whose motor page FunctionActivity builds with 3 instead
                // of 2 as the first argument.
                bundle.putInt("BedType", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mJeromesBtn = (ImageButton) findViewById(R.id.jeromesBtn);
        mJeromesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FunctionActivity.class);
                Bundle bundle = new Bundle();
                // Type 3 gets only the motor page, a single tab and a different logo drawable.
                bundle.putInt("BedType", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disconnectAll runs before destroy, so connections are closed while the manager is still
        // set up.
        mBedBleManager.disconnectAll();
        mBedBleManager.destroy();
    }
}
