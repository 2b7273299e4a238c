/*
 * Runs a full-screen, portrait-only screen that shows measurements, date and time, an error
 * background and a battery icon, all read from the application-wide GlobalClass. onCreate binds
 * the views, records this screen as the current window (PoiskTwoActivity.STATE_READ_DANNIE), sets
 * the form-update flag and starts RefreshOkno. That thread posts a STATE_REFRESH message about
 * once a second while otkritoOkno is true and gOfflain is false. The Handler runs
 * ObnovlenieIzGlobalnix on the main thread, which copies GlobalClass values into the views. Back,
 * onDestroy or GlobalClass.stopPotok ends the loop and the screen.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class DannieActivity extends Activity {


    /**
     * Each view is filled from the GlobalClass string field with the matching suffix in
     * ObnovlenieIzGlobalnix; mDataVremya gets the composed time and date line.
     */
    TextView
            mTemp, mDavl, mKoeffSgim, mObTekChasRU, mObProwChasRU,mObTekDenRU, mObProwDenRU,mObTekMesyacRU, mObProwMesyacRU,
            mObperiodRU, mObTekChas, mObProwChas, mObTekDen,mObProwDen, mObTekMesyac,mObProwMesyac,
            mObperiod,mVozmOb, mDataVremya;

    /**
     * mBatareika shows the icon picked by viborRisunka, and mLayout's background shows
     * gNomerOwibki.
     */
    ImageButton mSimka, mBatareika;
    RelativeLayout mLayout;

    /**
     * Loop condition of RefreshOkno: it is set on the main thread and read on the worker thread,
     * and cleared by ZakritieOkna and onDestroy.
     */
    boolean otkritoOkno;
    /**
     * Created with the activity and started once at the end of onCreate; a Thread cannot be
     * started a second time.
     */
    RefreshOkno refreshOkno = new RefreshOkno();

    BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The fullscreen flag is set before setContentView, so the layout is inflated without
            // the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dannie);
        //Полноэкранный без полосы ————————

        //Фиксированая ориентация экрана
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Ссылки на лейбы и др на экране
        mTemp=(TextView) findViewById(R.id.dTemperatura);
        mDavl=(TextView) findViewById(R.id.dDavlenie);
        mKoeffSgim=(TextView) findViewById(R.id.dKoefSgim);


        mObTekChasRU=(TextView) findViewById(R.id.dObTekChasRU);
        mObProwChasRU=(TextView) findViewById(R.id.dObProwChasRU);

        mObTekDenRU=(TextView) findViewById(R.id.dObTekDenRU);
        mObProwDenRU=(TextView) findViewById(R.id.dObProwDenRU);

        mObTekMesyacRU=(TextView) findViewById(R.id.dObTekMesyacRU);
        mObProwMesyacRU=(TextView) findViewById(R.id.dObProwMesyacRU);

        mObperiodRU=(TextView) findViewById(R.id.dObPeriodRU);


        mObTekChas=(TextView) findViewById(R.id.dObTekChas);
        mObProwChas=(TextView) findViewById(R.id.dObProwChas);

        mObTekDen=(TextView) findViewById(R.id.dObTekDen);
        mObProwDen=(TextView) findViewById(R.id.dObProwDen);

        mObTekMesyac=(TextView) findViewById(R.id.dObTekMesyac);
        mObProwMesyac=(TextView) findViewById(R.id.dObProwMesyac);

        mObperiod =(TextView) findViewById(R.id.dObPeriod);

        mVozmOb =(TextView) findViewById(R.id.dVozmObPeriod);

        mDataVremya=(TextView) findViewById(R.id.dDataTimeDannie);
        mLayout = (RelativeLayout) findViewById(R.id.dLayoutDannie);
        mBatareika = (ImageButton) findViewById(R.id.dBatareikaDannie);

        //Изменение номера окна в globalClass
        ObnovlenieNomeraOkna();

        //Изменение флага ожидания нового опроса
        ObnovlenieFlagaSchitivaniya();

        // Must be true before start(), or the worker's while loop exits at once and the screen
        // never refreshes.
        otkritoOkno = true;
        refreshOkno.start();
    }

    /////ЗАКРЫТИЕ ОКНА
    void ZakritieOkna(){

        // Stops the refresh loop; gNomerOkna -1 then records that no window is current.
        otkritoOkno = false;
        //Изменение номера окна в globalClass
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna=-1;
        finish();
    }

    //Нажатие кнопки назад на экране самого телефона
    @Override
    public void onBackPressed() {

        // super finishes this activity; the main screen is then started, and ZakritieOkna clears
        // the shared window number.
        super.onBackPressed();
        Intent intent = new Intent(DannieActivity.this, GSPGlavnayaActivity.class);
        DannieActivity.this.startActivity(intent);
        ZakritieOkna();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that skip ZakritieOkna; a worker still sleeping can post one more message
        // up to a second later.
        otkritoOkno = false;
    }


    //Установка флага обновления формы в globalClass
    void ObnovlenieFlagaSchitivaniya(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // While true, the next refresh with a valid date copies the measurement fields once and
        // then clears the flag, so later ticks leave them untouched until the flag is set again.
        globalVariable.flagObnovlenieFormi=true;
    }

    //Изменение номера окна в globalClass
    void ObnovlenieNomeraOkna(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_READ_DANNIE;
    }

    /////ПРОВЕРКА ДИАПАЗОНА ИЗМЕНЯЕМИХ ЧИСЕЛ////////////////////////////////////////////////
    public boolean ProverkaDiapazona(String Znachenie, int Min,int Max){
        boolean Rezultat=false;
            try {
                if(Znachenie=="" && Znachenie==null){
                }
                else {
                    //Проверка на правильность Числа
                    int Chislo = Integer.valueOf(Znachenie);
                    if(Chislo>=Min && Chislo<=Max){
                        Rezultat=true;
                    }
                }
            }
            catch (NumberFormatException ex){
            }
    return Rezultat;
    }


    /////ПРОВЕРКА Число на отбор картинки////////////////////////////////////////////////
    public int viborRisunka(String Znachenie, String ZnachenieVnewnee, String Parametr){
        int Rezultat=0;

        try {
            if(Znachenie=="" && Znachenie==null && ZnachenieVnewnee==null){
            }
            else {
                //Проверка на правильность Числа
                float Chislo = Float.valueOf(Znachenie);
                float ChisloTwo = Float.valueOf(ZnachenieVnewnee);
                if(Parametr=="Батарейка"){
                    // When the external value exceeds the battery value, the external level alone
                    // decides: below 18 gives 6, 18 and above gives 7. Example: battery 12,
                    // external 19 gives 7.
                    if(ChisloTwo>Chislo && ChisloTwo<18){
                        Rezultat=6;
                    }
                    if(ChisloTwo>Chislo && ChisloTwo>=18){
                        Rezultat=7;
                    }
                    // Bands by battery value: below 10.5 gives 1, 10.5 to 11.4 gives 2, 11.4 to
                    // 12.3 gives 3, 12.3 to 13.2 gives 4, 13.2 and up gives 5. Example: battery
                    // 12.0 with external 5 gives 3.
                    if(ChisloTwo<=Chislo){
                        if(Chislo<10.5){
                            Rezultat=1;
                        }
                        if(Chislo>=10.5 && Chislo<11.4){
                            Rezultat=2;
                        }
                        if(Chislo>=11.4 && Chislo<12.3){
                            Rezultat=3;
                        }
                        if(Chislo>=12.3 && Chislo<13.2){
                            Rezultat=4;
                        }if(Chislo>=13.2){
                            Rezultat=5;
                        }
                    }
                }
                if(Parametr=="Симка"){
                    // Signal percentage in steps of 20, upper bound inclusive: 0 gives 0, 45 gives
                    // 3, 100 gives 5. A negative value matches no branch and stays 0.
                    if(Chislo==0){
                        Rezultat=0;
                    }
                    if(Chislo>0 && Chislo<=20){
                        Rezultat=1;
                    }
                    if(Chislo>20 && Chislo<=40){
                        Rezultat=2;
                    }
                    if(Chislo>40 && Chislo<=60){
                        Rezultat=3;
                    }
                    if(Chislo>60 && Chislo<=80){
                        Rezultat=4;
                    }
                    if(Chislo>80){
                        Rezultat=5;
                    }
                }

                if(Parametr=="Доступ"){
                    // Maps the access codes 1, 2, 4 and 8 back to levels 0 to 3; any other value
                    // gives 0.
                    if(Chislo==1){
                        Rezultat=0;
                    }
                    if(Chislo==2){
                        Rezultat=1;
                    }
                    if(Chislo==4){
                        Rezultat=2;
                    }
                    if(Chislo==8){
                        Rezultat=3;
                    }
                }
            }
        }
        catch (NumberFormatException ex){
        }
        return  Rezultat;
    }

    /////ОБНОВЛЕНИЕ ВСЕЙ ФОРМЫ ИЗ GLOBAL CLASS////////////////////////////////////////////////
    void ObnovlenieIzGlobalnix(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Any exception thrown during a refresh is swallowed, so that tick just skips the rest of
        // its updates.
        try {
            //Проверка корректности даты и времени
            if (ProverkaDiapazona(globalVariable.gChas,0,24)
                    && ProverkaDiapazona(globalVariable.gMinuta,0,60)
                    && ProverkaDiapazona(globalVariable.gSekunda,0,60)
                    && ProverkaDiapazona(globalVariable.gDen,1,31)
                    && ProverkaDiapazona(globalVariable.gMesyac,0,12)
                    && ProverkaDiapazona(globalVariable.gGod,0,5000))
                 {
                // Fields are joined as stored, without zero padding. Example:
                // "9","5","3","1","2","2024" gives "Время: 9:5:3    Дата: 1.2.2024".
                String datavremya="Время: "+globalVariable.gChas+":"+globalVariable.gMinuta+":"
                        +globalVariable.gSekunda+"    "+"Дата: "+globalVariable.gDen+"."+globalVariable.gMesyac+"."
                        +globalVariable.gGod;
                mDataVremya.setText(datavremya);


                //Проверка на актуальность данных
                if(globalVariable.flagObnovlenieFormi==true) {
                    mTemp.setText(globalVariable.gTemp);
                    mDavl.setText(globalVariable.gDavl);
                    ////
                    mObTekChasRU.setText(globalVariable.gObTekChasRU);
                    mObProwChasRU.setText(globalVariable.gObProwChasRU);

                    mObTekDenRU.setText(globalVariable.gObTekDenRU);
                    mObProwDenRU.setText(globalVariable.gObProwDenRU);

                    mObTekMesyacRU.setText(globalVariable.gObTekMesyacRU);
                    mObProwMesyacRU.setText(globalVariable.gObProwMesyacRU);

                    mObperiodRU.setText(globalVariable.gObperiodRU);

                    //
                    mObTekChas.setText(globalVariable.gObTekChas);
                    mObProwChas.setText(globalVariable.gObProwChas);

                    mObTekDen.setText(globalVariable.gObTekDen);
                    mObProwDen.setText(globalVariable.gObProwDen);

                    mObTekMesyac.setText(globalVariable.gObTekMesyac);
                    mObProwMesyac.setText(globalVariable.gObProwMesyac);

                    mObperiod.setText(globalVariable.gObperiod );
                    mVozmOb.setText(globalVariable.gVozmObperiod );

                    //Сброс флага обновления
                    globalVariable.flagObnovlenieFormi=false;
                }

            }

            /////отключения ошибки на основном окне////////////////////////////////////////////////
            int gNomerOwibki = globalVariable.gNomerOwibki;
            // Codes 0 to 3 select a background; any other value leaves the current one.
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
            /////Иконка на батарейку////////////////////////////////////////////////
            switch (viborRisunka(globalVariable.gBatareya,globalVariable.gVnewnee,"Батарейка")) {
                // 0 leaves whatever icon was shown before.
                case 0:
                    break;
                case 1:
                    mBatareika.setImageResource(R.drawable.ic_battery_30_black_24dp);
                    break;

                case 2:
                    mBatareika.setImageResource(R.drawable.ic_battery_50_black_24dp);
                    break;

                case 3:
                    mBatareika.setImageResource(R.drawable.ic_battery_60_black_24dp);
                    break;

                case 4:
                    mBatareika.setImageResource(R.drawable.ic_battery_80_black_24dp);
                    break;

                case 5:
                    mBatareika.setImageResource(R.drawable.ic_battery_full_black_24dp);
                    break;

                case 6:
                    // 6 shows an input-connector icon (external above battery and under 18); 7
                    // shows a charging icon (external 18 or above).
                    mBatareika.setImageResource(R.drawable.ic_settings_input_hdmi_black_24dp);
                    break;

                case 7:
                    mBatareika.setImageResource(R.drawable.ic_battery_charging_20_black_24dp);

                    break;
            }
            /////ЗАКРЫТИЕ ОКНА////////////////////////////////////////////////
            if(globalVariable.stopPotok==true){
                // A shared stop request closes this screen; onDestroy then clears otkritoOkno and
                // the loop ends.
                finish();
            }

        }
        catch (Exception e){

        }

    }


    //РЕФРЕШ ОКНА
    class RefreshOkno extends  Thread{

        @Override
        public void run() {
            // Checks otkritoOkno about once a second. When offline, no message is posted, but the
            // loop keeps running. An interrupt is only printed and the loop goes on.
            GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            while (otkritoOkno ) {
                try {

                    if(globalVariable.gOfflain==false) {
                        // Message.obtain takes a message from the global pool instead of
                        // allocating a new one.
                        Message message = Message.obtain();
                        message.what = STATE_REFRESH;
                        handler.sendMessage(message);
                    }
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
     * Built during construction on the main thread, so it binds to the main Looper and
     * handleMessage may touch views. Returning false lets the Handler's own handleMessage run too.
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
