/*
 * Empty subclass of the scanner library's CaptureActivity, launched as the QR capture screen.
 */
package com.jallano.navegador;

import com.journeyapps.barcodescanner.CaptureActivity;

public class PortraitCaptureActivity extends CaptureActivity {
}
