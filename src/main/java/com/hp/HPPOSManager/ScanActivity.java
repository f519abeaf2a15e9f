/*
 * Scans a barcode of any supported format with ZXing's IntentIntegrator when the button is tapped,
 * using ScanCaptureActivity as the camera screen. The scanned text comes back through
 * onActivityResult, which shows it in a dialog.
 */
package com.hp.HPPOSManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ScanActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        scanButton = (Button)findViewById(R.id.btnScan);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startScan();

    }

    private void startScan(){
        com.google.zxing.integration.android.IntentIntegrator scan = new com.google.zxing.integration.android.IntentIntegrator(this);
        scan.setCaptureActivity(ScanCaptureActivity.class);
        // Lets the capture screen follow the device's rotation.
        scan.setOrientationLocked(false);
        scan.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ALL_CODE_TYPES);
        scan.setPrompt(this.getString(R.string.scan));
        scan.initiateScan();

    }

    @Override
    protected void  onActivityResult(int resquestcode,int resultCode,Intent intent){
        com.google.zxing.integration.android.IntentResult resultSCan=com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(resquestcode,resultCode,intent);
        // parseActivityResult returns null when the result does not belong to the integrator's
        // request, so other results fall through to super.
        if(resultSCan !=null){
            // Null contents means the scan ended without a code, for example when it was
            // cancelled; a Toast reports this.
            if(resultSCan.getContents()!=null){
               androidx.appcompat.app.AlertDialog.Builder builder= new androidx.appcompat.app.AlertDialog.Builder(ScanActivity.this);
               builder.setMessage(resultSCan.getContents());
               builder.setTitle("Scanning");
               // Pressing this button finishes this activity.
               builder.setPositiveButton("ScanCaptureActivity Again", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       finish();
                   }
               });
               builder.create().show();


            }
            else{
                Toast.makeText(this,"No Results",Toast.LENGTH_LONG).show();
            }

        }
        else{
            super.onActivityResult(resquestcode,resultCode,intent);
        }

    }

}
