/*
 * Shows a list of sort options, marks the one whose index came in through the CHOSE extra, and
 * returns the tapped index to the fragment that started it. start launches the activity for a
 * result with request code 0. onCreate reads the current index before building the list, so
 * SortAdapter.getView can mark that row when it draws it. Tapping a row returns RESULT_OK with
 * that row's position in CHOSE, and the title bar's back button returns RESULT_CANCELED.
 */
package com.gardetec.app.client.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.client.app.SimpleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SortChoseActivity extends SimpleBarActivity {

    /**
     * The same key carries the current index in and the chosen index back out.
     */
    public final static String CHOSE = "chose";

    private ListView listView;
    SortAdapter adapter;
    /**
     * Index of the row drawn as selected. It is read once in onCreate and is shared with
     * SortAdapter.getView.
     */
    private int chosePosition;


    /**
     * The result reaches frag's onActivityResult with request code 0, which the caller has to
     * match.
     */
    public static void start(Fragment frag, int chose) {
        Intent intent = new Intent(frag.getActivity(), SortChoseActivity.class);
        intent.putExtra(CHOSE, chose);
        frag.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_sort);
        initTitleBar();

        // This is read before initView attaches the adapter, so the list's first draw already
        // marks the right row. When the extra is absent it defaults to 0, which marks the first
        // row.
        chosePosition = getIntent().getIntExtra(CHOSE, 0);
        initView();

        initListener();
    }

    private void initTitleBar() {
        getTitleBar().setTitle("内容筛选");
        getTitleBar().setShowBackText("返回搜索");
        getTitleBar().showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new SortAdapter(this);
        listView.setAdapter(adapter);

        // setData appends, so it is called only once here. A null list leaves the list empty.
        adapter.setData(SearchDataHelp.getSortData());
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem indexes the list directly, so the null check only skips entries that are
                // null inside the list.
                KeyValue so = (KeyValue) parent.getAdapter().getItem(position);
                if (so != null) {
                    // The launching intent is reused as the result, so any other extras from the
                    // caller come back too. CHOSE is overwritten with the tapped row: tapping the
                    // third row returns 2.
                    Intent data = getIntent();
                    data.putExtra(CHOSE, position);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }


    /**
     * Reads the outer chosePosition to decide which row shows the sort_select marker.
     */
    class SortAdapter extends BaseAdapter {
        List<KeyValue> data = new ArrayList<>();
        LayoutInflater inflater;
        private Context context;

        public SortAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Adds to the existing items instead of replacing them, so a second call with the same
         * list shows every entry twice.
         */
        public void setData(List<KeyValue> list) {
            if (list != null) {
                this.data.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change if the data is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps its child views in a
            // ViewHolder tag so findViewById is not repeated.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_sort, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            KeyValue so = getItem(position);

            holder.titleTv.setText(so.key);
            // Both branches set visibility and enabled state, because a recycled row still carries
            // the state of the row it last showed.
            if (chosePosition == position) {
                holder.choseView.setVisibility(View.VISIBLE);
                holder.titleTv.setEnabled(true);
            } else {
                holder.choseView.setVisibility(View.GONE);
                holder.titleTv.setEnabled(false);
            }
            return convertView;
        }

        class ViewHolder {

            TextView titleTv;
            View choseView;

            public ViewHolder(View view) {
                titleTv = (TextView) view.findViewById(R.id.title_tv);
                choseView = view.findViewById(R.id.sort_select);
            }
        }
    }


}
