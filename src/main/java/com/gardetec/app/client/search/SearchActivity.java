package com.gardetec.app.client.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.app.client.app.BaseActivity;

/**
 * 搜索：SearchFragment has its own search bar and cancel button, so no title bar is added.
 */
public class SearchActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SearchFragment.newInstance()).commit();
    }
}
