/*
 * Lists private messages and reports each as read the first time getView draws it. readedSet is
 * shared between getView and the asynchronous callbacks. getView adds an id before sending, and
 * the callback removes it on any failure. So one report per id is in flight at a time, and a
 * failed report is retried on a later draw. setData replaces the list but keeps readedSet, so ids
 * stay reported across refreshes.
 */
package com.gardetec.app.client.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gardetec.com.manager.modle.message.Message;
import app.gardetec.com.manager.modle.user.User;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.common.utils.TimeUtil;
import com.youxiachai.ajax.ICallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for private messages: sender, subject, content and date of each. A drawn message shows
 * whole, so it is reported read.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;

    /**
     * The adapter's own list, refilled by setData. A null list leaves it empty.
     */
    private List<Message> data = new ArrayList<>();

    /**
     * Ids reported read, or on their way. A refused or failed report drops its id, so the next
     * draw reports it again.
     */
    private Set<Integer> readedSet = new HashSet<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Message> dataList) {
        data.clear();
        if (dataList != null) {
            this.data.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Message getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent. The holder is stored in the tag so recycled rows skip the
            // view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = getItem(position);
        // Every message needs a non-null sender, or this line fails.
        holder.senderTv.setText(message.sender.display_name);
        holder.subjectTv.setText(message.subject);
        holder.contentTv.setText(message.content);
        // date is in seconds, like the post times.
        holder.dateTv.setText(TimeUtil.formatIntervalTime(message.date));
        // Set.add returns false for an id already present, so redrawing or scrolling back to a row
        // sends no second report. For example, drawing message 7 twice sends one request.
        if (readedSet.add(message.id)) {
            postReaded(message.id);
        }
        return convertView;
    }

    private void postReaded(final int id) {
        // The id is sent as a string, and the answer is parsed as a User, whose errcode signals
        // success.
        MessageApi.postMessageRead(context, "" + id, new ICallback<User>() {
            @Override
            public void onSuccess(User data, Enum<?> type, AjaxStatus status) {
                // Success needs both an answer and errcode 0. Anything else frees the id for
                // another try.
                if (data == null || data.errcode != 0) {
                    readedSet.remove(id);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                // A failed request also frees the id.
                readedSet.remove(id);
            }
        });
    }

    class ViewHolder {

        TextView senderTv, subjectTv, contentTv, dateTv;

        public ViewHolder(View view) {
            senderTv = (TextView) view.findViewById(R.id.message_sender_tv);
            subjectTv = (TextView) view.findViewById(R.id.message_subject_tv);
            contentTv = (TextView) view.findViewById(R.id.message_content_tv);
            dateTv = (TextView) view.findViewById(R.id.message_date_tv);
        }
    }
}
