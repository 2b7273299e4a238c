/*
 * Shows the GSP settings held in the shared application object, checks edited values, and hands
 * them over for writing. A background thread posts a refresh message every second while the window
 * is open. The main-thread handler then checks three things: whether the write finished (the
 * window number returned to -1), whether it took too long, and whether the app asked screens to
 * stop. Pressing apply copies the form into the globals after snapshotting the old values, then
 * opens the loading screen. If no completion is seen within about 20 ticks, the snapshot is
 * restored and the form reloaded.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class GSPNastroikiActivity extends Activity {
    /**
     * The message code the refresh thread sends to request a reload from globals; the handler
     * ignores any other code.
     */
    static final int STATE_REFRESH = 1;
    EditText mDogZN, mKontrChas, mUPPDavl, mUPPTemp, mUPPKoeff, mEncoder;
    Switch mFlagVremya, mFlagVkl, mEncoderSmenit, mFlagRotaciya;
    Button mPrimenit;
    EditText mPotrebitel, mAdres;
    RelativeLayout mLayout;
    String uppDavl, uppTemp, uppKoef, uppKontrChas;
    TextView mNaim;

    /**
     * Each per-field flag is 1 while the last checked text of its field is out of range and 0
     * otherwise, and the apply click sums them. The watchers skip empty or "." text, so a flag
     * keeps its old value when its field is cleared.
     */
    int owibkaDiapazonaDavl = 0, owibkaDiapazonaTemp = 0, owibkaDiapazonaKoef = 0, owibkaDiapazonaKontrChas = 0, owibkaDiapazona = 0;
    /**
     * 1 means the app is activated. It is read once in onCreate, so a change in activation after
     * the screen opens is not seen by the apply button.
     */
    int StatusLicenzii = 0;
    RefreshOkno refreshOkno = new RefreshOkno();
    /**
     * Holds the global values from before the last write so a timed-out write can be rolled back;
     * slots 0 to 11 are used.
     */
    String[] zapomnitPrediduwie = new String[20];
    int neobhodimiiUrDostupa = 4;
    /**
     * Counts refresh ticks, roughly one per second, since the last accepted apply click.
     */
    int time;
    /**
     * nagataKnopka stays true while a write is pending and blocks further clicks; otkritoOkno
     * keeps the refresh thread looping.
     */
    boolean nagataKnopka, otkritoOkno, nagataSmenit;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * ObnovlenieIzGlobalnix runs there and may touch views. Returning false lets the handler's
     * default handleMessage run as well.
     */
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
        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gsp_nastroiki);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Activation status is loaded before any listener that reads it is attached.
        StatusActiv();

        mDogZN = (EditText) findViewById(R.id.dGSPDogZn);
        mKontrChas = (EditText) findViewById(R.id.dGSPKontrCHas);
        mUPPDavl = (EditText) findViewById(R.id.dGSPUPPDavl);
        mUPPTemp = (EditText) findViewById(R.id.dGSPUPPTemp);
        mUPPKoeff= (EditText) findViewById(R.id.dGSPUPPKoefSg);
        mFlagVremya = (Switch) findViewById(R.id.dGSPFlagTekuwayaVremya);
        mFlagRotaciya= (Switch) findViewById(R.id.dGSPFlagRotaciya);
        mFlagVkl= (Switch) findViewById(R.id.dGSPFlagVkl);
        mPrimenit = (Button) findViewById(R.id.dGSPPrimenitNastroiki);
        mEncoder = (EditText) findViewById(R.id.dGSPEnkoder);
        mEncoderSmenit = (Switch) findViewById(R.id.dGSPSmenitEnkoder);
        mPotrebitel = (EditText) findViewById(R.id.dGSPPotrebitel);
        mAdres= (EditText) findViewById(R.id.dGSPAdresUstanovki);
        mNaim= (TextView) findViewById(R.id.dGSPNaimDogZn);
        mNaim.setText("Дог. зн. расх. при с. у.,  м³/ч");

        mPrimenit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Without activation the click only shows a toast and nothing is written.
                if(StatusLicenzii==1){
                    // Repeated clicks are ignored until the pending write completes or times out.
                    if (!nagataKnopka) {
                        // Each of the six numeric fields must be neither empty nor a lone "."; the
                        // consumer and address fields may be empty.
                        if (!mUPPTemp.getText().toString().equals("") && !mUPPTemp.getText().toString().equals(".")
                                && !mUPPDavl.getText().toString().equals("") && !mUPPDavl.getText().toString().equals(".")
                                && !mUPPKoeff.getText().toString().equals("") && !mUPPKoeff.getText().toString().equals(".")
                                && !mDogZN.getText().toString().equals("") && !mDogZN.getText().toString().equals(".")
                                && !mEncoder.getText().toString().equals("") && !mEncoder.getText().toString().equals(".")
                                && !mKontrChas.getText().toString().equals("") && !mKontrChas.getText().toString().equals(".") ) {

                            // The range flags come from the text watchers. The agreed-value and
                            // encoder fields have no range check, so any non-empty text passes for
                            // them.
                            owibkaDiapazona=owibkaDiapazonaDavl+owibkaDiapazonaKoef+owibkaDiapazonaTemp+owibkaDiapazonaKontrChas;

                            if(owibkaDiapazona>0){
                                showToast("Значение одного из введенных параметров находится вне диапазона");
                            }else {

                                // The snapshot must be taken before podgotovitNaZapis overwrites
                                // the globals, or a rollback would restore the new values.
                                zapomnitStarieZnacheniya();
                                podgotovitNaZapis();
                                // Resetting the tick counter makes the timeout count from this
                                // click.
                                time = 0;
                                nagataKnopka = true;

                                nastroikaProgres();
                                // The loading screen is started on top, while this activity keeps
                                // polling through its handler.
                                Intent intent = new Intent(GSPNastroikiActivity.this, GSPZagruzkiActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            showToast("Введены не все данные");
                        }
                    }
                } else {
                    showToast("Для выполнения необходима активация приложения");
                }
            }
        });

        // функция проверки правильности ввода давления
        mUPPDavl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ничего не делаем
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and a lone "." are skipped because Float.valueOf cannot parse them.
                if(s.toString().length() > 0 && !s.toString().equals(".") ){
                    // Checks run on every keystroke, so typing 120 shows the low warning for "1"
                    // and "12" before "120" clears the flag. The limits are 100 to 157 inclusive,
                    // e.g. 157 passes and 157.1 fails.
                    if(Float.valueOf(mUPPDavl.getText().toString()) <100 ){
                        showToast("Давление не может меньше 100 кПа" );
                        owibkaDiapazonaDavl=1;
                    } else if (Float.valueOf(s.toString()) > 157){
                        showToast("Давление не может больше 157 кПа");
                        owibkaDiapazonaDavl=1;
                    } else {
                        owibkaDiapazonaDavl=0;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // функция проверки правильности ввода коэффициента
        mUPPKoeff.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ничего не делаем
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() > 0 && !s.toString().equals(".") ){
                    // The accepted range is 0.9 to 1.1 inclusive; for example 0.95 clears the flag
                    // and 1.15 sets it.
                    if(Float.valueOf(s.toString()) < 0.9F ) {
                        showToast("Коэффициент сжимаемости не может меньше 0,9");
                        owibkaDiapazonaKoef=1;
                    }else if (Float.valueOf(s.toString()) > 1.1F){
                        showToast("Коэффициент сжимаемости не может больше 1,1");
                        owibkaDiapazonaKoef=1;
                    } else {
                        owibkaDiapazonaKoef=0;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // функция проверки правильности ввода температуры
        mUPPTemp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ничего не делаем
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "-", "-." and ".-" are also skipped so a negative value can be typed; "-40"
                // passes and "-41" fails.
                if(s.toString().length() > 0 && !s.toString().equals(".") && !s.toString().equals("-") && !s.toString().equals("-.") && !s.toString().equals(".-") ){
                    if(Float.valueOf(s.toString()) < -40 ) {
                        showToast("Температура не может меньше -40 °C");
                        owibkaDiapazonaTemp=1;
                    }else if (Float.valueOf(s.toString()) > 60){
                        showToast("Температура не может больше 60 °C");
                        owibkaDiapazonaTemp=1;
                    } else {
                        owibkaDiapazonaTemp=0;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // функция проверки правильности ввода контрактного часа
        mKontrChas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ничего не делаем
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() > 0 && !s.toString().equals(".") ){
                    // The accepted range is 0 to 23 inclusive; a fractional value such as 12.5
                    // also passes.
                    if(Float.valueOf(s.toString()) < 0 ) {
                        showToast("Контрактный час не может меньше 0 ч");
                        owibkaDiapazonaKontrChas=1;
                    }else if (Float.valueOf(s.toString()) > 23){
                        showToast("Контрактный час не может больше 23 ч");
                        owibkaDiapazonaKontrChas=1;
                    } else {
                        owibkaDiapazonaKontrChas=0;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Loading the form also fires the watchers, so the range flags start from the stored
        // values.
        refreshOknoOdinRaz();

        // The flag must be true before start, or the thread's loop would exit at once.
        otkritoOkno = true;
        refreshOkno.start();
    }

    /**
     * A status string that is not an integer makes Integer.valueOf throw NumberFormatException,
     * which is not caught here.
     */
    void StatusActiv(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        StatusLicenzii=Integer.valueOf(globalVariable.gGSPStatusAktivacii);
    }

    /**
     * Clearing otkritoOkno ends the refresh loop after its current sleep, and -1 marks no window
     * as active.
     */
    void ZakritieOkna(){
        otkritoOkno=false;
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna=-1;
        finish();
    }

    /**
     * Sets the number of write steps: 24 when the time switch is on, 16 otherwise. It then resets
     * the step counter to 0 and marks work as running with a wait status.
     */
    void nastroikaProgres(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        if(mFlagVremya.isChecked()) {
            globalVariable.gMaxNomerOprosa=24;
        } else {
            globalVariable.gMaxNomerOprosa=16;
        }
        globalVariable.gNomerOprosa = 0;
        globalVariable.gStatus="Подождите, идет запись";
        globalVariable.gRabota=true;
    }

    /**
     * Called once per refresh tick. With one-second ticks, time exceeds 20 on the 21st tick after
     * the click, so the timeout fires after about 21 seconds without completion.
     */
    void otmenaZapisiProverka() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        if(nagataKnopka) {
            time++;
            if(time>20) {
                globalVariable.gNomerOkna=-1;
                globalVariable.gRabota=false;
                globalVariable.gStatus="Ошибка";

                mPrimenit.setClickable(true);
                nagataKnopka=false;
                globalVariable.gRabota=false;

                time=0;
                // Puts the old globals back and reloads the form from them.
                vernutStarieZnacheniya();
            }
        }
    }
    /**
     * Copies the form into the globals as strings, with each switch stored as "1" or "0".
     */
    void podgotovitNaZapis() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gGSPUPPDavl = mUPPDavl.getText().toString();
        globalVariable.gGSPUPPKoeff = mUPPKoeff.getText().toString();
        globalVariable.gGSPUPPTem = mUPPTemp.getText().toString();
        globalVariable.gGSPDogZN = mDogZN.getText().toString();
        globalVariable.gGSPKontrChas= mKontrChas.getText().toString();

        globalVariable.Potrebitel= mPotrebitel.getText().toString();
        globalVariable.AdresUstanovki= mAdres.getText().toString();

        if(mEncoderSmenit.isChecked()){
            globalVariable.gGSPSmenitEncoder = "1";
            // The encoder text is copied only when the change-encoder switch is on; otherwise
            // gGSPEncoder keeps its previous value.
            globalVariable.gGSPEncoder=mEncoder.getText().toString();
        } else {
            globalVariable.gGSPSmenitEncoder="0";
        }
        if(mFlagVkl.isChecked()) {
            globalVariable.gGSPFlagEkran = "1";
        } else {
            globalVariable.gGSPFlagEkran="0";
        }
        if(mFlagVremya.isChecked()) {
            globalVariable.gSmenaVremeni = "1";
        }else {
            globalVariable.gSmenaVremeni="0";
        }

        if(mFlagRotaciya.isChecked()) {
            globalVariable.gGSPFlagRotaciya = "1";
        }else {
            globalVariable.gGSPFlagRotaciya="0";
        }

        // Set last; the refresh handler treats this value returning to -1 as the end of the write.
        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_ZAPIS_OBWIE;

    }
    /**
     * Slots 0 to 11 must match vernutStarieZnacheniya one-to-one. The rest of the array is left
     * unused.
     */
    void zapomnitStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        zapomnitPrediduwie[0]=globalVariable.gGSPUPPDavl;
        zapomnitPrediduwie[1]=globalVariable.gGSPUPPKoeff;
        zapomnitPrediduwie[2]=globalVariable.gGSPUPPTem;
        zapomnitPrediduwie[3]=globalVariable.gGSPFlagRotaciya;
        zapomnitPrediduwie[4]=globalVariable.gGSPFlagEkran;
        zapomnitPrediduwie[5]=globalVariable.gGSPDogZN;
        zapomnitPrediduwie[6]=globalVariable.gGSPKontrChas;
        zapomnitPrediduwie[7]=globalVariable.gGSPEncoder;
        zapomnitPrediduwie[8]=globalVariable.Potrebitel;
        zapomnitPrediduwie[9]=globalVariable.AdresUstanovki;
        zapomnitPrediduwie[10]=globalVariable.gSmenaVremeni;
        zapomnitPrediduwie[11]=globalVariable.gGSPSmenitEncoder;
    }
    /**
     * The exact inverse of zapomnitStarieZnacheniya. Reloading afterwards makes the fields show
     * the restored values and reruns the range watchers.
     */
    void vernutStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gGSPUPPDavl=zapomnitPrediduwie[0];
        globalVariable.gGSPUPPKoeff=zapomnitPrediduwie[1];
        globalVariable.gGSPUPPTem=zapomnitPrediduwie[2];
        globalVariable.gGSPFlagRotaciya=zapomnitPrediduwie[3];
        globalVariable.gGSPFlagEkran=zapomnitPrediduwie[4];
        globalVariable.gGSPDogZN=zapomnitPrediduwie[5];
        globalVariable.gGSPKontrChas=zapomnitPrediduwie[6];
        globalVariable.gGSPEncoder=zapomnitPrediduwie[7];
        globalVariable.Potrebitel=zapomnitPrediduwie[8];
        globalVariable.AdresUstanovki=zapomnitPrediduwie[9];
        globalVariable.gSmenaVremeni=zapomnitPrediduwie[10];
        globalVariable.gGSPSmenitEncoder=zapomnitPrediduwie[11];
        refreshOknoOdinRaz();
    }
    @Override
    public void onBackPressed(){
        // After the default back handling finishes this activity, the main screen is started and
        // ZakritieOkna stops the polling.
        super.onBackPressed();
        Intent intent = new Intent( GSPNastroikiActivity.this, GSPGlavnayaActivity.class);
        startActivity(intent);
        ZakritieOkna();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the refresh loop however the activity ends; the thread may still sleep up to one
        // second before it exits.
        otkritoOkno=false;
    }
            /**
             * Does nothing in offline mode. The contract-hour copy comes from gKontraktniiChas,
             * while the field shows gGSPKontrChas.
             */
            void refreshOknoOdinRaz() {
                GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                if(!globalVariable.gOfflain) {
                    try {
                        uppDavl = globalVariable.gGSPUPPDavl;
                        uppTemp = globalVariable.gGSPUPPTem;
                        uppKoef = globalVariable.gGSPUPPKoeff;
                        uppKontrChas=globalVariable.gKontraktniiChas;

                        // Each setText fires the field's watcher, which may show a range toast for
                        // a stored value.
                        mUPPDavl.setText(globalVariable.gGSPUPPDavl);
                        mUPPTemp.setText(globalVariable.gGSPUPPTem);
                        mUPPKoeff.setText(globalVariable.gGSPUPPKoeff);
                        mDogZN.setText(globalVariable.gGSPDogZN);
                        mKontrChas.setText(globalVariable.gGSPKontrChas);
                        mEncoder.setText(globalVariable.gGSPEncoder);
                        mPotrebitel.setText(globalVariable.Potrebitel);
                        mAdres.setText(globalVariable.AdresUstanovki);

                        // If a flag string is null, equals throws; the catch below swallows it and
                        // the remaining switches keep their state.
                        if (globalVariable.gGSPFlagRotaciya.equals("1")) {
                            mFlagRotaciya.setChecked(true);
                        } else
                            mFlagRotaciya.setChecked(false);
                        if (globalVariable.gGSPFlagEkran.equals("1")) {
                            mFlagVkl.setChecked(true);
                        } else
                            mFlagVkl.setChecked(false);
                        if (globalVariable.gSmenaVremeni.equals("1")) {
                            mFlagVremya.setChecked(true);
                        } else
                            mFlagVremya.setChecked(false);
                    } catch(Exception e){
                        // Ошибка применения значения
                    }
                }
    }

    void ObnovlenieIzGlobalnix() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        try {

            // A window number of -1 while a write is pending means the write finished: the form is
            // reloaded, success is reported and the button is released.
            if(globalVariable.gNomerOkna==-1 && nagataKnopka==true) {

                refreshOknoOdinRaz();
                mPrimenit.setClickable(true);
                globalVariable.gStatus="Успешно";
                nagataKnopka=false;
                globalVariable.gRabota=false;
            }

            // This runs after the completion check, so a write that finished on this tick clears
            // nagataKnopka before the timeout can count it.
            otmenaZapisiProverka();

            // A global stop request closes this screen on the next tick.
            if(globalVariable.stopPotok==true) {
                finish();
            }

        } catch(Exception e) {
           // Ошибка обновления интерфейса
        }
    }

    /**
     * Toasts are shown from the click and watcher callbacks, which run on the main thread.
     */
    private void showToast(String message) {
        Toast toast=Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The thread only posts messages and all view work happens in the handler. In offline mode no
     * messages are sent, so the completion and timeout checks pause while the loop keeps running.
     */
    class RefreshOkno extends Thread {
        @Override
        public void run() {
            GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            while (otkritoOkno) {
                try {
                    if(!globalVariable.gOfflain) {
                        Message message=Message.obtain();
                        message.what = STATE_REFRESH;
                        handler.sendMessage(message);
                    }
                        // The one-second sleep sets the tick length that the 20-tick timeout is
                        // measured in.
                        TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on while otkritoOkno is true.
                    e.printStackTrace(); }
            }

        }
    }

}
