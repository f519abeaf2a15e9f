/*
 * Barcode capture screen opened by ScanActivity, inheriting all of its behaviour from
 * CaptureActivity.
 */
package com.hp.HPPOSManager;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanCaptureActivity extends CaptureActivity {}
