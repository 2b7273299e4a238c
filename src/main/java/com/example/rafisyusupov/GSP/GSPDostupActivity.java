/*
 * Lets the user request one of four access levels with a password, or change a level's password,
 * by writing the request into fields of the shared GlobalClass application object and opening
 * GSPZagruzkiActivity. While the window is open, a RefreshOkno thread posts a message once a
 * second to the main-thread handler, and each tick ObnovlenieIzGlobalnix reads those shared fields
 * back. A request counts as finished when gNomerOkna is -1 again; the tick then writes a result
 * into gStatus, clears gRabota and re-enables the accept button, and after an authorization it
 * closes this window. The flags nagataKnopka and nagataKnopkaSmena record which kind of request is
 * outstanding, so the tick knows which result to report.
 */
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class GSPDostupActivity extends Activity {

    Spinner mViborUrovenIzmenit;
    EditText mParol;
    Button mPrinyatUroven, mSmenaParolya;
    /**
     * Code of the last requested level as a decimal string: spinner position n becomes 2^n, so
     * "1", "2", "4" or "8", compared numerically with gGSPTekUroven.
     */
    String Uroven;
    /**
     * tekUrDostupa holds the current level last read from gGSPTekUroven; its starting 0 matches no
     * level code, so the close check in ObnovlenieIzGlobalnix cannot pass before a result has been
     * read.
     */
    int tekUrDostupa, time;
    String[] array_viborUroven = new String[4];
    /**
     * nagataKnopka and nagataKnopkaSmena stay true from the press that sends a request until the
     * tick reports its result; otkritoOkno keeps the refresh loop running.
     */
    boolean nagataKnopka, nagataKnopkaSmena, otkritoOkno;
    /**
     * Activation status parsed once in StatusActiv; the password change is allowed only when it is
     * 1.
     */
    int StatusLicenzii = 0;
    /**
     * Set after a first change-password press to arm it; only the next press actually sends a
     * change.
     */
    boolean nagatiePovtornoe = false;
    RefreshOkno refreshOkno = new RefreshOkno();
    /**
     * Set after every authorization result, success or wrong password alike, so the window closes
     * in both cases.
     */
    boolean avtorizovalsya = false;
    static final int STATE_REFRESH = 1;

    {
        Uroven = "";
    }

    /**
     * Created during construction on the main thread, so ObnovlenieIzGlobalnix runs there and may
     * touch views; returning false also passes the message to the base Handler's handleMessage,
     * which is not overridden here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_REFRESH:
                    ObnovlenieIzGlobalnix();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Убираем статус бар
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Связываемся с разметкой
        setContentView(R.layout.gsp_dostup);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Находим по id элементы
        mViborUrovenIzmenit = (Spinner) findViewById(R.id.dGSPViborUrovenIzmenit);
        mParol = (EditText) findViewById(R.id.dGSPParol);
        mPrinyatUroven = (Button) findViewById(R.id.dGSPPrimenitUroven);
        mSmenaParolya = (Button) findViewById(R.id.dGSPSmenitParol);

        // Вытаскиваем статус активации
        StatusActiv();

        // Заносим уровни доступа в массив
        for (int index = 0; index < 4; index++) {
            // Only the selected position is used later; these labels are display text.
            array_viborUroven[index] = "Уровень "+String.valueOf(index);
        }

        ArrayAdapter<String> adapterUroven = new ArrayAdapter(this, R.layout.simple_spinner_dropdown_item_two, array_viborUroven);
        mViborUrovenIzmenit.setAdapter(adapterUroven);

        // Реакция на нажатие
        mPrinyatUroven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Получаем глобальную переменую
                GlobalClass globalVariable = (GlobalClass) getApplicationContext();

                // Any press of this button disarms a pending password change, so the change again
                // needs two consecutive presses.
                nagatiePovtornoe = false;

                // Проверяем нажатие на кнопку
                if (!nagataKnopka) {
                    int id = -1;


                    // With a password typed, the chosen level is sent with that password; with the
                    // field empty, only level 0 can be sent.
                    if (!(String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition()) == "") && !(mParol.getText().toString().equals(""))) {

                        // Positions 0 to 3 give id 0 to 3; any other value leaves id at -1, and
                        // the next switch then keeps Uroven unchanged.
                        switch (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition())) {
                            case "0":
                                id=0;
                                break;
                            case "1":
                                id=1;
                                break;
                            case "2":
                                id=2;
                                break;
                            case "3":
                                id=3;
                                break;
                            default:
                                break;
                        }
                        // конвертируем тип уровня доступа в строчный вид по специальному счету
                        switch (id) {
                            case 0:
                                Uroven = "1";
                                break;
                            case 1:
                                Uroven = "2";
                                break;
                            case 2:
                                Uroven = "4";
                                break;
                            case 3:
                                Uroven = "8";
                                break;
                        }

                        // The request travels only through these shared fields: STATE_DOSTUP marks
                        // an authorization, with five steps counted from 0.
                        globalVariable.gGSPTrebUroven = Uroven;
                        globalVariable.gGSPParol = mParol.getText().toString();
                        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_DOSTUP;
                        mParol.setText("");
                        globalVariable.gMaxNomerOprosa = 5;
                        globalVariable.gNomerOprosa=0;
                        globalVariable.gStatus = "Подождите, идет авторизация";
                        globalVariable.gRabota = true;
                        time=0;

                        // Запускаем запрос на подтверждение уровня доступа
                        nagataKnopka = true;
                        // The outer !nagataKnopka check also ignores further presses until the
                        // tick has reported this request.
                        mPrinyatUroven.setClickable(false);

                        // Открываем окно загрузки
                        Intent intent = new Intent(GSPDostupActivity.this, GSPZagruzkiActivity.class);
                        startActivity(intent);
                    }
                    else{

                        switch (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition())) {
                            case "0":
                                id=0;
                                break;
                            case "1":
                                id=1;
                                break;
                            case "2":
                                id=2;
                                break;
                            case "3":
                                id=3;
                                break;
                            default:
                                break;
                        }

                        // Уровень 0 не требует пароля
                        switch (String.valueOf(id)) {
                            case "0":
                                Uroven = "1";
                                globalVariable.gGSPTrebUroven = Uroven;
                                globalVariable.gGSPParol = "0";
                                globalVariable.gNomerOkna = PoiskTwoActivity.STATE_DOSTUP;
                                mParol.setText("");
                                globalVariable.gMaxNomerOprosa = 5;
                                globalVariable.gNomerOprosa=0;
                                globalVariable.gStatus = "Подождите, идет авторизация";
                                globalVariable.gRabota = true;
                                // Запускаем запрос на подтверждение уровня доступа
                                time=0;
                                nagataKnopka = true;
                                mPrinyatUroven.setClickable(false);
                                // Открываем окно загрузки
                                Intent intent = new Intent(GSPDostupActivity.this, GSPZagruzkiActivity.class);
                                startActivity(intent);
                                break;
                            case "1":
                                showToast("Введены не все параметры");
                                break;
                            case "2":
                                showToast("Введены не все параметры");
                                break;
                            case "3":
                                showToast("Введены не все параметры");
                                break;

                        }
                    }
                }
            }
        });

        mSmenaParolya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Получаем глобальную переменую
                GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                // The activation check comes first, so without activation neither press arms or
                // sends anything.
                if (StatusLicenzii == 1) {
                    if (nagatiePovtornoe) {

                        // проверяем нет ли пароля у 0 уровня
                        if (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition()).equals("0")) {
                            showToast("У уровня 0 нет пароля");

                            // Проверяем нажатие на кнопку
                        } else if (!nagataKnopkaSmena) {
                            int id = -1;
                            if (!(String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition()) == "") && !(mParol.getText().toString().equals(""))) {

                                switch (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition())) {
                                    case "0":
                                        id=0;
                                        break;
                                    case "1":
                                        id=1;
                                        break;
                                    case "2":
                                        id=2;
                                        break;
                                    case "3":
                                        id=3;
                                        break;
                                    default:
                                        break;
                                }

                                // конвертируем тип уровня доступа в строчный вид по специальному счету
                                switch (id) {
                                    case 0:
                                        Uroven = "1";
                                        break;
                                    case 1:
                                        Uroven = "2";
                                        break;
                                    case 2:
                                        Uroven = "4";
                                        break;
                                    case 3:
                                        Uroven = "8";
                                        break;
                                }

                                // Example: with current level "4", position 1 ("2") may change its
                                // password and position 3 ("8") may not, in which case nothing is
                                // sent and no message is shown; current level 8 may change any
                                // level. Both strings must parse as integers.
                                if ((Integer.valueOf(Uroven) <= Integer.valueOf(globalVariable.gGSPTekUroven)) || (Integer.valueOf(globalVariable.gGSPTekUroven) == 8)) {

                                    globalVariable.gGSPTrebUroven = Uroven;
                                    globalVariable.gGSPParol = mParol.getText().toString();
                                    // STATE_SMENA_PAROLYA marks a password change, which has three
                                    // steps instead of five.
                                    globalVariable.gNomerOkna = PoiskTwoActivity.STATE_SMENA_PAROLYA;
                                    mParol.setText("");
                                    globalVariable.gMaxNomerOprosa = 3;
                                    globalVariable.gNomerOprosa=0;
                                    globalVariable.gStatus = "Подождите, идет смена пароля";
                                    globalVariable.gRabota = true;
                                    time=0;

                                    // Запускаем запрос на смену пароля
                                    nagataKnopkaSmena = true;
                                    // This locks the accept button, not the change button;
                                    // repeated change presses are held off by nagataKnopkaSmena.
                                    mPrinyatUroven.setClickable(false);
                                    nagatiePovtornoe = false;

                                    // Открываем окно загрузки
                                    Intent intent = new Intent(GSPDostupActivity.this, GSPZagruzkiActivity.class);
                                    startActivity(intent);
                                }
                            }
                            else{
                                switch (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition())) {
                                    case "0":
                                        id=0;
                                        break;
                                    case "1":
                                        id=1;
                                        break;
                                    case "2":
                                        id=2;
                                        break;
                                    case "3":
                                        id=3;
                                        break;
                                    default:
                                        break;
                                }

                                // Password empty: level 0 is told it has no password, the others
                                // that parameters are missing.
                                switch (id) {
                                    case 0:
                                        showToast("У уровня 0 нет пароля");
                                        break;
                                    case 1:
                                        showToast("Введены не все параметры");
                                        break;
                                    case 2:
                                        showToast("Введены не все параметры");
                                        break;
                                    case 3:
                                        showToast("Введены не все параметры");
                                        break;
                                }
                            }
                        }
                    } else {
                        showToast("Повторное нажатие приведет к смене пароля");
                    }
                } else {
                    showToast("Для выполнения необходима активация приложения");
                }
                // Runs after every press, including ones that just showed a toast. A press that
                // sent a change leaves it false, so the next change again needs two presses.
                nagatiePovtornoe = !nagataKnopkaSmena;
            }
        });
        otkritoOkno = true;
        //Запускаем проверку для обновления значении
        refreshOkno.start();
    }

    // Вытаскиваем статус активации
    void StatusActiv() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Read once when the window is created, so activation made while it is open is not seen; a
        // value that is not a decimal integer throws NumberFormatException here and aborts
        // onCreate.
        StatusLicenzii = Integer.valueOf(globalVariable.gGSPStatusAktivacii);
    }

    // Закрываем окно
    void ZakritieOkna() {
        // Stopping the loop first means the refresh thread exits after its current sleep, and
        // gNomerOkna is reset to -1, the value the tick treats as no request in progress.
        otkritoOkno = false;
        ((GlobalClass) getApplicationContext()).gNomerOkna = -1;
        finish();
    }

    @Override
    public void onBackPressed() {
        // The base call already finishes the activity; ZakritieOkna adds the stop of the refresh
        // loop and the reset of gNomerOkna.
        super.onBackPressed();
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop for any other way the window is destroyed; a message already
        // queued may still arrive after this.
        otkritoOkno = false;
    }

    void ObnovlenieIzGlobalnix() {
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        // Uroven stays "" until a request is sent. Until then the level checks below are skipped.
        try {
            // Any exception below, for example gGSPTekUroven not parsing as an integer, is
            // silently dropped and ends this tick; if it happens before a flag is cleared, the
            // same step is retried a second later.
            if (globalVariable.gNomerOkna == -1) {
                if (nagataKnopka) {
                    // The button lock from the press is lifted here, once a result has been read.
                    tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);
                    mPrinyatUroven.setClickable(true);

                    if (tekUrDostupa == Integer.valueOf(Uroven)) {
                        globalVariable.gStatus = "Успешно";
                    }

                    if (tekUrDostupa != Integer.valueOf(Uroven)) {

                        tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);

                        if (tekUrDostupa == Integer.valueOf(Uroven)) {
                            globalVariable.gStatus = "Успешно";
                        } else {
                            globalVariable.gStatus = "Неверный пароль";
                        }
                    }

                    // Clearing the flag makes this block run once per request, and avtorizovalsya
                    // then makes the check below close the window on this same tick.
                    nagataKnopka = false;
                    avtorizovalsya = true;
                    globalVariable.gRabota = false;
                }
            }


            //Сравниваем текущий уровень доступа с требуемым
            if (!Uroven.equals("") && (tekUrDostupa == Integer.valueOf(Uroven) || avtorizovalsya)) {
                finish();
                avtorizovalsya = false;
            }

            // A global stop request closes the window regardless of any outstanding request.
            if (globalVariable.stopPotok) {
                finish();
            }

            // проверяем на смену пароля
            if (globalVariable.gNomerOkna == -1) {
                // Runs after the close check in the same tick, so a level read here is only
                // compared on the next tick.
                if (nagataKnopkaSmena) {
                    tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);
                    mPrinyatUroven.setClickable(true);

                    // The change succeeded only if all its steps were confirmed; a loading window
                    // closed early or after a lost connection leaves fewer.
                    if (globalVariable.gNomerOprosa == globalVariable.gMaxNomerOprosa) {
                        globalVariable.gStatus = "Успешно";
                    } else {
                        globalVariable.gStatus = "Ошибка";
                    }

                    // gStatus now holds the result for whatever screen shows it next.
                    nagataKnopkaSmena = false;
                    globalVariable.gRabota = false;
                }
            }
        } catch (Exception e) {

        }
    }

    private void showToast(String message) {
        // Short toast on this activity.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drives the refresh from a background thread but touches no views itself; all the work
     * happens in the handler on the main thread.
     */
    class RefreshOkno extends Thread {
        @Override
        public void run() {
            // Проверяем в цикле
            while (otkritoOkno) {

                try {

                    // A fresh pooled message is needed each time, because a sent message cannot be
                    // sent again.
                    Message message = Message.obtain();
                    message.what = STATE_REFRESH;

                    handler.sendMessage(message);

                    // The loop condition is checked only after this sleep, so the loop can post
                    // one more message up to a second after the window closes.
                    TimeUnit.MILLISECONDS.sleep(1000);

                }

                catch (InterruptedException e) {
                    // An interruption is only printed and the loop goes on; only otkritoOkno going
                    // false ends it.
                    e.printStackTrace();

                }
            }

        }

    }
}
