/*
 * Lists notice messages and tracks which of them still have to be reported to the server as read.
 * getView records each shown notice whose is_read is 0 in readedSet. markRead later posts every
 * recorded id that is not yet confirmed. A successful reply moves the id from readedSet into
 * isPostReaded, and rows whose id is in isPostReaded are drawn as read even though their model
 * still says unread.
 */
package com.gardetec.app.client.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Verify;
import app.gardetec.com.manager.modle.message.NoteMessage;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.MessageApi;
import com.youxiachai.ajax.ICallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoticeMessageAdapter extends BaseAdapter {

    private Context context;

    private List<NoteMessage> data = new ArrayList<>();

    /**
     * Ids of unread notices that have been rendered but not yet confirmed read by the server; its
     * size is what getUnreadCount reports.
     */
    private Set<String> readedSet = new HashSet<>();

    /**
     * Ids the server has confirmed read; setData and addData leave it untouched, so reloaded
     * notices with those ids still draw as read.
     */
    private Set<String> isPostReaded = new HashSet<>();

    public NoticeMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only unconfirmed ids are posted; a failed or rejected post leaves the id in readedSet, so
     * the next call sends it again.
     */
    public void markRead() {
        for (String id : readedSet) {
            if (!isPostReaded.contains(id)) {
                postReaded(id);
            }
        }
    }

    /**
     * Counts only notices drawn while unread, not every unread item in data; e.g. three unread
     * rows shown and two confirmed gives 1.
     */
    public int getUnreadCount() {
        return readedSet.size();
    }

    private void postReaded(final String id) {
        MessageApi.postNoticeRead(context, id, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify data, Enum<?> type, AjaxStatus status) {
                // Only errcode "0" counts as success; any other reply, or onError, leaves both
                // sets unchanged.
                if (data != null && data.errcode.equals("0")) {
                    isPostReaded.add(id);
                    readedSet.remove(id);
                }
            }

            @Override
            public void onError(int code, String errMsg) {

            }
        });
    }

    public void setData(List<NoteMessage> dataList) {
        data.clear();
        if (dataList != null) {
            this.data.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void addData(List<NoteMessage> dataList) {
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
    public NoteMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_notic, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoteMessage noteMessage = getItem(position);
        // An id enters readedSet only once its row is rendered; redrawing the same row adds
        // nothing because it is a set.
        if (noteMessage.is_read == 0 && !isPostReaded.contains(noteMessage.id)) {
            readedSet.add(noteMessage.id);
            holder.readStatus.setVisibility(View.VISIBLE);
            holder.contentTv.setTextColor(context.getResources().getColor(R.color.un_readed));
        } else {
            holder.readStatus.setVisibility(View.GONE);
            holder.contentTv.setTextColor(context.getResources().getColor(R.color.readed));
        }
        holder.contentTv.setText(noteMessage.content);
        return convertView;
    }

    class ViewHolder {

        View readStatus;
        TextView contentTv;

        public ViewHolder(View view) {
            readStatus = view.findViewById(R.id.message_read_status);
            contentTv = (TextView) view.findViewById(R.id.message_content);
        }
    }
}
