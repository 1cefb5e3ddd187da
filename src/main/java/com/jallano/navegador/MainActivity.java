/*
 * Hosts one WebView as the browser screen and bridges it to the camera, the file picker and the QR
 * scanner. onCreate configures the view through WebViewConfigurator, installs a chrome client for
 * file inputs and a JavaScript object named AndroidScanner, then loads the saved URL or a
 * placeholder page and posts a settings notification. The file chooser and onActivityResult share
 * filePathCallback and cameraImageUri: the chooser stores the page's callback and a photo target,
 * and onActivityResult answers that callback once. Preferences read on create, resume and back
 * decide the multi-tab redirect, the start URL, the orientation and whether Back leaves the
 * screen.
 */
package com.jallano.navegador;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class MainActivity extends Activity {

    private WebView myWebView;
    /**
     * Request code for the file chooser; onActivityResult tests it only after the QR parser, which
     * returns null for request codes other than its own.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Pending answer for the page's file input; it is set when a chooser opens and cleared once a
     * result is delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Content URI of the temp file the camera writes into, returned when the camera result carries
     * no data URI.
     */
    private Uri cameraImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Permisos de cámara
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so setup continues whether or not the camera permission
            // ends up granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 100);
        }

        myWebView = findViewById(R.id.myWebView);

        // Centralizar la configuración del WebView
        WebViewConfigurator.setup(myWebView);

        // Manejo de <input type="file">
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                // A chooser still waiting gets null, which the page reads as a cancel, before the
                // new callback replaces it.
                if (MainActivity.this.filePathCallback != null) {
                    MainActivity.this.filePathCallback.onReceiveValue(null);
                }
                MainActivity.this.filePathCallback = callback;
                // Cleared so that an earlier chooser's photo is never returned for this one.
                cameraImageUri = null;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is prepared only when some app can handle image capture.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File imageFile = null;
                    try {
                        imageFile = File.createTempFile(
                                "photo_", ".jpg",
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException ex) {
                        Log.e("MainActivity", "Error creando archivo de imagen", ex);
                    }
                    if (imageFile != null) {
                        // The authority, the package name plus .fileprovider, must match the app's
                        // declared FileProvider, or getUriForFile throws.
                        cameraImageUri = FileProvider.getUriForFile(
                                MainActivity.this,
                                getPackageName() + ".fileprovider",
                                imageFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                // The camera is offered only when it has an output URI, since otherwise
                // onActivityResult would have no photo to return.
                Intent[] intentArray = (cameraImageUri != null)
                        ? new Intent[]{takePictureIntent}
                        : new Intent[0];

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Selecciona un archivo");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                // Returning true tells the WebView that the app now owns the callback and will
                // answer it.
                return true;
            }
        });

        // Interfaz JS para escanear QR
        myWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void scanQr() {
                // JavaScript interface methods run off the UI thread, so the scan is started
                // through runOnUiThread.
                runOnUiThread(() -> startQrScanner());
            }
        }, "AndroidScanner");

        // Preferencias
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Modo multi-pestañas
        if (pref.getBoolean(MyPreferences.PREF_MULTI, false)) {
            startActivity(new Intent(this, MultiActivity.class));
            // finish() only schedules the close; the rest of onCreate still runs for this
            // instance.
            finish();
        }

        // URL inicial o HTML vacío
        String url = pref.getString(MyPreferences.PREF_URL, null);
        // A missing, empty or whitespace-only URL shows the placeholder page instead.
        if (url != null && !url.trim().isEmpty()) {
            myWebView.loadUrl(url);
        } else {
            WebViewConfigurator.loadEmptyHtml(myWebView);
        }

        // Notificación de acceso rápido
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        // Tapping the notification opens SettingsActivity.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 0, settingsIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher_white)
                .setContentTitle(getString(R.string.configuracio))
                .setContentText(getString(R.string.configuracio_accio))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(settingsPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Notification channels exist from Android O on, and the builder must name the same
        // channel ID that was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "Your_channel_id",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("Your_channel_id");
        }

        // The fixed ID 1 makes each new onCreate replace the earlier notification instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Launches the scanner for QR codes only, using camera 0 and PortraitCaptureActivity; the
     * scanned text arrives later in onActivityResult.
     */
    public void startQrScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("Escanea el código QR");
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.setCameraId(0);
        integrator.setCaptureActivity(PortraitCaptureActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QR parser is asked first; it returns null for any other request code, which lets the
        // file chooser branch run.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // For example, contents ab"c become the literal "ab\"c", quotes included.
                String scannedContent = JSONObject.quote(result.getContents());
                // Se pasa como literal JS escapado para que el contenido del QR no pueda inyectar código
                myWebView.evaluateJavascript(
                        "onQrScanned(" + scannedContent + ")", null);
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Uri[] results = null;
            // Any result other than RESULT_OK leaves results null, which the page treats as a
            // cancel.
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture with EXTRA_OUTPUT can come back without a data URI, so the
                // prepared photo URI is used; if there is none, results stays null.
                if (data == null || data.getData() == null) {
                    if (cameraImageUri != null) {
                        results = new Uri[]{cameraImageUri};
                    }
                } else {
                    results = new Uri[]{data.getData()};
                }
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                // Cleared so that a later chooser does not send null to a callback that was
                // already answered.
                filePathCallback = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is portrait; a stored value matching neither constant leaves the requested
        // orientation unchanged.
        String orientacio = pref.getString(MyPreferences.PREF_ORIENTACIO, MyPreferences.ORIENTACIO_VERTICAL);
        if (orientacio.equals(MyPreferences.ORIENTACIO_HORITZONAL)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientacio.equals(MyPreferences.ORIENTACIO_VERTICAL)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sortirEnrere = pref.getBoolean(MyPreferences.PREF_SORTIR_ENRERE, false);
        // When this preference is on, Back closes the screen; otherwise it only steps back in
        // history and does nothing on the first page.
        if (sortirEnrere) {
            super.onBackPressed();
        } else {
            if (myWebView.canGoBack())
                myWebView.goBack();
        }
    }
}
