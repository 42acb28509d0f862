/*
 * Feeds a ListView with featured tag groups. setData copies the groups into the adapter's own
 * list. getView sets each row's name and rebuilds its tag strip, inflating one view per tag and
 * loading the tag's image through ImageLoaderManager. Rows are recycled through a ViewHolder kept
 * in the view's tag. The context is used for inflating, loading images and starting the list
 * screen.
 */
package com.gardetec.app.client.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Discover;
import app.gardetec.com.manager.modle.index.Tag;

import com.gardetec.app.R;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;
import com.gardetec.app.client.index.IndexListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per featured tag group: the group name over a scrolling row of its tags. Tapping a tag
 * opens IndexListActivity with that tag's posts.
 */
public class DiscoverListViewAdapter extends BaseAdapter {

    private Context context;

    /**
     * The adapter's own list, refilled by setData instead of keeping the caller's list. Later
     * changes to the caller's list do not reach the view until setData is called again.
     */
    private List<Discover.FeaturedTag> data = new ArrayList<>();

    public DiscoverListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the groups; a null list leaves the adapter empty.
     */
    public void setData(List<Discover.FeaturedTag> dataList) {
        data.clear();
        if (dataList != null) {
            data.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Discover.FeaturedTag getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id may point to a different group after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout params from XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discover_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Discover.FeaturedTag group = getItem(position);
        holder.nameTv.setText(group.name);

        // A recycled row still holds the tags of its previous group.
        holder.tagContainer.removeAllViews();
        // group.tags must not be null. An empty list leaves the strip empty.
        for (final Tag tag : group.tags) {
            // The container is passed so the tag's XML layout params apply, but the view is not
            // attached here; addView below attaches it.
            View tagView = LayoutInflater.from(context).inflate(R.layout.item_discover_tag, holder.tagContainer, false);
            ImageView thumbIv = (ImageView) tagView.findViewById(R.id.discover_tag_thumb);
            TextView tagNameTv = (TextView) tagView.findViewById(R.id.discover_tag_name);
            ImageLoaderManager.loadImage(context, tag.thumb, thumbIv, R.drawable.default_image_bg);
            tagNameTv.setText(tag.name);
            // tag is final, so each listener captures its own row's tag. Rebuilding the strip also
            // replaces the listeners.
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexListActivity.start(context, tag);
                }
            });
            holder.tagContainer.addView(tagView);
        }
        return convertView;
    }

    class ViewHolder {

        TextView nameTv;
        LinearLayout tagContainer;

        public ViewHolder(View view) {
            nameTv = (TextView) view.findViewById(R.id.discover_group_name);
            tagContainer = (LinearLayout) view.findViewById(R.id.discover_tag_container);
        }
    }
}
