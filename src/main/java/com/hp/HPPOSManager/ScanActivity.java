package com.hp.HPPOSManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ScanActivity extends androidx.appcompat.app.e implements View.OnClickListener {

    Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        scanButton = (Button)findViewById(R.id.btnScan);
        // The activity itself is the listener, and onClick does not check which view was clicked.
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startScan();

    }

    private void startScan(){
        com.google.b.e.a.a_2 scan = new com.google.b.e.a.a_2(this);
        scan.a(ScanCaptureActivity.class);
        scan.a(false);
        scan.a(com.google.b.e.a.a_2.e);
        scan.a(this.getString(R.string.scan));
        scan.c();

    }

    @Override
    protected void  onActivityResult(int resquestcode,int resultCode,Intent intent){
        com.google.b.e.a.b_2 resultSCan=com.google.b.e.a.a_2.a(resquestcode,resultCode,intent);
        if(resultSCan !=null){
            if(resultSCan.a()!=null){
               androidx.appcompat.app.d_2.a_2 builder= new androidx.appcompat.app.d_2.a_2(ScanActivity.this);
               builder.b(resultSCan.a());
               builder.a("Scanning");
               builder.a("ScanCaptureActivity Again", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // The dialog's only button closes this screen.
                       finish();
                   }
               });
               builder.b().show();


            }
            else{
                Toast.makeText(this,"No Results",Toast.LENGTH_LONG).show();
            }

        }
        else{
            // Only a null parsed result falls through to the superclass handler.
            super.onActivityResult(resquestcode,resultCode,intent);
        }

    }

}
