/*
 * Builds the eight fixed rows of the settings list: display unit, heart rate, language, tutorial,
 * app version, map source, device update and mirroring. Every getView call inflates a fresh row,
 * using a separate layout for the heart-rate row, and sets its title, status text and switch by
 * position. Each row reads live state from the user profile, the BLE singletons, the locale, the
 * package info or shared preferences. The unit switch writes to the user profile and redraws the
 * list, while the map-source switch is disabled.
 */
package com.quaveza.iconsole4th.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import quaveza.ble4th.BLEManager;
import quaveza.ble4th.WorkoutStatus;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.db.UserProfile;
import com.quaveza.iconsole4th.util.UnitUtil;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, Object>> items=new ArrayList<HashMap<String, Object>>();
    /**
     * Both stay empty strings if the package lookup fails, so the version row then reads " ()".
     */
    private String versionName="";
    private String versionCode="";

    public SettingListAdapter(Context context) {
        mContext = context;
        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName=packageInfo.versionName;
            int code=packageInfo.versionCode;
            // The integer versionCode is formatted as text once, here, for the version row.
            versionCode=String.format("%d",code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setItems(List<HashMap<String, Object>> items) {
        this.items.clear();
        if(items!=null){
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return 8;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The heart-rate row gets its own layout; the recycled view passed in is not reused, so
        // every call inflates a new row.
        if(position==1){
            view=mInflater.inflate(R.layout.layout_setting_list_item2, null);
        }else{
            view=mInflater.inflate(R.layout.layout_setting_list_item, null);
        }
        final SwitchButton sswButton = view.findViewById(R.id.swSwitch);
        TextView txvTitle = view.findViewById(R.id.txvTitle);
        TextView txvStatus = view.findViewById(R.id.txvStatus);
        final TextView txvConnection = view.findViewById(R.id.txvConnection);
        switch (position) {
            case 0:
                txvTitle.setText(R.string.strDisplayUnit);
                txvStatus.setText(UnitUtil.unitString());
                // Checked means imperial, because the switch is the inverse of isMetric.
                sswButton.setChecked(!UserProfile.getUserProfile().isMetric());
                sswButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // Returns when the profile already agrees with the switch, so toggleUnit
                        // only runs on a real change. Example: a metric profile with isChecked
                        // true compares true with false, so the unit is toggled to imperial and
                        // saved.
                        if (UserProfile.getUserProfile().isMetric() == !isChecked) {
                            return;
                        }

                        UserProfile.getUserProfile().toggleUnit();
                        UserProfile.getUserProfile().save();

                        // Redraws every row so the status text shows the new unit string.
                        SettingListAdapter.this.notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                txvTitle.setText(R.string.strHeartRate);
                // The reading and the belt status are captured when the row is drawn and only
                // change on the next redraw.
                txvStatus.setText(String.format("%d", WorkoutStatus.getInstance().getBleHrBeltValue()));
                if (BLEManager.getInstance().getHrBeltPeripheral() != null) {
                    txvConnection.setText(R.string.str_hr_belt_connected);
                } else {
                    txvConnection.setText(R.string.str_hr_belt_disconnect);
                }
                break;

            case 2: {
                txvTitle.setText(R.string.strLanguage);
                String language = Locale.getDefault().getDisplayLanguage();
                if (language != null) {
                    txvStatus.setText(language);
                } else {
                    txvStatus.setText("");
                }
                // Rows without a toggle hide the switch with INVISIBLE, which keeps its space in
                // the layout.
                sswButton.setVisibility(View.INVISIBLE);
            }
            break;

            case 3:
                txvTitle.setText(R.string.strTutorial);
                txvStatus.setText("");
                sswButton.setVisibility(View.INVISIBLE);
                break;

            case 4:
                txvTitle.setText(R.string.str_app_version);
                txvStatus.setText(versionName+" ("+versionCode+")");
                sswButton.setVisibility(View.INVISIBLE);
                break;

            case 5:
                txvTitle.setText(R.string.strMapSource);
                txvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getAppContext().getDrawable(R.drawable.ic_info), null);
                txvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title only shows an information dialog and does not change
                        // the map mode.
                        new AlertDialog.Builder(mContext)
                                .setMessage(mContext.getString(R.string.str_settings__info_require_vpn))
                                .setPositiveButton(R.string.strOK, null)
                                .create().show();
                    }
                });
                // Map mode is kept in the private preferences file named after the app_name
                // string, under key MapMode; 0, the default, means global and any other value
                // means China.
                int nMapMode = App.getAppContext().getSharedPreferences(App.getAppContext().getString(R.string.app_name), Context.MODE_PRIVATE).getInt("MapMode", 0);
                // Disabled, so the row only displays the stored mode; setChecked runs before the
                // listener is attached, so it writes nothing.
                sswButton.setEnabled(false);
                sswButton.setChecked(nMapMode == 0 ? true : false);
                txvStatus.setText(nMapMode == 0 ? R.string.strGlobal : R.string.strChina);
                sswButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // commit writes synchronously; checked stores 0 (global) and unchecked
                        // stores 1 (China), matching how the value is read above.
                        App.getAppContext().getSharedPreferences(App.getAppContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("MapMode", isChecked ? 0 : 1).commit();
                        if(isChecked ) {
                            txvStatus.setText(R.string.strGlobal);
                        } else {
                            txvStatus.setText(R.string.strChina);
                        }
                    }
                });
                break;

            case 6:
                txvTitle.setText(R.string.pageTitleUpdateDevice);
                txvStatus.setText("");
                sswButton.setVisibility(View.INVISIBLE);
                break;

            case 7:
                txvTitle.setText(R.string.str_settings__mirror_to_tft);
                txvStatus.setText("");

                sswButton.setVisibility(View.INVISIBLE);
                break;
        }

        return view;
    }

    public void refresh() {
    }
}
