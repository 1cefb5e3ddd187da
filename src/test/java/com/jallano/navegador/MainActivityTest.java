package com.jallano.navegador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A dynamic proxy answers every WebResourceRequest method with the parsed Uri, so it fits only
     * code that calls getUrl().
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void launcherStartsMainActivityOnTheConfiguredAddress() {
        // The launcher intent must resolve to MainActivity, the entry point every other test
        // relies on.
        assertEquals(MainActivity.class.getName(), App.launcherIntent().getComponent().getClassName());
        App.prefs().edit().putString(MyPreferences.PREF_URL, "https://intranet.example/inici").apply();

        WebView webView = App.launch().findViewById(R.id.myWebView);

        assertEquals("https://intranet.example/inici", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void missingOrBlankAddressShowsTheBuiltInPageWhoseLinkOpensSettings() {
        // putString with null removes the key, so the first pass covers a missing URL and the
        // second a whitespace-only one.
        for (String url : new String[]{null, "   "}) {
            App.prefs().edit().putString(MyPreferences.PREF_URL, url).apply();
            MainActivity activity = App.launch();
            WebView webView = activity.findViewById(R.id.myWebView);

            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            assertTrue(page.data.contains("<h1>" + activity.getString(R.string.app_name) + "</h1>"));
            assertTrue(page.data.contains(activity.getString(R.string.no_url_hint)));
            assertTrue(page.data.contains("<a href='app://settings'>"));

            WebViewClient client = shadowOf(webView).getWebViewClient();
            assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/")));
            assertTrue(client.shouldOverrideUrlLoading(webView, request("app://settings")));
            assertEquals(SettingsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void startPostsTheNotificationThatOpensSettings() {
        MainActivity activity = App.launch();
        Notification notification = App.notification(activity);
        assertEquals(activity.getString(R.string.configuracio),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SettingsActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void orientationPreferenceIsAppliedOnResume() {
        // With no orientation preference stored, portrait is the default.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, App.launch().getRequestedOrientation());

        App.prefs().edit().putString(MyPreferences.PREF_ORIENTACIO, MyPreferences.ORIENTACIO_HORITZONAL).apply();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, App.launch().getRequestedOrientation());

        App.prefs().edit().putString(MyPreferences.PREF_ORIENTACIO, MyPreferences.ORIENTACIO_VERTICAL).apply();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, App.launch().getRequestedOrientation());
    }

    @Test
    public void backWalksHistoryAndLeavesOnlyWhenSortirEnrereIsOn() {
        MainActivity activity = App.launch();
        WebView webView = activity.findViewById(R.id.myWebView);
        // Pretends the page has history, so the first back press goes through goBack.
        shadowOf(webView).setCanGoBack(true);

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        App.prefs().edit().putBoolean(MyPreferences.PREF_SORTIR_ENRERE, true).apply();
        activity.onBackPressed();
        // Still 1: with the option on, back finishes the activity without another goBack even
        // though history remains.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
