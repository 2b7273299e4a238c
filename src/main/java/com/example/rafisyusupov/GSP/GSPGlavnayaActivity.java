/*
 * Main menu screen that opens other screens of the app and keeps itself in step with shared state
 * held in the GlobalClass application object. onCreate loads the activation status, wires six
 * tiles and an access button to their target activities, primes the poll counters, and starts the
 * loading screen on first launch. A RefreshOkno thread posts STATE_REFRESH once a second to a
 * main-thread Handler, which runs ObnovlenieIzGlobalnix to finish the first-run poll, redraw the
 * access level and close the screen when stopPotok is set. otkritoOkno must be true before the
 * thread starts and is cleared in onDestroy to end its loop.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class GSPGlavnayaActivity extends Activity {

    /**
     * Taken when the activity object is built and read only in onBackPressed.
     */
    BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    LinearLayout mL1, mL2, mL3, mL4, mL5, mL6;
    TextView mTextDostup;
    ImageButton mDostup;
    /**
     * Back-press counter: 0 means the next back press only warns, 1 means it exits.
     */
    int otkl = 0;
    /**
     * Filled on each refresh tick from the global value, with the codes 1, 2, 4 or 8 handled by
     * obnovitStatusUrovnya.
     */
    int tekUrDostupa;
    boolean mSchitivanie = false;

    /**
     * Thresholds compared with tekUrDostupa, so only codes 4 and 8 pass: code 2 gives 2 >= 4 false
     * and shows the toast.
     */
    int neobhodimiiUrDostupaNastroiki = 4;
    int neobhodimiiUrDostupaArhivi = 4;
    /**
     * Only the value 1 unlocks the mL4 tile.
     */
    int StatusLicenzii = 0;

    RefreshOkno refreshOkno = new RefreshOkno();

    //флаг статуса открытого окна
    boolean otkritoOkno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gsp_glavnaya);

        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Установить статус активации из глобальных значений
        StatusActiv();

        mL1 = (LinearLayout) findViewById(R.id.dGSPKonfiguraciya);
        mL2 = (LinearLayout) findViewById(R.id.dGSPDannie);
        mL3 = (LinearLayout) findViewById(R.id.dGSPSobitiya);
        mL4 = (LinearLayout) findViewById(R.id.dGSPArhiv);
        mL5 = (LinearLayout) findViewById(R.id.dGSPKonfiguraciyaSIM);
        mL6 = (LinearLayout) findViewById(R.id.dGSPInfo);

        mDostup = (ImageButton) findViewById(R.id.dGSPUrovenDostupa);
        mTextDostup = (TextView) findViewById(R.id.dGSPTextObwie);

        mDostup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSPGlavnayaActivity.this, GSPDostupActivity.class);
                startActivity(intent);
            }
        });

        mL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the settings tile and the mL5 tile use the settings threshold.
                if (tekUrDostupa >= neobhodimiiUrDostupaNastroiki) {
                    Intent intent = new Intent(GSPGlavnayaActivity.this, GSPNastroikiActivity.class);
                    startActivity(intent);
                    otkl = 0;
                    // The menu finishes itself on each navigation, so the target screens must
                    // start it again to come back.
                    finish();
                }else {
                    showToast("Не достаточный уровень доступа");

                }
            }
        });

        mL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSPGlavnayaActivity.this, GSPDannieActivity.class);
                startActivity(intent);
                otkl = 0;
                finish();
            }
        });

        mL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSPGlavnayaActivity.this, GSPOwibkiActivity.class);
                startActivity(intent);
                otkl = 0;
                finish();
            }
        });

        mL4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The license is checked before the access level, so an unactivated app shows the
                // activation message whatever the level.
                if (StatusLicenzii == 1) {

                    if (tekUrDostupa >= neobhodimiiUrDostupaArhivi) {

                        Intent intent = new Intent(GSPGlavnayaActivity.this, GSPArhivActivity.class);
                        startActivity(intent);
                        otkl = 0;
                        finish();
                    } else {
                        showToast("Не достаточный уровень доступа");

                    }
                }else {
                    showToast("Для выполнения необходима активация приложения");

                }
            }
        });

        mL5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tekUrDostupa >= neobhodimiiUrDostupaNastroiki) {
                    Intent intent = new Intent(GSPGlavnayaActivity.this, GSPGprsActivity.class);
                    startActivity(intent);
                    otkl = 0;
                    finish();
                }else {
                    showToast("Не достаточный уровень доступа");

                }
            }
        });

        mL6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSPGlavnayaActivity.this, GSPInfoActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //Установить значения для оприса
        nastroikaProgres();

        //Запуск процесса опроса, в случае если он не запущен
        ZapuskProgres();

        //установить значения
        otkritoOkno = true;

        //Запустить обновление окна
        refreshOkno.start();
    }


    /**
     * Opens the loading screen only when the app is online and this is the first launch.
     * nastroikaProgres resets the counters first, so the completion check in ObnovlenieIzGlobalnix
     * starts from 0 of 21.
     */
    void ZapuskProgres() {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        //Стартуем считывание, если это первый запуск и не офлайн режим
        if (!globalVariable.gOfflain && globalVariable.flagPerviiZapusk) {

            nastroikaProgres();

            Intent intent = new Intent(GSPGlavnayaActivity.this, GSPZagruzkiActivity.class);
            startActivity(intent);
        }

    }

    void StatusActiv() {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        StatusLicenzii = Integer.valueOf(globalVariable.gGSPStatusAktivacii);
    }


    /**
     * Maps the code to a lock icon and a level label: 1 gives level 0 with a closed lock, while 2,
     * 4 and 8 give levels 1, 2 and 3 with an open lock. Any other value leaves the icon and text
     * as they were.
     */
    void obnovitStatusUrovnya() {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);

        switch (tekUrDostupa) {

            case 1:

                mDostup.setImageResource(R.drawable.ic_lock_black_24dp);
                mTextDostup.setText("Текущий уровень 0");

                break;

            case 2:

                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("Текущий уровень 1");

                break;

            case 4:

                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("Текущий уровень 2");

                break;

            case 8:

                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("Текущий уровень 3");

                break;

        }
    }

    /**
     * Sets the global stop flag and clears offline mode, both of which other code sharing
     * GlobalClass can read. On the next refresh tick ObnovlenieIzGlobalnix sees stopPotok and
     * calls finish.
     */
    void stoppotok() {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        globalVariable.stopPotok = true;
        globalVariable.gOfflain = false;

    }

    @Override
    public void onBackPressed() {

        // With Bluetooth off, back presses are ignored.
        if(mbluetoothAdapter.isEnabled()) {

            if (otkl == 1) {

                super.onBackPressed();
                stoppotok();
                finish();
            }

            // Checked after the otkl == 1 branch, so one press never passes both: the first press
            // warns and sets otkl to 1, and the second exits.
            if (otkl == 0) {
                showToast ("При повторном нажатии соединение Bluetooth отключиться");
                otkl++;
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //установить флаг состояния открытого окна
        otkritoOkno = false;
    }

    //Установить значения для оприса
    void nastroikaProgres() {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        // The poll is complete when gNomerOprosa reaches this value of 21.
        globalVariable.gMaxNomerOprosa = 21;
        globalVariable.gNomerOprosa = 0;
        globalVariable.gStatus = "Подождите, идет считывание настроек";

        //запустить статус работы
        globalVariable.gRabota = true;

    }

    //Таймер обновления значений изменяемых элементов
    //для отслеживания изменений
    void ObnovlenieIzGlobalnix() {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        try {

            mSchitivanie = globalVariable.flagPerviiZapusk;

            // Completion needs the counter to equal the maximum and flagSchitalZapusk to be set.
            // Both flags and gRabota are then cleared, so this branch runs at most once per first
            // launch.
            if (globalVariable.flagPerviiZapusk) {

                //настройки
                if (globalVariable.gNomerOprosa == globalVariable.gMaxNomerOprosa &&
                        globalVariable.flagSchitalZapusk) {

                    globalVariable.gStatus = "Успешно";

                    globalVariable.flagSchitalZapusk = false;
                    globalVariable.flagPerviiZapusk = false;
                    globalVariable.gRabota = false;

                    mSchitivanie = false;
                }
            }

            //обновление уровня доступа
            obnovitStatusUrovnya();

            if (globalVariable.stopPotok) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //обработчик для обновления данных элементов окна
    Handler handler = new Handler (new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what==STATE_REFRESH){

                //обновить данные на окне
                ObnovlenieIzGlobalnix();

            }
            return false;
        }
    });

    static final int STATE_REFRESH=1;
    class RefreshOkno extends Thread {

        public void run(){

            while(otkritoOkno) {
                try {

                    // Posts at once and then once each 1000 ms while otkritoOkno is true.
                    Message message=Message.obtain();
                    message.what=STATE_REFRESH;
                    handler.sendMessage(message);

                    TimeUnit.MILLISECONDS.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


}
