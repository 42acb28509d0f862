package com.gardetec.app.web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that plays HTML5 video full screen: the video view goes into the video layout
 * and the non-video layout (the page) is hidden until the video is closed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters (true) or leaves (false) full screen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Told the title of each page the web view loads.
     */
    public interface WebTitleListener {
        void onReceivedTitle(String title);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;
    private WebTitleListener webTitleListener;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    /**
     * @param activityNonVideoView the layout hidden while the video is full screen
     * @param activityVideoView    the layout the video view is put in
     * @param loadingView          shown while the video loads
     * @param webView              gets the focus back when the video is closed
     * @param webTitleListener     told each page title
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView, WebTitleListener webTitleListener) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.webTitleListener = webTitleListener;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;

        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Also called by the web view itself when the video ends; only a shown video is closed.
        if (isVideoFullscreen) {
            activityVideoView.removeView(videoView);
            activityNonVideoView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            videoViewCallback.onCustomViewHidden();

            isVideoFullscreen = false;
            videoView = null;
            videoViewCallback = null;
            webView.requestFocus();

            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webTitleListener != null) {
            webTitleListener.onReceivedTitle(title);
        }
    }
}
