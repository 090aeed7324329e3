/*
 * Five press-and-hold memory buttons edit a bitmask command held by the BedBleManager singleton. A
 * press ORs the button's bit into the manager's current command, and a release or cancel clears
 * that bit again. The press that takes the held count from 0 to 1 starts sending, and the release
 * that brings it back to 0 stops continuous sending. Holding exactly PROGRAM with INCLINE or ZG,
 * or FLAT with PROGRAM, schedules a "Saved" or "Reset" toast 2.7 seconds later. That toast is
 * cancelled if the combination is broken before it shows.
 */
package com.solvimex.bedding.customatic.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MemoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MemoryFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private boolean willResetMemory = false;

    private String mParam1;
    private String mParam2;
    private ImageButton flatBtn;
    private ImageButton zgBtn;
    private ImageButton antiBtn;
    private ImageButton programBtn;
    private ImageButton inclineBtn;
    /**
     * Number of held buttons whose press was accepted; all five listeners share this one field.
     */
    private int btnDownCount = 0;
    private long sendCount = 0;
    /**
     * Set just before tipRunnable is posted; the runnable reads it when it runs, so the latest
     * message is the one shown.
     */
    private String tipString = "";
    /**
     * Bound to the main looper, so the delayed toast runs on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MemoryFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MemoryFragment.
     */
    public static MemoryFragment newInstance(String param1, String param2) {
        MemoryFragment fragment = new MemoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Shows whatever tipString holds when the 2.7 s delay ends.
     */
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("2333","提示信息提示信息");
            Toast.makeText(getContext(),tipString,Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_memory, container, false);
        flatBtn = (ImageButton) view.findViewById(R.id.memoryFlatBtn);
        // The tag string is how the shared Mytouch class tells buttons apart, so it must match the
        // comparisons in onTouch exactly.
        flatBtn.setTag("flat");
        flatBtn.setOnTouchListener(new Mytouch());

        zgBtn = (ImageButton) view.findViewById(R.id.zgBtn);
        zgBtn.setTag("zg");
        zgBtn.setOnTouchListener(new Mytouch());

        antiBtn = (ImageButton) view.findViewById(R.id.antiBtn);
        antiBtn.setTag("anti");
        antiBtn.setOnTouchListener(new Mytouch());

        programBtn = (ImageButton) view.findViewById(R.id.programBtn);
        programBtn.setTag("program");
        programBtn.setOnTouchListener(new Mytouch());

        inclineBtn = (ImageButton) view.findViewById(R.id.inclineBtn);
        inclineBtn.setTag("incline");
        inclineBtn.setOnTouchListener(new Mytouch());
        return view;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Returns false, so the button's own touch handling (pressed state and so on) still runs after
     * this listener.
     */
    private class Mytouch implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The command is read from the manager on every event, so bits set by other held
            // buttons are kept when this one's bit is added or removed.
            long cmd = BedBleManager.getInstance().getCmd();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // When BLE is off or unsupported, or the device is disconnected, the press is not
                // counted and no bit is set; a disconnected device triggers a reconnect attempt
                // instead.
                if (BedBleManager.getInstance().isBluetoothEnable() &&BedBleManager.getInstance().isSupportBle()){
                    if(!BedBleManager.getInstance().isConnected()) {
                        Toast.makeText(getContext(), "Device disconnect", Toast.LENGTH_SHORT).show();
                        BedBleManager.getInstance().reconnect();
                    }else{
                        if (v.getTag().toString().equals("flat")){
                            btnDownCount++;
                            cmd |= BedBleManager.FLAT;
                        } else if(v.getTag().toString().equals("zg")){
                            btnDownCount++;
                            cmd |= BedBleManager.ZG;
                        } else if(v.getTag().toString().equals("anti")){
                            btnDownCount++;
                            cmd |= BedBleManager.ANTI;
                        } else if(v.getTag().toString().equals("program")){
                            btnDownCount++;
                            cmd |= BedBleManager.PROGRAM;
                        } else if(v.getTag().toString().equals("incline")){
                            btnDownCount++;
                            cmd |= BedBleManager.INCLINE;
                        }
                        // The tests use exact equality, so an extra held bit suppresses the tip.
                        // For example, PROGRAM held and then INCLINE pressed gives cmd ==
                        // PROGRAM|INCLINE and schedules "Saved", but adding FLAT as well schedules
                        // nothing.
                        if ((cmd == (BedBleManager.PROGRAM|BedBleManager.INCLINE))||(cmd == (BedBleManager.PROGRAM|BedBleManager.ZG))){
                            Log.e("2333","设置提示信息");
                            // Removing any pending tip first restarts the 2.7 s delay, so at most
                            // one tip is queued and it carries the latest text.
                            mMainHandler.removeCallbacks(tipRunnable);
                            tipString = "Memory position Saved";
                            mMainHandler.postDelayed(tipRunnable,2700);
                        } else if(cmd == (BedBleManager.FLAT|BedBleManager.PROGRAM)){
                            Log.e("2333","设置提示信息");
                            mMainHandler.removeCallbacks(tipRunnable);
                            tipString = "Memory position Reset";
                            mMainHandler.postDelayed(tipRunnable,2700);
                        }
                        BedBleManager.getInstance().setCmd(cmd);
                        // Only the first accepted press calls sendCmd; later presses only change
                        // the command through setCmd above.
                        if(btnDownCount == 1) {
                            BedBleManager.getInstance().sendCmd();
                        }
                    }
                }else{
                    Toast.makeText(getContext(),"BLE not support or power off",Toast.LENGTH_SHORT).show();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The count drops on every release, even one whose press was rejected; the clamp
                // below puts a negative count back to 0.
                btnDownCount--;
                if (v.getTag().toString().equals("flat")){
                    cmd &= ~BedBleManager.FLAT;
                } else if(v.getTag().toString().equals("zg")){
                    cmd &= ~BedBleManager.ZG;
                } else if(v.getTag().toString().equals("anti")){
                    cmd &= ~BedBleManager.ANTI;
                } else if(v.getTag().toString().equals("program")){
                    cmd &= ~BedBleManager.PROGRAM;
                } else if(v.getTag().toString().equals("incline")){
                    cmd &= ~BedBleManager.INCLINE;
                }
                BedBleManager.getInstance().setCmd(cmd);
                // Once no buttons are held, the count is reset to 0 and continuous sending is
                // stopped.
                if (btnDownCount <= 0){
                    btnDownCount = 0;
                    BedBleManager.getInstance().stopContinuousSend();
                }
                // 组合键松开后取消待显示的提示
                if ((cmd != (BedBleManager.PROGRAM|BedBleManager.INCLINE))&&(cmd != (BedBleManager.PROGRAM|BedBleManager.ZG))&&(cmd != (BedBleManager.FLAT|BedBleManager.PROGRAM))){
                    Log.e("2333","取消提示信息");
                    mMainHandler.removeCallbacks(tipRunnable);
                }
            }
            return false;
        }
    }
}
