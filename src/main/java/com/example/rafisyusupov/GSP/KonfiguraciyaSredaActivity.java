/*
 * Edits the gas-medium settings (calculation method, density, nitrogen and carbon dioxide) that
 * are held in the shared application object, and hands a write off to a loading screen. When the
 * access level and inputs allow, tapping apply backs up the current shared values, copies the form
 * into them, and sets window number 5 and the progress fields. It then opens the loading screen. A
 * background thread posts a refresh message every second to a main-thread handler, which redraws
 * the access and error indicators and watches the shared window number. If it turns -1 while a
 * write is pending, the write succeeded; if more than ten ticks pass without that, the backed-up
 * values are restored.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class KonfiguraciyaSredaActivity extends Activity {

    EditText mPlotnostObwie, mAzotObwie, mDioksidUglerodaObwie;
    TextView mTextDostup, mTextPlotnost;
    ImageButton mDostup;
    Button mPrimenit;
    RelativeLayout mLayout;
    LinearLayout mSreda, mSreda2;
    Spinner mViborMetod;

    RefreshOkno refreshOkno = new RefreshOkno();

    /**
     * The open flag keeps the refresh thread looping. The pressed flag marks a write in flight,
     * blocks repeat taps, and gates the success and timeout checks.
     */
    boolean
            otkritoOkno, nagataKnopka;

    /**
     * Only slots 0-3 of the backup array are used, holding method index, density, nitrogen and
     * carbon dioxide in the order the restore reads them.
     */
    String[] array_viborMetod = new String[3], zapomnitPrediduwie = new String[20];

    /**
     * time counts refresh ticks since apply was tapped. tekUrDostupa holds the raw shared level
     * code (1, 2, 4 or 8), so the requirement of 2 means displayed level 1 or above.
     */
    int time, tekUrDostupa, neobhodimiiUrDostupa = 2;

    static final int STATE_REFRESH = 1;

    /**
     * The handler is built during construction on the main thread, so its callback runs there and
     * may touch views; returning false lets the handler's own handleMessage run afterwards.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==STATE_REFRESH)ObnovlenieIzGlobalnix();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sreda);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mPlotnostObwie = findViewById(R.id.dPlotnostObwie);
        mAzotObwie = findViewById(R.id.dAzotObwie);
        mDioksidUglerodaObwie = findViewById(R.id.dDioksidUglerodaObwie);
        mViborMetod = findViewById(R.id.dViborMetod);
        mDostup = findViewById(R.id.dUrovenSreda);
        mTextDostup = findViewById(R.id.dTextSreda);
        mTextPlotnost = findViewById(R.id.dLayoutSreda3);
        mSreda = findViewById(R.id.dLayoutImyaSreda);
        mSreda2 = findViewById(R.id.dLayoutSredaTwo);

        array_viborMetod[0] = "NX-19 мод.";
        array_viborMetod[1] = "GERG-91";
        array_viborMetod[2] = "Воздух";

        ArrayAdapter adapterMetod = new ArrayAdapter(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborMetod);
        mViborMetod.setAdapter(adapterMetod);

        mLayout = findViewById(R.id.dLayoutSreda);
        mPrimenit = findViewById(R.id.dPrimenitObwie);

        mPrimenit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: raw code 4 (shown as level 2) passes, while raw code 1 (shown as 0)
                // gets the access toast.
                if (tekUrDostupa >= neobhodimiiUrDostupa) {
                    boolean vipolnit;
                    // A second tap while a write is in flight does nothing, not even a toast.
                    if (!nagataKnopka) vipolnit = true;
                    else vipolnit = false;
                    if (vipolnit) {
                        // Only empty strings are rejected, so a single space passes. The check
                        // reads all three fields whatever method is selected.
                        if (!mPlotnostObwie.getText().toString().equals("") && !mAzotObwie.getText().toString().equals("") && !mDioksidUglerodaObwie.getText().toString().equals("")) {
                            // The backup must happen before the form is copied into the shared
                            // fields; otherwise the timeout would restore the new values.
                            zapomnitStarieZnacheniya();
                            podgotovitNaZapis();
                            // Resetting the tick counter starts a fresh timeout window for this
                            // write.
                            time = 0;
                            nagataKnopka = true;
                            nastroikaProgres();
                            Intent intent = new Intent(KonfiguraciyaSredaActivity.this, GSPZagruzkiActivity.class);
                            startActivity(intent);
                        }
                        else showToast("Введены не все параметры");
                    }
                }
                else showToast("Не достаточный уровень доступа");
            }
        });

        mDostup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KonfiguraciyaSredaActivity.this, DostupActivity.class);
                startActivity(intent);
            }
        });

        mViborMetod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For "Воздух" the gas composition fields are hidden
                if (position == 2) {
                    mSreda.setVisibility(View.INVISIBLE);
                    mSreda2.setVisibility(View.INVISIBLE);
                    mTextPlotnost.setVisibility(View.INVISIBLE);
                    mPlotnostObwie.setVisibility(View.INVISIBLE);
                    // INVISIBLE still reserves space, so the density label and field are also
                    // collapsed to zero height. Razvernut restores wrap-content when another
                    // method is picked.
                    Svernut();
                } else {
                    mSreda.setVisibility(View.VISIBLE);
                    mSreda2.setVisibility(View.VISIBLE);
                    mTextPlotnost.setVisibility(View.VISIBLE);
                    mPlotnostObwie.setVisibility(View.VISIBLE);
                    Razvernut();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fills the form before the loop starts. The spinner listener then applies visibility for
        // the stored method.
        refreshOknoOdinRaz();
        otkritoOkno = true;
        refreshOkno.start();
    }

    void Razvernut() {
        ViewGroup.LayoutParams layoutParams2 = mTextPlotnost.getLayoutParams();
        layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextPlotnost.setLayoutParams(layoutParams2);
        ViewGroup.LayoutParams layoutParams3 = mPlotnostObwie.getLayoutParams();
        layoutParams3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPlotnostObwie.setLayoutParams(layoutParams3);
    }

    void Svernut() {
        ViewGroup.LayoutParams layoutParams2 = mTextPlotnost.getLayoutParams();
        layoutParams2.height = 0;
        mTextPlotnost.setLayoutParams(layoutParams2);
        ViewGroup.LayoutParams layoutParams3 = mPlotnostObwie.getLayoutParams();
        layoutParams3.height = 0;
        mPlotnostObwie.setLayoutParams(layoutParams3);
    }

    /**
     * Clears the open flag so the thread stops, resets the shared window number to -1 and
     * finishes.
     */
    void ZakritieOkna() {
        otkritoOkno = false;
        ((GlobalClass) getApplicationContext()).gNomerOkna = -1;
        this.finish();
    }

    /**
     * Primes the shared progress state for the loading screen: six poll steps starting at zero, a
     * waiting status and the busy flag.
     */
    void nastroikaProgres() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gMaxNomerOprosa = 6;
        globalVariable.gNomerOprosa = 0;
        globalVariable.gStatus = "Подождите, идет запись";
        globalVariable.gRabota = true;
    }

    /**
     * Called once per refresh tick. Because the check is time > 10, it triggers on the eleventh
     * tick after apply, about eleven seconds. It then marks the shared status as error, clears the
     * busy and pressed flags, and rolls the shared values back to the backup.
     */
    void otmenaZapisiProverka() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        if (nagataKnopka) {
            time++;
            if (time > 10) {
                globalVariable.gNomerOkna = -1;
                globalVariable.gRabota = false;
                globalVariable.gStatus = "Ошибка";
                mPrimenit.setClickable(true);
                nagataKnopka = false;
                globalVariable.gRabota = false;
                time = 0;
                vernutStarieZnacheniya();
            }
        }
    }

    /**
     * Stores the method as the spinner index string (0, 1 or 2) so refreshOknoOdinRaz can parse it
     * back. Window number 5 stays set until the success check sees it become -1.
     */
    void podgotovitNaZapis() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gMetodObwie = String.valueOf(mViborMetod.getSelectedItemPosition());
        globalVariable.gPlotnostObwie = mPlotnostObwie.getText().toString();
        globalVariable.gAzotObwie = mAzotObwie.getText().toString();
        globalVariable.gDioksidUglerodaObwie = mDioksidUglerodaObwie.getText().toString();
        globalVariable.gNomerOkna = 5;
    }

    void zapomnitStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        zapomnitPrediduwie[0] = globalVariable.gMetodObwie;
        zapomnitPrediduwie[1] = globalVariable.gPlotnostObwie;
        zapomnitPrediduwie[2] = globalVariable.gAzotObwie;
        zapomnitPrediduwie[3] = globalVariable.gDioksidUglerodaObwie;
    }

    /**
     * Also reloads the form from the restored values, so the screen shows the settings in effect
     * before the failed write.
     */
    void vernutStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gMetodObwie = zapomnitPrediduwie[0];
        globalVariable.gPlotnostObwie = zapomnitPrediduwie[1];
        globalVariable.gAzotObwie = zapomnitPrediduwie[2];
        globalVariable.gDioksidUglerodaObwie = zapomnitPrediduwie[3];
        refreshOknoOdinRaz();
    }

    /**
     * Codes 0-3 pick the background; any other code leaves the current one.
     */
    void obnovitStatusOwibkiOprosa() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        switch (globalVariable.gNomerOwibki) {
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

    void obnovitStatusUrovnya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // A non-numeric level string throws here. The caller's catch swallows it and skips the
        // rest of that tick, including the success and timeout checks.
        tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);
        // Raw codes 1, 2, 4 and 8 show levels 0 to 3. Only code 1 shows the closed lock, and any
        // other code leaves the icon and text unchanged.
        switch (tekUrDostupa) {
            case 1:
                mDostup.setImageResource(R.drawable.ic_lock_black_24dp);
                mTextDostup.setText("0");
                break;
            case 2:
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("1");
                break;
            case 4:
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("2");
                break;
            case 8:
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("3");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen; the configuration screen is then opened
        // explicitly and the refresh loop is stopped.
        super.onBackPressed();

        Intent intent = new Intent(KonfiguraciyaSredaActivity.this, KonfiguraciyaActivity.class);
        startActivity(intent);
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop; the thread exits after its current one-second sleep.
        otkritoOkno = false;
    }

    void refreshOknoOdinRaz() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        try {
            // setSelection runs first, so an unparsable method string also skips all three text
            // fields.
            mViborMetod.setSelection(Integer.valueOf(globalVariable.gMetodObwie));
            mPlotnostObwie.setText(globalVariable.gPlotnostObwie);
            mAzotObwie.setText(globalVariable.gAzotObwie);
            mDioksidUglerodaObwie.setText(globalVariable.gDioksidUglerodaObwie);
        } catch (Exception ignored) {
        }
    }

    void ObnovlenieIzGlobalnix() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        try {
            obnovitStatusUrovnya();
            obnovitStatusOwibkiOprosa();
            // The success check runs before the timeout check. A write confirmed on the eleventh
            // tick therefore counts as success and is not rolled back.
            if (globalVariable.gNomerOkna == -1 && nagataKnopka) {
                refreshOknoOdinRaz();
                mPrimenit.setClickable(true);
                globalVariable.gStatus = "Успешно";
                nagataKnopka = false;
                globalVariable.gRabota = false;
            }
            otmenaZapisiProverka();
            // stopPotok lets other code close this screen on the next tick.
            if (globalVariable.stopPotok) finish();
        } catch (Exception ignored) {
        }
    }

    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    class RefreshOkno extends Thread {
        @Override
        public void run() {
            // Sends one message per second; the handler does the work on the main thread.
            while (otkritoOkno) {
                try {
                    Message message = Message.obtain();
                    message.what=STATE_REFRESH;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
