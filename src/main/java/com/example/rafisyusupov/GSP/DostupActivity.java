/*
 * Lets the user request an access level (0–3 in a spinner) with a password. Apply maps the level
 * to code 1, 2, 4 or 8, stores the code and password in GlobalClass, marks
 * PoiskTwoActivity.STATE_DOSTUP as the current window, resets the poll counters, sets a wait
 * status and opens GSPZagruzkiActivity. RefreshOkno posts a refresh about once a second to a
 * main-thread Handler. ObnovlenieIzGlobalnix treats gNomerOkna returning to -1 as completion: it
 * compares gGSPTekUroven with the requested code, writes the status and re-enables the button.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class DostupActivity extends Activity {

    /**
     * Filled in onCreate with "Уровень 0" to "Уровень 3", so the spinner position equals the level
     * number.
     */
    String[] array_viborUroven = new String[4];

    /**
     * Set by StatusActiv from gGSPStatusAktivacii, which must hold an integer string or
     * Integer.valueOf throws in onCreate.
     */
    int StatusLicenzii = 0;
    int time, tekUrDostupa;
    boolean otkritoOkno;
    RefreshOkno refreshOkno = new RefreshOkno();
    /**
     * True from Apply until the result is evaluated; it blocks a second request and gates the
     * completion check.
     */
    boolean nagataKnopka;
    /**
     * Requested access code ("1","2","4","8"). It is set before nagataKnopka becomes true, so the
     * parse in ObnovlenieIzGlobalnix never sees the empty start value.
     */
    String Uroven = "";

    //Ссылки на кнопки на экране
    Spinner mViborUrovenIzmenit;
    EditText mParol;
    Button mPrimenit, mPrinyatUroven;
    RelativeLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.urovnidostupa);
        //Полноэкранный без полосы ————————

        //Фиксированая ориентация экрана
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Ссылки на спинер, поле пароля и кнопку
        mViborUrovenIzmenit = (Spinner) findViewById(R.id.dViborUrovenIzmenit);
        mParol = (EditText) findViewById(R.id.dParol);
        mPrinyatUroven = (Button) findViewById(R.id.dPrimenitUroven);

        StatusActiv();
        //ЗАПОЛНЕНИЕ СПИНЕРА УРОВЕНЬ ДОСТУПА////////////////////////////
        for(int i=0;i<4;i++){
            array_viborUroven[i]="Уровень "+String.valueOf(i);
        }
        ArrayAdapter<String> adapterUroven = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_two, array_viborUroven);

        mLayout=(RelativeLayout) findViewById(R.id.dLayoutDostup);
        mViborUrovenIzmenit.setAdapter(adapterUroven);

        //-------------Нажатие на кнопку ПРИМЕНИТЬ УРОВЕНЬ-----------------
        mPrinyatUroven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                if(nagataKnopka==false) {
                    //Проверка на правильность полей
                    if (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition()) == "" || mParol.getText().toString().equals("")) {
                        showToast("Введены не все параметры");
                    }
                    else {
                        // One bit per level: position 2 gives "4", the same codes viborRisunka's
                        // "Доступ" mapping turns back into 0–3.
                        switch (String.valueOf(mViborUrovenIzmenit.getSelectedItemPosition())) {
                            case "0":
                                Uroven = "1";
                                break;

                            case "1":
                                Uroven = "2";
                                break;

                            case "2":
                                Uroven = "4";
                                break;

                            case "3":
                                Uroven = "8";
                                break;
                        }

                        globalVariable.gGSPTrebUroven=Uroven;
                        globalVariable.gGSPParol=mParol.getText().toString();

                        //---Изменение статуса и состояния---------
                        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_DOSTUP;
                        // The poll counter starts at 0, with a limit of 5, for this request.
                        globalVariable.gMaxNomerOprosa = 5;
                        globalVariable.gNomerOprosa=0;
                        //Изменение статуса окна
                        globalVariable.gStatus = "Подождите, идет авторизация";
                        globalVariable.gRabota = true;
                        nagataKnopka = true;
                        time = 0;

                        // Stays disabled until ObnovlenieIzGlobalnix sees completion and
                        // re-enables it.
                        mPrinyatUroven.setClickable(false);
                        //Запуск окна загрузки

                        Intent intent = new Intent(DostupActivity.this, GSPZagruzkiActivity.class);
                        DostupActivity.this.startActivity(intent);
                    }
                }
            }
        });
        // Must be set before start(), or RefreshOkno's loop exits at once.
        otkritoOkno = true;
        refreshOkno.start();
    }

    //Проверка статуса активации
    void StatusActiv(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        StatusLicenzii=Integer.valueOf(globalVariable.gGSPStatusAktivacii);
    }

    /////ЗАКРЫТИЕ ОКНА////////////////////////////////////////////////
    void ZakritieOkna(){
        // Stops the refresh loop and sets the shared window number to -1.
        otkritoOkno = false;
        //Изменение номера окна в globalClass
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna=-1;
        finish();
    }

    /////отключения ошибки на основном окне////////////////////////////////////////////////
    void obnovitStatusOwibkiOprosa(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        int gNomerOwibki = globalVariable.gNomerOwibki;
        switch (gNomerOwibki) {
            case 0:
                mLayout.setBackgroundResource(R.drawable.glavnayanetowibki);
                break;
            //процедура запись
            case 1:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_write);
                break;
            //процедура чтения
            case 2:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_read);
                break;
            //неизвестно
            case 3:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka);
                break;
        }
    }

    //Нажатие кнопки назад на экране самого телефона
    @Override
    public void onBackPressed() {
        //Помещаем функцию на кнопку Назад
        super.onBackPressed();
        // super finishes the activity, then ZakritieOkna stops the loop and clears the window
        // number.
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the worker loop when the activity is destroyed by any route; one more message may
        // still arrive.
        otkritoOkno = false;
    }

    /////ОБНОВЛЕНИЕ ВСЕЙ ФОРМЫ ИЗ GLOBAL CLASS////////////////////////////////////////////////
    void ObnovlenieIzGlobalnix(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        try {
            // A non-integer current level throws here, and the catch skips the whole tick,
            // including the error background and stop check.
            tekUrDostupa=Integer.valueOf(globalVariable.gGSPTekUroven);
            //Обновит данные об ошибке на основном экране
            obnovitStatusOwibkiOprosa();

            //ПРОВЕРИТЬ ЗАВЕРШЕНИЕ ОПРОСА, ВЫБИТЬ СТАТУСЫ И СБРОСИТЬ ФЛАГИ РАБОТЫ
            if(globalVariable.gNomerOkna==-1 && nagataKnopka==true){
                mPrinyatUroven.setClickable(true);
                if(tekUrDostupa==Integer.valueOf(Uroven)){
                    globalVariable.gStatus = "Успешно";
                }
                if(tekUrDostupa!=Integer.valueOf(Uroven)){
                    globalVariable.gStatus = "Неверный пароль";
                }
                nagataKnopka=false;
                globalVariable.gRabota = false;
            }

            /////ЗАКРЫТИЕ ОКНА////////////////////////////////////////////////
            if(globalVariable.stopPotok==true){
                finish();
            }

        }
        catch (Exception e){

        }

    }

    //РЕФРЕШ ОКНА
    class RefreshOkno extends Thread{
        @Override
        public void run() {
            // Posts a refresh about once a second whatever the offline state; an interrupt is
            // printed and the loop continues.
            while(otkritoOkno) {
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

    //СИСТЕМА ОБРАБОТКИ СОБЫТИЙ
    static final int STATE_REFRESH = 1;
    /**
     * Created during construction on the main thread, so ObnovlenieIzGlobalnix runs where views
     * may be changed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                //Обновление компонентов экрана
                case STATE_REFRESH:
                    ObnovlenieIzGlobalnix();

                    break;
            }

            return false;
        }
    });

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
