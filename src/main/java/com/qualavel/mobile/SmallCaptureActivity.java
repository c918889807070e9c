package com.qualavel.mobile;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen the app starts through IntentIntegrator.setCaptureActivity.
 */
public class SmallCaptureActivity extends CaptureActivity {
}
