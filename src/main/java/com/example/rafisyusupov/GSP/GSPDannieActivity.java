/*
 * Shows seven readings of one chosen gas parameter, taken from fields of the shared GlobalClass
 * application object, plus a date-time line and a blinking poll-status line. The five parameters
 * are working volume, standard volume, temperature, pressure and compressibility. onCreate binds
 * the views, records this window's number and raises the refresh flag in GlobalClass, then starts
 * RefreshOkno. While not offline, that thread posts STATE_REFRESH to a main-thread Handler every
 * 500 ms, which calls ObnovlenieIzGlobalnix. Tapping one of five rows sets nomerKnopki, and
 * SmenaZnacka redraws at once. Closing clears otkritoOkno so the thread loop ends.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

public class GSPDannieActivity extends Activity {

    /**
     * Holds the title of the selected parameter, set only by SmenaZnacka.
     */
    TextView mParametr;
    /**
     * Rows the user taps; in order they map to nomerKnopki 0 to 4.
     */
    LinearLayout mLV, mLVst, mLT, mLP, mLK;
    /**
     * Icons matching the rows in the same order; the selected one gets the non-black drawable.
     */
    ImageButton mBV, mBVst, mBT, mBP, mBK;
    /**
     * Seven value cells filled from indexes 0 to 6 of a GlobalClass array, so each array read must
     * have at least seven entries.
     */
    TextView[] mTZnacheniya = new TextView[7];
    TextView mStatus,
            mDT; // дата-время

    /**
     * Created in onCreate with no Looper argument, so it binds to the main thread and view updates
     * run there.
     */
    Handler handler;
    static final int STATE_REFRESH = 1;
    /**
     * Selected parameter, 0 to 4; any other value matches no case, so nothing is redrawn.
     */
    int nomerKnopki = 0;

    /**
     * Written on the main thread and read by the RefreshOkno loop, so volatile makes the change to
     * false visible and lets the loop end.
     */
    volatile boolean otkritoOkno;
    /**
     * Built with the activity and started once in onCreate; a Thread cannot be started a second
     * time.
     */
    RefreshOkno refreshOkno = new RefreshOkno();
    /**
     * Flipped on every status tick so the status text alternates visible and invisible, blinking
     * at the 500 ms tick rate.
     */
    boolean pokazivat = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are applied before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gsp_danne);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Valumi
        mLV = (LinearLayout) findViewById(R.id.dGSPVolumeRabochii);
        mLVst = (LinearLayout) findViewById(R.id.dGSPVolumeStandartnii);
        mLT = (LinearLayout) findViewById(R.id.dGSPTemp);
        mLP = (LinearLayout) findViewById(R.id.dGSPDavl);
        mLK = (LinearLayout) findViewById(R.id.dGSPKoeff);

        // Kartinki
        mBV = (ImageButton) findViewById(R.id.dGSP1);
        mBVst = (ImageButton) findViewById(R.id.dGSP2);
        mBT = (ImageButton) findViewById(R.id.dGSP3);
        mBP = (ImageButton) findViewById(R.id.dGSP4);
        mBK = (ImageButton) findViewById(R.id.dGSP5);

        //Parametr
        mParametr = (TextView) findViewById(R.id.dGSPTextParametr);

        // Data-Vremya
        mDT = (TextView) findViewById(R.id.dGSPVremyaData);

        //Znacheniya
        mTZnacheniya[0] = (TextView) findViewById(R.id.dGSPMgn);
        mTZnacheniya[1] = (TextView) findViewById(R.id.dGSPTekChas);
        mTZnacheniya[2] = (TextView) findViewById(R.id.dGSPProwChas);
        mTZnacheniya[3] = (TextView) findViewById(R.id.dGSPTekDen);
        mTZnacheniya[4] = (TextView) findViewById(R.id.dGSPProwDen);
        mTZnacheniya[5] = (TextView) findViewById(R.id.dGSPTekMesyac);
        mTZnacheniya[6] = (TextView) findViewById(R.id.dGSPProwMesyac);

        //Error's
        mStatus = (TextView) findViewById(R.id.dGSPOwibkiOprosaDannie);

        // Runs before any tap so the initial screen matches nomerKnopki 0, working volume.
        SmenaZnacka();

        // Each listener stores its index first, because SmenaZnacka and later refresh ticks both
        // read nomerKnopki.
        mLV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nomerKnopki = 0;
                SmenaZnacka();
            }
        });
        mLVst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nomerKnopki = 1;
                SmenaZnacka();
            }
        });
        mLT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nomerKnopki = 2;
                SmenaZnacka();
            }
        });
        mLP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nomerKnopki = 3;
                SmenaZnacka();
            }
        });
        mLK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nomerKnopki = 4;
                SmenaZnacka();
            }
        });


        // Запоминаем номер текущего окна
        ObnovlenieNomeraOkna();

        // Флаг обновления формы из глобальных данных
        ObnovlenieFlagaSchitivaniya();

        // Must be true before the thread starts, otherwise the while loop in run() exits at once.
        otkritoOkno = true;

        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == STATE_REFRESH) {
                    ObnovlenieIzGlobalnix();
                }
                return false;
            }
        });

        // Started only after handler is assigned, since run() posts through that field.
        refreshOkno.start();
    }

    /**
     * Clears the loop flag and sets gNomerOkna to -1 so GlobalClass no longer treats this window
     * as open, then finishes.
     */
    void ZakritieOkna() {
        otkritoOkno = false;
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna = -1;
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity; the main screen is then started and
        // the shared state reset.
        super.onBackPressed();
        Intent intent = new Intent(this, GSPGlavnayaActivity.class);
        startActivity(intent);
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop also when the activity ends by other paths, such as the stopPotok
        // check, which calls finish() directly.
        otkritoOkno = false;
    }

    void ObnovlenieFlagaSchitivaniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Raised so the first tick redraws the values; ObnovlenieIzGlobalnix lowers it after one
        // pass.
        globalVariable.flagObnovlenieFormi = true;
    }

    void ObnovlenieNomeraOkna() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Stores this window's state constant so other code sharing GlobalClass can tell which
        // window is shown.
        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_READ_DANNIE;
    }

    /**
     * Polls every 500 ms; after otkritoOkno turns false the loop ends within about one sleep. An
     * interrupt is caught and the loop carries on.
     */
    class RefreshOkno extends Thread {
        @Override
        public void run() {
            final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            while (otkritoOkno) {
                try {
                    // When offline no message is sent, but the thread still sleeps and keeps
                    // checking otkritoOkno.
                    if (globalVariable.gOfflain == false) {
                        // отсюда можно рефреш вызывать
                        Message msg = Message.obtain();
                        msg.what = STATE_REFRESH;
                        handler.sendMessage(msg);
                    }
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only for an integer string inside the inclusive bounds; null, empty or
     * unparsable input gives false. Example: "24" with 0..24 passes, and "7a" fails through the
     * caught exception.
     */
    public boolean ProverkaDiapazona(String Znachenie, int Min, int Max) {
        boolean Rezultat = false;
        try {
            if ((Znachenie != null) && (!Znachenie.equals(""))) {
                int Chislo = Integer.valueOf(Znachenie);
                Rezultat = ((Chislo >= Min) && (Chislo <= Max));
            }
        } catch (NumberFormatException nfe) {
        }
        return Rezultat;
    }

    /**
     * Same check with float parsing against int bounds widened to float. Example: "12.5" with
     * 0..24 passes; "NaN" parses but fails both comparisons, giving false.
     */
    public boolean ProverkaDiapazonaFloat(String Znachenie, int Min, int Max) {
        boolean Rezultat = false;
        try {
            if ((Znachenie != null) && (!Znachenie.equals(""))) {
                float Chislo = Float.valueOf(Znachenie);
                Rezultat = ((Chislo >= Min) && (Chislo <= Max));
            }
        } catch (NumberFormatException nfe) {
        }
        return Rezultat;
    }

    /**
     * Runs on each main-thread tick. It redraws the date and values once per raised flag, then
     * updates the status line every time.
     */
    void ObnovlenieIzGlobalnix() {
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        int i;

        // Any exception ends this tick silently, skipping the remaining updates until the next
        // message.
        try {
            // Стартовое считывание данных
            if (globalVariable.flagObnovlenieFormi) {
                // All six date-time strings must pass; if one fails, for example hour "25",
                // neither the date nor the values are redrawn on this pass.
                if ((ProverkaDiapazona(globalVariable.gChas, 0, 24)) &&
                        (ProverkaDiapazona(globalVariable.gMinuta, 0, 60)) &&
                        (ProverkaDiapazona(globalVariable.gSekunda, 0, 60)) &&
                        (ProverkaDiapazona(globalVariable.gDen, 1, 31)) &&
                        (ProverkaDiapazona(globalVariable.gMesyac, 0, 12)) &&
                        (ProverkaDiapazona(globalVariable.gGod, 0, 5000))) {
                    // time
                    String datavremya = "" + globalVariable.gDen + "." + globalVariable.gMesyac + "." +
                            globalVariable.gGod + "  " +
                            globalVariable.gChas + ":" + globalVariable.gMinuta + ":" + globalVariable.gSekunda;
                    // Parts are joined as received with no zero padding, so a minute of "7" shows
                    // as "7", not "07".
                    mDT.setText(datavremya);


                    // Mirrors the mapping in SmenaZnacka, so the cells keep the parameter the user
                    // last picked.
                    switch (this.nomerKnopki) {
                        case 0:
                            // Rabochii
                            for (i = 0; i < 7; i++) {
                                mTZnacheniya[i].setText(globalVariable.gGSPVolume[i] + " м³");
                            }
                            break;
                        case 1:
                            // Standartnii
                            for (i = 0; i < 7; i++) {
                                mTZnacheniya[i].setText(globalVariable.gGSPVolumeSt[i] + " м³");
                            }
                            break;
                        case 2:
                            // Temperatura
                            for (i = 0; i < 7; i++) {
                                mTZnacheniya[i].setText(globalVariable.gGSPTemp[i] + " °C");
                            }
                            break;
                        case 3:
                            // Davlenie
                            for (i = 0; i < 7; i++) {
                                mTZnacheniya[i].setText(globalVariable.gGSPDavl[i] + " кПа");
                            }
                            break;
                        case 4:
                            // Koefficient Sgimaemosti
                            for (i = 0; i < 7; i++) {
                                // Compressibility entries are shown without a unit suffix.
                                mTZnacheniya[i].setText(globalVariable.gGSPKoef[i]);
                            }
                            break;
                    }
                }
                // Cleared even when the date check failed, so values stay as they were until
                // something raises the flag again.
                globalVariable.flagObnovlenieFormi = false;
            }
            // Errori
            switch (globalVariable.gNomerOwibki) {
                // Code 0 means polling, shown in amber; codes 1 to 3 share one red message. Any
                // other code leaves the status text and visibility as last set.
                case 0:
                    mStatus.setText("Идет опрос");
                    mStatus.setTextColor(Color.parseColor("#FFC107"));
                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;
                case 1:
                    mStatus.setText("Помехи в связи. Проверьте подключение");
                    mStatus.setTextColor(Color.RED);
                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;
                case 2:
                    mStatus.setText("Помехи в связи. Проверьте подключение");
                    mStatus.setTextColor(Color.RED);
                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;
                case 3:
                    mStatus.setText("Помехи в связи. Проверьте подключение");
                    mStatus.setTextColor(Color.RED);
                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;
                default:
                    break;
            }

            // Finishes without ZakritieOkna, so gNomerOkna is not reset here; onDestroy still
            // stops the loop.
            if (globalVariable.stopPotok) {
                this.finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the title, swaps in the plain icon for the chosen row and black icons for the rest,
     * then rewrites the seven cells. It does not check the refresh flag or the date.
     */
    void SmenaZnacka() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        switch (this.nomerKnopki) {
            case 0:
                // Rabochii
                mParametr.setText("Объем при рабочих условиях");
                mBV.setImageResource(R.drawable.ic_filter_1_24dp);
                mBVst.setImageResource(R.drawable.ic_filter_2_black_24dp);
                mBT.setImageResource(R.drawable.ic_filter_3_black_24dp);
                mBP.setImageResource(R.drawable.ic_filter_4_black_24dp);
                mBK.setImageResource(R.drawable.ic_filter_5_black_24dp);
                for (int i = 0; i < 7; i++) {
                    mTZnacheniya[i].setText(globalVariable.gGSPVolume[i] + " м³");
                }
                break;
            case 1:
                // Standartnii
                mParametr.setText("Объем при стандартных условиях");
                mBV.setImageResource(R.drawable.ic_filter_1_black_24dp);
                mBVst.setImageResource(R.drawable.ic_filter_2_24dp);
                mBT.setImageResource(R.drawable.ic_filter_3_black_24dp);
                mBP.setImageResource(R.drawable.ic_filter_4_black_24dp);
                mBK.setImageResource(R.drawable.ic_filter_5_black_24dp);
                for (int i = 0; i < 7; i++) {
                    mTZnacheniya[i].setText(globalVariable.gGSPVolumeSt[i] + " м³");
                }
                break;
            case 2:
                // Temperatura
                mParametr.setText("Температура");
                mBV.setImageResource(R.drawable.ic_filter_1_black_24dp);
                mBVst.setImageResource(R.drawable.ic_filter_2_black_24dp);
                mBT.setImageResource(R.drawable.ic_filter_3_24dp);
                mBP.setImageResource(R.drawable.ic_filter_4_black_24dp);
                mBK.setImageResource(R.drawable.ic_filter_5_black_24dp);
                for (int i = 0; i < 7; i++) {
                    mTZnacheniya[i].setText(globalVariable.gGSPTemp[i] + " °C");
                }
                break;
            case 3:
                // Davlenie
                mParametr.setText("Абсолютное давление");
                mBV.setImageResource(R.drawable.ic_filter_1_black_24dp);
                mBVst.setImageResource(R.drawable.ic_filter_2_black_24dp);
                mBT.setImageResource(R.drawable.ic_filter_3_black_24dp);
                mBP.setImageResource(R.drawable.ic_filter_4_24dp);
                mBK.setImageResource(R.drawable.ic_filter_5_black_24dp);
                for (int i = 0; i < 7; i++) {
                    mTZnacheniya[i].setText(globalVariable.gGSPDavl[i] + " кПа");
                }
                break;
            case 4:
                // Koefficient Sgimaemosti
                mParametr.setText("Коэффициент сжимаемости");
                mBV.setImageResource(R.drawable.ic_filter_1_black_24dp);
                mBVst.setImageResource(R.drawable.ic_filter_2_black_24dp);
                mBT.setImageResource(R.drawable.ic_filter_3_black_24dp);
                mBP.setImageResource(R.drawable.ic_filter_4_black_24dp);
                mBK.setImageResource(R.drawable.ic_filter_5_24dp);
                for (int i = 0; i < 7; i++) {
                    mTZnacheniya[i].setText(globalVariable.gGSPKoef[i]);
                }
                break;
            // An index outside 0 to 4 leaves title, icons and values unchanged.
            default:;
        }
    }

    /**
     * Shows a short toast with the given text, built with this activity as context.
     */
    private void showToast(String otl) {
        Toast toast = Toast.makeText(this, otl, Toast.LENGTH_SHORT);
        toast.show();
    }
}
