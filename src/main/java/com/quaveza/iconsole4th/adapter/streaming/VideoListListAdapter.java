/*
 * Lists single videos, one row per StreamVideo, and opens the same detail screen used for video
 * groups when a row is tapped. Binding fills the title, a duration in two text fields and the
 * thumbnail, and attaches one listener shared by all rows. On a tap, the listener finds the video
 * by layout position through the RecyclerView given at construction and builds a one-video
 * StreamVideoGroup from it. It serializes that group with Gson and passes the JSON as an Intent
 * extra. The list from setVideos is held by reference, and the adapter is not notified when it
 * changes.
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
import com.quaveza.iconsole4th.models.StreamVideo;
import com.quaveza.iconsole4th.models.StreamVideoGroup;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoListListAdapter extends RecyclerView.Adapter<VideoListListAdapter.ItemViewHolder> {

    private Activity mContext;
    /**
     * Used by the click listener to turn the tapped view into an index into mVideos; it must be
     * the RecyclerView showing this adapter.
     */
    private RecyclerView mRecyclerView;
    private List<StreamVideo> mVideos;
    private static Gson GSON = new Gson();

    public VideoListListAdapter(Activity context, RecyclerView rv) {
        mContext = context;
        mRecyclerView = rv;
        mVideos = new ArrayList<StreamVideo>();
    }

    public List<StreamVideo> getVideos() {
        return mVideos;
    }

    public void setVideos(List<StreamVideo> videos) {
        // Replaces the backing list without notifying the RecyclerView; a null list would make
        // getItemCount throw.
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

        StreamVideo video = mVideos.get(position);
        // The shared listener finds the row only if layoutRoot is the item view that the
        // RecyclerView holds directly.
        holder.layoutRoot.setOnClickListener(mOnClickListener);

        holder.txvLengthInMin.setText(String.format("%s %s", video.getLength() / 60, mContext.getString(R.string.str_unit_min)));
        holder.txvVideoTitle.setText(video.getName());
        // The brief field shows the same duration text as txvLengthInMin; if the length is an
        // integer, 600 gives 10 in both fields.
        holder.txvVideoBrief.setText(String.format("%s %s", video.getLength() / 60, mContext.getString(R.string.str_unit_min)));

        if(video.getThumbnail() != null){
            // Picasso loads asynchronously into the holder's ImageView and replaces any earlier
            // request made for that view.
            Picasso.with(mContext).load(video.getThumbnail()).into(holder.ivVideoPreview);
        } else {
            // A recycled row would otherwise keep, or still receive, another video's image.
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
            int position = mRecyclerView.getChildLayoutPosition(view);
            StreamVideo video = mVideos.get(position);

            // Wrap the single video in a group without a package id
            StreamVideoGroup streamVideoGroup = new StreamVideoGroup();
            streamVideoGroup.setPackage_name(video.getName());
            // The group takes the video's name as both name and info, plus its group, length and
            // calories, so the detail screen receives the same fields that a real group carries.
            streamVideoGroup.setGroups(video.getGroup());
            streamVideoGroup.setPackage_info(video.getName());
            streamVideoGroup.setTotal_length(video.getLength());
            streamVideoGroup.setTotal_cal(video.getCalories());
            // Arrays.asList gives a fixed-size list that holds only this video.
            streamVideoGroup.setVideos(Arrays.asList(video));
            streamVideoGroup.setPackage_id(-1);



            // The JSON travels under the StreamVideoGroup class name key, the same key the group
            // list adapter uses, so the detail screen reads both the same way.
            String groupJson = GSON.toJson(streamVideoGroup);
            Intent intent = new Intent(mContext, StreamDetailActivity.class);
            intent.putExtra(StreamVideoGroup.class.getName(), groupJson);
            mContext.startActivity(intent);
        }
    };
}
