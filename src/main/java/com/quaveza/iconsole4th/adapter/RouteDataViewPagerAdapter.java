/*
 * Supplies the route-workout data pager with two to four pages, chosen from the device type
 * reported by the WorkoutStatus singleton and the altitude toggle. Positions 0 and 1 are data
 * pages, reused when the container already holds a view with the matching tag. Position 2 is a
 * third data page on a console or rower and the altitude view elsewhere, and position 3 is the
 * altitude view. The altitude view is inflated once and kept in altView, and getItemPosition uses
 * that reference to decide which pages survive notifyDataSetChanged.
 */
package com.quaveza.iconsole4th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import quaveza.ble4th.WorkoutStatus;

import com.quaveza.iconsole4th.R;

public class RouteDataViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private boolean bShowAltitude = true;
    /**
     * Cached altitude page, shared by positions 2 and 3; once set it is reused, so the adapter
     * holds one altitude view.
     */
    ViewGroup altView = null;


    public RouteDataViewPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only flips the flag. getCount and getItemPosition read it, so the caller has to call
     * notifyDataSetChanged for the pager to add or drop the altitude page.
     */
    public void triggerShowAltitude() {
        bShowAltitude = !bShowAltitude;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup pageView = null;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (position == 3) {
            if (altView == null) {
                pageView = (ViewGroup) inflater.inflate(R.layout.layout_route_data_viewpager_altitudeview, container, false);
                pageView.setTag("ALTITUDE_VIEW");
                altView = pageView;
            } else {
                pageView = altView;
            }
        } else if (position == 2) {
            if (WorkoutStatus.getInstance().isConsole() || WorkoutStatus.getInstance().isRower()) {
                pageView = (ViewGroup) inflater.inflate(R.layout.layout_route_data_viewpager_item, container, false);
                // This page is inflated anew on every call rather than looked up by tag.
                pageView.setTag("DATA_PAGE_3");
            } else {
                if (altView == null) {
                    pageView = (ViewGroup) inflater.inflate(R.layout.layout_route_data_viewpager_altitudeview, container, false);
                    pageView.setTag("ALTITUDE_VIEW");
                    altView = pageView;
                } else {
                    pageView = altView;
                }
            }
        } else if (position == 0) {
            // Looked up by tag, so a page the container still holds is reused instead of inflated
            // again.
            pageView = container.findViewWithTag("DATA_PAGE_1");
            if (pageView == null) {
                pageView = (ViewGroup) inflater.inflate(R.layout.layout_route_data_viewpager_item, container, false);
            }
            pageView.setTag("DATA_PAGE_1");
        } else if (position == 1) {
            pageView = container.findViewWithTag("DATA_PAGE_2");
            if (pageView == null) {
                pageView = (ViewGroup) inflater.inflate(R.layout.layout_route_data_viewpager_item, container, false);
            }
            pageView.setTag("DATA_PAGE_2");
        }

        // Removing first keeps a reused view from being added to the container twice.
        container.removeView(pageView);
        container.addView(pageView);

        return pageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        // Example: a console with bShowAltitude true gets 4 pages, three data pages plus altitude;
        // after triggerShowAltitude it gets 3, which drops position 3.
        if( WorkoutStatus.getInstance().isConsole() ) {
            if (bShowAltitude) {
                return 4;
            } else {
                return 3;
            }
        } else if (WorkoutStatus.getInstance().isRower()) {
            if (bShowAltitude) {
                return 4;
            } else {
                return 3;
            }
        } else if (WorkoutStatus.getInstance().isIBiking() || WorkoutStatus.getInstance().isManualBikeWithWatt()) {
            if (bShowAltitude) {
                return 3;
            } else {
                return 2;
            }
        } else if (WorkoutStatus.getInstance().isRollerWheel()) {
            // For a roller wheel the page count follows the distance setting instead of the
            // altitude toggle.
            if (WorkoutStatus.getInstance().isDistanceEnabled()) {
                return 3;
            } else {
                return 2;
            }
        }

        if (bShowAltitude) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Off the console, every page except the cached altitude view is destroyed and rebuilt on
        // notifyDataSetChanged. On the console, all pages are kept. A hidden altitude view is
        // removed everywhere.
        if(!WorkoutStatus.getInstance().isConsole() && !isViewFromObject(altView, object)) {
            return POSITION_NONE;
        }
        if (!bShowAltitude && isViewFromObject(altView, object)) {
            return POSITION_NONE;
        }

        return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
