/*
 * Screen that only sets its title bar text to the comment label after base setup. Its static start
 * helper launches it from any Context and passes the post id as an int extra under KEY_POST_ID.
 */
package com.gardetec.app.client.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.app.client.app.SimpleBarActivity;

/**
 * <p>Describe：评论</p>
 */
public class CommentActivity extends SimpleBarActivity {

    public static final String KEY_POST_ID = "comment_post_id";

    public static void start(Context context, int postId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_POST_ID, postId);
        context.startActivity(intent);
    }
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBarTitle();
    }

    private void initBarTitle() {
        getTitleBar().setTitle("评论");
    }
}
