/*
 * Opens a URL in its own screen. start packs the URL into the intent, and onCreate reads it back
 * and puts a WebViewFragment for it into the content area.
 */
package com.gardetec.app.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.app.client.app.SimpleBarActivity;

/**
 * 网页：hosts a WebViewFragment for the URL; the bar shows the page title once it is loaded.
 */
public class WebViewActivity extends SimpleBarActivity {

    public static final String KEY_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace, unlike add, removes any fragment already in the content area, so a recreated
        // activity does not stack a second page over the restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, WebViewFragment.newInstance(getIntent().getStringExtra(KEY_URL))).commit();
    }
}
