/*
 * Lists video groups, one row per StreamVideoGroup, and opens StreamDetailActivity for the row
 * that is tapped. onCreateViewHolder inflates the row layout, and onBindViewHolder fills the
 * length, title, info text and preview image and attaches one listener shared by all rows. That
 * listener turns the tapped view back into a list position through the RecyclerView passed to the
 * constructor. It then serializes the group with Gson and hands the JSON to the detail screen as
 * an Intent extra. setVideos only swaps the list reference, so the caller must notify the adapter
 * of changes.
 */
package com.quaveza.iconsole4th.adapter.streaming;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.activity.streaming.StreamDetailActivity;
import com.quaveza.iconsole4th.models.StreamVideoGroup;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoHomeListAdapter extends RecyclerView.Adapter<VideoHomeListAdapter.ItemViewHolder> {

    private Activity mContext;
    /**
     * Needed by the click listener, which receives only the tapped view; it must be the
     * RecyclerView this adapter is attached to for the position lookup to match mVideos.
     */
    private RecyclerView mRecyclerView;
    private List<StreamVideoGroup> mVideos;
    private static Gson GSON = new Gson();

    public VideoHomeListAdapter(Activity context, RecyclerView rv) {
        mContext = context;
        mRecyclerView = rv;
        mVideos = new ArrayList<StreamVideoGroup>();
    }

    public List<StreamVideoGroup> getVideos() {
        return mVideos;
    }

    /**
     * Keeps the given list itself; a null list would make getItemCount throw.
     */
    public void setVideos(List<StreamVideoGroup> videos) {
        mVideos = videos;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_streaming_video_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {

        StreamVideoGroup group = mVideos.get(position);
        // The listener keeps no per-row state, so one instance serves every row;
        // getChildLayoutPosition can resolve it only if layoutRoot is the item view held directly
        // by the RecyclerView.
        holder.layoutRoot.setOnClickListener(mOnClickListener);

        // Shows total_length divided by 60 followed by the minute unit string; if the value is an
        // integer the division truncates, so 150 shows as 2.
        holder.txvLengthInMin.setText(String.format("%s %s", group.getTotal_length() / 60, mContext.getString(R.string.str_unit_min)));
        holder.txvVideoTitle.setText(group.getPackage_name());
        holder.txvVideoBrief.setText(group.getPackage_info());

        // The preview image is taken from the last video of the group
        if(group.getVideos() != null && group.getVideos().size() > 0 && group.getVideos().get(group.getVideos().size() - 1) != null && group.getVideos().get(group.getVideos().size() - 1).getThumbnail() != null){
            Picasso.with(mContext).load(group.getVideos().get(group.getVideos().size() - 1).getThumbnail()).into(holder.ivVideoPreview);
        } else {
            // A recycled row would otherwise keep, or still receive, another group's image.
            Picasso.with(mContext).cancelRequest(holder.ivVideoPreview);
            holder.ivVideoPreview.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        final View layoutRoot;
        final ImageView ivVideoPreview;
        final TextView txvVideoTitle;
        final TextView txvLengthInMin;
        final TextView txvVideoBrief;

        ItemViewHolder(View itemView) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            ivVideoPreview = itemView.findViewById(R.id.ivVideoPreview);
            txvVideoTitle = itemView.findViewById(R.id.txvVideoTitle);
            txvLengthInMin = itemView.findViewById(R.id.txvLengthInMin);
            txvVideoBrief = itemView.findViewById(R.id.txvVideoBrief);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Rows map one to one to entries of mVideos, so the layout position indexes the list
            // directly.
            int position = mRecyclerView.getChildLayoutPosition(view);
            StreamVideoGroup streamVideoGroup = mVideos.get(position);
            String groupJson = GSON.toJson(streamVideoGroup);
            Intent intent = new Intent(mContext, StreamDetailActivity.class);
            // The fully qualified class name is the extra key, so StreamDetailActivity must read
            // that same key and parse the JSON back into a group.
            intent.putExtra(StreamVideoGroup.class.getName(), groupJson);
            mContext.startActivity(intent);
        }
    };
}
