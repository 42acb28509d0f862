/*
 * Loads a remote image into an ImageView with Picasso, and does nothing when the context, URL or
 * view is null or the URL is empty. Both overloads pass the URL through filterUrl first and tag
 * the request with the context, so Picasso can pause or cancel that context's requests together.
 */
package com.gardetec.app.apimanager.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoaderManager {

    /**
     * The single resource id serves only as the placeholder; no error image is set here.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultImageResId) {
        if (context != null && !TextUtils.isEmpty(url) && imageView != null) {
            String imageUrl = filterUrl(url);
            Picasso.with(context).load(imageUrl)
                    .placeholder(defaultImageResId)
                    .tag(context)
                    .into(imageView);
        }
    }

    /**
     * loadingImageResId shows while fetching, and defaultImageResId replaces it if the load fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int loadingImageResId, int defaultImageResId) {
        if (context != null && !TextUtils.isEmpty(url) && imageView != null) {
            String imageUrl = filterUrl(url);
            Picasso.with(context).load(imageUrl)
                    .placeholder(loadingImageResId)
                    .error(defaultImageResId)
                    .tag(context)
                    .into(imageView);
        }
    }

    /**
     * Removes every "#038;" only when the URL contains "https" anywhere. For example,
     * "a.jpg?w=1&#038;h=2" becomes "a.jpg?w=1&h=2".
     */
    private static String filterUrl(String url) {
        String imageUrl = url;

        if (imageUrl.contains("https"))
            imageUrl = imageUrl.replaceAll("#038;", "");

        return imageUrl;
    }
}
