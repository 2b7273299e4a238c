/*
 * Shows the progress of a data exchange whose state lives in the shared GlobalClass application
 * object (gRabota, gNomerOprosa, gMaxNomerOprosa, gStatus). onCreate starts a RefreshOkno thread
 * that posts a STATE_REFRESH message about every 50 ms. The handler runs ObnovlenieIzGlobalnix on
 * the main thread, which copies status, progress and percent into the views and estimates the
 * remaining time. When gRabota becomes false it vibrates once and closes the window about 2 s
 * later. If the poll number stays the same for 240 ticks, it marks the link as lost and closes.
 * The loop ends when onDestroy clears otkritoOkno.
 */
package com.example.rafisyusupov.GSP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class GSPZagruzkiActivity extends Activity {

    ProgressBar mProgress;              // индикатор загрузки
    TextView mOstalosVremya;            // метка оставшегося времени
    TextView mStatus;                   // метка статуса загрузки
    TextView mProcent;                  // метка % загрузки
    Vibrator mVibrator;                 // вибратор
    boolean mRabota;                    // признак работы программы обмена с ГСП
    RefreshOkno refreshOkno = new RefreshOkno();
    boolean mognoZakritOkno = false;    // признак возможно закрыть окно

    /**
     * Counts consecutive refreshes that see the same gNomerOprosa; it drops back to 0 as soon as
     * the number changes.
     */
    int nomerPopitok = 0;               // счетчик обновлений без изменения номера опроса
    int prediduwiiNomerOprosa = 0;
    /**
     * Counts refreshes after the exchange has ended; the window finishes on the 41st, about 2 s at
     * 50 ms per tick.
     */
    int gdatb = 0;
    int timerVibro = 0;                 // признак выполненного вибросигнала
    /**
     * Whole seconds of exchange so far, one per 20 refreshes of 50 ms each.
     */
    long tik = 0;                       // счетчик таймпера для расчета ориентировочного времени загрузки
    /**
     * Estimated total exchange time in seconds; each second it is fed back into vremyaSrednee as
     * the previous estimate.
     */
    float VremyaSrednee = 0;            //расчетное время обмена по средней скорости
    int gdatbVremya = 0;                // счетчик циклов обновления для отсчета секунд
    /**
     * Set to 1 after the first back press during an exchange, so that the next press closes the
     * window; it is never reset.
     */
    int nagatie = 0;                    // признак нажатия кнопки назад

    boolean otkritoOkno;

    static final int STATE_REFRESH = 1;

    // описание действий для каждого сообщения,
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_REFRESH:
                    // Обновление значений из глобальных переменных
                    ObnovlenieIzGlobalnix();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {         // Создание окна
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // Делаем окно полноэкранным
        setContentView(R.layout.gsp_zagruzka);                   // Подключаем разметку
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mOstalosVremya = (TextView) findViewById(R.id.dGSPOstalosVremya);
        mStatus = (TextView) findViewById(R.id.dGSPStatus);
        mProcent = (TextView) findViewById(R.id.dGSPProcent);
        mProgress = (ProgressBar) findViewById(R.id.dGSPProgress);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        otkritoOkno = true;
        // Started after the views are assigned, because the first refresh already writes to them.
        refreshOkno.start();
    }

    /**
     * Formats seconds as MM:SS with minutes wrapping at 60; for example 3725 s gives "02:05".
     */
    private static String timeToString(long uptime) {
        long minutes = (uptime / 60) % 60;
        long seconds = (uptime / 1) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Projects the total time as elapsed seconds per poll times the poll count, then averages that
     * with the previous estimate and keeps whichever is smaller, so a nonzero estimate never
     * grows. Example: 10 s at poll 4 of 16 gives 40. One second later, still at poll 4, the
     * projection is 44; the average is 42, and 40 is kept. It returns 0 while either elapsed time
     * or poll number is 0, and the next call then treats the estimate as a first one.
     */
    private static float vremyaSrednee(long vremyaProshlo, int nomerOprosa, int kolichestvoDannix, float prediduweeVremya)    // расчет среднего время загрузки
    {
        float vremya = 0;
        float NomerOprosa = Float.valueOf(nomerOprosa);
        float Kolichestvo = Float.valueOf(kolichestvoDannix);
        if (vremyaProshlo != 0 && NomerOprosa != 0) {
            if (prediduweeVremya != 0) {
                vremya = (vremyaProshlo / NomerOprosa * Kolichestvo + prediduweeVremya) / 2;
                if (prediduweeVremya < vremya) vremya = prediduweeVremya;
            } else  vremya =  vremyaProshlo / NomerOprosa * Kolichestvo;

        }
        return vremya;
    }

    /**
     * Remaining time is the estimate truncated to whole seconds minus the elapsed time, clamped at
     * 0; an estimate of 40.0 with 11 s elapsed gives "00:29".
     */
    private static String VremyaOstalos(long vremyaProshlo, float vremyaOstalos) {
        long Ostalos = (long) vremyaOstalos - vremyaProshlo;
        if (Ostalos < 0) Ostalos = 0;
        long minutes = (Ostalos / 60) % 60;
        long seconds = (Ostalos / 1) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Resets the shared window number to -1 and clears gRabota before finishing, so the shared
     * state no longer shows an exchange in progress.
     */
    void ZakritieOkna()   // Процедуры закрытия окна
    {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna = -1;
        globalVariable.gRabota = false;
        finish();
    }

    @Override
    public void onBackPressed() {  // контроль нажатия на кнпку
        // With no exchange running, back closes at once; during one, the first press only warns
        // and the second press closes and stops the exchange through ZakritieOkna.
        if (!mRabota) {
            super.onBackPressed();
            ZakritieOkna();
        } else {
            if (nagatie == 1) {
                super.onBackPressed();
                ZakritieOkna();
            } else showToast("Повторно нажатие, остановит загрузку");
            nagatie = 1;
        }
    }

    @Override
    protected void onDestroy() {  // Закрытие окна
        super.onDestroy();
        // Clearing the flag lets RefreshOkno leave its loop after its current sleep.
        otkritoOkno = false;
    }

    public String procent(int nomer, int max) {
        // Integer division truncates the result: 5 of 16 gives "31 %". A max of 0 throws
        // ArithmeticException.
        int procentInt = nomer * 100 / max;
        return String.valueOf(procentInt) + " %";
    }

    /**
     * Fills the shared state with sample values: running, 16 polls, recording status.
     */
    void test() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gRabota = true;
        globalVariable.gMaxNomerOprosa = 16;
        globalVariable.gStatus = "Идет запись";
    }

    void ObnovlenieIzGlobalnix() {  // обновление изображения из глобальных переменных
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        try {
            mRabota = globalVariable.gRabota;
            // This flag is set further down once gRabota is false, so counting starts on the tick
            // after the exchange ends.
            if (mognoZakritOkno) {
                gdatb = gdatb + 1;
                if (gdatb > 40) {
                    finish();
                    gdatb = 0;
                }

            }

            if (globalVariable.gRabota == false) {
                mStatus.setText(globalVariable.gStatus);
                // timerVibro limits the 500 ms vibration and the clearing of the remaining-time
                // label to the first tick that sees the exchange ended.
                if (timerVibro == 0) {
                    mVibrator.vibrate(500);
                    timerVibro = 1;
                    mOstalosVremya.setText("");
                }
                mognoZakritOkno = true;
            }

            if (globalVariable.gRabota == true)
            {
                gdatbVremya++;
                if (gdatbVremya == 20) {
                    tik++;
                    gdatbVremya = 0;
                    VremyaSrednee = vremyaSrednee(tik, globalVariable.gNomerOprosa, globalVariable.gMaxNomerOprosa, VremyaSrednee);
                    if (tik > 0) {
                        if (mOstalosVremya.getVisibility() != View.VISIBLE)
                            mOstalosVremya.setVisibility(View.VISIBLE);
                        mOstalosVremya.setText(VremyaOstalos(tik, VremyaSrednee));
                    }
                }

                mStatus.setText(globalVariable.gStatus);
                // The maximum is set before the progress so the new value is not clamped to the
                // old maximum.
                mProgress.setMax(globalVariable.gMaxNomerOprosa);
                mProgress.setProgress(globalVariable.gNomerOprosa);
                mProcent.setText(procent(globalVariable.gNomerOprosa, globalVariable.gMaxNomerOprosa));

            }

            // Stall detection runs whether or not the exchange is marked as running.
            if (prediduwiiNomerOprosa == globalVariable.gNomerOprosa) {
                nomerPopitok = nomerPopitok + 1;
            } else {
                nomerPopitok = 0;

            }

            // At 50 ms per tick, 200 unchanged ticks (about 10 s) show a lost-link status; 240
            // (about 12 s) also stop the exchange and close the window.
            if (nomerPopitok >= 200) {   // обработка и проверка зависания программы
                globalVariable.gStatus = "Потеря связи. Проверьте подключение";
                if (nomerPopitok >= 240) {
                    globalVariable.gNomerOkna = -1;
                    globalVariable.gRabota = false;
                    globalVariable.gStatus = "Потеря связи. Проверьте подключение";
                    nomerPopitok = 0;
                    finish();
                }
            }
            prediduwiiNomerOprosa = globalVariable.gNomerOprosa;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the shared poll number by one to simulate progress.
     */
    void Proverka()  // тест обновления окна
    {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOprosa = globalVariable.gNomerOprosa + 1;
    }

    // Поток для обновления формы в зависимости от значений глобальных переменных
    class RefreshOkno extends Thread {
        @Override
        public void run() {
            // otkritoOkno is checked once per 50 ms cycle, so one more message may be posted after
            // the window starts closing.
            while (otkritoOkno) {
                try {
                    // отправка сообщения
                    Message message = Message.obtain();
                    message.what = STATE_REFRESH;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(50);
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
