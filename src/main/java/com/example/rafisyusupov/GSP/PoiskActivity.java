/*
 * Shows a search button that pulses and vibrates every two seconds until tapped; the tap opens the
 * next search screen and closes this one. The pulse loop is a background thread that posts a
 * message to a main-thread handler while the start flag holds. The loop starts at once if coarse
 * location is already granted, and otherwise only after the permission request returns granted.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

public class PoiskActivity extends Activity {

    Button mPoisk;
    Animation mScale;
    Vibrator mVibrator;

    RefreshOkno refreshOkno = new RefreshOkno();

    /**
     * The start flag keeps the pulse loop running; tapping the button or destroying the screen
     * clears it.
     */
    boolean start;

    static final int STATE_REFRESH = 1;
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==STATE_REFRESH)ObnovlenieIzGlobalnix();
            return false;
        }
    });

    /**
     * Request code that matches the permission request to its result callback.
     */
    private static final int CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.poisk);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mPoisk = findViewById(R.id.dPoisk);
        mScale = AnimationUtils.loadAnimation(this, R.anim.scale);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        start = true;

        mPoisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first stops the loop before the next screen opens.
                start = false;
                Intent intent = new Intent(PoiskActivity.this, PoiskTwoActivity.class);
                startActivity(intent);
                finish();
            }
        });

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, CODE);
        } else {
            refreshOkno.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the permission, the pulse loop starts here, after the user answers this
        // request. An empty result, such as a cancelled dialog, or a denial closes the screen.
        if (requestCode == CODE){
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED){
                refreshOkno.start();
            } else{
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        start = false;
    }

    /**
     * Each tick replays the scale animation and vibrates for 200 ms.
     */
    void ObnovlenieIzGlobalnix(){
        mPoisk.startAnimation(mScale);
        mVibrator.vibrate(200);
    }

    class RefreshOkno extends Thread {
        @Override
        public void run() {
            // Two-second period. Once start is false, the loop exits after its current sleep.
            while (start) {
                try {
                    Message message = Message.obtain();
                    message.what=STATE_REFRESH;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
