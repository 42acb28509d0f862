/*
 * Feeds the menu list. Each row shows a Menu's title in that menu's own colour; the chosen row is
 * recoloured and shows an arrow, and row 2 shows an unread-count badge. setChosePosition and
 * setMessageUnread store their value and redraw at once, while setMenuList only stores the list.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.gardetec.app.client.home.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Menu;

import com.gardetec.app.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<Menu> data;
    private Context context;

    private int chosePosition = 0;
    private int messageCount = 0;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setChosePosition(int position) {
        this.chosePosition = position;
        notifyDataSetChanged();
    }

    public void setMessageUnread(int count){
        this.messageCount = count;
        notifyDataSetChanged();
    }


    public void setMenuList(List<Menu> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        if (data == null || data.isEmpty()) {
            return 0;
        }
        return data.size();
    }

    @Override
    public Menu getItem(int position) {
        // Valid only for positions below getCount; a null list or a larger index throws.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Menu info = getItem(position);

        holder.textView.setText(info.getTitle());
        // Color.parseColor throws IllegalArgumentException when the menu's colour string is not a
        // form it accepts, such as "#RRGGBB".
        holder.textView.setTextColor(Color.parseColor(info.getColor()));

        // Every other branch hides the badge, because a recycled view may still show one left over
        // from row 2.
        if (position == 2) {
            if (messageCount > 0) {
                holder.messageTv.setVisibility(View.VISIBLE);
                holder.messageTv.setText(Integer.toString(messageCount));
            }else {
                holder.messageTv.setVisibility(View.GONE);
            }
        }else {
            holder.messageTv.setVisibility(View.GONE);
        }


        // This runs after the menu colour is set, so the chosen colour wins. INVISIBLE keeps the
        // arrow's space in the layout, unlike GONE.
        if (position == chosePosition) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.menu_text_chose));
        } else {
            holder.arrow.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }


    class ViewHolder {

        TextView textView, messageTv;
        View arrow, paddingLine;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.menu_text);
            messageTv = (TextView) view.findViewById(R.id.message_count_tv);
            arrow = view.findViewById(R.id.menu_arrow);
            paddingLine = view.findViewById(R.id.line);
        }
    }
}
