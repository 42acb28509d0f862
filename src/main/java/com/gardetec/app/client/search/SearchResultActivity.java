package com.gardetec.app.client.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.app.client.app.BaseActivity;

/**
 * 搜索结果：the extras are handed to SearchResultFragment as its arguments. The fragment's own
 * title line (“key”·category·sort) is the screen's title, so no title bar is added.
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * catPosition and sortPosition are positions in SearchDataHelp's category and sort lists.
     */
    public static void start(Context context, String key, int catPosition, int sortPosition) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra(SearchResultFragment.KEY, key);
        intent.putExtra(SearchResultFragment.CAT, catPosition);
        intent.putExtra(SearchResultFragment.SORT, sortPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SearchResultFragment.newInstance(getIntent().getExtras())).commit();
    }
}
