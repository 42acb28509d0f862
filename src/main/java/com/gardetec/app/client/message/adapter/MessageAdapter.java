package com.gardetec.app.client.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gardetec.com.manager.modle.message.Message;

import com.gardetec.app.R;
import com.gardetec.app.common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for private messages: sender, subject, content and date of each.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;

    private List<Message> data = new ArrayList<>();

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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = getItem(position);
        holder.senderTv.setText(message.sender.display_name);
        holder.subjectTv.setText(message.subject);
        holder.contentTv.setText(message.content);
        // date is in seconds, like the post times.
        holder.dateTv.setText(TimeUtil.formatIntervalTime(message.date));
        return convertView;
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
