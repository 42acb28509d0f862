/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare): keeps what the share was handed
 * (its fields, and OnekeyShare.last for the latest one shown). No share service is rebuilt, so
 * show says with a toast that sharing is not available here. Nothing leaves the device.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

    /** The share shown last. */
    public static OnekeyShare last;

    public String title;
    public String titleUrl;
    public String text;
    public String imageUrl;
    public String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        last = this;
        Toast.makeText(context, "分享暂不可用", Toast.LENGTH_SHORT).show();
    }
}
