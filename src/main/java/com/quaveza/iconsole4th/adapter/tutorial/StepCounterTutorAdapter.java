/*
 * Shows a fixed seven-page step-counter tutorial with one static layout per page. getItemViewType
 * returns the position itself, so onCreateViewHolder inflates a different layout for each page
 * (item0 to item6). onBindViewHolder does nothing, so each page shows only what its inflated
 * layout holds.
 */
package com.quaveza.iconsole4th.adapter.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveza.iconsole4th.R;

public class StepCounterTutorAdapter extends RecyclerView.Adapter<StepCounterTutorAdapter.ViewHolder> {

    /**
     * Used only to get the LayoutInflater for each page.
     */
    private Context mContext;

    public StepCounterTutorAdapter(Context context){
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view types 0 to 6 get a layout, and getItemCount and getItemViewType keep types in
        // that range.
        View view = null;
        if (viewType == 0){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item0, parent, false);
        }else if (viewType == 1){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item1, parent, false);
        }else if (viewType == 2){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item2, parent, false);
        }else if (viewType == 3){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item3, parent, false);
        }else if (viewType == 4){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item4, parent, false);
        }else if (viewType == 5){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item5, parent, false);
        }else if (viewType == 6){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tutorial_step_counter_item6, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Must match the number of layout branches in onCreateViewHolder. A higher count would
        // produce a view type that has no layout.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Because every position is its own view type, a page's view is never recycled for another
        // page. For example, position 3 always inflates item3.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public TextView txv1;
        public TextView txv2;
    }
}
