/*
 * Shows the search form: a keyword box, a tappable category row and the name of the chosen sort.
 * The chosen category and sort are held as positions into the lists from SearchDataHelp.
 * SortChoseActivity returns a new sort position through onActivityResult under the "chose" extra.
 * A search, from the button or the keyboard's search action, passes the trimmed keyword and both
 * positions to SearchResultActivity.
 */
package com.gardetec.app.client.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.client.app.BaseFragment;

import java.util.List;

public class SearchFragment extends BaseFragment {

    private LinearLayout catContainer;
    private TextView sortTv;
    private EditText searchEt;
    private View searchBtn;
    private View clearEmpty;
    private View cancelV;

    private String key = "";
    /**
     * Both positions start at 0, the first entry of each list, and persist across searches while
     * the fragment lives.
     */
    private int sortChosePosition = 0;
    private int catChosePosition = 0;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, null);
        sortTv = (TextView) rootView.findViewById(R.id.sort_tv);
        clearEmpty = rootView.findViewById(R.id.clear_empty);
        searchEt = (EditText) rootView.findViewById(R.id.search_et);
        searchBtn = rootView.findViewById(R.id.search_done);
        catContainer = (LinearLayout) rootView.findViewById(R.id.cat_container);
        cancelV = rootView.findViewById(R.id.cancel_btn);
        fillCatViewData();
        fillSortViewData();
        initListener();
        return rootView;
    }

    private void fillCatViewData() {

        List<KeyValue> catData = SearchDataHelp.getCatData();
        // The row is rebuilt from scratch on every tap, so old items are removed first to avoid
        // duplicates.
        catContainer.removeAllViews();
        int marginR = getResources().getDimensionPixelOffset(R.dimen.search_cat_margin_right);

        for (int i = 0; i < catData.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_cat_item, null);

            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            View bottomLine = view.findViewById(R.id.bottom_line);
            titleTv.setText(catData.get(i).key);

            // Only the chosen item shows its underline and an enabled title. The others use
            // INVISIBLE, which keeps their space, so the row does not shift when the choice moves.
            if (catChosePosition == i) {
                bottomLine.setVisibility(View.VISIBLE);
                titleTv.setEnabled(true);
            } else {
                bottomLine.setVisibility(View.INVISIBLE);
                titleTv.setEnabled(false);
            }

            // The tag carries the item's index to the click code. For example, tapping the third
            // item sets catChosePosition to 2 and redraws the row.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catChosePosition = (int) v.getTag();
                    fillCatViewData();
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each item gets the same right margin, the last one included.
            params.setMargins(0, 0, marginR, 0);
            catContainer.addView(view, params);
        }
    }

    private void fillSortViewData() {
        // sortChosePosition must be a valid index into the sort list, or get throws.
        KeyValue keyValue = SearchDataHelp.getSortData().get(sortChosePosition);
        sortTv.setText(keyValue.key);
    }

    protected void initListener() {

        clearEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });


        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs search(). Returning false for other actions leaves
                // them to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        sortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sort picker, passing the current position. The picked position comes
                // back in onActivityResult.
                SortChoseActivity.start(SearchFragment.this, sortChosePosition);
            }
        });

        cancelV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void search() {
        // An empty keyword is still allowed, and the result screen then leaves the keyword out of
        // its title.
        key = searchEt.getText().toString().trim();
        SearchResultActivity.start(getActivity(), key, catChosePosition, sortChosePosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result is taken whatever its requestCode. A missing "chose" extra falls
        // back to position 0.
        if (resultCode == Activity.RESULT_OK) {
            sortChosePosition = data.getIntExtra("chose", 0);
            fillSortViewData();
        }
    }
}
