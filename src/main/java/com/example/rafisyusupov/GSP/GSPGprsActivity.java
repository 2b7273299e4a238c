/*
 * Edits a device's GSM/GPRS sending settings (operator, region, mail or server mode, recipient,
 * repeats, signal level, send time, frequency, day or date, archive type and GPRS flag), all held
 * as strings in the shared GlobalClass application object. onCreate reads the stored values, fills
 * the spinners and fields, then starts a thread that posts a refresh message to the handler once a
 * second. Apply snapshots the old globals, writes the new ones, sets gNomerOkna to a request state
 * and opens GSPZagruzkiActivity. Each refresh tick then treats gNomerOkna returning to -1 as
 * success, and restores the snapshot after more than 20 ticks. Test and registration need two
 * presses, and every action requires StatusLicenzii to equal 1.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class GSPGprsActivity extends Activity {

    RelativeLayout mLayout;
    Spinner mRegion,mOperator,mChastota,mTipArhiva,mRegimRaboti,mDenChisloOtpravki;
    EditText mPochta, mPovtori, mUrovenSignala;
    Button mTestOtpravka,mRegistraciya,mPrimenit;
    Switch mFlagGPRS;
    TextView mVremya;

    /**
     * Each array is sized to exactly the number of items the code fills in for its spinner.
     */
    String[] array_viborChastota=new String[3];
    String[] array_viborTipArhiva=new String[8];
    String[] array_viborOperatora=new String[3];
    String[] array_viborRegima=new String[3];
    /**
     * Region labels are "0" to "119", so a region's spinner position equals its label.
     */
    String[] array_viborRegiona=new String[120];
    /**
     * Send time as four digits without a colon, e.g. 9:05 is held as "0905"; Apply copies it to
     * gGSPVremyaOtpravki.
     */
    String vremyaNazapis="";
    String[] array_viborDenOtpravki = new String[7];
    String[] array_viborChisloOtpravki = new String[31];
    String[] array_viborNeVibran =new String[1];
    /**
     * Arming flags for the two-press buttons: the first press only sets the flag and shows a
     * warning.
     */
    boolean povtornoeNagatieTest=false;
    boolean povtornoeNagatieRegistraciya=false;
    /**
     * Spinner position for the work mode, derived from the mail and server flags in
     * refreshOknoOdinRaz.
     */
    int selectRegim=0;
    /**
     * Work-mode flags, 0 or 1, set by ObnovlenieRegima and written to the globals as "0" or "1".
     */
    int pochta=0;
    int server=0;
    /**
     * Parsed from gGSPStatusAktivacii; only the value 1 lets Apply, Test or Registration act.
     */
    int StatusLicenzii=0;

    /**
     * Counts refresh ticks since Apply was pressed; otmenaZapisiProverka rolls back once it
     * exceeds 20.
     */
    int time;

    static final int STATE_REFRESH = 1;
    RefreshOkno refreshOkno;
    /**
     * Loop condition of RefreshOkno; cleared by ZakritieOkna and onDestroy to stop the thread.
     */
    boolean otkritoOkno;

    /**
     * Snapshot of the globals taken before a write; slots 0 to 14 are filled and read back in the
     * same order.
     */
    String[] zapomnitPrediduwie=new String[20];

    int neobhodimiiUrDostupa=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // устанавливаем флаг полноэкранного режима
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gsp_gprs);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // These three reads run before the widgets are wired. Obnovlenie seeds vremyaNazapis, so
        // Apply without picking a time keeps the stored time. ObnovlenieSpinner sets nomerDen and
        // nomerChislo, which the frequency listener uses.
        StatusActiv();

        Obnovlenie();

        ObnovlenieSpinner();

        // находим элементы
        mOperator=(Spinner)findViewById(R.id.dGSPViborOperatora);
        mRegimRaboti=(Spinner)findViewById(R.id.dGSPViborRegimRaboti);
        mRegion=(Spinner)findViewById(R.id.dGSPViborRegiona);
        mPochta=(EditText)findViewById(R.id.dGSPPochtaPoluchatelya);
        mVremya=(TextView) findViewById(R.id.dGSPVremyaOtpravki);
        mFlagGPRS=(Switch) findViewById(R.id.dGSPFlagGPRS);
        mChastota=(Spinner) findViewById(R.id.dGSPViborChastotaOtpravki);
        mTipArhiva=(Spinner) findViewById(R.id.dGSPViborTipArhiva);
        mPrimenit=(Button) findViewById(R.id.dGSPPrimenitGprs);
        mPovtori=(EditText) findViewById(R.id.dGSPPovtori);
        mUrovenSignala=(EditText) findViewById(R.id.dGSPUrovenSignala);
        mTestOtpravka=(Button) findViewById(R.id.dGSPTestGprs);
        mRegistraciya=(Button) findViewById(R.id.dGSPRegistraciya);
        mDenChisloOtpravki = (Spinner) findViewById(R.id.dGSPViborDenOtpravki);

        //Формируем массив режимов работы
        array_viborRegima[0]="Не выбран";
        array_viborRegima[1]="Сервер";
        array_viborRegima[2]="Почта";

        final ArrayAdapter<String> adapterRegim = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborRegima);

        //Формируем массив регионов
        for (int i = 0; i < 120; i++) {
            // Label equals position, so podgotovitNaZapis can store the position itself as
            // gGSPRegion.
            array_viborRegiona[i]=String.valueOf(i);
        }

        final ArrayAdapter<String> adapterRegion = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborRegiona);

        //Формируем массив операторов
        array_viborOperatora[0]="Мегафон";
        array_viborOperatora[1]="Билайн";
        array_viborOperatora[2]="МТС";

        final ArrayAdapter<String> adapterOperator = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborOperatora);

        //Формируем массив частот отправки
        array_viborChastota[0]="Раз в день";
        array_viborChastota[1]="Раз в неделю";
        array_viborChastota[2]="Раз в месяц";

        final ArrayAdapter<String> adapterChastota = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborChastota);

        //Формируем массив типов архива
        array_viborTipArhiva[0]="Не выбран";
        array_viborTipArhiva[1]="Часовой";
        array_viborTipArhiva[2]="Суточный";
        array_viborTipArhiva[3]="Час., сут.";
        array_viborTipArhiva[4]="Месячный";
        array_viborTipArhiva[5]="Час., мес.";
        array_viborTipArhiva[6]="Сут., мес.";
        array_viborTipArhiva[7]="Все";

        final ArrayAdapter<String> adapterTipArhiva = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborTipArhiva);

        // Формируем массив дней отправки
        array_viborDenOtpravki[0]="Понедельник";
        array_viborDenOtpravki[1]="Вторник";
        array_viborDenOtpravki[2]="Среда";
        array_viborDenOtpravki[3]="Четверг";
        array_viborDenOtpravki[4]="Пятница";
        array_viborDenOtpravki[5]="Суббота";
        array_viborDenOtpravki[6]="Воскресенье";

        array_viborNeVibran[0]="Каждый день";

        // Формируем массив чисел отправки
        for (int i = 0; i < 31; i++) {
            // Labels run 1 to 31, so a date's position is the date minus one.
            array_viborChisloOtpravki[i]=String.valueOf(i+1);
        }

        // устанавливаем массив
        mOperator.setAdapter(adapterOperator);
        mChastota.setAdapter(adapterChastota);
        mTipArhiva.setAdapter(adapterTipArhiva);
        mRegimRaboti.setAdapter(adapterRegim);
        mRegion.setAdapter(adapterRegion);

        final ArrayAdapter<String> adapterDenOtpravki = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborDenOtpravki);
        final ArrayAdapter<String> adapterChisloOtpravki = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborChisloOtpravki);
        final ArrayAdapter<String> adapterNeVibran = new ArrayAdapter<String>(GSPGprsActivity.this,R.layout.simple_spinner_dropdown_item_two, array_viborNeVibran);

        // устанавливаем слушатель для элемента выбора частоты отправки
        mChastota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // обработка выбора элемента
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Daily (0) disables the day/date spinner and shows the single "every day" item.
                // Weekly (1) shows weekdays and monthly (2) shows dates 1 to 31. Swapping the
                // adapter drops the old selection, so the stored index is applied again. For
                // example, a stored ChisloOtpravki of "15" gives nomerChislo 14, which shows "15".
                switch (position){
                    case 0:
                        mDenChisloOtpravki.setEnabled(false);
                        mDenChisloOtpravki.setAdapter(adapterNeVibran);
                        break;
                    case 1:
                        mDenChisloOtpravki.setEnabled(true);
                        mDenChisloOtpravki.setAdapter(adapterDenOtpravki);
                        mDenChisloOtpravki.setSelection(nomerDen);
                        break;
                    case 2:
                        mDenChisloOtpravki.setEnabled(true);
                        mDenChisloOtpravki.setAdapter(adapterChisloOtpravki);
                        mDenChisloOtpravki.setSelection(nomerChislo);
                        break;
                }
            }

            // если ничего не выбрано
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // устанавливаем слушатель для элемента выбора режима работы
        mRegimRaboti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // обработка выбора элемента
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only records the mode in pochta and server; nothing reaches the globals until
                // Apply.
                ObnovlenieRegima(position);
            }

            // если ничего не выбрано
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mPrimenit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (StatusLicenzii==1){
                    // Apply disarms the test button, so a later test send again needs two presses.
                    povtornoeNagatieTest=false;
                    // Rejects an empty value or a lone "." in the recipient, repeats or
                    // signal-level field; other content is not checked.
                    if ( mPochta.getText().toString().equals("")|| mPochta.getText().toString().equals(".")
                            || mPovtori.getText().toString().equals("")|| mPovtori.getText().toString().equals(".")
                            || mUrovenSignala.getText().toString().equals("")|| mUrovenSignala.getText().toString().equals(".")){
                        showToast("Введены не все данные");
                    }else {
                        // nagataKnopka blocks a second write while one is pending. It is cleared
                        // on success in ObnovlenieIzGlobalnix or on timeout in
                        // otmenaZapisiProverka.
                        if(!nagataKnopka){
                            // The snapshot must come before podgotovitNaZapis overwrites the
                            // globals, or the rollback would restore the new values.
                            zapomnitStarieZnacheniya();
                            podgotovitNaZapis();
                            // Restarts the timeout count from this press.
                            time=0;
                            nagataKnopka=true;
                            nastroikaProgres();
                            Intent intent = new Intent(GSPGprsActivity.this, GSPZagruzkiActivity.class);
                            startActivity(intent);
                        }
                    }
                }else {
                    showToast("Для выполнения необходима активация приложения");
                }
            }
        });

        mTestOtpravka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StatusLicenzii==1){
                    // The first press only arms the button. The second validates the fields,
                    // requests the test and closes the screen. The button stays armed until Apply
                    // disarms it.
                    if (povtornoeNagatieTest){
                        if ( mPochta.getText().toString().equals("")|| mPochta.getText().toString().equals(".")
                                || mPovtori.getText().toString().equals("")|| mPovtori.getText().toString().equals(".")
                                || mUrovenSignala.getText().toString().equals("")|| mUrovenSignala.getText().toString().equals(".")){
                            showToast("Введены не все данные");
                        }else {
                            // podgotovitNaTest changes state only when no other request is
                            // pending, but the screen closes either way.
                            podgotovitNaTest();
                            finish();
                        }
                    }else {
                        povtornoeNagatieTest=true;
                        showToast("Повторное нажатие привед к тестовой отправке почты. При этом соединение с комплексом будет отключено");
                    }
                }else {
                    showToast("Для выполнения необходима активация приложения");
                }
            }
        });

        mRegistraciya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StatusLicenzii==1){

                    // Registration checks no fields, and once armed it stays armed for the life of
                    // this activity.
                    if (povtornoeNagatieRegistraciya){
                        podgotovitNaRegistraciyu();
                        finish();
                    }else {
                        povtornoeNagatieRegistraciya=true;
                        showToast("Повторное нажатие привед к регистрации комлпекса на сервере. При этом соединение с комплексом будет отключено");
                    }
                }else {
                    showToast("Для выполнения необходима активация приложения");
                }
            }
        });


        mVremya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the managed-dialog API, onCreateDialog runs only on the first showDialog
                // for an id. Later openings reuse that dialog with its earlier time.
                showDialog(DIALOG_TIME);
            }
        });

        // Fills the widgets from the globals before the refresh thread starts.
        refreshOknoOdinRaz();

        // The flag must be true before start, or the thread's loop would exit at once.
        otkritoOkno=true;
        refreshOkno=new RefreshOkno();
        refreshOkno.start();
    }

    /**
     * Writes the picked time twice: with a colon for display and without for storage. For example,
     * 7 and 5 give "07:05" and "0705".
     */
    TimePickerDialog.OnTimeSetListener myCallBackChas = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            mVremya.setText(dobavkaNulya(String.valueOf(hourOfDay)) + ":" + dobavkaNulya(String.valueOf(minutes)));
            vremyaNazapis=dobavkaNulya(String.valueOf(hourOfDay))+dobavkaNulya(String.valueOf(minutes));
        }
    };

    /**
     * chas and minuta are set by refreshOknoOdinRaz from the stored time. DIALOG_TIME is the
     * dialog id passed to showDialog.
     */
    int chas,minuta,DIALOG_TIME=1;

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id==DIALOG_TIME){
            // The last argument selects the 24-hour picker.
            return  new TimePickerDialog(this,R.style.DialogThemePiker,myCallBackChas, chas, minuta,true);
        }
        return super.onCreateDialog(id);
    }

    /**
     * Left-pads to two characters: "7" becomes "07" and "12" stays "12". An empty string becomes
     * "0".
     */
    public String dobavkaNulya(String NomerString){
        String Rezultat;
        if (NomerString.length()<2){
            Rezultat="0"+NomerString;
        }else {
            Rezultat=NomerString;
        }
        return Rezultat;
    }

    /**
     * Integer.valueOf throws NumberFormatException if the stored status is not numeric, which here
     * would happen during onCreate.
     */
    void StatusActiv() {
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        StatusLicenzii=Integer.valueOf(globalVariable.gGSPStatusAktivacii);
    }

    int nomerDen=0;
    int nomerChislo=0;

    /**
     * DenOtpravki is already a 0-based weekday position. ChisloOtpravki is a 1-based date, so one
     * is subtracted, e.g. "1" becomes position 0.
     */
    void ObnovlenieSpinner(){
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        nomerDen=Integer.valueOf(globalVariable.DenOtpravki);
        nomerChislo=Integer.valueOf(globalVariable.ChisloOtpravki)-1;
    }

    /**
     * Position 1 (server) sets server=1 and position 2 (mail) sets pochta=1; any other position
     * leaves both flags as they were.
     */
    void ObnovlenieRegima(int position){

        switch (position){
            case 0:
                pochta=0;
                server=0;
                break;
            case 1:
                pochta=0;
                server=1;
                break;
            case 2:
                pochta=1;
                server=0;
                break;
        }
    }

    boolean nagataKnopka;
    boolean nagataSmenit;

    /**
     * Created with the activity, so messages are handled on the thread whose Looper the activity
     * was built on. That lets ObnovlenieIzGlobalnix touch widgets that the background thread must
     * not touch.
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

    /**
     * Resetting gNomerOkna to -1 drops any pending request state before the screen closes, and the
     * loop flag stops the refresh thread.
     */
    void ZakritieOkna(){
        otkritoOkno=false;
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna=-1;
        finish();
    }

    /**
     * Sets shared progress state for the write: limit 31, counter 0, a "please wait, writing"
     * status and gRabota true.
     */
    void nastroikaProgres(){
        GlobalClass globalVariable = (GlobalClass)getApplicationContext();
        globalVariable.gMaxNomerOprosa=31;
        globalVariable.gNomerOprosa=0;
        globalVariable.gStatus="Подождите, идет запись";
        globalVariable.gRabota=true;
    }

    /**
     * Runs once per refresh tick. Ticks are posted only while gOfflain is false, so offline time
     * does not count. With one-second ticks, the 21st tick after Apply triggers the rollback.
     */
    void otmenaZapisiProverka(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        if (nagataKnopka){
            time=time+1;
            // On timeout, sets the status to "Error", clears the pending state, re-enables Apply
            // and restores the snapshot.
            if (time>20){
                globalVariable.gNomerOkna=-1;
                globalVariable.gRabota=false;
                globalVariable.gStatus="Ошибка";
                mPrimenit.setClickable(true);
                nagataKnopka=false;
                globalVariable.gRabota=false;
                time=0;
                vernutStarieZnacheniya();
            }
        }
    }

    void podgotovitNaZapis(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        // Each operator position maps to one APN, login and password triple. refreshOknoOdinRaz
        // later recognizes the operator by these same concatenated strings, so both places must
        // change together.
        switch (mOperator.getSelectedItemPosition())
        {
            case 0:{
                globalVariable.gGSPApn="internet";
                globalVariable.gGSPLoginSim="gdata";
                globalVariable.gGSPParolSim="gdata";
            }break;
            case 1:{
                globalVariable.gGSPApn="internet.beeline.ru";
                globalVariable.gGSPLoginSim="beeline";
                globalVariable.gGSPParolSim="beeline";
            }break;
            case 2:{
                globalVariable.gGSPApn="internet.mts.ru";
                globalVariable.gGSPLoginSim="mts";
                globalVariable.gGSPParolSim="mts";
            }break;
        }
        globalVariable.gGSPRegion=String.valueOf(mRegion.getSelectedItemPosition());
        globalVariable.gGSPRegimRabotiPochta=String.valueOf(pochta);
        globalVariable.gGSPRegimRabotiServer=String.valueOf(server);
        globalVariable.gGSPPochta=mPochta.getText().toString();
        globalVariable.gGSPPovtori=mPovtori.getText().toString();
        globalVariable.gGSPUrovenSignala=mUrovenSignala.getText().toString();
        globalVariable.gGSPVremyaOtpravki=vremyaNazapis;
        // Only weekly and monthly schedules overwrite the stored day or date; daily leaves both
        // unchanged.
        switch (mChastota.getSelectedItemPosition())
        {
            case 1: {
                // For a weekly schedule, both values come from the same weekday position. Monday
                // (position 0) gives DenOtpravki "0" and ChisloOtpravki "1". A daily schedule
                // leaves both unchanged.
                globalVariable.DenOtpravki=String.valueOf(mDenChisloOtpravki.getSelectedItemPosition());
                globalVariable.ChisloOtpravki=String.valueOf(mDenChisloOtpravki.getSelectedItemPosition()+1);
            }break;
            case 2:{
                // For a monthly schedule, position 14 is stored as ChisloOtpravki "15", and
                // DenOtpravki keeps its old value.
                globalVariable.ChisloOtpravki=String.valueOf(mDenChisloOtpravki.getSelectedItemPosition()+1);
            }break;
        }
        globalVariable.gGSPChastotaOtpravki=String.valueOf(mChastota.getSelectedItemPosition());
        globalVariable.gGSPTipArhivaOtpravki=String.valueOf(mTipArhiva.getSelectedItemPosition());
        if (mFlagGPRS.isChecked()){
            globalVariable.gGSPFlagGPRS="1";
        }else
            globalVariable.gGSPFlagGPRS="0";

        // Setting gNomerOkna last publishes the request. Success is detected when it returns to
        // -1.
        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_ZAPIS_GPRS;
    }

    void podgotovitNaTest(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Only starts a test when no other request is pending (gNomerOkna is -1).
        if (globalVariable.gNomerOkna==-1) {
            globalVariable.gMaxNomerOprosa=1;
            globalVariable.gNomerOkna = PoiskTwoActivity.STATE_TEST_GPRS;
        }
    }

    void podgotovitNaRegistraciyu(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Same guard as the test: registration is requested only when gNomerOkna is -1.
        if (globalVariable.gNomerOkna==-1) {
            globalVariable.gMaxNomerOprosa=1;
            globalVariable.gNomerOkna = PoiskTwoActivity.STATE_REGISTRACIYA_SERVER;
        }
    }

    /**
     * Slot order must match vernutStarieZnacheniya exactly, or values would be restored into the
     * wrong globals.
     */
    void zapomnitStarieZnacheniya(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        zapomnitPrediduwie[0]=globalVariable.gGSPApn;
        zapomnitPrediduwie[1]=globalVariable.gGSPLoginSim;
        zapomnitPrediduwie[2]=globalVariable.gGSPParolSim;
        zapomnitPrediduwie[3]=globalVariable.gGSPPochta;
        zapomnitPrediduwie[4]=globalVariable.gGSPVremyaOtpravki;
        zapomnitPrediduwie[5]=globalVariable.gGSPChastotaOtpravki;
        zapomnitPrediduwie[6]=globalVariable.gGSPTipArhivaOtpravki;
        zapomnitPrediduwie[7]=globalVariable.gGSPPovtori;
        zapomnitPrediduwie[8]=globalVariable.gGSPUrovenSignala;
        zapomnitPrediduwie[9]=globalVariable.DenOtpravki;
        zapomnitPrediduwie[10]=globalVariable.ChisloOtpravki;
        zapomnitPrediduwie[11]=globalVariable.gGSPFlagGPRS;
        zapomnitPrediduwie[12]=globalVariable.gGSPRegion;
        zapomnitPrediduwie[13]=globalVariable.gGSPRegimRabotiPochta;
        zapomnitPrediduwie[14]=globalVariable.gGSPRegimRabotiServer;
    }

    void vernutStarieZnacheniya(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gGSPApn=zapomnitPrediduwie[0];
        globalVariable.gGSPLoginSim=zapomnitPrediduwie[1];
        globalVariable.gGSPParolSim=zapomnitPrediduwie[2];
        globalVariable.gGSPPochta=zapomnitPrediduwie[3];
        globalVariable.gGSPVremyaOtpravki=zapomnitPrediduwie[4];
        globalVariable.gGSPChastotaOtpravki=zapomnitPrediduwie[5];
        globalVariable.gGSPTipArhivaOtpravki=zapomnitPrediduwie[6];
        globalVariable.gGSPPovtori=zapomnitPrediduwie[7];
        globalVariable.gGSPUrovenSignala=zapomnitPrediduwie[8];
        globalVariable.DenOtpravki=zapomnitPrediduwie[9];
        globalVariable.ChisloOtpravki=zapomnitPrediduwie[10];
        globalVariable.gGSPFlagGPRS=zapomnitPrediduwie[11];
        globalVariable.gGSPRegion=zapomnitPrediduwie[12];
        globalVariable.gGSPRegimRabotiPochta=zapomnitPrediduwie[13];
        globalVariable.gGSPRegimRabotiServer=zapomnitPrediduwie[14];
        // Reloads the widgets so the screen shows the restored values.
        refreshOknoOdinRaz();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The main screen is then started, and
        // ZakritieOkna stops the refresh loop and clears gNomerOkna.
        super.onBackPressed();
        Intent intent = new Intent(GSPGprsActivity.this, GSPGlavnayaActivity.class);
        startActivity(intent);
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the refresh thread, which exits after at most one more one-second sleep.
        otkritoOkno=false;
    }

    /**
     * Background ticker: once a second, while otkritoOkno holds and gOfflain is false, it posts
     * STATE_REFRESH to the handler instead of touching widgets itself. An interrupt only prints
     * the stack trace, and the loop continues.
     */
    class RefreshOkno extends Thread {
        @Override
        public void run() {
            final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            while (otkritoOkno){
                try {
                    if (!globalVariable.gOfflain) {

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

    void refreshOknoOdinRaz(){
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // The stored time must have at least four characters as HHMM, e.g. "0930" gives hour 9 and
        // minute 30. These lines are outside the try, so a shorter string throws here.
        chas=Integer.valueOf(globalVariable.gGSPVremyaOtpravki.substring(0,2));
        minuta=Integer.valueOf(globalVariable.gGSPVremyaOtpravki.substring(2,4));
        if (!globalVariable.gOfflain) {
            try {
                // The concatenated APN, login and password identifies the operator; an unmatched
                // combination leaves the spinner where it was.
                switch (globalVariable.gGSPApn+globalVariable.gGSPLoginSim+globalVariable.gGSPParolSim){
                    case "internetgdatagdata":{
                        mOperator.setSelection(0);
                    }break;
                    case "internet.beeline.rubeelinebeeline":{
                        mOperator.setSelection(1);
                    }break;
                    case "internet.mts.rumtsmts":{
                        mOperator.setSelection(2);
                    }break;
                }
                mVremya.setText(globalVariable.gGSPVremyaOtpravki.substring(0,2)+":"+globalVariable.gGSPVremyaOtpravki.substring(2,4));
                // Any exception here, such as a non-numeric stored value, is swallowed and leaves
                // the remaining widgets unchanged.
                mChastota.setSelection(Integer.valueOf(globalVariable.gGSPChastotaOtpravki));
                mTipArhiva.setSelection(Integer.valueOf(globalVariable.gGSPTipArhivaOtpravki));
                mRegion.setSelection(Integer.valueOf(globalVariable.gGSPRegion));
                mPochta.setText(globalVariable.gGSPPochta);
                mPovtori.setText(globalVariable.gGSPPovtori);
                mUrovenSignala.setText(globalVariable.gGSPUrovenSignala);
                // This selection applies to whatever adapter the day/date spinner currently holds.
                switch (mChastota.getSelectedItemPosition()){
                    case 1: {
                        mDenChisloOtpravki.setSelection(Integer.valueOf(globalVariable.DenOtpravki));
                    }break;
                    case 2:{
                        mDenChisloOtpravki.setSelection(Integer.valueOf(globalVariable.ChisloOtpravki)-1);
                    }break;
                }
                // The mail flag takes precedence: if both flags are "1", mode 2 (mail) is shown.
                if (globalVariable.gGSPRegimRabotiPochta.equals("1")) {
                    selectRegim=2;
                }else{
                    if (globalVariable.gGSPRegimRabotiServer.equals("1")) {
                        selectRegim=1;
                    }else {
                        selectRegim=0;
                    }
                }
                mRegimRaboti.setSelection(selectRegim);
                if (globalVariable.gGSPFlagGPRS.equals("1")){
                    mFlagGPRS.setChecked(true);
                }else
                    mFlagGPRS.setChecked(false);

            }catch (Exception e){}
        }
    }

    void Obnovlenie(){
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Seeds the time to write, so Apply stores the old time when no new one was picked.
        vremyaNazapis=globalVariable.gGSPVremyaOtpravki;
    }

    /**
     * Runs on every refresh tick. A pending write counts as successful when gNomerOkna is back at
     * -1: the widgets are reloaded, Apply is re-enabled and the status is set to "Success".
     */
    void ObnovlenieIzGlobalnix(){
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        try {
            if (globalVariable.gNomerOkna==-1){
                if (nagataKnopka){
                    refreshOknoOdinRaz();
                    mPrimenit.setClickable(true);
                    globalVariable.gStatus="Успешно";
                    nagataKnopka=false;
                    globalVariable.gRabota=false;
                }
            }
            // Runs after the success check. A write that just succeeded has nagataKnopka cleared,
            // so it adds no timeout tick.
            otmenaZapisiProverka();
            // Shared stopPotok flag closes this screen on the next tick.
            if(globalVariable.stopPotok) {
                finish();
            }
        }catch (Exception e){}
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
