/*
 * Runs the configuration menu screen, which opens one of four sub-screens or asks for the device
 * settings to be read again. Each navigation button starts its screen and finishes this one; the
 * converter entry is refused while any input-signal global is "1" or "2". The refresh button
 * writes the request into the shared GlobalClass application object and opens the loading screen.
 * A background thread sends a tick every second to a main-thread Handler. Each tick redraws the
 * error background, watches gNomerOkna for the end of the read, and closes the screen when
 * stopPotok is set.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class KonfiguraciyaActivity extends Activity {
    /**
     * Started once in onCreate; a Thread object cannot be started a second time, so each activity
     * instance has exactly one refresh loop.
     */
    RefreshOkno refreshOkno=new RefreshOkno();
    String[] zapomnitPrediduwie=new String[20];
    /**
     * otkritoOkno keeps the refresh loop running, and nagataKnopka marks a settings read that is
     * still pending.
     */
    boolean otkritoOkno, nagataKnopka,nagataSmenit;
    int neobhodimiiUrDostupa=0,tekUrDostupa,time;
    Button mObwie,mSreda,mTehnParametr,mPreobrazovateli,mPrimenit, mRefresh;
    RelativeLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.konfiguraciya);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mObwie =(Button)findViewById(R.id.dObwie);
        mSreda=(Button)findViewById(R.id.dSreda);
        mPreobrazovateli=(Button)findViewById(R.id.dPreobrazovateli);
        mTehnParametr=(Button)findViewById(R.id.dTehnParametr);
        mRefresh=(Button)findViewById(R.id.dRefreshNastroiki);
        // Finishing after startActivity keeps this menu off the back stack, so back from a
        // sub-screen depends on that screen starting the menu again.
        mObwie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KonfiguraciyaActivity.this,KonfiguraciyaObwieActivity.class);
                KonfiguraciyaActivity.this.startActivity(intent);
                finish();
            }
        });
        mSreda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KonfiguraciyaActivity.this,KonfiguraciyaSredaActivity.class);
                KonfiguraciyaActivity.this.startActivity(intent);
                finish();
            }
        });
        mPreobrazovateli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass gClass2 = (GlobalClass) getApplicationContext();
                // Calls equals on all eight globals, so a null one throws instead of falling
                // through. For example, gVhSignalTemp = "2" shows the toast and the screen stays
                // open.
                if (gClass2.gVhSignalPerep.equals("1") || gClass2.gVhSignalPerep.equals("2") || gClass2.gVhSignalDiag.equals("1") || gClass2.gVhSignalDiag.equals("2") ||
                        gClass2.gVhSignalDavl.equals("1") || gClass2.gVhSignalDavl.equals("2") || gClass2.gVhSignalTemp.equals("1") || gClass2.gVhSignalTemp.equals("2")) {
                    showToast("Идет калибровка/прогонка каналов. Вход запрещен");
                }
                else {
                    Intent intent = new Intent(KonfiguraciyaActivity.this, KonfiguraciyaPreobrazovateliActivity.class);
                    KonfiguraciyaActivity.this.startActivity(intent);
                    finish();
                }
            }
        });
        mTehnParametr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KonfiguraciyaActivity.this,KonfiguraciyaTehnParActivity.class);
                KonfiguraciyaActivity.this.startActivity(intent);
                finish();
            }
        });
        mLayout=(RelativeLayout)findViewById(R.id.dLayoutKonfiguraciya);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Further presses are ignored until ObnovlenieIzGlobalnix sees completion and
                // clears the flag.
                if (!nagataKnopka){
                    // The globals are set before the loading screen is started, so the request is
                    // already in place when it opens.
                    nastroikaProgres();
                    nagataKnopka=true;
                    Intent intent=new Intent(KonfiguraciyaActivity.this,GSPZagruzkiActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Must be true before start(); otherwise the loop condition fails at once and no ticks are
        // ever sent.
        otkritoOkno=true;
        refreshOkno.start();
    }

    void obnovitStatusOwibkiOprosa(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        // Any error number outside 0 to 3 leaves the current background unchanged.
        switch (gClass2.gNomerOwibki) {
            case 0:
                mLayout.setBackgroundResource(R.drawable.glavnayanetowibki);
                break;
            case 1:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_write);
                break;
            case 2:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_read);
                break;
            case 3:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka);
                break;
        }
    }
    /**
     * Clearing otkritoOkno ends the refresh loop after its current sleep, and gNomerOkna is reset
     * to -1.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,KonfiguraciyaActivity.class);
        this.startActivity(intent);
        otkritoOkno=false;
        ObnulenieNomeraOkna();
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float g = SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH;
            float a = (x * x + y * y + z * z) / g;
            long curTime = System.currentTimeMillis();
            if (a >= 2) {
                if ((curTime - lastUpdate) < 200) {
                    return;
                }
                lastUpdate = curTime;
            }
        }
    }
    private long lastUpdate;
    private SensorManager sensorManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread checks this flag only between sleeps, so up to one more tick of about 1000 ms
        // can still be posted after destruction.
        otkritoOkno=false;
        ObnulenieNomeraOkna();
    }
    void ObnulenieNomeraOkna(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        gClass2.gNomerOkna = -1;
    }
    /**
     * Resets the poll counter to 0 with an upper bound of 19 and sets gNomerOkna to the
     * settings-read state. ObnovlenieIzGlobalnix later treats gNomerOkna returning to -1 as the
     * end of the read.
     */
    void nastroikaProgres(){
        GlobalClass gClass = (GlobalClass) getApplicationContext();
        gClass.gMaxNomerOprosa=19;
        gClass.gNomerOprosa=0;
        gClass.gNomerOkna = PoiskTwoActivity.STATE_READ_NASTROIKI;
        gClass.gStatus = "Подождите, идет считывание настроек";
        gClass.gRabota = true;
    }
    class RefreshOkno extends Thread {
        public void run() {
            while (otkritoOkno){
                try {
                    // Message.obtain takes a message from the platform pool instead of allocating
                    // a new one on every tick.
                    Message message=Message.obtain();
                    message.what=STATE_REFRESH;
                    handler.sendMessage(message);
                    // The message is sent before the sleep, so the first tick arrives right after
                    // start. An interrupt is only logged, and the loop keeps running while
                    // otkritoOkno is true.
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static final int STATE_REFRESH=1;
    /**
     * The Handler is built while the activity is constructed on the main thread and binds to that
     * thread's looper. This lets ObnovlenieIzGlobalnix touch views safely.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==STATE_REFRESH){
                ObnovlenieIzGlobalnix();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * This runs on the main thread on every tick. If gGSPTekUroven fails to parse, the catch skips
     * the rest of that tick, including the completion and stopPotok checks.
     */
    void ObnovlenieIzGlobalnix(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        try{
            tekUrDostupa=Integer.valueOf(gClass2.gGSPTekUroven);
            obnovitStatusOwibkiOprosa();
            // This screen has no timeout. If gNomerOkna never returns to -1, nagataKnopka stays
            // true and the refresh button stays inert.
            if (gClass2.gNomerOkna==-1 && nagataKnopka) {
                gClass2.gStatus="Успешно";
                nagataKnopka=false;
                gClass2.gRabota = false;
            }
            // Any screen polling the same global closes once stopPotok is set.
            if (gClass2.stopPotok)
                finish();
        }catch (Exception ex){};
    }
    private void showToast(String text) {
        Toast toast= Toast.makeText(this,text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
