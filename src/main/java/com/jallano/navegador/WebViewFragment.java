/*
 * Wraps one browser page as a ViewPager2 tab. newInstance stores the URL in the fragment
 * arguments, which survive recreation, and onCreateView builds a fresh WebView, applies the shared
 * WebViewConfigurator setup, and loads that URL. Title changes go to the hosting activity when it
 * implements TabTitleListener, together with this fragment so that the activity can find the
 * matching tab.
 */
package com.jallano.navegador;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * One tab of MultiActivity: a WebView that loads the URL it was created with and reports its page
 * title to the activity.
 */
public class WebViewFragment extends Fragment {

    /**
     * Key of the URL inside the arguments Bundle; newInstance writes it and onCreateView reads it.
     */
    private static final String ARG_URL = "url";

    /**
     * Reassigned on every onCreateView, so a reference a caller kept may belong to an older view.
     */
    private WebView webView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /** Null until the fragment's view has been created. */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        // Configuration is applied before anything is loaded, so the first page already uses it.
        WebViewConfigurator.setup(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The instanceof test also covers a detached fragment, whose getActivity() is
                // null, so a late title callback is dropped instead of throwing.
                if (getActivity() instanceof TabTitleListener) {
                    ((TabTitleListener) getActivity()).onTabTitleChanged(WebViewFragment.this, title);
                }
            }
        });

        // As in MainActivity, a missing or blank URL shows the built-in page that links to settings.
        String url = requireArguments().getString(ARG_URL);
        // trim() makes a whitespace-only URL count as blank; for example "   " falls through to
        // the empty page.
        if (url != null && !url.trim().isEmpty()) {
            webView.loadUrl(url);
        } else {
            WebViewConfigurator.loadEmptyHtml(webView);
        }
        return webView;
    }
}
