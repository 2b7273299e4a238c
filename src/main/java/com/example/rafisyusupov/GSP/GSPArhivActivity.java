package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Hourly archive screen. It hands window 5 of PoiskTwoActivity the archive type, the block size
 * and the number of blocks through GlobalClass, opens GSPZagruzkiActivity, and once the window has
 * ended lists the rows that the handler copied into gGSPArhiv.
 */
public class GSPArhivActivity extends Activity {
    static final int STATE_REFRESH = 1;
    /**
     * Records per block: one reply of 15 + 160 * 6 hex characters fits the 1024-byte read buffer
     * of Send.
     */
    static final int ZAPISEI_V_BLOKE = 6;
    Spinner mPeriod;
    Button mSchitat;
    TextView mStatus;
    ListView mZapisi;
    ArrayList<String> mListZapisi = new ArrayList<String>();
    ArrayAdapter<String> mAdapterZapisi;
    String[] array_viborPerioda = {"Последние сутки", "Последние трое суток", "Последняя неделя", "Последние 30 суток"};
    int[] chasovVPeriode = {24, 72, 168, 720};
    int mBlokov;
    boolean nagataKnopka, otkritoOkno;
    RefreshOkno refreshOkno = new RefreshOkno();

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == STATE_REFRESH) {
                ObnovlenieIzGlobalnix();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gsp_arhiv);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPeriod = (Spinner) findViewById(R.id.dGSPViborPerioda);
        mSchitat = (Button) findViewById(R.id.dGSPSchitatArhiv);
        mStatus = (TextView) findViewById(R.id.dGSPStatusArhiva);
        mZapisi = (ListView) findViewById(R.id.dGSPArhivZapisi);
        mPeriod.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_two, array_viborPerioda));
        mAdapterZapisi = new ArrayAdapter<String>(this, R.layout.simple_list_item_2, mListZapisi);
        mZapisi.setAdapter(mAdapterZapisi);
        mStatus.setText("Часовой архив");

        mSchitat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nagataKnopka) {
                    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                    mBlokov = chasovVPeriode[mPeriod.getSelectedItemPosition()] / ZAPISEI_V_BLOKE;
                    mAdapterZapisi.clear();
                    globalVariable.gGSPTipArhiva = "Часовой";
                    globalVariable.gGSPKolichestvo = ZAPISEI_V_BLOKE;
                    globalVariable.gMaxNomerOprosa = mBlokov;
                    globalVariable.gNomerOprosa = 0;
                    globalVariable.gStatus = "Подождите, идет чтение архива";
                    globalVariable.gRabota = true;
                    nagataKnopka = true;
                    // The window number goes last, once everything it reads is in place.
                    globalVariable.gNomerOkna = PoiskTwoActivity.STATE_ARHIV;
                    Intent intent = new Intent(GSPArhivActivity.this, GSPZagruzkiActivity.class);
                    startActivity(intent);
                }
            }
        });

        otkritoOkno = true;
        refreshOkno.start();
    }

    void ZakritieOkna() {
        otkritoOkno = false;
        ((GlobalClass) getApplicationContext()).gNomerOkna = -1;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, GSPGlavnayaActivity.class);
        startActivity(intent);
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        otkritoOkno = false;
    }

    /**
     * Once window 5 has ended, lists the blocks that were read. A run cut short by a cancel or a
     * lost connection on the progress screen keeps that screen's status and is reported here.
     */
    void ObnovlenieIzGlobalnix() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        if (nagataKnopka && globalVariable.gNomerOkna == -1) {
            int prochitano = globalVariable.gNomerOprosa * globalVariable.gGSPKolichestvo;
            for (int i = 0; i < prochitano; i++) {
                String[] zapis = globalVariable.gGSPArhiv[i];
                mAdapterZapisi.add(zapis[0] + "\nСобытия: " + zapis[2] + "\nЗначения: " + zapis[1] + "; " + zapis[3]
                        + "; " + zapis[4] + "; " + zapis[5] + "; " + zapis[6] + "; " + zapis[7] + "; " + zapis[8]
                        + "; " + zapis[9] + "; " + zapis[10] + "; " + zapis[11] + "; " + zapis[12]);
            }
            if (globalVariable.gNomerOprosa == mBlokov) {
                mStatus.setText("Прочитано записей: " + prochitano);
                globalVariable.gStatus = "Успешно";
                globalVariable.gRabota = false;
            } else {
                mStatus.setText("Чтение прервано, прочитано записей: " + prochitano);
            }
            nagataKnopka = false;
        }
        if (globalVariable.stopPotok) {
            finish();
        }
    }

    class RefreshOkno extends Thread {
        @Override
        public void run() {
            while (otkritoOkno) {
                try {
                    Message message = Message.obtain();
                    message.what = STATE_REFRESH;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
