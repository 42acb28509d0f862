/*
 * Turns a flat list of comments into a threaded list for a ListView. setData orders the comments
 * so every reply follows its parent, and getView inflates one of two row layouts depending on
 * whether a comment is top-level or a reply. The scratch list temp is filled by the recursive
 * filterData and then copied into data, which backs every adapter query. A tap on a row's reply
 * button is passed, with that row's comment, to the listener set through setReviewOnclickListener.
 */
package com.gardetec.app.client.comment.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Comment;

import com.gardetec.app.R;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;
import com.gardetec.app.client.widget.RoundedImageView;
import com.gardetec.app.common.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 评论列表数据适配器
 */
public class CommentAdapter extends BaseAdapter {

    public interface ReviewOnclickListener {
        void onClick(Comment comment);
    }

    /**
     * Receives the comment whose reply button was tapped; it must be set before any reply button
     * is tapped, since the click handler calls it directly.
     */
    ReviewOnclickListener onclickListener;

    private Context context;

    /**
     * Rows in display order; getCount, getItem and getItemViewType all read this list.
     */
    private List<Comment> data = new ArrayList<Comment>();

    /**
     * Scratch list that filterData appends to; setData clears it first so results from an earlier
     * call do not pile up.
     */
    private List<Comment> temp = new ArrayList<Comment>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setReviewOnclickListener(ReviewOnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Replaces all rows. Example: A (id 5, parent 0), C (id 9, parent 0) and B (id 7, parent 5),
     * given in that order, come out as A, B, C, because each reply is placed straight after its
     * parent. A null list leaves the adapter empty.
     */
    public void setData(List<Comment> newData) {
        temp.clear();
        List<Comment> filtered = filterData(newData, 0);
        data.clear();
        if (filtered != null) {
            data.addAll(filtered);
        }
        notifyDataSetChanged();
    }

    /**
     * Depth-first walk: for each comment whose parent equals parent_id it appends that comment to
     * temp and then recurses with its comment_id, so its replies follow it before the next
     * sibling. Each level rescans the whole input, and comments whose parent chain never reaches 0
     * are left out. Returns temp itself, not a copy.
     */
    private List<Comment> filterData(List<Comment> newData, int parent_id) {
        if (newData == null) {
            return null;
        }
        for (Comment commentDto : newData) {
            if (commentDto.parent == parent_id) {
                temp.add(commentDto);
                filterData(newData, commentDto.comment_id);
            }
        }
        return temp;
    }

    /**
     * Puts a single comment at the top without threading, so a reply added here is not placed
     * under its parent.
     */
    public void addData(Comment newData) {
        if (newData != null) {
            data.add(0, newData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Comment getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever setData or addData shifts the rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Top-level comments (parent 0) use type 0 and replies use type 1; with getViewTypeCount
        // at 2 the ListView only hands back a recycled row of the same type, so the holder's
        // layout always matches.
        return getItem(position).parent == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (getItemViewType(position) == 0) {// 一級評論
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_list_comment, null);
            } else {// 二級評論
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_list_comment_review, null);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = getItem(position);

        final Comment.CommentUser user = comment.user;
        if (user != null) {
            ImageLoaderManager.loadImage(context, user.avatar,
                    holder.avatarImageView, R.drawable.avatar_default,
                    R.drawable.default_image_bg);
            holder.nameTv.setText(user.display_name);
        } else {
            // A recycled row must not keep the author of the comment it showed before.
            Picasso.with(context).cancelRequest(holder.avatarImageView);
            holder.avatarImageView.setImageResource(R.drawable.avatar_default);
            holder.nameTv.setText("");
        }
        holder.timeTv.setText(TimeUtil.formatIntervalTime(comment.date));
        holder.contentTv.setText(comment.content);

        // A new listener is set on every bind so a recycled row reports the comment it now shows.
        holder.reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickListener.onClick(comment);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated; both row
     * layouts must contain all five ids.
     */
    class ViewHolder {
        RoundedImageView avatarImageView;
        TextView nameTv, timeTv, contentTv;
        View reviewBtn;

        public ViewHolder(View view) {
            avatarImageView = (RoundedImageView) view.findViewById(R.id.iv_item_comment_avatar);
            contentTv = (TextView) view.findViewById(R.id.content_tv);
            nameTv = (TextView) view.findViewById(R.id.tv_item_comment_auth);
            timeTv = (TextView) view.findViewById(R.id.tv_item_comment_date);
            reviewBtn = view.findViewById(R.id.review_friend_comment_tv);
        }
    }
}
