package com.jallano.navegador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.InputType;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;

public class WebViewConfigurator {

    private WebViewConfigurator() {

    }

    public static void setup(WebView webView) {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);
        s.setDatabaseEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setSupportMultipleWindows(true);
        s.setLoadsImagesAutomatically(true);
        // Compatibility mode lets HTTPS pages load some HTTP subresources, as the WebView decides.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, hence the view argument.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // This replaces any client set earlier, so setup should run before code that installs its
        // own WebViewClient.
        webView.setWebViewClient(createDefaultClient());
    }

    private static WebViewClient createDefaultClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlString = request.getUrl().toString();
                // Any URL with the app: prefix opens settings whatever follows it; true stops the
                // WebView from loading it, and the false below lets the WebView load every other
                // URL itself.
                if (urlString.startsWith("app:")) {
                    handleAppLink(view.getContext());
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                                  final String host, final String realm) {
                Activity activity = unwrapActivity(view.getContext());
                // With no live activity to host the dialog, the request is cancelled so the page
                // is not left waiting.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> showAuthDialog(activity, handler, host, realm));
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Rechaza conexiones con certificados no válidos
            }
        };
    }

    /**
     * Undoes UTF-8 text that was read as Latin-1: "é" arrives as the two characters "Ã©", whose
     * Latin-1 bytes C3 A9 decode back to "é".
     */
    private static String fixEncoding(String text) {
        if (text == null) return null;

        try {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    private static Activity unwrapActivity(Context context) {
        // Walks wrapper contexts down to an Activity; a base context that is not a wrapper ends
        // the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void showAuthDialog(final Activity activity, final HttpAuthHandler handler,
                                       final String host, final String realm) {

        final float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0 the padding is 32 px on the sides and 16 px top
        // and bottom.
        final int paddingHorizontal = (int) (16 * density);
        final int paddingVertical = (int) (8 * density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        final EditText usernameInput = new EditText(activity);
        usernameInput.setHint(activity.getString(R.string.auth_user));
        usernameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = paddingVertical;
        layout.addView(usernameInput, layoutParams);

        final EditText passwordInput = new EditText(activity);
        passwordInput.setHint(activity.getString(R.string.auth_password));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);

        String realmDecoded = fixEncoding(realm);
        // The message is host — realm, or only the host when the realm is null or empty.
        String message = (realmDecoded != null && !realmDecoded.isEmpty())
                ? host + " — " + realmDecoded
                : host;

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.auth_title)
                .setMessage(message)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, w) -> handler.proceed(
                        usernameInput.getText().toString(), passwordInput.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> handler.cancel())
                .setOnCancelListener(d -> handler.cancel())
                .create();

        dialog.show();

        // Dialog buttons exist only after show(), so the styling is applied here.
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setTextColor(Color.BLACK);
            negative.setBackground(null);
            negative.setPaddingRelative(
                    negative.getPaddingStart(),
                    negative.getPaddingTop(),
                    negative.getPaddingEnd() + paddingHorizontal,
                    negative.getPaddingBottom());
        }
    }

    private static void handleAppLink(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    private static String getEmptyUrlHtml(Context context) {
        return "<html><body><br/>" +
                "<h1>" + context.getString(R.string.app_name) + "</h1>" +
                "<p>" + context.getString(R.string.no_url_title) + "</p>" +
                "<p>" + context.getString(R.string.no_url_hint) + "</p>" +
                "<p><a href='app://settings'>" + context.getString(R.string.open_settings) + "</a></p>" +
                "</body></html>";
    }

    public static void loadEmptyHtml(WebView webView) {
        // With a null base URL the page loads as about:blank.
        webView.loadDataWithBaseURL(null, getEmptyUrlHtml(webView.getContext()), "text/html", "UTF-8", null);
    }
}
