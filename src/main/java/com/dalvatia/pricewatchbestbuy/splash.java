/*
 * Shows the splash layout, waits one second on the calling thread inside onCreate, then starts
 * MainNavigation and finishes itself. Every path launches the same screen, whether the sleep
 * completes, is interrupted or throws. The adFree preference is read on each path, but both of its
 * outcomes do the same thing.
 */
package com.dalvatia.pricewatchbestbuy;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class splash extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            // The sleep blocks the main thread inside onCreate, which runs before the first frame
            // of the layout is drawn.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
                Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
                startActivity(launchMain);
                finish();
                return;
            }
            Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
            startActivity(launchMain);
            finish();
            return;
        } catch (Throwable t) {
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
                startActivity(new Intent(getApplicationContext(), MainNavigation.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), MainNavigation.class));
                finish();
            }
            // Any other throwable still starts the main screen and closes this one, and is then
            // rethrown to the caller.
            throw t;
        }
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false)) {
            Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
            startActivity(launchMain);
            finish();
            return;
        }
        Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
        startActivity(launchMain);
        finish();
    }
}
