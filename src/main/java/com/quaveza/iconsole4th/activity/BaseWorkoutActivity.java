/*
 * Runs the shared lifecycle of a workout screen for BLE fitness equipment. It keeps the screen on,
 * holds a partial wake lock once training starts, and carries bTrainingStarted across recreation
 * through the saved instance state. It shows a press-start dialog, a three-step countdown that
 * tells the peripheral to start when it ends, a safety key dialog, and a control panel whose
 * layout and buttons depend on the equipment type reported by WorkoutStatus. A 500 ms Timer drives
 * refreshUiTaskRun, which sends pending level changes, polls treadmill status, feeds manual bike
 * values to FlowControl and the updateData hooks, and pages the data ViewPager. Level targets set
 * by the panel buttons and read by the timer thread are guarded by the activity's own monitor.
 */
package com.quaveza.iconsole4th.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import quaveza.ble4th.BLEManager;
import quaveza.ble4th.WorkoutStatus;
import quaveza.ble4th.operator.AdjustableTreadmillOperator;

import com.airbnb.lottie.LottieAnimationView;
import com.quaveza.iconsole4th.FlowControl;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.db.ActivityRecord;
import com.quaveza.iconsole4th.util.ManualBikeHelper;
import com.quaveza.iconsole4th.util.UnitUtil;
import com.quaveza.iconsole4th.view.CircleAnimation;
import com.quaveza.iconsole4th.view.CircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

/**
 * Subclasses fill in the empty hooks (updateData, displayLevel, showWorkoutStartedUI) and extend
 * startWorkout and stopWorkout.
 */
public class BaseWorkoutActivity extends BaseActivity {
    /**
     * stopWorkout(int) treats any value other than these three as a stop from the equipment and
     * shows a toast; stopWorkout() passes 0, which falls in that case.
     */
    public final static int STOP_REASON_MANUAL = 0x1111;
    public final static int STOP_REASON_ERROR = 0x2222;
    public final static int STOP_REASON_DISCONNECT = 0x3333;

    /**
     * Set by startWorkout and cleared by stopWorkout; it gates showControlPanel and decides in
     * initWorkoutState whether a new FlowControl activity is begun.
     */
    protected boolean bTrainingStarted = false;
    /**
     * When true, onSaveInstanceState leaves the training flag out, so a recreated activity reads
     * false and starts over.
     */
    protected boolean bCanceled = false;

    protected ActivityRecord mActivityRecord = null;
    protected Timer mRefreshUITimer = null;

    /**
     * Counts 500 ms refresh ticks between automatic page turns; mPagerCurrentPage is the page
     * index last requested.
     */
    protected int mPagingCounter = 0;
    protected int mPagerCurrentPage = 0;

    /**
     * Target level and speed picked with the panel buttons; the timer compares mChangeToLevel with
     * the device level before sending it.
     */
    protected int mChangeToLevel = 0;
    protected double mChangeToSpeed = 0;

    /**
     * Starts true so nothing is sent until a level button marks a change as pending by clearing
     * it.
     */
    protected boolean bChangeSent = true;

    protected ViewPager rvDataPager;
    protected CircleIndicator indicator;
    protected ImageButton btnPin;

    private PowerManager.WakeLock mWakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_KEEP_SCREEN_ON only holds while the window is visible; the partial wake lock taken
        // in startWorkout keeps the CPU running beyond that.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // After recreation the flag comes back, so initWorkoutState does not begin a second
        // activity record for a workout already running.
        if(savedInstanceState != null) {
            bTrainingStarted = savedInstanceState.getBoolean("bTrainingStarted");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseWakeLock();

        super.onDestroy();
    }

    /**
     * Creates the lock once and acquires it only when not held, so repeated startWorkout calls
     * leave one acquisition, which a single release in releaseWakeLock undoes.
     */
    private void acquireWakeLock() {
        synchronized (this) {
            if (mWakeLock == null) {
                mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iConsole:OnTrainingWakeLock");
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Dropping the reference after release makes the next acquireWakeLock build a new lock.
     */
    private void releaseWakeLock() {
        synchronized (this) {
            if (mWakeLock != null) {
                mWakeLock.release();
            }

            mWakeLock = null;
        }
    }

    /**
     * Call after onCreate; a restored running workout keeps its current FlowControl activity
     * instead of opening a new one.
     */
    protected void initWorkoutState() {
        if(!bTrainingStarted) {
            FlowControl.getInstance().newActivity();
        }
    }

    Dialog mPressStartDialog = null;
    Dialog mCountdownDialog = null;
    protected boolean bCountdownFinished = false;
    /**
     * Seconds elapsed in the countdown; the title shows 3 minus this value. Starting from 0, the
     * title reads 3, then 2 and 1 on the two repeats, and the end leaves it at 3.
     */
    public int mCountdown = -1;

    /**
     * A full-screen dialog with a transparent background and a looping Lottie view; it is not
     * cancelable, so it stays until dismissPressStartDialog is called.
     */
    protected void showPressStartDialog() {
        mPressStartDialog = new Dialog(mContext, R.style.AppTheme);

        mPressStartDialog.setContentView(R.layout.layout_dialog_workout_press_start);

        mPressStartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyThemeToStatusBar(mPressStartDialog.getWindow());

        LottieAnimationView lottieAnimationView = mPressStartDialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.playAnimation();

        mPressStartDialog.show();

        mPressStartDialog.setCancelable(false);
    }

    protected void dismissPressStartDialog() {
        if(mPressStartDialog != null) {
            mPressStartDialog.dismiss();
        }

        mPressStartDialog = null;
    }

    /**
     * One CircleAnimation of 1000 ms with a repeat count of 2 runs three times, about 3 s.
     * onAnimationRepeat fires twice and onAnimationEnd once.
     */
    protected void showCountdownDialog() {
        mCountdownDialog = new Dialog(mContext, R.style.AppTheme);

        mCountdownDialog.setContentView(R.layout.layout_dialog_workout_countdown);

        mCountdownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyThemeToStatusBar(mCountdownDialog.getWindow());

        TextView txvTitle = mCountdownDialog.findViewById(R.id.txvTitle);
        txvTitle.setText(String.format("%d", 3-mCountdown));

        CircleView circle = mCountdownDialog.findViewById(R.id.circle);

        CircleAnimation anim = new CircleAnimation(circle, 360);
        anim.setDuration(1000);
        anim.setRepeatCount(2);
        anim.setRepeatMode(Animation.RESTART);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end callback advances the count once more, closes the dialog and marks the
                // countdown finished before the peripheral is told to start.
                mCountdown++;
                mCountdownDialog.dismiss();

                bCountdownFinished = true;

                // Any exception here, including one from a null peripheral, is ignored, so
                // bCountdownFinished stays true even if the start command was not sent.
                try {
                    BLEManager.getInstance().getPeripheral().startWorkout();
                }
                catch(Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mCountdown++;
                txvTitle.setText(String.format("%d", 3-mCountdown));
            }
        });

        mCountdownDialog.show();

        circle.startAnimation(anim);
    }

    Dialog mSafetyKeyDialog = null;
    /**
     * Posted by showSafetyKeyDialog; it runs dismissSafetyKeyDialog once a second passes with no
     * further show call.
     */
    protected Runnable mCheckSafetyKeyDialog = new Runnable() {
        @Override
        public void run() {
            dismissSafetyKeyDialog();
        }
    };

    /**
     * The dialog is not cancelable, so only dismissSafetyKeyDialog removes it.
     */
    protected void prepareSafetyKeyDialog() {
        mSafetyKeyDialog = new Dialog(mContext, R.style.AppTheme);

        mSafetyKeyDialog.setContentView(R.layout.layout_dialog_safekey_error);
        applyThemeToStatusBar(mSafetyKeyDialog.getWindow());
        mSafetyKeyDialog.setCancelable(false);
    }

    /**
     * The dialog is built on first use and shown only if not already visible, so calling this on
     * each safety key report keeps one dialog up and only pushes the deadline back.
     */
    protected void showSafetyKeyDialog() {
        if(mSafetyKeyDialog == null) {
            prepareSafetyKeyDialog();
        }

        if(!mSafetyKeyDialog.isShowing()) {
            mSafetyKeyDialog.show();
        }

        //-- dismiss the dialog in 1 second unless it is shown again.
        mHandler.removeCallbacks(mCheckSafetyKeyDialog);
        mHandler.postDelayed(mCheckSafetyKeyDialog, 1000);
    }

    /**
     * Besides closing the dialog, this decides how the workout goes on. If FlowControl's record
     * already has a duration above 0, for example 30 s, the workout ends with STOP_REASON_ERROR.
     * Otherwise, if training was flagged as started, startWorkout runs again.
     */
    protected void dismissSafetyKeyDialog() {
        if(mSafetyKeyDialog == null) {
            return;
        }

        // Removing the pending runnable stops a manual dismiss from being followed by a second run
        // one second later.
        mHandler.removeCallbacks(mCheckSafetyKeyDialog);

        // The lock is taken on the dialog object read here, before the field is set to null, so
        // the next show builds a new dialog.
        synchronized(mSafetyKeyDialog) {
            try {
                mSafetyKeyDialog.dismiss();
                mSafetyKeyDialog = null;
            } catch (Exception e) {
            }

            if (FlowControl.getInstance().getActivityRecord().getDuration() > 0) {
                stopWorkout(STOP_REASON_ERROR);
            } else if (bTrainingStarted ) {
                startWorkout();
            }
        }
    }

    protected Dialog mControlPanel = null;

    /**
     * Adjustable treadmills get the D5 panel. Every other device gets the layout of the first
     * equipment test that matches, in the order written; a device reporting both isManualRower and
     * isRower gets the manual bike layout.
     */
    protected void prepareControlPanel() {
        if(WorkoutStatus.getInstance().isAdjustableTreadmill()) {
            prepareControlPanelD5();
        }
        else {
            mControlPanel = new Dialog(mContext, R.style.AppTheme);

            // The inner if/else for curve treadmills is a complete statement, so the last else
            // belongs to the isCurveTreadmill test and catches devices that match none of the
            // tests.
            if (WorkoutStatus.getInstance().isConsole())
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel);
            else if (WorkoutStatus.getInstance().isTreadmill())
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_treadmill_empty);
            else if (WorkoutStatus.getInstance().isManualRower() || WorkoutStatus.getInstance().isExternalLevelAdjustRower())
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_manual_bike);
            else if (WorkoutStatus.getInstance().isRower())
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel);
            else if (WorkoutStatus.getInstance().isIBiking() || WorkoutStatus.getInstance().isManualBikeWithWatt())
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_manual_bike);
            else if (WorkoutStatus.getInstance().isLateral())
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_lateral);
            else if (WorkoutStatus.getInstance().isCurveTreadmill())
                if (WorkoutStatus.getInstance().isManual())
                    mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_manual_bike);
                else
                    mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel);
            else
                mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_manual_bike);

            mControlPanel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            applyThemeToStatusBar(mControlPanel.getWindow());

            // Layouts differ in which views they contain, so each lookup may return null and is
            // checked before use; a tap on layout1 closes the panel.
            RelativeLayout panelLayout = mControlPanel.findViewById(R.id.layout1);
            ImageButton btnLevelDown = mControlPanel.findViewById(R.id.btnLevelDown);
            ImageButton btnLevelUp = mControlPanel.findViewById(R.id.btnLevelUp);

            if (panelLayout != null) {
                panelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mControlPanel.dismiss();
                    }
                });
            }

            if (!WorkoutStatus.getInstance().isTreadmill()) {
                if (btnLevelUp != null) {
                    btnLevelUp.setOnClickListener(view -> {
                        synchronized (this) {
                            // The field is stepped and passed through availableLevel under the
                            // same lock that refreshUiTaskRun takes, so a timer tick cannot
                            // overwrite the new target. bChangeSent is then cleared so the next
                            // tick sends it.
                            mChangeToLevel = WorkoutStatus.getInstance().availableLevel(++mChangeToLevel);
                        }
                        bChangeSent = false;

                        displayLevel();
                    });
                }

                if (btnLevelDown != null) {
                    btnLevelDown.setOnClickListener(view -> {
                        synchronized (this) {
                            mChangeToLevel = WorkoutStatus.getInstance().availableLevel(--mChangeToLevel);
                        }
                        bChangeSent = false;

                        displayLevel();
                    });
                }

                ImageButton btnBleBelt = mControlPanel.findViewById(R.id.btnBleBelt);
                ImageButton btnStopWorkout = mControlPanel.findViewById(R.id.btnStopWorkout);
                ImageButton btnStartWorkout = mControlPanel.findViewById(R.id.btnStartWorkout);

                // The button starts selected, meaning running; each tap toggles it, then a
                // selected state starts and a cleared state pauses the peripheral. For iBiking,
                // ManualBikeHelper is started and paused too, so its locally computed values
                // follow.
                if (btnStartWorkout != null) {
                    btnStartWorkout.setSelected(true);
                    btnStartWorkout.setOnClickListener(view -> {
                        btnStartWorkout.setSelected(!btnStartWorkout.isSelected());

                        if (BLEManager.getInstance().getPeripheral() != null) {
                            if (btnStartWorkout.isSelected()) {
                                BLEManager.getInstance().getPeripheral().startWorkout();

                                if (WorkoutStatus.getInstance().isIBiking())
                                    ManualBikeHelper.start();
                            } else {
                                BLEManager.getInstance().getPeripheral().pauseWorkout();

                                if (WorkoutStatus.getInstance().isIBiking())
                                    ManualBikeHelper.pause();
                            }
                        }
                    });
                }

                // Dismisses the panel and sends stop to the peripheral if one exists;
                // STOP_REASON_MANUAL keeps stopWorkout from showing the equipment-stop toast.
                if (btnStopWorkout != null) {
                    btnStopWorkout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mControlPanel.dismiss();

                            if (BLEManager.getInstance().getPeripheral() != null)
                                BLEManager.getInstance().getPeripheral().stopWorkout();

                            stopWorkout(STOP_REASON_MANUAL);
                        }
                    });
                }
            } else {
                // Plain treadmills get no level or incline control here; INVISIBLE hides the views
                // but keeps their space in the layout.
                TextView txvInclineDownTitle = mControlPanel.findViewById(R.id.txvInclineDownTitle);
                TextView txvInclineUpTitle = mControlPanel.findViewById(R.id.txvInclineUpTitle);

                if (btnLevelUp != null)
                    btnLevelUp.setVisibility(View.INVISIBLE);

                if (btnLevelDown != null)
                    btnLevelDown.setVisibility(View.INVISIBLE);

                if (txvInclineDownTitle != null)
                    txvInclineDownTitle.setVisibility(View.INVISIBLE);

                if (txvInclineUpTitle != null)
                    txvInclineUpTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Incline and speed targets for the D5 panel, seeded from WorkoutStatus when the panel is
     * built, not each time it is shown.
     */
    private int TreadmillInclineControl = 0;
    private double TreadmillSpeedControl = 0;

    protected void prepareControlPanelD5() {
        mControlPanel = new Dialog(mContext, R.style.AppTheme);

        mControlPanel.setContentView(R.layout.layout_dialog_workout_control_panel_treadmill_d5);

        mControlPanel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyThemeToStatusBar(mControlPanel.getWindow());

        ViewGroup panelLayout = mControlPanel.findViewById(R.id.layout1);
        ImageButton btnDecIncline = mControlPanel.findViewById(R.id.btnDecIncline);
        ImageButton btnIncIncline = mControlPanel.findViewById(R.id.btnIncIncline);

        ImageButton btnDecSpeed = mControlPanel.findViewById(R.id.btnDecSpeed);
        ImageButton btnIncSpeed = mControlPanel.findViewById(R.id.btnIncSpeed);

        ImageButton btnBleBelt = mControlPanel.findViewById(R.id.btnBleBelt);
        ImageButton btnStopWorkout = mControlPanel.findViewById(R.id.btnStopWorkout);
        ImageButton btnStartWorkout = mControlPanel.findViewById(R.id.btnStartWorkout);

        TextView txvIncline = mControlPanel.findViewById(R.id.txvIncline);

        TextView txvSpeed = mControlPanel.findViewById(R.id.txvSpeed);
        TextView txvUnits = mControlPanel.findViewById(R.id.txvUnits);

        // All of these views are required; if any is missing, no listener is attached, not even
        // the tap-to-close on layout1.
        if(panelLayout != null && btnDecIncline != null && btnIncIncline != null &&
            btnDecSpeed != null && btnIncSpeed != null &&
            txvIncline != null &&
            txvSpeed != null && txvUnits != null &&
            btnStartWorkout != null && btnStopWorkout != null) {
            TreadmillInclineControl = WorkoutStatus.getInstance().getLevel();
            TreadmillSpeedControl   = WorkoutStatus.getInstance().getSpeed();

            panelLayout.setOnClickListener(view -> mControlPanel.dismiss());

            txvIncline.setText(UnitUtil.intString(TreadmillInclineControl));
            // Speed is kept in the device's unit and converted with distanceToUserUnit only for
            // display, with one decimal and the matching unit label.
            txvSpeed.setText(UnitUtil.floatString1f(UnitUtil.distanceToUserUnit(TreadmillSpeedControl)));
            txvUnits.setText(UnitUtil.getSpeedUnit());

            // Each incline press passes the stepped value through availableLevel, shows the result
            // and sends it. The cast relies on the operator being an AdjustableTreadmillOperator,
            // and this panel is built only when isAdjustableTreadmill() is true.
            btnDecIncline.setOnClickListener(view -> {
                // With no peripheral connected a press changes nothing, as on the start button.
                if(BLEManager.getInstance().getPeripheral() == null)
                    return;

                TreadmillInclineControl = WorkoutStatus.getInstance().availableLevel(--TreadmillInclineControl);
                txvIncline.setText(UnitUtil.intString(TreadmillInclineControl));

                ((AdjustableTreadmillOperator)BLEManager.getInstance().getPeripheral().getOperator()).setIncline(TreadmillInclineControl);
            });

            btnIncIncline.setOnClickListener(view -> {
                if(BLEManager.getInstance().getPeripheral() == null)
                    return;

                TreadmillInclineControl = WorkoutStatus.getInstance().availableLevel(++TreadmillInclineControl);
                txvIncline.setText(UnitUtil.intString(TreadmillInclineControl));

                ((AdjustableTreadmillOperator)BLEManager.getInstance().getPeripheral().getOperator()).setIncline(TreadmillInclineControl);
            });

            btnDecSpeed.setOnClickListener(view -> {
                if(BLEManager.getInstance().getPeripheral() == null)
                    return;

                // Speed steps by 0.1 in the device unit before availableSpeed decides the value
                // kept and sent; from 5.0, one press down asks for 4.9.
                TreadmillSpeedControl = WorkoutStatus.getInstance().availableSpeed(TreadmillSpeedControl-0.1);
                txvSpeed.setText(UnitUtil.floatString1f(UnitUtil.distanceToUserUnit(TreadmillSpeedControl)));

                ((AdjustableTreadmillOperator)BLEManager.getInstance().getPeripheral().getOperator()).setSpeed(TreadmillSpeedControl);
            });

            btnIncSpeed.setOnClickListener(view -> {
                if(BLEManager.getInstance().getPeripheral() == null)
                    return;

                TreadmillSpeedControl = WorkoutStatus.getInstance().availableSpeed(TreadmillSpeedControl+0.1);
                txvSpeed.setText(UnitUtil.floatString1f(UnitUtil.distanceToUserUnit(TreadmillSpeedControl)));

                ((AdjustableTreadmillOperator)BLEManager.getInstance().getPeripheral().getOperator()).setSpeed(TreadmillSpeedControl);
            });

            // Unlike the panel in prepareControlPanel, this returns before toggling when no
            // peripheral is connected, so the button state is not changed by a press that sends
            // nothing.
            btnStartWorkout.setSelected(true);
            btnStartWorkout.setOnClickListener(view -> {

                if(BLEManager.getInstance().getPeripheral() == null)
                    return;

                btnStartWorkout.setSelected(!btnStartWorkout.isSelected());

                if(btnStartWorkout.isSelected()) {
                    BLEManager.getInstance().getPeripheral().startWorkout();
                }
                else {
                    BLEManager.getInstance().getPeripheral().pauseWorkout();
                }
            });

            btnStopWorkout.setOnClickListener(view -> {
                mControlPanel.dismiss();

                if(BLEManager.getInstance().getPeripheral() != null)
                    BLEManager.getInstance().getPeripheral().stopWorkout();

                stopWorkout(STOP_REASON_MANUAL);
            });
        }
    }

    /**
     * Ignored until training has started. The panel is built once and reused, and the same lock as
     * the level buttons and refresh tick is held. An exception from show is printed and not
     * rethrown.
     */
    public void showControlPanel() {
        synchronized (this) {

            if(!bTrainingStarted) {
                return;
            }

            if (mControlPanel == null) {
                prepareControlPanel();
            }

            try {
                if (!mControlPanel.isShowing()) {
                    mControlPanel.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for bike-style values; handleIBiking calls it with watt and resistance as 0. Empty
     * here.
     */
    protected void updateData(int duration, double speed, int rpm, double distance, double calories, int pulse, double watt, int resistance) {
    }

    /**
     * Hook for rower-style values (stroke count, strokes per minute and a time500 value). Empty
     * here.
     */
    protected void updateData(int duration, int stroke, int spm, double distance, double calories, int pulse, double watt, int resistance, int time500) {
    }

    /**
     * Each layout is one pager page with slots piece1 to piece4, and item i*4+k fills slot k of
     * page i. With 6 items and 2 pages, page 0 gets items 0 to 3, and page 1 gets items 4 and 5
     * while its piece3 and piece4 keep old text. A null layout ends the loop for all later pages.
     */
    protected void updateData(List<Map<String, String>> data, ArrayList<ViewGroup> lstLayout) {
        for (int i = 0; i < lstLayout.size(); ++i) {
            ViewGroup layout = lstLayout.get(i);

            if (null == layout) {
                return;
            }

            int count = data.size();

            if (count > i * 4 + 0) {
                updateData(data.get(i * 4 + 0), R.id.piece1, layout);
            }

            if (count > i * 4 + 1) {
                updateData(data.get(i * 4 + 1), R.id.piece2, layout);
            }

            if (count > i * 4 + 2) {
                updateData(data.get(i * 4 + 2), R.id.piece3, layout);
            }

            if (count > i * 4 + 3) {
                updateData(data.get(i * 4 + 3), R.id.piece4, layout);
            }
        }
    }

    /**
     * A slot missing any of its three text views is skipped. A null map entry leaves the existing
     * text or icon as it is.
     */
    protected void updateData(Map<String, String> data, int resID, ViewGroup layout) {
        View vPiece = layout.findViewById(resID);

        if (null == vPiece) {
            return;
        }

        TextView txvTitle = vPiece.findViewById(R.id.txvTitle);
        TextView txvValue = vPiece.findViewById(R.id.txvValue);
        TextView txvUnit = vPiece.findViewById(R.id.txvUnit);

        if(txvTitle == null || txvValue == null || txvUnit == null)
            return;

        String icon = data.get("ICON");
        String title = data.get("TITLE");
        String value = data.get("VALUE");
        String unit = data.get("UNIT");

        if(icon != null) {
            // ICON holds a drawable resource id as a decimal string; Integer.parseInt throws
            // NumberFormatException on anything else.
            txvTitle.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(icon), 0, 0, 0);
        }

        if(title != null) {
            txvTitle.setText(title);
        }
        if(value != null) {
            txvValue.setText(value);
        }
        if(unit != null) {
            txvUnit.setText(unit);
        }
    }

    /**
     * Builds one slot entry with the four keys read by updateData(Map, int, ViewGroup); the icon
     * is passed as the resource id in string form.
     */
    protected Map<String, String> makeDataMap(String icResStr, String title, String value, String unit) {
        Map<String, String> item = new HashMap<>();

        item.put("ICON", icResStr);
        item.put("TITLE", title);
        item.put("VALUE", value);
        item.put("UNIT", unit);

        return item;
    }

    protected void showWorkoutStartedUI() {
    }

    /**
     * Subclasses that override this need to call it so the flag is set and the wake lock taken.
     */
    protected void startWorkout() {
        bTrainingStarted = true;

        acquireWakeLock();
    }

    protected void displayLevel() {
    }

    protected void stopWorkout() {
        stopWorkout(0);
    }

    /**
     * The toast goes through runOnUiThread so this can be called from the timer or BLE callback
     * threads. In this class the wake lock stays held until onDestroy.
     */
    protected void stopWorkout(int nCause) {
        bTrainingStarted = false;

        if(nCause != STOP_REASON_MANUAL && nCause != STOP_REASON_ERROR && nCause != STOP_REASON_DISCONNECT) {
            runOnUiThread(() -> Toast.makeText(mContext, "Stopped by equipment.", Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key reads as false, which is the case when training was not running or was
        // canceled at save time.
        bTrainingStarted = savedInstanceState.getBoolean("bTrainingStarted");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written only for a running workout that was not canceled.
        if(bTrainingStarted) {

            if(!bCanceled) {
                outState.putBoolean("bTrainingStarted", bTrainingStarted);
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Called on every refresh tick from the timer thread. Every 20th tick it advances one page and
     * wraps at the pager's child count; with 3 children, page 2 goes to 0. While pinned, the
     * counter still resets, so the next try comes 20 ticks later. With btnPin null, no paging
     * happens.
     */
    protected void pagingInfoView() {
        ++mPagingCounter;
        if (mPagingCounter < 20) {//10s at the 500 ms refresh period
            return;
        }

        mPagingCounter = 0;

        if (btnPin != null) {
            if (btnPin.isSelected()) {
                return;
            }

            if(rvDataPager != null && indicator != null) {
                int max = rvDataPager.getChildCount();

                ++mPagerCurrentPage;

                if (mPagerCurrentPage >= max) {
                    mPagerCurrentPage = 0;
                }

                // The page change and indicator rebinding are posted to the UI thread because this
                // runs on the Timer thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rvDataPager.setCurrentItem(mPagerCurrentPage, true);
                        }
                        catch (Exception e) {
                        }

                        indicator.setViewPager(rvDataPager);
                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread.
     */
    protected class RefreshUITask extends TimerTask {
        @Override
        public void run() {
            refreshUiTaskRun();
        }
    }

    /**
     * Any earlier timer is cancelled first so only one drives the refresh; the first run is
     * immediate, then one every 500 ms.
     */
    protected void startRefreshUITimer() {
        cancelRefreshUITimer();

        mRefreshUITimer = new Timer();
        mRefreshUITimer.schedule(new RefreshUITask(), 0, 500);
    }

    protected void refreshUiTaskRun() {
        try {

            // The value is passed through availableLevel again on every tick, before it is
            // compared with the device level. The lock keeps a button press from being overwritten.
            synchronized (this) {
                mChangeToLevel = WorkoutStatus.getInstance().availableLevel(mChangeToLevel);
            }

            // Sends when the device level differs from the target and a change is pending. Rowers
            // leave bChangeSent false, so the level is sent again each tick until WorkoutStatus
            // reports it; others send once.
            if (WorkoutStatus.getInstance().getLevel() != mChangeToLevel && !bChangeSent) {
                if(!WorkoutStatus.getInstance().isRower()) {
                    bChangeSent = true;
                }

                BLEManager.getInstance().getPeripheral().setResistanceLevel(mChangeToLevel);
            }
            else if(!WorkoutStatus.getInstance().isAdjustableTreadmill() && WorkoutStatus.getInstance().isTreadmill() && BLEManager.getInstance().getPeripheral() != null) {
                BLEManager.getInstance().getPeripheral().getWokroutStatus();
            }

            if(WorkoutStatus.getInstance().isIBiking()) {
                handleIBiking();
            }

            pagingInfoView();
        }
        catch (Exception e) {
        }
    }

    /**
     * Posts to mHandler so FlowControl and the views are updated off the timer thread. The same
     * ManualBikeHelper readings are recorded, then shown, with heart rate taken through
     * FlowControl from the WorkoutStatus pulse.
     */
    protected void handleIBiking() {
        mHandler.post(() -> {
            FlowControl.getInstance().keepWorkoutStatus(ManualBikeHelper.getTime(), ManualBikeHelper.getSpeed(), ManualBikeHelper.getRPM(), ManualBikeHelper.getDistance(), ManualBikeHelper.getCalories(), FlowControl.getInstance().getHeartRateBySource(WorkoutStatus.getInstance().getPulse()), 0, 0);
            updateData(ManualBikeHelper.getTime(), ManualBikeHelper.getSpeed(), ManualBikeHelper.getRPM(), ManualBikeHelper.getDistance(), ManualBikeHelper.getCalories(), FlowControl.getInstance().getHeartRateBySource(WorkoutStatus.getInstance().getPulse()), 0, 0);
        });
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the reference is cleared and
     * startRefreshUITimer always creates a new one.
     */
    protected void cancelRefreshUITimer() {
        if (mRefreshUITimer != null) {
            mRefreshUITimer.cancel();
        }

        mRefreshUITimer = null;
    }

    /**
     * Its public (View) signature fits an android:onClick handler; the selected state is what
     * pagingInfoView checks to hold the current page.
     */
    public void pinBtnPressed(View v) {
        if (btnPin != null) {
            btnPin.setSelected(!btnPin.isSelected());
        }
    }
}
