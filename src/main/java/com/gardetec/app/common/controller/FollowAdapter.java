/*
 * Each row is inflated from item_follow_list once and its two views are cached in a tag holder. On
 * each call the thumbnail is loaded through ImageLoaderManager and the title text is set.
 */
package com.gardetec.app.common.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Post;

import com.gardetec.app.R;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;

/**
 * Shares the data, the setters and the times with BaseIndexAdapter, but draws a row with
 * only thumbnail and title.
 */
public class FollowAdapter extends BaseIndexAdapter{

    public FollowAdapter(Context context) {
        super(context);
    }

    /**
     * Overrides the parent's getView completely, so rows here get no click listener and open no
     * detail screen.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_follow_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        } else {
            // Rows made here carry FollowAdapter.ViewHolder, not the parent's ViewHolder class.
            holder = (ViewHolder) convertView.getTag();
        }

        Post post = getItem(position);

        // default_image_bg is passed as both trailing drawable arguments.
        ImageLoaderManager.loadImage(context, post.thumb, holder.imageView,
                R.drawable.default_image_bg, R.drawable.default_image_bg);
        holder.titleTv.setText(post.title);
        return convertView;
    }

    class ViewHolder {

        ImageView imageView;
        TextView titleTv;
    }
}
