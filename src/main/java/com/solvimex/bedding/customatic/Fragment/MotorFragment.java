/*
 * Controls the bed motors through the BedBleManager singleton. Flat and light are single clicks,
 * each calling one manager action, and they are ignored while any motion button is held. Back and
 * foot buttons, plus lumbar buttons on three-motor layouts, are press-and-hold: a press ORs a
 * direction bit into the manager's command and calls sendCmd, and a release or cancel clears that
 * bit. When the held count returns to 0, continuous sending and the motors are stopped. The flags
 * isBack, isLumbar and isFoot record which sections are moving, and after each press or release
 * they choose one of eight bed images.
 */
package com.solvimex.bedding.customatic.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MotorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MotorFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle keys for the int factory; they are read back in onCreate, so the values survive when
     * the system recreates the fragment.
     */
    private static final String ARG_MOTOR_NUMBER = "motorNumber";
    private static final String ARG_BED_TYPE = "bedType";

    /**
     * Shows which bed sections are moving; the picture is replaced after every handled press and
     * release.
     */
    private ImageView mBedImage;

    private String mParam1;
    private String mParam2;

    /**
     * Container that receives the two- or three-motor button layout.
     */
    private FrameLayout mMotorArea;
    /**
     * Decides which motor layout is inflated; stays 2 when no argument supplies it.
     */
    private int motorNumber = 2;
    /**
     * A value of 3 makes the flat button call jeromesFlat instead of flat.
     */
    private int bedType = 0;
    private ImageButton mFlatBtn;
    private ImageButton mBackUpBtn;
    private ImageButton mBackDownBtn;
    private ImageButton mLumbarUpBtn;
    private ImageButton mLumbarDownBtn;
    private ImageButton mFootUpBtn;
    private ImageButton mFootDownBtn;
    private ImageButton mLightBtn;
    /**
     * Number of motion buttons whose press was accepted and not yet released; while it is above 0,
     * flat and light clicks do nothing.
     */
    private int btnDownCount = 0;
    /**
     * True while either direction of that section is held; cleared only when neither direction bit
     * remains in the command.
     */
    private boolean isBack = false;
    private boolean isFoot = false;
    private boolean isLumbar = false;

    public MotorFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MotorFragment.
     */
    public static MotorFragment newInstance(String param1, String param2) {
        MotorFragment fragment = new MotorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These values go in the arguments Bundle, so they come back when the system recreates the
     * fragment.
     */
    public static MotorFragment newInstance(int motorNumber,int bedType){
        MotorFragment fragment = new MotorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MOTOR_NUMBER, motorNumber);
        args.putInt(ARG_BED_TYPE, bedType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // getInt falls back to the current field value when the key is absent. A fragment made
            // by the string factory therefore keeps motorNumber 2 and bedType 0.
            motorNumber = getArguments().getInt(ARG_MOTOR_NUMBER, motorNumber);
            bedType = getArguments().getInt(ARG_BED_TYPE, bedType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_motor, container, false);
        mMotorArea = (FrameLayout) view.findViewById(R.id.positionArea);
        mFlatBtn = (ImageButton) view.findViewById(R.id.motorFlatBtn);
        mFlatBtn.setTag("flat");
        // Flat is a single click and sends nothing unless BLE is enabled, supported and connected;
        // when disconnected it only shows a toast and tries to reconnect.
        mFlatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BedBleManager.getInstance().isBluetoothEnable() &&BedBleManager.getInstance().isSupportBle()){
                    if (!BedBleManager.getInstance().isConnected()) {
                        Toast.makeText(getContext(),"Device disconnect",Toast.LENGTH_SHORT).show();
                        BedBleManager.getInstance().reconnect();
                    }else{
                        // The click is ignored while any motion button is held.
                        if(btnDownCount <= 0) {
                            if (bedType == 3){
                                BedBleManager.getInstance().jeromesFlat();
                            }else{
                                BedBleManager.getInstance().flat();
                            }
                        }
                    }
                }else{
                    Toast.makeText(getContext(),"BLE not support or power off",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBedImage = (ImageView) view.findViewById(R.id.motorBedImage);
        if (motorNumber == 2){
            // attachToRoot is true, so the inflated buttons become descendants of view, which is
            // why the later lookups search view.
            LayoutInflater.from(getContext()).inflate(R.layout.twomotor_layout,mMotorArea,true);
        }else if(motorNumber == 3){
            LayoutInflater.from(getContext()).inflate(R.layout.threemotor_layout,mMotorArea,true);
            // Lumbar buttons are looked up and wired only for three motors. On a two-motor bed
            // they stay null and isLumbar is never set.
            mLumbarUpBtn = (ImageButton) view.findViewById(R.id.lumbarUpBtn);
            mLumbarUpBtn.setTag("lumbarup");
            mLumbarUpBtn.setOnTouchListener(new Mytouch());
            mLumbarDownBtn = (ImageButton) view.findViewById(R.id.lumbarDownBtn);
            mLumbarDownBtn.setTag("lumbardown");
            mLumbarDownBtn.setOnTouchListener(new Mytouch());
        }

        // Back and foot buttons are wired whichever of the two layouts was inflated.
        mBackUpBtn = (ImageButton) view.findViewById(R.id.backUpBtn);
        mBackUpBtn.setTag("backup");
        mBackUpBtn.setOnTouchListener(new Mytouch());
        mBackDownBtn = (ImageButton) view.findViewById(R.id.backDownBtn);
        mBackDownBtn.setTag("backdown");
        mBackDownBtn.setOnTouchListener(new Mytouch());

        mFootUpBtn = (ImageButton) view.findViewById(R.id.footUpBtn);
        mFootUpBtn.setTag("footup");
        mFootUpBtn.setOnTouchListener(new Mytouch());
        mFootDownBtn = (ImageButton) view.findViewById(R.id.footDownBtn);
        mFootDownBtn.setTag("footdown");
        mFootDownBtn.setOnTouchListener(new Mytouch());

        mLightBtn = (ImageButton) view.findViewById(R.id.motorLightBtn);
        mLightBtn.setTag("light");
        // Light follows the same checks as flat and is likewise ignored while a motion button is
        // held.
        mLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BedBleManager.getInstance().isBluetoothEnable() &&BedBleManager.getInstance().isSupportBle()){
                    if (!BedBleManager.getInstance().isConnected()) {
                        Toast.makeText(getContext(),"Device disconnect",Toast.LENGTH_SHORT).show();
                        BedBleManager.getInstance().reconnect();
                    }else{
                        if (btnDownCount <= 0) {
                            BedBleManager.getInstance().light();
                        }
                    }
                }else{
                    Toast.makeText(getContext(),"BLE not support or power off",Toast.LENGTH_SHORT).show();
                }
            }
        });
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

    private class Mytouch implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Read on every event, so bits of other held motion buttons are kept when this
            // button's bit is added or cleared.
            long cmd = BedBleManager.getInstance().getCmd();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A rejected press, meaning BLE is off, unsupported or disconnected, changes
                // neither the count, the flags nor the command.
                if (BedBleManager.getInstance().isBluetoothEnable() &&BedBleManager.getInstance().isSupportBle()){
                    if(!BedBleManager.getInstance().isConnected()) {
                        Toast.makeText(getContext(), "Device disconnect", Toast.LENGTH_SHORT).show();
                        BedBleManager.getInstance().reconnect();
                    }else {
                        // Each accepted press raises the held count, sets its direction bit and
                        // marks its section as moving.
                        if (v.getTag().toString().equals("backup")) {
                            btnDownCount++;
                            cmd |= BedBleManager.BACK_UP;
                            isBack = true;
                        } else if(v.getTag().toString().equals("backdown")){
                                    isBack = true;
                                    btnDownCount++;
                                    cmd |= BedBleManager.BACK_DOWN;
                        } else if(v.getTag().toString().equals("lumbarup")){
                            isLumbar = true;
                            btnDownCount++;
                            cmd |= BedBleManager.LUMBAR_UP;
                        } else if(v.getTag().toString().equals("lumbardown")){
                            isLumbar = true;
                            btnDownCount++;
                            cmd |= BedBleManager.LUMBAR_DOWN;
                        } else if(v.getTag().toString().equals("footup")){
                            isFoot = true;
                            btnDownCount++;
                            cmd |= BedBleManager.FOOT_UP;
                        } else if(v.getTag().toString().equals("footdown")){
                            isFoot = true;
                            btnDownCount++;
                            cmd |= BedBleManager.FOOT_DOWN;
                        }
                        // Each of the eight flag combinations maps to one image. For example,
                        // holding back-up and foot-down sets isBack and isFoot, giving
                        // bedbackfoot; with no flags set, bed01 is shown.
                        if (isBack && isLumbar && !isFoot){
                            mBedImage.setImageResource(R.drawable.bedbacklumbar);
                        } else if(isBack && !isLumbar && isFoot){
                            mBedImage.setImageResource(R.drawable.bedbackfoot);
                        } else if(isBack && !isLumbar && !isFoot){
                            mBedImage.setImageResource(R.drawable.bedback);
                        } else if(isBack && isLumbar && isFoot){
                            mBedImage.setImageResource(R.drawable.bedall);
                        } else if(!isBack && isLumbar && isFoot){
                            mBedImage.setImageResource(R.drawable.bedfootlumbar);
                        } else if(!isBack && isLumbar && !isFoot){
                            mBedImage.setImageResource(R.drawable.bedwaist);
                        } else if(!isBack && !isLumbar && isFoot){
                            mBedImage.setImageResource(R.drawable.bedfeet);
                        } else if(!isBack && !isLumbar && !isFoot){
                            mBedImage.setImageResource(R.drawable.bed01);
                        }
                        // The new command is stored before sending, so sendCmd sees the bit just
                        // added.
                        BedBleManager.getInstance().setCmd(cmd);
                        // Unlike the memory panel, every accepted press calls sendCmd, not only
                        // the first.
                        if(btnDownCount > 0) {
                            BedBleManager.getInstance().sendCmd();
                        }
                    }
                }else{
                    Toast.makeText(getContext(),"BLE not support or power off",Toast.LENGTH_SHORT).show();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The count drops only for a known tag. A section flag is cleared only when its
                // opposite direction bit is also clear. For example, with BACK_UP and BACK_DOWN
                // both held, releasing back-up leaves BACK_DOWN set, so isBack stays true.
                if (v.getTag().toString().equals("backup")){
                    btnDownCount--;
                    cmd &= ~BedBleManager.BACK_UP;
                    if ((cmd & BedBleManager.BACK_DOWN) != BedBleManager.BACK_DOWN) {
                        isBack = false;
                    }
                } else if(v.getTag().toString().equals("backdown")){
                    btnDownCount--;
                    cmd &= ~BedBleManager.BACK_DOWN;
                    if ((cmd & BedBleManager.BACK_UP) != BedBleManager.BACK_UP) {
                        isBack = false;
                    }
                } else if(v.getTag().toString().equals("lumbarup")){
                    btnDownCount--;
                    cmd &= ~BedBleManager.LUMBAR_UP;
                    if ((cmd & BedBleManager.LUMBAR_DOWN) != BedBleManager.LUMBAR_DOWN) {
                        isLumbar = false;
                    }
                } else if(v.getTag().toString().equals("lumbardown")){
                    btnDownCount--;
                    cmd &= ~BedBleManager.LUMBAR_DOWN;
                    if ((cmd & BedBleManager.LUMBAR_UP) != BedBleManager.LUMBAR_UP) {
                        isLumbar = false;
                    }
                } else if(v.getTag().toString().equals("footup")){
                    btnDownCount--;
                    cmd &= ~BedBleManager.FOOT_UP;
                    if ((cmd & BedBleManager.FOOT_DOWN) != BedBleManager.FOOT_DOWN) {
                        isFoot = false;
                    }
                } else if(v.getTag().toString().equals("footdown")){
                    btnDownCount--;
                    cmd &= ~BedBleManager.FOOT_DOWN;
                    if ((cmd & BedBleManager.FOOT_UP) != BedBleManager.FOOT_UP) {
                        isFoot = false;
                    }
                }
                // The cleared bit is stored so that any sending still running uses only the
                // buttons that remain held.
                BedBleManager.getInstance().setCmd(cmd);
                // Releases of presses that were never counted can drive the count below 0. It is
                // clamped back to 0 here, and then both continuous sending and the motors are
                // stopped.
                if (btnDownCount <= 0){
                    btnDownCount = 0;
                    BedBleManager.getInstance().stopContinuousSend();
                    BedBleManager.getInstance().stopMotor();
                }
                // The image is chosen again from the updated flags, so after the last release
                // every flag is false and bed01 is shown.
                if (isBack && isLumbar && !isFoot){
                    mBedImage.setImageResource(R.drawable.bedbacklumbar);
                } else if(isBack && !isLumbar && isFoot){
                    mBedImage.setImageResource(R.drawable.bedbackfoot);
                } else if(isBack && !isLumbar && !isFoot){
                    mBedImage.setImageResource(R.drawable.bedback);
                } else if(isBack && isLumbar && isFoot){
                    mBedImage.setImageResource(R.drawable.bedall);
                } else if(!isBack && isLumbar && isFoot){
                    mBedImage.setImageResource(R.drawable.bedfootlumbar);
                } else if(!isBack && isLumbar && !isFoot){
                    mBedImage.setImageResource(R.drawable.bedwaist);
                } else if(!isBack && !isLumbar && isFoot){
                    mBedImage.setImageResource(R.drawable.bedfeet);
                } else if(!isBack && !isLumbar && !isFoot){
                    mBedImage.setImageResource(R.drawable.bed01);
                }
            }
            // Returns false, so the buttons' own touch handling still runs after this listener.
            return false;
        }
    }
}
