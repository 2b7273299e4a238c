/*
 * A settings screen for a set of technical parameters, read from and written to the shared
 * GlobalClass application object. onCreate binds the spinners and text fields, fills their lists,
 * and loads the saved values through refreshOknoOdinRaz. Apply checks the access level and
 * required fields, snapshots the old values, copies the new ones into the shared object, sets its
 * progress fields and opens GSPZagruzkiActivity. A RefreshOkno thread then posts a message once a
 * second, and each tick, run on the main thread, updates the lock icon and background. The tick
 * also finishes the write when gNomerOkna returns to -1, or restores the snapshot after more than
 * 10 ticks.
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
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

/**
 * The RefreshOkno thread reads only otkritoOkno and handler; every view and the other fields are
 * touched on the main thread, through the messages it posts.
 */
public class KonfiguraciyaTehnParActivity extends Activity {

    /**
     * Each spinner's selected position is stored in the shared object as a decimal string, so a
     * position doubles as the saved code.
     */
    Spinner mViborKontrolya, mViborWeroh, mViborMaterialTruba, mViborMaterialSU, mViborOtboraDavl, mViborVidTrubi;
    TextView mTextKontrolya, mTextDostup;
    CalendarView mCalendar;
    ImageButton mDostup;
    LinearLayout mLayoutKalendar;
    /**
     * The text of these fields is copied into the shared object exactly as typed; nothing here
     * parses or range-checks it.
     */
    EditText mKontrol, mDSU, mR, mDIT, mWerox, md0, mD0;
    RelativeLayout mLayout;
    Button mPrimenit;

    /**
     * Each array is sized to exactly the entries onCreate fills. The material list backs two
     * spinners, and position 0 of it and of the pipe list is the entry that reveals a free-value
     * field.
     */
    String array_viborKontrolya[] = new String[2], array_viborOtborDavl[] = new String[3]
            , array_viborMaterial[] = new String[40], array_viborWerox[] = new String[2]
            , array_viborVidTrubi[] = new String[24];

    /**
     * Created with the activity but started only at the end of onCreate, once otkritoOkno is true.
     */
    RefreshOkno refreshOkno = new RefreshOkno();

    final static int STATE_REFRESH = 1;

    /**
     * tekUrDostupa holds the level code parsed from gGSPTekUroven (1, 2, 4 or 8 are shown); time
     * counts one-second ticks since Apply.
     */
    int tekUrDostupa, time;
    /**
     * otkritoOkno keeps the refresh loop running; nagataKnopka is true from Apply until the write
     * completes or times out, and makes Apply ignore taps in between.
     */
    boolean otkritoOkno, nagataKnopka;
    /**
     * Snapshot of 17 shared values (indices 0 to 16) taken just before a write, used to roll back
     * on timeout.
     */
    String zapomnitPrediduwie[] = new String[20];

    /**
     * Apply needs tekUrDostupa >= 4, so level codes 4 and 8 pass and 1 and 2 are refused.
     */
    int neobhodimiiUrDostupa = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tehnpar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mViborKontrolya = (Spinner) findViewById(R.id.dVibroMetodKontrolya);
        mViborWeroh = (Spinner) findViewById(R.id.dVibroMaterialWeroh);
        mViborMaterialTruba = (Spinner) findViewById(R.id.dVibroMaterialTruba);
        mViborMaterialSU = (Spinner) findViewById(R.id.dVibroMaterialSU);
        mViborOtboraDavl = (Spinner) findViewById(R.id.dVibroOtborDavleniya);
        mViborVidTrubi = (Spinner) findViewById(R.id.dVibroVidaTruba);

        mTextKontrolya = (TextView) findViewById(R.id.dTextKonrol);

        mCalendar = (CalendarView) findViewById(R.id.dCalendarTehnParam);
        mDostup = (ImageButton) findViewById(R.id.dUrovenTehnParam);
        mTextDostup = (TextView) findViewById(R.id.dTextTehnParam);
        mLayoutKalendar = (LinearLayout) findViewById(R.id.dLayoutKalendar);

        mKontrol = (EditText) findViewById(R.id.dKontrol);
        mDSU = (EditText) findViewById(R.id.dSU20);
        mR = (EditText) findViewById(R.id.dR);
        mDIT = (EditText) findViewById(R.id.dIT20);
        mWerox = (EditText) findViewById(R.id.dWerox);
        md0 = (EditText) findViewById(R.id.dd0);
        mD0 = (EditText) findViewById(R.id.dD0);

        mLayout = (RelativeLayout) findViewById(R.id.dLayoutTehnParam);

        //выбор метода контроля
        array_viborKontrolya[0] = "Период контр.";
        array_viborKontrolya[1] = "Дата контр.";
        // Position 0 is the interval method and 1 the date method; podgotovitNaZapis saves this as
        // "0" or "1", and nastroikaProgres and refreshOknoOdinRaz test for "1".
        ArrayAdapter<String> adapterKontrolya = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborKontrolya);
        mViborKontrolya.setAdapter(adapterKontrolya);

        //выбор способа отбора давления
        array_viborOtborDavl[0] = "Угловой";
        array_viborOtborDavl[1] = "Трехрадиусный";
        array_viborOtborDavl[2] = "Фланцевый";
        ArrayAdapter<String> adapterOtborDavle = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborOtborDavl);
        mViborOtboraDavl.setAdapter(adapterOtborDavle);

        //выбор материала СУ
        array_viborMaterial[0] = "Другой";
        array_viborMaterial[1] = "35Л";
        array_viborMaterial[2] = "45Л";
        array_viborMaterial[3] = "20ХМЛ";
        array_viborMaterial[4] = "12Х18Н9ТЛ";
        array_viborMaterial[5] = "15К, 20К";
        array_viborMaterial[6] = "22К";
        array_viborMaterial[7] = "16ГС (15ГС, 17ГС, 20ГС)";
        array_viborMaterial[8] = "09Г2С (10Г2С, 09Г2)";
        array_viborMaterial[9] = "10";
        array_viborMaterial[10] = "15";
        array_viborMaterial[11] = "20";
        array_viborMaterial[12] = "30, 35";
        array_viborMaterial[13] = "40, 45";
        array_viborMaterial[14] = "10Г2";
        array_viborMaterial[15] = "38ХА";
        array_viborMaterial[16] = "40Х";
        array_viborMaterial[17] = "15ХМ";
        array_viborMaterial[18] = "30ХМ, 30ХМА";
        array_viborMaterial[19] = "12Х1МФ";
        array_viborMaterial[20] = "25Х1МВ";
        array_viborMaterial[21] = "25Х2М1Ф";
        array_viborMaterial[22] = "15Х5М";
        array_viborMaterial[23] = "18Х2Н4МА";
        array_viborMaterial[24] = "38ХН3МФА";
        array_viborMaterial[25] = "08Х13";
        array_viborMaterial[26] = "12Х13";
        array_viborMaterial[27] = "20Х13";
        array_viborMaterial[28] = "30Х13";
        array_viborMaterial[29] = "10Х14Г14Н4Т";
        array_viborMaterial[30] = "08Х18Н10";
        array_viborMaterial[31] = "12Х18Н9Т (12Х17, 08Х17Т)";
        array_viborMaterial[32] = "12Х18Н12Т, 12Х18Н10Т (15Х25Т)";
        array_viborMaterial[33] = "08Х18Н10Т";
        array_viborMaterial[34] = "08Х22Н6Т";
        array_viborMaterial[35] = "37Х12Н8Г8МФБ";
        array_viborMaterial[36] = "31Х19Н9МВБТ";
        array_viborMaterial[37] = "06ХН28МДТ";
        array_viborMaterial[38] = "20Л";
        array_viborMaterial[39] = "25Л";

        // Saved material codes are indexes into this array, so inserting or reordering entries
        // changes what earlier saved codes mean.
        ArrayAdapter<String> adapterMaterialSU = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborMaterial);
        mViborMaterialSU.setAdapter(adapterMaterialSU);

        //выбор материала ИТ
        ArrayAdapter<String> adapterMaterialTruba = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborMaterial);
        mViborMaterialTruba.setAdapter(adapterMaterialTruba);

        //выбор вида ИТ
        array_viborVidTrubi[0] = "Другой";
        array_viborVidTrubi[1] = "Стальная новая нерж.";
        array_viborVidTrubi[2] = "Стальная новая бесш. холоднотянутая";
        array_viborVidTrubi[3] = "Стальная новая бесш. горячей вытяжки";
        array_viborVidTrubi[4] = "Стальная новая бесш. катаная";
        array_viborVidTrubi[5] = "Стальная новая сварная продолбно";
        array_viborVidTrubi[6] = "Стальная новая сварная спирально";
        array_viborVidTrubi[7] = "Стальная слегка ржавая";
        array_viborVidTrubi[8] = "Стальная ржавая";
        array_viborVidTrubi[9] = "Стальная покрытая накипью";
        array_viborVidTrubi[10] = "Стальная сильное покрытие накипью";
        array_viborVidTrubi[11] = "Стальная битуминизированная новая";
        array_viborVidTrubi[12] = "Стальная битуминизированная обычная";
        array_viborVidTrubi[13] = "Стальная оцинкованная";
        array_viborVidTrubi[14] = "Чугунная новая";
        array_viborVidTrubi[15] = "Чугунная ржавая";
        array_viborVidTrubi[16] = "Чугунная покрытая накипью";
        array_viborVidTrubi[17] = "Чугунная битуминизированная новая";
        array_viborVidTrubi[18] = "Латунная новая";
        array_viborVidTrubi[19] = "Медная новая";
        array_viborVidTrubi[20] = "Алюминиевая новая";
        array_viborVidTrubi[21] = "Пластмассовая новая";
        array_viborVidTrubi[22] = "Асбоцементная новая";
        array_viborVidTrubi[23] = "Асбоцементная непокрытая обычная";

        ArrayAdapter<String> adapterVidIT = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborVidTrubi);
        mViborVidTrubi.setAdapter(adapterVidIT);

        //выбор типа величины шероховатости
        array_viborWerox[0] = "Экв. шерох., мм";
        array_viborWerox[1] = "Ср. откл. проф., мм";
        ArrayAdapter<String> adapterWeroh = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_dropdown_item_two, array_viborWerox);
        mViborWeroh.setAdapter(adapterWeroh);

        //функция снятия данных со спинера
        mViborMaterialSU.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (position == 0) {
                    //включить поле для ввода значения
                    md0.setVisibility(View.VISIBLE);
                } else {
                    //выключить поле для ввода значения
                    md0.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mViborMaterialTruba.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (position == 0) {
                    //включить поле для ввода значения
                    mD0.setVisibility(View.VISIBLE);
                } else {
                    //выключить поле для ввода значения
                    mD0.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Switching the method relabels the field, collapses or expands the calendar, and refills
        // mKontrol from the shared object, so unsaved text typed in the field is replaced.
        mViborKontrolya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The application class must be GlobalClass, or this cast throws
                // ClassCastException.
                GlobalClass globalVariable = (GlobalClass) getApplicationContext();

                if (position == 0) {
                    mTextKontrolya.setText("Интервал между контр., лет");
                    SvernutKalendar();
                    mKontrol.setText(globalVariable.gIntervalKontrolya);
                } else {
                    mTextKontrolya.setText("Дата контр.");
                    RazvernutKalendar();
                    mKontrol.setText(globalVariable.gDataKontrolya);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mViborVidTrubi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (position == 0) {
                    //включить поле для ввода значения
                    mWerox.setVisibility(View.VISIBLE);
                } else {
                    //выключить поле для ввода значения
                    mWerox.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            // CalendarView months are zero-based, hence the +1. For example, dayOfMonth 5 and
            // month 2 give den "05" and mesyac "03", so the field shows "05.03." followed by the
            // year.
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                String den, mesyac, god;

                if (dayOfMonth < 10) {
                    den = "0" + String.valueOf(dayOfMonth);
                } else {
                    den = String.valueOf(dayOfMonth);
                }

                if (month + 1 < 10) {
                    mesyac = "0" + String.valueOf(month + 1);
                } else {
                    mesyac = String.valueOf(month + 1);
                }

                god = String.valueOf(year);

                // The parts are stored unpadded ("5", "3"), while only gDataKontrolyaNaZapis is
                // padded. gDataKontrolya itself changes only when Apply copies this string across.
                globalVariable.gDenKontrolya = String.valueOf(dayOfMonth);
                globalVariable.gMesyacKontrolya = String.valueOf(month + 1);
                globalVariable.gGodKontrolya = String.valueOf(year);
                globalVariable.gDataKontrolyaNaZapis = den + "." + mesyac + "." + god;

                mKontrol.setText(globalVariable.gDataKontrolyaNaZapis);

            }
        });

        mPrimenit = (Button) findViewById(R.id.dPrimenitTehn);

        // Apply flow: access check, then pending-write check, then required fields, and only then
        // the write.
        mPrimenit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (tekUrDostupa >= neobhodimiiUrDostupa) {

                    if (!nagataKnopka) {
                        // Only emptiness is checked; md0 and mD0 are not required. A hidden mWerox
                        // still counts, since hiding keeps its text.
                        if (!mDSU.getText().toString().equals("") && !mR.getText().toString().equals("") && !mKontrol.getText().toString().equals("") && !mDIT.getText().toString().equals("") && !mWerox.getText().toString().equals("")) {
                            // The snapshot must come before podgotovitNaZapis overwrites the
                            // shared values, or a timeout would "restore" the new ones.
                            zapomnitStarieZnacheniya();

                            podgotovitNaZapis();
                            // Restarts the timeout count that otmenaZapisiProverka advances each
                            // tick.
                            time = 0;
                            nagataKnopka = true;
                            // This must run after podgotovitNaZapis, because it reads
                            // gMetodKontrolya, which that call has just set from the spinner.
                            nastroikaProgres();
                            // This activity is not finished, so its refresh thread keeps ticking
                            // while the loading screen is shown and can detect completion or
                            // timeout.
                            Intent intent = new Intent(KonfiguraciyaTehnParActivity.this, GSPZagruzkiActivity.class);
                            startActivity(intent);
                        } else {
                            showToast("Введены не все параметры");
                        }
                    }

                } else {
                    showToast("Не достаточный уровень доступа");
                }

            }
        });

        // The chosen level is not read back here; the next tick picks it up from gGSPTekUroven.
        mDostup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(KonfiguraciyaTehnParActivity.this, DostupActivity.class);
                startActivity(intent);
            }
        });

        // otkritoOkno must be set before start(); otherwise run() could see false and exit at
        // once.
        refreshOknoOdinRaz();
        otkritoOkno = true;
        refreshOkno.start();
    }

    /**
     * Clearing otkritoOkno lets the refresh loop end after its current sleep, and gNomerOkna is
     * reset to -1 before the activity finishes.
     */
    void ZakritieOkna() {
        otkritoOkno = false;
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna = -1;
        finish();
    }

    /**
     * Sets the number of steps the loading screen expects: 17 for the date method ("1"), 15 for
     * any other code. It also resets gNomerOprosa to 0 and marks work in progress with gRabota.
     */
    void nastroikaProgres(){
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        if (globalVariable.gMetodKontrolya.equals("1")){
            globalVariable.gMaxNomerOprosa = 17;
        }
        else{
            globalVariable.gMaxNomerOprosa = 15;
        }

        globalVariable.gNomerOprosa = 0;

        globalVariable.gStatus = "Подождите, идет запись";
        globalVariable.gRabota = true;
    }

    /**
     * Runs once per tick. While a write is pending, time goes 1, 2, and so on; on the 11th tick
     * time > 10 holds, so the write is marked as an error, Apply is re-enabled, and the snapshot
     * is restored.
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
     * Copies the spinner positions and field texts into the shared object and sets gNomerOkna to
     * 7. A later tick that finds it back at -1 while nagataKnopka is set counts the write as done.
     */
    void podgotovitNaZapis() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        globalVariable.gOtborDavleniya = String.valueOf(mViborOtboraDavl.getSelectedItemPosition());
        globalVariable.gViborVidTrubi = String.valueOf(mViborVidTrubi.getSelectedItemPosition());
        globalVariable.gMaterialSU = String.valueOf(mViborMaterialSU.getSelectedItemPosition());
        globalVariable.gMetodKontrolya = String.valueOf(mViborKontrolya.getSelectedItemPosition());
        globalVariable.gMaterialIT = String.valueOf(mViborMaterialTruba.getSelectedItemPosition());
        globalVariable.gViborWerox = String.valueOf(mViborWeroh.getSelectedItemPosition());
        globalVariable.gd20 = mDSU.getText().toString();
        globalVariable.gRadiusZakrugleniya = mR.getText().toString();
        // With the date method (position 1) the field shows the date, not the interval.
        if (mViborKontrolya.getSelectedItemPosition() == 0)
            globalVariable.gIntervalKontrolya = mKontrol.getText().toString();
        globalVariable.gD20 = mDIT.getText().toString();
        globalVariable.gZnachenieWerox = mWerox.getText().toString();
        globalVariable.gNomerOkna = 7;
        // Copies the date last picked on the calendar whatever the method is, so with the interval
        // method the stored date stays as previously picked.
        globalVariable.gDataKontrolya = globalVariable.gDataKontrolyaNaZapis;
        globalVariable.gd0 = md0.getText().toString();
        globalVariable.gD0 = mD0.getText().toString();
    }

    /**
     * Fixed slot layout: 0 to 10 are the selection and size values, 11 to 13 the three remembered
     * date parts, and 14 to 16 the pipe kind and the two free material values.
     * vernutStarieZnacheniya must use the same indexes.
     */
    void zapomnitStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        zapomnitPrediduwie[0] = globalVariable.gOtborDavleniya;
        zapomnitPrediduwie[1] = globalVariable.gMaterialSU;
        zapomnitPrediduwie[2] = globalVariable.gMetodKontrolya;
        zapomnitPrediduwie[3] = globalVariable.gMaterialIT;
        zapomnitPrediduwie[4] = globalVariable.gViborWerox;
        zapomnitPrediduwie[5] = globalVariable.gd20;
        zapomnitPrediduwie[6] = globalVariable.gRadiusZakrugleniya;
        zapomnitPrediduwie[7] = globalVariable.gIntervalKontrolya;
        zapomnitPrediduwie[8] = globalVariable.gKolichestvoCiklovShodimosti;
        zapomnitPrediduwie[9] = globalVariable.gD20;
        zapomnitPrediduwie[10] = globalVariable.gZnachenieWerox;
        zapomnitPrediduwie[11] = globalVariable.gZapomnitDay;
        zapomnitPrediduwie[12] = globalVariable.gZapomnitMonth;
        zapomnitPrediduwie[13] = globalVariable.gZapomnitYear;
        zapomnitPrediduwie[14] = globalVariable.gViborVidTrubi;
        zapomnitPrediduwie[15] = globalVariable.gd0;
        zapomnitPrediduwie[16] = globalVariable.gD0;

    }

    /**
     * Writes the snapshot back in the same slot order, rebuilds the date string, and reloads the
     * views so the screen matches the restored values.
     */
    void vernutStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        globalVariable.gOtborDavleniya = zapomnitPrediduwie[0];
        globalVariable.gMaterialSU = zapomnitPrediduwie[1];
        globalVariable.gMetodKontrolya = zapomnitPrediduwie[2];
        globalVariable.gMaterialIT = zapomnitPrediduwie[3];
        globalVariable.gViborWerox = zapomnitPrediduwie[4];
        globalVariable.gd20 = zapomnitPrediduwie[5];
        globalVariable.gRadiusZakrugleniya = zapomnitPrediduwie[6];
        globalVariable.gIntervalKontrolya = zapomnitPrediduwie[7];
        globalVariable.gKolichestvoCiklovShodimosti = zapomnitPrediduwie[8];
        globalVariable.gD20 = zapomnitPrediduwie[9];
        globalVariable.gZnachenieWerox = zapomnitPrediduwie[10];
        globalVariable.gDenKontrolya = zapomnitPrediduwie[11];
        globalVariable.gMesyacKontrolya = zapomnitPrediduwie[12];
        globalVariable.gGodKontrolya = zapomnitPrediduwie[13];
        globalVariable.gViborVidTrubi = zapomnitPrediduwie[14];
        globalVariable.gd0 = zapomnitPrediduwie[15];
        globalVariable.gD0 = zapomnitPrediduwie[16];
        // The rebuilt date uses the unpadded parts, so slots holding "5", "3" and a year give
        // "5.3." plus the year, not the padded form the calendar writes.
        globalVariable.gDataKontrolya = globalVariable.gDenKontrolya + "." + globalVariable.gMesyacKontrolya + "." + globalVariable.gGodKontrolya;

        refreshOknoOdinRaz();
    }

    /**
     * Maps error codes 0 to 3 to a background image; any other code leaves the current background.
     */
    void obnovitStatusOwibkiOprosa() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        switch (globalVariable.gNomerOwibki) {
            case 0: {
                mLayout.setBackgroundResource(R.drawable.glavnayanetowibki);
                break;
            }
            case 1: {
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_write);
                break;
            }

            case 2: {
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_read);
                break;
            }
            case 3: {
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka);
                break;
            }

        }
    }

    void obnovitStatusUrovnya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        // Integer.valueOf throws if gGSPTekUroven is null or not a number. An unknown code still
        // sets tekUrDostupa but leaves the icon and text unchanged.
        tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);

        // Level codes 1, 2, 4 and 8 are shown as "0" to "3"; only code 1 uses the closed lock.
        switch (tekUrDostupa) {
            case 1: {
                mDostup.setImageResource(R.drawable.ic_lock_black_24dp);
                mTextDostup.setText("0");
                break;
            }
            case 2: {
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("1");
                break;
            }
            case 4: {
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("2");
                break;
            }
            case 8: {
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("3");
                break;
            }
        }
    }

    /**
     * The calendar is shown or hidden by its container's height rather than its visibility;
     * WRAP_CONTENT restores its natural size.
     */
    void RazvernutKalendar() {
        ViewGroup.LayoutParams params = mLayoutKalendar.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutKalendar.setLayoutParams(params);
    }

    /**
     * Height 0 hides the calendar without removing it, so its listener stays attached.
     */
    void SvernutKalendar() {
        ViewGroup.LayoutParams params = mLayoutKalendar.getLayoutParams();
        params.height = 0;
        mLayoutKalendar.setLayoutParams(params);
    }


    /**
     * Opens KonfiguraciyaActivity and closes this screen through ZakritieOkna, which also stops
     * the refresh loop and resets gNomerOkna.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(KonfiguraciyaTehnParActivity.this, KonfiguraciyaActivity.class);
        startActivity(intent);
        ZakritieOkna();
    }

    /**
     * Clearing the flag ends the refresh thread after at most one more message and sleep.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        otkritoOkno = false;
    }


    class RefreshOkno extends Thread {
        /**
         * Posts one STATE_REFRESH message about every 1000 ms. The flag is checked only between
         * iterations, and an interrupted sleep is logged and the loop goes on.
         */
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

    /**
     * Any exception ends the load at the failing step. A null or non-numeric code, for instance,
     * leaves that spinner and every later field as they were.
     */
    void refreshOknoOdinRaz() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        try {
            mViborOtboraDavl.setSelection(Integer.valueOf(globalVariable.gOtborDavleniya));
            mViborVidTrubi.setSelection(Integer.valueOf(globalVariable.gViborVidTrubi));
            mViborMaterialSU.setSelection(Integer.valueOf(globalVariable.gMaterialSU));
            mViborKontrolya.setSelection(Integer.valueOf(globalVariable.gMetodKontrolya));
            mViborMaterialTruba.setSelection(Integer.valueOf(globalVariable.gMaterialIT));
            mViborWeroh.setSelection(Integer.valueOf(globalVariable.gViborWerox));
            mDSU.setText(globalVariable.gd20);
            md0.setText(globalVariable.gd0);
            mD0.setText(globalVariable.gD0);
            mR.setText(globalVariable.gRadiusZakrugleniya);
            // The shared field shows the date for method "1" and the interval otherwise, matching
            // the method spinner's listener.
            if (globalVariable.gMetodKontrolya.equals("1")) {
                mKontrol.setText(globalVariable.gDataKontrolya);
            } else {
                mKontrol.setText(globalVariable.gIntervalKontrolya);
            }
            mDIT.setText(globalVariable.gD20);
            mWerox.setText(globalVariable.gZnachenieWerox);

        } catch (Exception e) {
        }


    }

    /**
     * Per-tick order: level, background, completion, timeout, stop request. Completion is checked
     * before the timeout, so a write that ends on the same tick is not rolled back.
     */
    void ObnovlenieIzGlobalnix() {

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Any exception here ends the tick silently. For example, a non-numeric gGSPTekUroven in
        // obnovitStatusUrovnya also skips the completion, timeout and stopPotok checks for that
        // second.
        try {
            obnovitStatusUrovnya();
            obnovitStatusOwibkiOprosa();

            // -1 with a pending write means the write ended; the views are reloaded from the
            // shared values and the success status is set.
            if (globalVariable.gNomerOkna == -1 && nagataKnopka) {
                refreshOknoOdinRaz();
                mPrimenit.setClickable(true);
                globalVariable.gStatus = "Успешно";
                nagataKnopka = false;
                globalVariable.gRabota = false;
            }

            otmenaZapisiProverka();

            // stopPotok finishes the activity; onDestroy then clears otkritoOkno, which stops the
            // loop.
            if (globalVariable.stopPotok) {
                finish();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Built during construction with no explicit Looper, so it binds to the constructing thread's
     * looper and runs each tick there. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case STATE_REFRESH: {
                    ObnovlenieIzGlobalnix();
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Short-duration toast used for the missing-fields and access-level messages from Apply.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
