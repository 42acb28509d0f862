/*
 * Adapter of Post rows for a feed list. setData replaces the list, setDataRefreshNoMoreData
 * prepends and setDataLoadMore appends; each ignores null, refreshes the first and last times from
 * the list ends and notifies the list. getView inflates item_list_home once per row, caches its
 * views in a tag holder and binds image, avatar, title, author, time, views, categories and
 * reaction badge. A tap on a row opens IndexDetailActivity with that row's post.
 */
package com.gardetec.app.common.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Feel;
import app.gardetec.com.manager.modle.index.Post;

import beauty.fenxingqiu.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.gardetec.app.R;
import com.gardetec.app.client.widget.RoundedImageView;
import com.gardetec.app.common.utils.TimeUtil;
import com.gardetec.app.detail.IndexDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BaseIndexAdapter extends BaseAdapter{

    protected List<Post> data = new ArrayList<>();
    protected Context context;
    /**
     * Times of this adapter's first and last rows; both stay 0 until data arrives.
     */
    private long first_time ;
    private long last_time ;

    public BaseIndexAdapter(Context context) {
        this.context = context;
    }

    public long getFirstTime() {
        return  first_time;
    }

    public long getLastTime() {
        return last_time;
    }

    /**
     * Keeps the caller's list object itself, so later prepends and appends change that list. An
     * empty list replaces the data but leaves both times at their earlier values.
     */
    public void setData(List<Post> dataList) {
        if (null != dataList) {
            data = dataList;
            updateTimeLine();
            notifyDataSetChanged();
        }
    }

    /**
     * first_time comes from row 0 and last_time from the last row, whatever order the list is in;
     * an empty list skips both.
     */
    private void updateTimeLine() {
        if (!data.isEmpty()) {
            first_time = data.get(0).time;
            last_time = data.get(data.size() - 1).time;
        }
    }

    public void setDataRefreshNoMoreData(List<Post> dataList) {
        if (null != dataList) {
            // Keeps the new items in their given order ahead of the old ones: [C, D] plus [A, B]
            // gives [A, B, C, D], and first_time becomes A's time.
            data.addAll(0, dataList);
            updateTimeLine();
            notifyDataSetChanged();
        }
    }

    public void setDataLoadMore(ArrayList<Post> dataList) {
        if (null != dataList) {
            // New items go after the old ones, so last_time becomes the last new item's time.
            data.addAll(dataList);
            updateTimeLine();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Post getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when items are prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_home, null);

            // Image height follows the screen width at a 654:384 ratio
            int imageW = ScreenUtils.getDisplayWidth(context);
            // Integer math truncates: a 1080-pixel-wide screen gives 1080 * 384 / 654 = 634
            // pixels.
            int imageH = imageW * 384 / 654;
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageH));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.categoryIv = (ImageView) convertView.findViewById(R.id.feel_img);
            holder.fireCb = (CheckBox) convertView.findViewById(R.id.fire_cb);
            holder.feelTotal = (TextView) convertView.findViewById(R.id.feel_total_tv);
            holder.ivAvatar= (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvAuthor= (TextView) convertView.findViewById(R.id.tv_author);
            holder.tvCategory= (TextView) convertView.findViewById(R.id.tv_category);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvViews= (TextView) convertView.findViewById(R.id.tv_views);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Post post = getItem(position);
        // Reset first because a recycled row may still be checked from an earlier post.
        holder.fireCb.setChecked(false);

        if (post.feel != null) {
            // A total of 11 checks the box; exactly 10 leaves it unchecked.
            if (post.feel.total > 10) {
                holder.fireCb.setChecked(true);
            }
            holder.feelTotal.setText(Integer.toString(post.feel.total));
            // 0 means no reaction passed the threshold, and the badge is hidden.
            int resId = getFeelResId(post.feel);
            if (resId != 0) {
                holder.categoryIv.setImageDrawable(context.getResources().getDrawable(resId));
                holder.categoryIv.setVisibility(View.VISIBLE);
            } else {
                holder.categoryIv.setVisibility(View.GONE);
            }
        } else {
            // As the layout has it, so a recycled row drops the reactions of its earlier post.
            holder.feelTotal.setText("0");
            holder.categoryIv.setVisibility(View.GONE);
        }
        // Tagging by context groups these Picasso requests so they can be paused or cancelled
        // together by that tag.
        Picasso.with(context)
                .load(post.getAvatar())
                .placeholder(R.drawable.tag_default_avatar_leftmenu)
                .error(R.drawable.tag_default_avatar_leftmenu)
                .tag(context)
                .into(holder.ivAvatar);
        Glide.with(context).load(post.thumb).into(holder.imageView);

        holder.titleTv.setText(post.title);
        holder.tvAuthor.setText(post.author);
        holder.tvTime.setText(TimeUtil.formatIntervalTime(post.time));
        holder.tvViews.setText(post.getViews());

        // Joins the category names with "|", e.g. "A" and "B" give "A|B"; a null or empty list
        // yields an empty string, which clears a recycled row's text.
        StringBuffer cats = new StringBuffer();
        if(post.getCats()!=null&&!post.getCats().isEmpty()){
            for(int i=0;i<post.getCats().size();i++){
                if(i==0){
                    cats.append(post.getCats().get(i).name);
                }else{
                    cats.append("|" + post.getCats().get(i).name);
                }
            }

        }
        holder.tvCategory.setText(cats.toString());
        // A new listener is set on every bind and captures this row's post, so a recycled view
        // opens the post it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexDetailActivity.start(context, post);
            }
        });
        return convertView;
    }

    /**
     * Returns the badge of the reaction with the highest count above 5. Strict comparisons make
     * ties go to the one checked first, in the order like, bud, ha, cao, buy: like 8, bud 8, ha 12
     * gives the ha badge; like 8, bud 8 alone gives the like badge; all counts at 5 or below give
     * 0.
     */
    private int getFeelResId(Feel feel) {
        if (null == feel) {
            return 0;
        } else {
            int _id = 0;
            int n = 0;

            if (feel.like > 5) {
                n = feel.like;
                _id = R.drawable.tag_zan_iamge;
            }
            if (feel.bud > 5 && feel.bud > n) {
                n = feel.bud;
                _id = R.drawable.tag_meng_iamge;
            }
            if (feel.ha > 5 && feel.ha > n) {
                n = feel.ha;
                _id = R.drawable.tag_ha_iamge;
            }
            if (feel.cao > 5 && feel.cao > n) {
                n = feel.cao;
                _id = R.drawable.tag_cao_iamge;
            }
            if (feel.buy > 5 && feel.buy > n) {
                n = feel.buy;
                _id = R.drawable.tag_mai_iamge;
            }

            return _id;
        }
    }

    /**
     * Views of one row, looked up once at inflation and kept in the row's tag.
     */
    class ViewHolder {

        ImageView imageView;
        TextView titleTv;
        ImageView categoryIv;
        CheckBox fireCb;
        TextView feelTotal;
        RoundedImageView ivAvatar;
        TextView tvAuthor;
        TextView tvCategory;
        TextView tvTime;
        TextView tvViews;
    }
}
