package com.support.android.designlibdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.support.android.designlibdemo.utils.DebugLog;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay before the handler in onCreate starts BreadActivity; 1000 gives one second of splash.
     */
    int splashDelay = 1000; // delay in milliseconds before BreadActivity is started
    final Handler handler = new Handler();

    // Leave the app completely
    @Override
    public void onBackPressed() {
        DebugLog.log("Splash Activity - onBackPressed", 200);
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.log("Splash Activity - OnCreate", 200);

        // Runs on this thread's looper after splashDelay. Calling finish() after startActivity
        // keeps the splash out of the back stack, so Back from BreadActivity never returns here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Start BreadActivity
                DebugLog.log("Splash Activity - SplashActvity -> BreadActivity", 200);
                Intent MainActivity = new Intent(SplashActivity.this, BreadActivity.class);
                startActivity(MainActivity);
                //Close the splash activity after the delay
                finish();
            }
        }, splashDelay);
    }

    // A splash destroyed before its delay, as on rotation, leaves the start to its new instance
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
