/*
 * Covers the work a page hands to MainActivity through the WebView's chrome client, JavaScript
 * interface and web view client. Each test launches MainActivity on a fixed address, calls those
 * callbacks directly, and answers the resulting activity requests or dialogs through Robolectric
 * shadows. The answers list collects every value the page's file callback receives, so a test
 * checks both what came back and how many times the callback fired.
 */
package com.jallano.navegador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** What a loaded page asks of MainActivity: files, QR scans, HTTP credentials. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    private MainActivity activity;
    private WebView webView;
    /**
     * One entry per file-callback invocation; a null entry means the chooser was cancelled.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void launch() {
        App.prefs().edit().putString(MyPreferences.PREF_URL, "https://intranet.example/").apply();
        activity = App.launch();
        webView = activity.findViewById(R.id.myWebView);
    }

    /** The page's <input type="file"> asks for a file; returns the chooser that was started. */
    private Intent showFileChooser() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // answers::add is the ValueCallback the page would get results on; true means the activity
        // took over the request. No FileChooserParams are given.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, null));
        // The chooser must be started for a result, so that the activity's result handling can
        // complete the callback.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser wraps a GET_CONTENT intent in EXTRA_INTENT.
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        return started.intent;
    }

    @Test
    public void pickedFileGoesBackToThePageAndCancelGivesNull() {
        Intent chooser = showFileChooser();
        // With no camera app installed, no extra initial intents are offered.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Uri picked = Uri.parse("content://com.example.docs/document/7");
        // receiveResult delivers the result as if the chooser had returned; the data Uri must
        // reach the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        shadowOf(activity).receiveResult(showFileChooser(), Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        // Cancelling still invokes the callback, with null, so the page is not left waiting for an
        // answer.
        assertNull(answers.get(1));
    }

    @Test
    public void cameraIsOfferedWithAFileProviderPhotoThatAnswersWhenNoDataComesBack() {
        // Registers a camera activity that matches ACTION_IMAGE_CAPTURE in the default category,
        // so that a capture intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);

        Intent chooser = showFileChooser();
        Intent cameraIntent = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The camera intent carries the Uri where the photo is to be written.
        Uri photo = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo Uri must come from a FileProvider under this authority rather than be a raw
        // file path.
        assertEquals("com.jallano.navegador.fileprovider", photo.getAuthority());

        // OK with no data answers the page with the prepared photo Uri, which covers cameras that
        // only write to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
    }

    @Test
    public void scannedQrTextReachesThePageAsOneJavaScriptString() throws Exception {
        // The interface object is registered under the name AndroidScanner, and the test reaches
        // its scanQr method through reflection.
        Object scanner = shadowOf(webView).getJavascriptInterface("AndroidScanner");
        Method scanQr = scanner.getClass().getMethod("scanQr");
        // setAccessible lets invoke succeed even when the object's class itself is not public.
        scanQr.setAccessible(true);
        scanQr.invoke(scanner);

        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan is started on PortraitCaptureActivity and is limited to QR codes.
        assertEquals(PortraitCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("QR_CODE", scan.intent.getStringExtra(Intents.Scan.FORMATS));

        // The scanned text holds quotes, a parenthesis and a semicolon to exercise escaping.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "say \"hi\"); alert(1"));
        // The whole text must reach onQrScanned as one JavaScript string literal with its inner
        // quotes backslash-escaped, so it can never end the string and run as script.
        assertEquals("onQrScanned(\"say \\\"hi\\\"); alert(1\")",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Stands in for the WebView's handler and records the outcome; credentials stays null and
     * cancelled false until one of them is called.
     */
    private static class RecordingAuthHandler extends HttpAuthHandler {
        String[] credentials;
        boolean cancelled;

        @Override
        public void proceed(String username, String password) {
            credentials = new String[]{username, password};
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void httpAuthenticationDialogProceedsWithTheTypedCredentialsOrCancels() {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The realm arrives as UTF-8 read as ISO-8859-1 ("àrea").
        RecordingAuthHandler accepted = new RecordingAuthHandler();
        client.onReceivedHttpAuthRequest(webView, accepted, "intranet.example", "\u00c3\u00a0rea");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.auth_title), shadowOf(dialog).getTitle().toString());
        // The message joins the host and the repaired realm with an em dash.
        assertEquals("intranet.example — àrea", shadowOf(dialog).getMessage().toString());
        // Fields in layout order: the user name first, then the password.
        List<EditText> inputs = App.dialogInputs();
        assertEquals(activity.getString(R.string.auth_user), inputs.get(0).getHint().toString());
        inputs.get(0).setText("ana");
        inputs.get(1).setText("s3cret");
        // The positive button must pass both field values to proceed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertArrayEquals(new String[]{"ana", "s3cret"}, accepted.credentials);

        RecordingAuthHandler refused = new RecordingAuthHandler();
        // A null realm still shows a dialog; its negative button must cancel and never call
        // proceed.
        client.onReceivedHttpAuthRequest(webView, refused, "intranet.example", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(refused.cancelled);
        assertNull(refused.credentials);
    }

    @Test
    public void authWithoutALiveActivityAndCertificateErrorsAreCancelled() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Snapshot of the newest dialog, used below to prove that no new dialog appears once the
        // activity is finishing.
        AlertDialog shownBefore = ShadowAlertDialog.getLatestAlertDialog();
        activity.finish();
        RecordingAuthHandler handler = new RecordingAuthHandler();
        // With the activity finishing, the request must be cancelled at once instead of showing a
        // dialog.
        client.onReceivedHttpAuthRequest(webView, handler, "intranet.example", "Zona");
        assertTrue(handler.cancelled);
        assertSame(shownBefore, ShadowAlertDialog.getLatestAlertDialog());

        boolean[] cancelled = {false};
        // Certificate errors are expected to be cancelled without asking, even when given a null
        // SslError.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
