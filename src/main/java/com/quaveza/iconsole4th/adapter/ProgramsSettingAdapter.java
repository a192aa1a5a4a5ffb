/*
 * Shows a fixed grid of preset workout programs as eight RecyclerView rows, each with up to six
 * program tiles, and tracks which program the user has picked. Each bind fills every tile of a row
 * from mPresetPrograms at index row*6 + tile and draws the program's name and its strength and
 * incline chart. Tapping a tile stores that absolute index in mSelection and rebinds the whole
 * list. The selected tile then shows its own chart state and, in treadmill mode, the two hint
 * icons. setPresetPrograms must be called before the list is first laid out.
 */
package com.quaveza.iconsole4th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.db.PresetProgram;
import com.quaveza.iconsole4th.view.ProgramChart;

import java.util.ArrayList;
import java.util.List;

public class ProgramsSettingAdapter extends RecyclerView.Adapter<ProgramsSettingAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Read by absolute index up to 7*6+5 = 47, so it needs at least 48 entries when all six tiles
     * are present.
     */
    List<PresetProgram> mPresetPrograms;
    /**
     * Absolute program index, not a row position; the default 0 marks the first tile of the first
     * row as selected.
     */
    int mSelection = 0;
    boolean bIsTreadmill = false;

    public ProgramsSettingAdapter(Context context) {
        mContext = context;
    }

    public void setPresetPrograms(List<PresetProgram> presetPrograms) {
        mPresetPrograms = presetPrograms;
    }

    public int getSelection() {
        return mSelection;
    }

    public void setbIsTreadmill(boolean bIsTreadmill) {
        this.bIsTreadmill = bIsTreadmill;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_programs_setting_item, parent, false);
        ProgramsSettingAdapter.ViewHolder viewHolder = new ProgramsSettingAdapter.ViewHolder(view);
        viewHolder.piece1 = view.findViewById(R.id.piece1);
        viewHolder.piece2 = view.findViewById(R.id.piece2);
        viewHolder.piece3 = view.findViewById(R.id.piece3);
        viewHolder.piece4 = view.findViewById(R.id.piece4);
        viewHolder.piece5 = view.findViewById(R.id.piece5);
        viewHolder.piece6 = view.findViewById(R.id.piece6);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only tiles found in the layout are bound, and the loop index i counts present tiles
        // rather than the piece number.
        List<RelativeLayout> pieces = new ArrayList<>();
        
        if (holder.piece1 != null) pieces.add(holder.piece1);
        if (holder.piece2 != null) pieces.add(holder.piece2);
        if (holder.piece3 != null) pieces.add(holder.piece3);
        if (holder.piece4 != null) pieces.add(holder.piece4);
        if (holder.piece5 != null) pieces.add(holder.piece5);
        if (holder.piece6 != null) pieces.add(holder.piece6);

        for(int i=0; i<pieces.size(); i++) {
            RelativeLayout r = pieces.get(i);
            // each row holds six programs
            final int index = position*6+i;
            // Example: row 2, tile 3 gives index 2*6+3 = 15.
            PresetProgram p = mPresetPrograms.get(index);
            ProgramChart chart = r.findViewById(R.id.vChart);
            TextView txvTitle = r.findViewById(R.id.txvTitle);
            ImageView ivInclineHint = r.findViewById(R.id.ivInclineHint);
            ImageView ivSpeedHint = r.findViewById(R.id.ivSpeedHint);

            txvTitle.setText(p.getName());
            chart.setLevels(p.getStrength());
            chart.setInclines(p.getIncline());
            // Every tile first gets the chart's stage count as its state; the selected tile is
            // overridden to -1 just below.
            chart.setCurrState(chart.getStages());
            if(bIsTreadmill) {
                chart.setShowIncline(true);
            }
            if(mSelection == index) {
                chart.setCurrState(-1);
            }
            chart.invalidate();

            // The hints are set to GONE on every other tile, so a recycled view does not keep
            // icons from an earlier selection.
            if(bIsTreadmill && mSelection == index) {
                ivInclineHint.setVisibility(View.VISIBLE);
                ivSpeedHint.setVisibility(View.VISIBLE);
            } else {
                ivInclineHint.setVisibility(View.GONE);
                ivSpeedHint.setVisibility(View.GONE);
            }

            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelection = index;
                    // Only the tapped index is stored, so rebinding all rows is what clears the
                    // previous selection's chart state and hints.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed and does not depend on the list size.
        return 8;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout piece1;
        public RelativeLayout piece2;
        public RelativeLayout piece3;
        public RelativeLayout piece4;
        public RelativeLayout piece5;
        public RelativeLayout piece6;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
