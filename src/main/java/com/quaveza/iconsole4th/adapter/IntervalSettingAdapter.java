/*
 * Backs a five-row settings list for an interval workout, held in mValues: an empty header row, a
 * time row, an intensity row, a cadence-or-speed row and a description row. Each row is a map of
 * Title, Value1 for the high phase and Value2 for the rest phase. A set*Mode method, setProflie or
 * resetToDefault rebuilds the rows from the target fields or from fixed defaults, and getView
 * draws them with click listeners that open the activity's pickers. Each picker callback writes
 * the row and the matching field, clamps the paired value, then calls notifyDataSetChanged, which
 * also fires the optional callback. loadSettings only fills fields, so a set*Mode call must follow
 * before loaded values show in the rows.
 */
package com.quaveza.iconsole4th.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quaveza.ble4th.WorkoutStatus;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.activity.BaseActivity;
import com.quaveza.iconsole4th.interfaces.OnDoublePickerPickListener;
import com.quaveza.iconsole4th.interfaces.OnNumberPickListener;
import com.quaveza.iconsole4th.interfaces.OnOptionPickListener;
import com.quaveza.iconsole4th.interfaces.SimpleCallback;
import com.quaveza.iconsole4th.models.IntervalProfileList;
import com.quaveza.iconsole4th.util.UnitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows are addressed by fixed index throughout: 1 is time, 2 is intensity, incline or level, 3 is
 * cadence, strokes or speed, and 4 is the description. Any change to row order has to be matched
 * in getView, every listener and arrangeTimeValues.
 */
public class IntervalSettingAdapter extends BaseAdapter {
    /**
     * Caps the whole workout: (high + rest) * cycles is kept at or under MAX_MINUTES * 60 = 5940
     * seconds by the time pickers and by arrangeTimeValues.
     */
    public static final int MAX_MINUTES = 99;
    private BaseActivity mContext;
    /**
     * Rebuilt from scratch by every set*Mode and by resetToDefault. Row 0 is an empty map that
     * getView never reads.
     */
    private ArrayList<Map<String, Object>> mValues = new ArrayList<>();

    /**
     * Rower and manual bike also use mode 0; mMode picks the time fields (M0 or M1), the seconds
     * step and how rows 2 and 3 are drawn.
     */
    int mMode = 0; // 0:Bike; 1:Treadmill, 2:Lateral
    /**
     * When true, getCount includes the trailing description row; when false, it is hidden.
     */
    boolean mSaveMode = false;
    /**
     * Stays null until setCallback, so the notifyDataSetChanged fired from the constructor reaches
     * no callback.
     */
    SimpleCallback mSimpleCallback = null;

    /**
     * Used as a divisor in every time limit. setCycles rescales the time row whenever cycles
     * change.
     */
    int mCycles = 5;
    /**
     * Only resetToDefault reads this, to pick its default set; each set*Mode except
     * setCurveTreadmillMode assigns it.
     */
    int mMachineType = 5;

    // mode 0: bike
    int mTargetTimeHighM0 = 1 * 60;
    /**
     * The M0 pair feeds the bike, rower, manual bike and lateral rows. The time pickers update it
     * only in mode 0.
     */
    int mTargetTimeRestM0 = 3 * 60;
    // mode 1: Treadmill
    int mTargetTimeHighM1 = 1 * 60;
    /**
     * The M1 pair feeds the treadmill and curve treadmill rows. The time pickers update it only in
     * mode 1.
     */
    int mTargetTimeRestM1 = 1 * 60;

    /**
     * Shared by the intensity row and the treadmill incline row. setProflie fills it from the
     * profile's level or incline fields depending on equipment type.
     */
    int mIntensityHigh = 30;
    int mIntensityRest = 0;

    /**
     * Shared by the cadence row and the rower strokes row. setProflie fills it from rpm or spm
     * fields.
     */
    int mTargetCadenceHigh = 80;
    int mTargetCadenceLow = 30;

    int mTargetSpeedHigh = 30;
    int mTargetSpeedLow = 0;

    /**
     * Starts in bike mode, so the rows exist before the first getView.
     */
    public IntervalSettingAdapter(BaseActivity context) {
        mContext = context;
        setBikeMode();
    }

    public ArrayList<Map<String, Object>> getValues() {
        return mValues;
    }

    /**
     * An unchanged value returns early, with no rescale and no notification.
     */
    public void setCycles(int cycles) {
        if (mCycles == cycles) return;
        mCycles = cycles;
        arrangeTimeValues();
    }

    public void setCallback(SimpleCallback callback) {
        mSimpleCallback = callback;
    }

    @Override
    public int getCount() {
        // mValues always holds five rows after any rebuild, so the count is 5 in save mode and 4
        // otherwise, which drops the description row.
        if (mSaveMode) {
            return mValues.size();
        } else {
            return mValues.size() - 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are not handed out here; callers read them through getValues.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mSimpleCallback != null) {
            mSimpleCallback.onCallback();
        }
    }

    /**
     * Writes only the fields, not the rows. Values changed only in the rows, such as lateral
     * high/low states, rescaled times or resetToDefault values, are not saved. commit writes
     * synchronously.
     */
    public void saveSettings() {

        App.getAppContext().getSharedPreferences(App.getAppContext().getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit()
                .putInt("mCycles",mCycles)
                .putInt("mTargetTimeHighM0", mTargetTimeHighM0)
                .putInt("mTargetTimeRestM0", mTargetTimeRestM0)
                .putInt("mTargetTimeHighM1", mTargetTimeHighM1)
                .putInt("mTargetTimeRestM1", mTargetTimeRestM1)
                .putInt("mIntensityHigh", mIntensityHigh)
                .putInt("mIntensityRest", mIntensityRest)
                .putInt("mTargetCadenceHigh", mTargetCadenceHigh)
                .putInt("mTargetCadenceLow", mTargetCadenceLow)
                .putInt("mTargetSpeedHigh", mTargetSpeedHigh)
                .putInt("mTargetSpeedLow", mTargetSpeedLow)
                .commit();

    }

    /**
     * Defaults match the field initialisers except cycles, which defaults to 3 rather than 5. The
     * rows are not rebuilt here, and the returned cycle count lets the caller sync its own cycle
     * display.
     */
    public int loadSettings() {
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(App.getAppContext().getString(R.string.app_name), Context.MODE_PRIVATE);
        mCycles = prefs.getInt("mCycles", 3);
        mTargetTimeHighM0 = prefs.getInt("mTargetTimeHighM0", 1 * 60);
        mTargetTimeRestM0 = prefs.getInt("mTargetTimeRestM0", 3 * 60);
        mTargetTimeHighM1 = prefs.getInt("mTargetTimeHighM1", 1 * 60);
        mTargetTimeRestM1 = prefs.getInt("mTargetTimeRestM1", 1 * 60);
        mIntensityHigh = prefs.getInt("mIntensityHigh", 30);
        mIntensityRest = prefs.getInt("mIntensityRest", 0);
        mTargetCadenceHigh = prefs.getInt("mTargetCadenceHigh", 80);
        mTargetCadenceLow = prefs.getInt("mTargetCadenceLow", 30);
        mTargetSpeedHigh = prefs.getInt("mTargetSpeedHigh", 30);
        mTargetSpeedLow = prefs.getInt("mTargetSpeedLow", 0);
        return mCycles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call and convertView is ignored, so each bind attaches
        // new listeners. The description row at position 4 gets its own layout and no text.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View currentView;
        if (position == 0) {
            currentView = inflater.inflate(R.layout.layout_interval_workout_setting_item, null);
        } else if (position == 4) {
            currentView = inflater.inflate(R.layout.layout_interval_workout_setting_item3, null);
        } else {
            currentView = inflater.inflate(R.layout.layout_interval_workout_setting_item2, null);
        }
        TextView txvTitle = currentView.findViewById(R.id.txvTitle);
        TextView txvValue1 = currentView.findViewById(R.id.txvValue1);
        TextView txvValue2 = currentView.findViewById(R.id.txvValue2);
        // The time row shows both values as formatted times; UnitUtil.timeString receives seconds.
        if (position == 1) {

            Map<String, Object> item = mValues.get(position);
            txvTitle.setText((String) item.get("Title"));
            int value1 = ((Number) item.get("Value1")).intValue();
            int value2 = ((Number) item.get("Value2")).intValue();
            txvValue1.setText(UnitUtil.timeString(value1));
            txvValue2.setText(UnitUtil.timeString(value2));

            txvValue1.setOnClickListener(timeValue1OnClick);
            txvValue2.setOnClickListener(timeValue2OnClick);

        } else if (position == 2) {

            Map<String, Object> item = mValues.get(position);
            txvTitle.setText((String) item.get("Title"));
            int value1 = ((Number) item.get("Value1")).intValue();
            int value2 = ((Number) item.get("Value2")).intValue();
            // Lateral mode stores an on/off state: 0 shows the low label and any other value shows
            // the high label.
            if (mMode == 2) {
                final String high = mContext.getString(R.string.str_lm_interval__high);
                final String low = mContext.getString(R.string.str_lm_interval__low);
                txvValue1.setText(value1 == 0 ? low : high);
                txvValue2.setText(value2 == 0 ? low : high);
            } else {
                // Shows the percent and the level it maps to within the machine's level range; see
                // the integer getPercentString.
                txvValue1.setText(getPercentString(value1, WorkoutStatus.getInstance().getMaxLevel(), WorkoutStatus.getInstance().getMinLevel()));
                txvValue2.setText(getPercentString(value2, WorkoutStatus.getInstance().getMaxLevel(), WorkoutStatus.getInstance().getMinLevel()));
            }
            txvValue1.setOnClickListener(levelValue1OnClick);
            txvValue2.setOnClickListener(levelValue2OnClick);
            // For these machines the intensity row is drawn blank and unclickable, though its
            // values stay in mValues.
            if (WorkoutStatus.getInstance().isIBiking() || WorkoutStatus.getInstance().isManualBikeWithWatt()) {
                txvValue1.setText("");
                txvValue2.setText("");
                txvTitle.setText("");
                txvValue1.setOnClickListener(null);
                txvValue2.setOnClickListener(null);

            }

        } else if (position == 3) {
            // Mode 0 shows cadence or strokes as plain numbers; other modes show speed as a
            // percent of the machine's speed range.
            if (mMode == 0) {

                Map<String, Object> item = mValues.get(position);
                txvTitle.setText((String) item.get("Title"));
                int value1 = ((Number) item.get("Value1")).intValue();
                int value2 = ((Number) item.get("Value2")).intValue();
                txvValue1.setText(String.format("%d", value1));
                txvValue2.setText(String.format("%d", value2));
                txvValue1.setOnClickListener(rpmValue1OnClick);
                txvValue2.setOnClickListener(rpmValue2OnClick);

            } else {

                Map<String, Object> item = mValues.get(position);
                txvTitle.setText((String) item.get("Title"));
                int value1 = ((Number) item.get("Value1")).intValue();
                int value2 = ((Number) item.get("Value2")).intValue();
                txvValue1.setText(getPercentString(value1, WorkoutStatus.getInstance().getMaxSpeed(), WorkoutStatus.getInstance().getMinSpeed()));
                txvValue2.setText(getPercentString(value2, WorkoutStatus.getInstance().getMaxSpeed(), WorkoutStatus.getInstance().getMinSpeed()));
                txvValue1.setOnClickListener(speedValue1OnClick);
                txvValue2.setOnClickListener(speedValue2OnClick);

            }


        }
        return currentView;
    }

    public void setBikeMode() {
        mMachineType = 5;
        mMode = 0;
        mValues.clear();
        // The header placeholder keeps the real rows at indices 1 to 4.
        mValues.add(new HashMap<String, Object>());
        mValues.add(makeMap(mContext.getString(R.string.str_time), new Integer(mTargetTimeHighM0), new Integer(mTargetTimeRestM0)));
        mValues.add(makeMap(mContext.getString(R.string.str_intensity), new Integer(mIntensityHigh), new Integer(mIntensityRest)));
        mValues.add(makeMap(mContext.getString(R.string.str_target_cadence), new Integer(mTargetCadenceHigh), new Integer(mTargetCadenceLow)));
        // The description row always uses a literal title and empty strings, not numbers, so it
        // must never be read as a Number.
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();
    }

    public void setTreadmillMode() {
        mMachineType = 8;
        mMode = 1;
        mValues.clear();
        mValues.add(new HashMap<String, Object>());
        mValues.add(makeMap(mContext.getString(R.string.str_time), new Integer(mTargetTimeHighM1), new Integer(mTargetTimeRestM1)));
        mValues.add(makeMap(mContext.getString(R.string.strIncline), new Integer(mIntensityHigh), new Integer(mIntensityRest)));
        mValues.add(makeMap(mContext.getString(R.string.strSpeed), new Integer(mTargetSpeedHigh), new Integer(mTargetSpeedLow)));
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();
    }

    public void setRowerMode() {
        mMachineType = 11;
        mMode = 0;
        mValues.clear();
        mValues.add(new HashMap<String, Object>());
        mValues.add(makeMap(mContext.getString(R.string.str_time), new Integer(mTargetTimeHighM0), new Integer(mTargetTimeRestM0)));
        mValues.add(makeMap(mContext.getString(R.string.str_intensity), new Integer(mIntensityHigh), new Integer(mIntensityRest)));
        mValues.add(makeMap(mContext.getString(R.string.str_target_spm), new Integer(mTargetCadenceHigh), new Integer(mTargetCadenceLow)));
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();
    }

    public void setManualBikeMode() {
        mMachineType = 4;
        mMode = 0;
        mValues.clear();
        mValues.add(new HashMap<String, Object>());
        mValues.add(makeMap(mContext.getString(R.string.str_time), new Integer(mTargetTimeHighM0), new Integer(mTargetTimeRestM0)));
        // The intensity row is filled with fixed values 1 and 0, not mIntensityHigh and
        // mIntensityRest.
        mValues.add(makeMap(mContext.getString(R.string.str_intensity), new Integer(1), new Integer(0)));
        mValues.add(makeMap(mContext.getString(R.string.str_target_cadence), new Integer(mTargetCadenceHigh), new Integer(mTargetCadenceLow)));
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();
    }

    /**
     * The only mode-2 setup. Here row 2 is an on/off state, 1 for high and 0 for low, and the
     * level pickers switch to a two-option list.
     */
    public void setLateralMode() {
        mMachineType = 18;
        mMode = 2;

        mValues.clear();
        mValues.add(new HashMap<String, Object>());
        mValues.add(makeMap(mContext.getString(R.string.str_time), new Integer(mTargetTimeHighM0), new Integer(mTargetTimeRestM0)));
        mValues.add(makeMap(mContext.getString(R.string.str_intensity), new Integer(1), new Integer(0)));
        mValues.add(makeMap(mContext.getString(R.string.str_target_cadence), new Integer(mTargetCadenceHigh), new Integer(mTargetCadenceLow)));
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();

    }

    /**
     * mMachineType is left unchanged, so a later resetToDefault uses whichever defaults the
     * previous mode selected.
     */
    public void setCurveTreadmillMode() {

        mMode = 1;
        mValues.clear();
        mValues.add(new HashMap<String, Object>());
        mValues.add(makeMap(mContext.getString(R.string.str_time), new Integer(mTargetTimeHighM1), new Integer(mTargetTimeRestM1)));
        mValues.add(makeMap(mContext.getString(R.string.str_level), new Integer(1), new Integer(0)));
        mValues.add(makeMap(mContext.getString(R.string.strSpeed), new Integer(mTargetSpeedHigh), new Integer(mTargetSpeedLow)));
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();
    }

    /**
     * Copies the profile into the fields, choosing the profile fields by equipment type, then
     * rebuilds the rows through the matching set*Mode. Any type other than 8, 11, 4 or 18 falls
     * back to bike mode.
     */
    public void setProflie(IntervalProfileList.IntervalProfile proflie) {

        final int machineType = proflie.getEquipmentType();

        // mCycles is assigned directly rather than through setCycles, so no rescaling takes place.
        mCycles = proflie.cycles;
        mTargetTimeHighM0 = proflie.hi_time;
        mTargetTimeRestM0 = proflie.rest_time;
        // Both time pairs take the same profile times, so either mode family shows them.
        mTargetTimeHighM1 = proflie.hi_time;
        mTargetTimeRestM1 = proflie.rest_time;
        mIntensityHigh = proflie.hi_level;
        mIntensityRest = proflie.rest_level;
        // For type 8 the intensity pair holds incline, and the speed pair is only replaced for
        // this type.
        if (machineType == 8) {
            mIntensityHigh = proflie.hi_incline;
            mIntensityRest = proflie.rest_incline;
            mTargetSpeedHigh = proflie.hi_speed;
            mTargetSpeedLow = proflie.rest_speed;

        }
        mTargetCadenceHigh = proflie.hi_target_rpm;
        mTargetCadenceLow = proflie.rest_target_rpm;
        // For type 11 the cadence pair holds strokes per minute instead of rpm.
        if (machineType == 11) {
            mTargetCadenceHigh = proflie.hi_target_spm;
            mTargetCadenceLow = proflie.rest_target_spm;
        }

        if (machineType == 8) {
            setTreadmillMode();
        } else if (machineType == 11) {
            setRowerMode();
        } else if (machineType == 4) {
            setManualBikeMode();
        } else if (machineType == 18) {
            setLateralMode();
        } else {
            setBikeMode();
        }

    }

    /**
     * Replaces the rows with fixed defaults chosen by mMachineType, for example 60 s and 60 s for
     * time on every type. The fields are untouched, so a later set*Mode brings the earlier values
     * back.
     */
    public void resetToDefault() {
        mValues.clear();
        mValues.add(new HashMap<String, Object>());

        final Integer fifty = 50;
        final Integer sixty = 60;
        final Integer zero = 0;
        // The row titles match those of the set*Mode method that assigns the same type, so each
        // list keeps its labels.
        if (mMachineType == 8) {

            mValues.add(makeMap(mContext.getString(R.string.str_time), sixty, sixty));
            mValues.add(makeMap(mContext.getString(R.string.strIncline), fifty, zero));
            mValues.add(makeMap(mContext.getString(R.string.strSpeed), fifty, 20));
        } else if (mMachineType == 11) {

            mValues.add(makeMap(mContext.getString(R.string.str_time), sixty, sixty));
            mValues.add(makeMap(mContext.getString(R.string.str_intensity), fifty, zero));
            mValues.add(makeMap(mContext.getString(R.string.str_target_spm), 30, 15));
        } else if (mMachineType == 18) {

            mValues.add(makeMap(mContext.getString(R.string.str_time), sixty, sixty));
            mValues.add(makeMap(mContext.getString(R.string.str_intensity), 1, zero));
            mValues.add(makeMap(mContext.getString(R.string.str_target_cadence), 70, 40));
        } else if (mMachineType == 4) {

            mValues.add(makeMap(mContext.getString(R.string.str_time), sixty, sixty));
            mValues.add(makeMap(mContext.getString(R.string.str_intensity), 1, zero));
            mValues.add(makeMap(mContext.getString(R.string.str_target_cadence), 70, 40));
        } else {

            mValues.add(makeMap(mContext.getString(R.string.str_time), sixty, sixty));
            mValues.add(makeMap(mContext.getString(R.string.str_intensity), fifty, zero));
            mValues.add(makeMap(mContext.getString(R.string.str_target_rpm), 70, 40));
        }
        mValues.add(makeMap("Description", "", ""));
        notifyDataSetChanged();
    }

    /**
     * Toggles whether the description row is counted, and redraws the list.
     */
    public void setSaveSettingMode(boolean saveMode) {
        mSaveMode = saveMode;
        notifyDataSetChanged();
    }

    /**
     * Values are stored as plain Objects; readers cast them to Number, so numeric rows must hold
     * boxed numbers.
     */
    private Map<String, Object> makeMap(String title, Object value1, Object value2) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("Title", title);
        item.put("Value1", value1);
        item.put("Value2", value2);
        return item;
    }

    private String getPercentString(int percent, int max, int min) {
        // Maps a percent onto [min, max] and truncates it. For example, 30% of a range 1..20 gives
        // (19 * 0.3) = 5.7, truncated to 5, plus 1 = 6, shown as "30% [6]".
        int value = (int) ((max - min) * (percent / 100.0)) + min;
        return String.format("%d%% [%d]", percent, value);
    }

    private String getPercentString(int percent, double max, double min) {
        // Same mapping in double precision, then converted for display by
        // UnitUtil.distanceToUserUnit with one decimal. 50% of 1.0..20.0 gives 10.5 before
        // conversion.
        double value = (max - min) * (percent / 100.0) + min;
        return String.format("%d%% [%.1f]", percent, UnitUtil.distanceToUserUnit(value));
    }

    /**
     * Opens a minutes/seconds picker for the high-phase time in row 1.
     */
    View.OnClickListener timeValue1OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing value falls back to 5 minutes.
            Number value = ((Number) mValues.get(1).get("Value1"));
            int time = 5 * 60;
            if (value != null) time = value.intValue();
            final ArrayList<String> option1Items = new ArrayList<>();
            final ArrayList<String> option2Items = new ArrayList<>();
            // Limits high time so the workout fits 98 minutes. With 5 cycles: (5940 - 60) / 5 =
            // 1176 s, offering 0..19 minutes.
            int maxTime = (60 * MAX_MINUTES - 60) / mCycles;

            int maxMutes = maxTime / 60;
            // On a treadmill the minutes list is cut to 0..5 whatever the cycle count.
            if (WorkoutStatus.getInstance().isTreadmill()) {
                maxMutes = 5;
            }
            // Mode 1 offers seconds in steps of 3 (0, 3 … 57), so the initial index is the seconds
            // divided by the step; for 75 s that is minute 1, index 15 / 3 = 5.
            final int step = mMode == 1 ? 3 : 1;
            for (int i = 0; i <= maxMutes; i++) {
                option1Items.add(String.format("%d m", i));
            }
            for (int i = 0; i < 60; i = i + step) {
                option2Items.add(String.format("%d s", i));
            }
            String title = mContext.getString(R.string.str_high_intensity) + " " + mContext.getString(R.string.str_time);

            mContext.showDobulePicker(title, null, option1Items, (time / 60), option2Items, (time % 60) / step, new OnDoublePickerPickListener() {
                @Override
                public void OnDoublePickerPicked(int index1, String item1, int index2, String item2) {
                    // A sum of zero means both wheels are at their first entry, which would give 0
                    // s, so that choice becomes 60 s instead.
                    int time = index1 + index2;
                    // Any other choice becomes seconds, index1 * 60 + index2 * step, clipped to
                    // maxTime.
                    if (time != 0) {
                        time = (index1 * 60) + index2 * step;
                        if (time > maxTime) time = maxTime;
                    } else {
                        time = 60;
                    }
                    int rest = ((Number) mValues.get(1).get("Value2")).intValue();
                    // On a treadmill high and rest are forced equal, and halved down if needed:
                    // with 10 cycles and 300 s, 10 * 300 * 2 = 6000 > 5940, so time becomes 5940 /
                    // 10 / 2 = 297.
                    if (WorkoutStatus.getInstance().isTreadmill()) {
                        if (mCycles * time * 2 > MAX_MINUTES * 60) {
                            time = MAX_MINUTES * 60 / mCycles / 2;
                        }
                        mValues.get(1).put("Value2", new Integer(time));
                        rest = time;
                    }
                    mValues.get(1).put("Value1", new Integer(time));
                    if (mMode == 0) {
                        mTargetTimeHighM0 = time;
                    } else if (mMode == 1) {
                        mTargetTimeHighM1 = time;
                    }

                    // The rest left per cycle after the new high time. With 5 cycles and high
                    // 1176, (5940 - 5880) / 5 = 12, so a rest above 12 s drops to 12 s and the
                    // total stays within 5940.
                    int newTime = (MAX_MINUTES * 60 - (time * mCycles)) / mCycles;
                    if (newTime < rest) {
                        mValues.get(1).put("Value2", new Integer(newTime));
                        if (mMode == 0) {
                            mTargetTimeRestM0 = newTime;
                        } else if (mMode == 1) {
                            mTargetTimeRestM1 = newTime;
                        }
                    }
                    notifyDataSetChanged();

                }
            });
        }
    };

    /**
     * Mirror of the high-time picker for the rest time, with its own cap and zero fallback.
     */
    View.OnClickListener timeValue2OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Number value = ((Number) mValues.get(1).get("Value2"));
            int time = 30;
            if (value != null) time = value.intValue();
            final ArrayList<String> option1Items = new ArrayList<>();
            final ArrayList<String> option2Items = new ArrayList<>();
            // With 5 cycles: (99 - 5) * 60 / 5 = 1128 s, giving minutes 0..18.
            int maxTime = ((MAX_MINUTES - mCycles) * 60) / mCycles;

            int maxMutes = maxTime / 60;
            if (WorkoutStatus.getInstance().isTreadmill()) {
                maxMutes = 5;
            }
            final int step = mMode == 1 ? 3 : 1;
            for (int i = 0; i <= maxMutes; i++) {
                option1Items.add(String.format("%d m", i));
            }
            for (int i = 0; i < 60; i = i + step) {
                option2Items.add(String.format("%d s", i));
            }
            String title = mContext.getString(R.string.str_rest) + " " + mContext.getString(R.string.str_time);

            mContext.showDobulePicker(title, null, option1Items, time / 60, option2Items, (time % 60) / step, new OnDoublePickerPickListener() {
                @Override
                public void OnDoublePickerPicked(int index1, String item1, int index2, String item2) {
                    // A choice of zero minutes and zero seconds becomes 6 s rather than 0.
                    int time = index1 + index2;
                    if (time != 0) {
                        time = (index1 * 60) + index2 * step;
                        if (time > maxTime) time = maxTime;
                    } else {
                        time = 6;
                    }
                    int hight = ((Number) mValues.get(1).get("Value1")).intValue();
                    // As in the high-time picker, a treadmill keeps both phases equal and halves
                    // them to fit the cap.
                    if (WorkoutStatus.getInstance().isTreadmill()) {
                        if (mCycles * time * 2 > MAX_MINUTES * 60) {
                            time = MAX_MINUTES * 60 / mCycles / 2;
                        }
                        mValues.get(1).put("Value1", new Integer(time));
                        hight = time;
                    }

                    mValues.get(1).put("Value2", new Integer(time));
                    if (mMode == 0) {
                        mTargetTimeRestM0 = time;
                    } else if (mMode == 1) {
                        mTargetTimeRestM1 = time;
                    }
                    // Clamps the high time so that (high + rest) * cycles stays within 5940
                    // seconds.
                    int newTime = (MAX_MINUTES * 60 - (time * mCycles)) / mCycles;
                    if (newTime < hight) {

                        mValues.get(1).put("Value1", new Integer(newTime));
                        if (mMode == 0) {
                            mTargetTimeHighM0 = newTime;
                        } else if (mMode == 1) {
                            mTargetTimeHighM1 = newTime;
                        }
                    }
                    notifyDataSetChanged();

                }
            });
        }
    };

    /**
     * Picks the high cadence or strokes in row 3. The handler treats picker index i as value 5 * i
     * within 0..100.
     */
    View.OnClickListener rpmValue1OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Number value = ((Number) mValues.get(3).get("Value1"));
            int level = 80;
            if (value != null) level = value.intValue();
            String title = mContext.getString(R.string.str_high_intensity) + " " + mValues.get(3).get("Title");
            mContext.showNumberPicker(title, null, 0, 100, 5, level / 5, new OnNumberPickListener() {
                @Override
                public void onNumberPicked(int index, Number item) {
                    int level = index * 5;

                    mValues.get(3).put("Value1", new Integer(level));
                    mTargetCadenceHigh = level;

                    // Keeps high at or above low by pulling the low value down to the new high.
                    if (level < ((Number) mValues.get(3).get("Value2")).intValue()) {
                        mValues.get(3).put("Value2", new Integer(level));
                        mTargetCadenceLow = level;
                    }
                    notifyDataSetChanged();

                }
            });
        }
    };

    /**
     * Picks the low cadence; a value above the high one raises the high to match.
     */
    View.OnClickListener rpmValue2OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Number value = ((Number) mValues.get(3).get("Value2"));
            int level = 30;
            if (value != null) level = value.intValue();
            String title = mContext.getString(R.string.str_rest) + " " + mValues.get(3).get("Title");
            mContext.showNumberPicker(title, null, 0, 100, 5, level / 5, new OnNumberPickListener() {
                @Override
                public void onNumberPicked(int index, Number item) {
                    int level = index * 5;
                    mValues.get(3).put("Value2", new Integer(level));
                    mTargetCadenceLow = level;
                    if (level > ((Number) mValues.get(3).get("Value1")).intValue()) {
                        mValues.get(3).put("Value1", new Integer(level));
                        mTargetCadenceHigh = level;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Handles the high-phase intensity in row 2, in one of two ways depending on mode.
     */
    View.OnClickListener levelValue1OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // In lateral mode a two-option list is shown, with low at index 0 and high at index 1,
            // so the stored state doubles as the initial index.
            if (mMode == 2) {
                Number value = ((Number) mValues.get(2).get("Value1"));
                int level = 1;
                if (value != null) level = value.intValue();
                final String high = mContext.getString(R.string.str_lm_interval__high);
                final String low = mContext.getString(R.string.str_lm_interval__low);
                String[] options = new String[]{low, high};
                String title = mContext.getString(R.string.str_high_intensity) + " " + mValues.get(2).get("Title");
                mContext.showOptionsPicker(title, options, level, new OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        int state = 1;
                        // The state comes from comparing the chosen label, not from the index.
                        // Only the row changes here, not mIntensityHigh.
                        if (item.equals(low)) state = 0;
                        mValues.get(2).put("Value1", new Integer(state));
                        notifyDataSetChanged();

                    }
                });

            } else {
                // Other modes pick a percent from 0 to 100 in steps of 5, with 70 as the fallback
                // when the value is missing.
                Number value = ((Number) mValues.get(2).get("Value1"));

                int level = 70;
                if (value != null) level = value.intValue();

                String title = mContext.getString(R.string.str_high_intensity) + " " + mValues.get(2).get("Title") + "(%)";
                mContext.showNumberPicker(title, null, 0, 100, 5, level / 5, new OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int index, Number item) {
                        int level = index * 5;
                        mValues.get(2).put("Value1", new Integer(level));
                        mIntensityHigh = level;
                        // level low --> level high
                        if (level < ((Number) mValues.get(2).get("Value2")).intValue()) {
                            mValues.get(2).put("Value2", new Integer(level));
                            mIntensityRest = level;
                        }
                        notifyDataSetChanged();
                    }
                });

            }

        }
    };

    /**
     * Handles the rest-phase intensity in row 2, mirroring the high-phase handler.
     */
    View.OnClickListener levelValue2OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mMode == 2) {
                Number value = ((Number) mValues.get(2).get("Value2"));
                int level = 0;
                if (value != null) level = value.intValue();
                final String high = mContext.getString(R.string.str_lm_interval__high);
                final String low = mContext.getString(R.string.str_lm_interval__low);
                String[] options = new String[]{low, high};
                String title = mContext.getString(R.string.str_rest) + " " + mValues.get(2).get("Title");
                mContext.showOptionsPicker(title, options, level, new OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Only the chosen label matching the high string sets state 1; the
                        // mIntensityRest field is untouched in this branch.
                        int state = 0;
                        if (item.equals(high)) state = 1;
                        mValues.get(2).put("Value2", new Integer(state));
                        notifyDataSetChanged();

                    }
                });

            } else {
                Number value = ((Number) mValues.get(2).get("Value2"));
                int level = 30;
                if (value != null) level = value.intValue();
                String title = mContext.getString(R.string.str_rest) + " " + mValues.get(2).get("Title") + "(%)";
                mContext.showNumberPicker(title, null, 0, 100, 5, level / 5, new OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int index, Number item) {
                        int level = index * 5;
                        mValues.get(2).put("Value2", new Integer(level));
                        mIntensityRest = level;
                        // level low --> level high
                        if (level > ((Number) mValues.get(2).get("Value1")).intValue()) {
                            mValues.get(2).put("Value1", new Integer(level));
                            mIntensityHigh = level;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Picks the high speed percent in row 3 for non-zero modes, keeping the low at or below it.
     */
    View.OnClickListener speedValue1OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Number value = ((Number) mValues.get(3).get("Value1"));
            int level = 70;
            if (value != null) level = value.intValue();
            String title = mContext.getString(R.string.str_high_intensity) + " " + mValues.get(3).get("Title") + "(%)";
            mContext.showNumberPicker(title, null, 0, 100, 5, level / 5, new OnNumberPickListener() {
                @Override
                public void onNumberPicked(int index, Number item) {
                    int level = index * 5;
                    mValues.get(3).put("Value1", new Integer(level));
                    mTargetSpeedHigh = level;
                    if (level < ((Number) mValues.get(3).get("Value2")).intValue()) {
                        mValues.get(3).put("Value2", new Integer(level));
                        mTargetSpeedLow = level;
                    }
                    notifyDataSetChanged();

                }
            });
        }
    };
    /**
     * Picks the low speed percent, raising the high to match when it is exceeded.
     */
    View.OnClickListener speedValue2OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Number value = ((Number) mValues.get(3).get("Value2"));
            int level = 30;
            if (value != null) level = value.intValue();
            String title = mContext.getString(R.string.str_rest) + " " + mValues.get(3).get("Title") + "(%)";
            mContext.showNumberPicker(title, null, 0, 100, 5, level / 5, new OnNumberPickListener() {
                @Override
                public void onNumberPicked(int index, Number item) {
                    int level = index * 5;
                    mValues.get(3).put("Value2", new Integer(level));
                    mTargetSpeedLow = level;
                    if (level > ((Number) mValues.get(3).get("Value1")).intValue()) {
                        mValues.get(3).put("Value1", new Integer(level));
                        mTargetSpeedHigh = level;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Rescales the time row when a cycle change pushes the total to the cap or past it. Only the
     * row values change; the mTargetTime fields keep their old values.
     */
    private void arrangeTimeValues() {

        int time1 = ((Number) mValues.get(1).get("Value1")).intValue();
        int time2 = ((Number) mValues.get(1).get("Value2")).intValue();
        int total = (time1 + time2) * mCycles;
        // Totals under 5940 s are left alone. A total of exactly 5940 still passes through with
        // scale 1 and triggers a redraw.
        if (total < MAX_MINUTES * 60) return;
        // Both phases shrink by the same factor. For example, 300 + 300 s at 10 cycles totals
        // 6000, so scale is about 1.0101 and each phase becomes roughly 297 s after truncation.
        double scale = (double) total / (MAX_MINUTES * 60);
        mValues.get(1).put("Value1", new Integer((int) (time1 / scale)));
        mValues.get(1).put("Value2", new Integer((int) (time2 / scale)));
        notifyDataSetChanged();
    }
}
