/*
 * Shows a single web page. newInstance stores the URL in the arguments, onCreate reads it back,
 * and onCreateView sets up the web view, wires a VideoEnabledWebChromeClient over the page and
 * video layouts, then loads the URL. The web view's onResume and onPause follow the fragment's
 * own. onDestroyView detaches the chrome client before destroying the view.
 */
package com.gardetec.app.web;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.gardetec.app.R;
import com.gardetec.app.client.app.BaseFragment;

/**
 * 网页：loads one URL in a web view; links open in the same view and videos can go full screen
 * over the page.
 */
public class WebViewFragment extends BaseFragment {

    private static final String KEY_URL = "url";

    private String url;
    private VideoEnabledWebView webView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL is read in onCreate, before any view exists, so onCreateView can load it;
        // arguments survive recreation, so the URL does too.
        url = getArguments().getString(KEY_URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (VideoEnabledWebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport together with overview mode lets a page lay out at its own width and open
        // zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // With a WebViewClient set, links load in this web view instead of a browser.
        webView.setWebViewClient(new WebViewClient());

        View nonVideoLayout = rootView.findViewById(R.id.web_non_video_layout);
        ViewGroup videoLayout = (ViewGroup) rootView.findViewById(R.id.web_video_layout);
        // Inflated without a parent because the chrome client hands it to the web view as the
        // video loading view rather than adding it to this layout.
        View loadingView = inflater.inflate(R.layout.loading_view, null);
        webView.setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView,
                new VideoEnabledWebChromeClient.WebTitleListener() {
                    @Override
                    public void onReceivedTitle(String title) {
                        // In WebViewActivity the bar shows the page title; in the main pager the
                        // drawer sets the title.
                        Activity activity = getActivity();
                        if (activity instanceof WebViewActivity) {
                            ((WebViewActivity) activity).getTitleBar().setTitle(title);
                        }
                    }
                }));

        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing the client first makes VideoEnabledWebView close any full-screen video while
        // its layouts still exist.
        webView.setWebChromeClient(null);
        webView.destroy();
        super.onDestroyView();
    }
}
