package com.dalvatia.pricewatchbestbuy;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code, keeps it only if it looks like a store product link, and hands it to the main
 * activity through preferences.
 */
public class QR_Camera extends AppCompatActivity
        implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.qr__camera);

        // enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // check camera permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED){
            // The scanner is created even before permission is granted; the camera starts in
            // onResume.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 100);
        }

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        // Replaces the layout set above with the scanner view.
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera on pause lets other apps use it.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result inputText) {
        // Accepted: a short store link, or a full store link that has a skuId parameter.
        if(inputText.getText().contains("bby.us") |
                (inputText.getText().contains("bestbuy.com") & inputText.getText().contains("skuId="))){
            // SAVE USER INPUT DATA AND GO BACK TO MAIN ACTIVITY
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // MainActivity must read "currentBestBuyURL" to pick up the scanned link.
            preferences.edit().putString("currentBestBuyURL", inputText.getText()).apply();

        // go back to main activity
            Intent ourIntent = new Intent(getApplicationContext(), MainActivity.class);
            ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(ourIntent);
            finish();

        }
        else{
            // ERROR MESSAGE + ASK FOR ANOTHER SCAN
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Not cancelable, so the scanner resumes only through the OK button; without resuming
            // it stays paused after a result.
            builder.setTitle("Invalid QR Code!")
                    .setMessage("Invalid Best Buy QR Code. Please Scan a Valid QR Code.")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // if this button is clicked, continue with code scan
                                    mScannerView.resumeCameraPreview(QR_Camera.this);
                                }
                            });

            builder.show();

        }
    }

    // go back to the navigation page
    @Override
    public boolean onSupportNavigateUp(){
        // REORDER_TO_FRONT brings an existing navigation screen forward instead of stacking a new
        // one.
        Intent ourIntent = new Intent(getApplicationContext(), MainNavigation.class);
        ourIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(ourIntent);
        finish();
        return true;
    }
}
