/*
 * Hosts one tag's post list. start packs the tag's id and name into the Intent. onCreate sets the
 * title bar from the name, then fills the content area with an IndexListFragment built from those
 * extras.
 */
package com.gardetec.app.client.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.gardetec.com.manager.modle.index.Tag;

import com.gardetec.app.client.app.SimpleBarActivity;

public class IndexListActivity extends SimpleBarActivity {
    public static void start(Context context, Tag tag) {
        Intent intent = new Intent(context, IndexListActivity.class);
        // The id goes in as a String because the fragment reads it back with getString.
        intent.putExtra("tagId", "" + tag.id);
        intent.putExtra("tagName", tag.name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBar();
        setContentFragment();
    }

    private void setContentFragment() {
        // All Intent extras become the fragment's arguments, which supply tagId.
        // IndexListFragment loads on its visibility hint, which a plain transaction never gives.
        IndexListFragment fragment = IndexListFragment.newInstance(getIntent().getExtras());
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().
                replace(android.R.id.content, fragment).commit();
    }

    /**
     * Reads the name that start stored; the id extra is left for the fragment.
     */
    private void initBar() {
        String tagName = getIntent().getStringExtra("tagName");
        getTitleBar().setTitle(tagName);
    }
}
