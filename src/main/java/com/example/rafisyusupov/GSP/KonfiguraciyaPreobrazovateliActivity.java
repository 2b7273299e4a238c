/*
 * Lets the user set up four input signals, each either measured or a constant with its own value
 * field, plus a cutoff value, all kept in shared fields of the GlobalClass application object. A
 * background thread posts a refresh message about once a second to a Handler, which redraws the
 * access level and error background, notices a finished write when gNomerOkna returns to -1, and
 * counts ticks toward a timeout. Apply needs access level 4 or higher; it saves the old global
 * values, writes the new ones, sets gNomerOkna to 8, fills the progress fields and opens the
 * loading screen. On timeout the saved values are put back.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class KonfiguraciyaPreobrazovateliActivity extends Activity {

    TextView mDavl, mPerep, mDiag;
    Spinner mViborDavl, mViborPerepad, mViborDiag, mViborTemp;
    EditText mUPPDavl, mUPPPerep, mUPPDiag, mUPPTemp, mOtsechka;
    Button mPrimenit;
    RelativeLayout mLayout;

    ImageButton mDostup;
    TextView mTextDostup;
    /**
     * Raw level read from gGSPTekUroven; the values 1, 2, 4 and 8 are shown as 0 to 3, so with the
     * required level of 4 only shown levels 2 and 3 can apply.
     */
    int tekUrDostupa;

    static final int STATE_REFRESH = 1;
    /**
     * Loop condition of RefreshOkno; clearing it lets the thread stop after its current sleep.
     */
    boolean otkritoOkno;

    /**
     * Index order matters: position 0 means measured, position 1 means constant and is written as
     * code "3".
     */
    String[] array_viborSignal = new String[2];

    /**
     * True from a successful apply until the write completes or times out; it blocks a second
     * apply meanwhile.
     */
    boolean nagataKnopka;
    /**
     * Number of refresh ticks since apply, used by the timeout check.
     */
    int time;

    RefreshOkno refreshOkno = new RefreshOkno();
    /**
     * Only slots 0 to 8 are used, one per saved global value.
     */
    String[] zapomnitPrediduwie = new String[20];
    int neobhodimiiUrDostupa = 4;

    /**
     * Created on the thread that builds the activity, so the refresh work that touches views runs
     * there and not on RefreshOkno.
     */
    Handler handler = new Handler(new Handler.Callback() {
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
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preobrazoveteli);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mViborDavl = (Spinner) findViewById(R.id.dViborVhSignalDavlenie);
        mViborPerepad = (Spinner) findViewById(R.id.dViborVhSignalPerepadDavl);
        mViborDiag = (Spinner) findViewById(R.id.dViborVhSignalPerepadDiagn);
        mViborTemp = (Spinner) findViewById(R.id.dViborVhSignalTemperatura);
        mUPPDavl = (EditText) findViewById(R.id.dTextUPPDavl);
        mUPPPerep = (EditText) findViewById(R.id.dTextUPPPerep);
        mUPPDiag = (EditText) findViewById(R.id.dTextUPPDiag);
        mUPPTemp = (EditText) findViewById(R.id.dTextUPPTemp);
        mOtsechka = (EditText) findViewById(R.id.dTextOtsechka);
        mDavl = (TextView) findViewById(R.id.dTextZnachDavl);
        mPerep = (TextView) findViewById(R.id.dTextZnachPerep);
        mDiag = (TextView) findViewById(R.id.dTextZnachDiag);

        mDostup = (ImageButton) findViewById(R.id.dUrovenPreobrazovateli);
        mTextDostup = (TextView) findViewById(R.id.dTextPreobrazovateli);

        // Each spinner gets its own adapter over the same two-item array.
        array_viborSignal[0] = "Измеряется"; array_viborSignal[1] = "Константа";
        ArrayAdapter<String> adapterSignal_1 = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_two, array_viborSignal); ArrayAdapter<String> adapterSignal_2 = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_two, array_viborSignal); ArrayAdapter<String> adapterSignal_3 = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_two, array_viborSignal); ArrayAdapter<String> adapterSignal_4 = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_two, array_viborSignal);

        mViborDavl.setAdapter(adapterSignal_1); mViborPerepad.setAdapter(adapterSignal_2); mViborDiag.setAdapter(adapterSignal_3); mViborTemp.setAdapter(adapterSignal_4);

        mLayout = (RelativeLayout) findViewById(R.id.dLayoutPreobrazovateli);
        mPrimenit = (Button) findViewById(R.id.dPrimenitPreobrazovateli);

        // Each listener shows the value field only for position 1 (constant); setSelection in
        // refreshOknoOdinRaz also fires these listeners, so field visibility follows the loaded
        // globals.
        mViborDavl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { mUPPDavl.setVisibility(View.INVISIBLE);
                } else { mUPPDavl.setVisibility(View.VISIBLE); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        mViborPerepad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { mUPPPerep.setVisibility(View.INVISIBLE);
                } else { mUPPPerep.setVisibility(View.VISIBLE); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        mViborDiag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { mUPPDiag.setVisibility(View.INVISIBLE);
                } else { mUPPDiag.setVisibility(View.VISIBLE); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        mViborTemp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { mUPPTemp.setVisibility(View.INVISIBLE);
                } else { mUPPTemp.setVisibility(View.VISIBLE); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // The level is re-read on every tick, so a change made on the access screen shows up here
        // within about a second.
        mDostup.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Intent intent = new Intent(KonfiguraciyaPreobrazovateliActivity.this, DostupActivity.class); startActivity(intent); } });

        mPrimenit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tekUrDostupa >= neobhodimiiUrDostupa) {
                    if (nagataKnopka == false) {
                        // Since && binds tighter than ||, this rejects input when any signal set
                        // to constant has an empty value field, or when the cutoff is empty; a
                        // measured signal with an empty field passes.
                        if (String.valueOf(mViborDavl.getSelectedItemPosition()).equals("1")&&mUPPDavl.getText().toString().equals("") || String.valueOf(mViborPerepad.getSelectedItemPosition()).equals("1")&&mUPPPerep.getText().toString().equals("") || String.valueOf(mViborDiag.getSelectedItemPosition()).equals("1")&&mUPPDiag.getText().toString().equals("") || String.valueOf(mViborTemp.getSelectedItemPosition()).equals("1")&&mUPPTemp.getText().toString().equals("") || mOtsechka.getText().toString().equals("")) { showToast("Введены не все параметры");
                        } else {
                            // Old values must be saved before podgotovitNaZapis overwrites the
                            // globals, or a timeout would restore the new values; time is reset so
                            // the timeout counts from this press.
                            zapomnitStarieZnacheniya(); podgotovitNaZapis(); time = 0; nagataKnopka = true; nastroikaProgres(); Intent intent = new Intent(KonfiguraciyaPreobrazovateliActivity.this, GSPZagruzkiActivity.class); startActivity(intent);
                        }
                    }
                } else { showToast("Не достаточный уровень доступа");
                }
            }
        });

        // Fills the controls once before the refresh thread starts.
        refreshOknoOdinRaz();
        otkritoOkno = true; refreshOkno.start();
    }

    /**
     * Stops the refresh loop and sets gNomerOkna to -1 before finishing.
     */
    void ZakritieOkna() { otkritoOkno = false; ((GlobalClass)getApplicationContext()).gNomerOkna = -1; finish(); }

    /**
     * Sets up the shared progress state (11 as maximum, counter at 0, running flag on) for the
     * loading screen to show.
     */
    void nastroikaProgres() { GlobalClass globalVariable = (GlobalClass) getApplicationContext(); globalVariable.gMaxNomerOprosa = 11; globalVariable.gNomerOprosa = 0; globalVariable.gStatus = "Подождите, идет запись"; globalVariable.gRabota = true; }

    // Cancels the write after more than 10 refresh ticks without completion and restores the saved values
    void otmenaZapisiProverka() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        if (nagataKnopka == true) {
            time = time + 1;
            // Example: apply resets time to 0; each tick adds 1, so on the 11th tick time is 11 >
            // 10 and the write is abandoned, about 11 seconds after the press. Clearing
            // nagataKnopka here keeps the success branch from firing on later ticks.
            if (time > 10) { globalVariable.gNomerOkna = -1; globalVariable.gRabota = false; globalVariable.gStatus = "Ошибка"; mPrimenit.setClickable(true); nagataKnopka = false; globalVariable.gRabota = false; time = 0; vernutStarieZnacheniya(); }
        }
    }

    // Spinner position 1 ("constant") is stored as signal code "3"
    void podgotovitNaZapis() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Positions become "0" or "1"; the lines below turn "1" into "3", so measured is stored as
        // "0" and constant as "3".
        globalVariable.gVhSignalDavl = String.valueOf(mViborDavl.getSelectedItemPosition()); globalVariable.gVhSignalPerep = String.valueOf(mViborPerepad.getSelectedItemPosition()); globalVariable.gVhSignalDiag = String.valueOf(mViborDiag.getSelectedItemPosition()); globalVariable.gVhSignalTemp = String.valueOf(mViborTemp.getSelectedItemPosition());
        if (globalVariable.gVhSignalDavl.equals("1")) { globalVariable.gVhSignalDavl = "3"; }
        if (globalVariable.gVhSignalPerep.equals("1")) { globalVariable.gVhSignalPerep = "3"; }
        if (globalVariable.gVhSignalDiag.equals("1")) { globalVariable.gVhSignalDiag = "3"; }
        if (globalVariable.gVhSignalTemp.equals("1")) { globalVariable.gVhSignalTemp = "3"; }
        globalVariable.gUPPDavl = mUPPDavl.getText().toString(); globalVariable.gUPPPerep = mUPPPerep.getText().toString(); globalVariable.gUPPDiag = mUPPDiag.getText().toString(); globalVariable.gUPPTemp = mUPPTemp.getText().toString(); globalVariable.gOtsechka = mOtsechka.getText().toString();
        globalVariable.gNomerOkna = 8;
    }

    void zapomnitStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Snapshot of the nine globals that podgotovitNaZapis overwrites.
        zapomnitPrediduwie[0] = globalVariable.gVhSignalDavl; zapomnitPrediduwie[1] = globalVariable.gVhSignalPerep; zapomnitPrediduwie[2] = globalVariable.gVhSignalDiag; zapomnitPrediduwie[3] = globalVariable.gVhSignalTemp; zapomnitPrediduwie[4] = globalVariable.gUPPDavl; zapomnitPrediduwie[5] = globalVariable.gUPPPerep; zapomnitPrediduwie[6] = globalVariable.gUPPDiag; zapomnitPrediduwie[7] = globalVariable.gUPPTemp; zapomnitPrediduwie[8] = globalVariable.gOtsechka;
    }

    void vernutStarieZnacheniya() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gVhSignalDavl = zapomnitPrediduwie[0]; globalVariable.gVhSignalPerep = zapomnitPrediduwie[1]; globalVariable.gVhSignalDiag = zapomnitPrediduwie[2]; globalVariable.gVhSignalTemp = zapomnitPrediduwie[3]; globalVariable.gUPPDavl = zapomnitPrediduwie[4]; globalVariable.gUPPPerep = zapomnitPrediduwie[5]; globalVariable.gUPPDiag = zapomnitPrediduwie[6]; globalVariable.gUPPTemp = zapomnitPrediduwie[7]; globalVariable.gOtsechka = zapomnitPrediduwie[8];
        // Redraws the controls so they match the restored values.
        refreshOknoOdinRaz();
    }

    /**
     * Error codes 0 to 3 each pick a background; any other code leaves the current one in place.
     */
    void obnovitStatusOwibkiOprosa() { GlobalClass globalVariable = (GlobalClass) getApplicationContext(); switch (globalVariable.gNomerOwibki) { case 0: mLayout.setBackgroundResource(R.drawable.glavnayanetowibki); break; case 1: mLayout.setBackgroundResource(R.drawable.glavnayaowibka_write); break; case 2: mLayout.setBackgroundResource(R.drawable.glavnayaowibka_read); break; case 3: mLayout.setBackgroundResource(R.drawable.glavnayaowibka); break; } }

    void obnovitStatusUrovnya() {
        // Integer.valueOf throws on a non-numeric level; the exception lands in the catch of
        // ObnovlenieIzGlobalnix and skips the rest of that tick. A level other than 1, 2, 4 or 8
        // is still stored but leaves the icon and text unchanged.
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();  tekUrDostupa = Integer.valueOf(globalVariable.gGSPTekUroven);
        switch (tekUrDostupa) { case 1: mDostup.setImageResource(R.drawable.ic_lock_black_24dp); mTextDostup.setText("0"); break; case 2: mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp); mTextDostup.setText("1"); break; case 4: mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp); mTextDostup.setText("2"); break; case 8: mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp); mTextDostup.setText("3"); break; }
    }

    /**
     * Opens the parent configuration screen and closes this one, which also stops the refresh
     * thread.
     */
    public void onBackPressed() { super.onBackPressed(); Intent intent = new Intent(this, KonfiguraciyaActivity.class); startActivity(intent); ZakritieOkna(); }
    /**
     * Also ends the refresh loop when the activity is destroyed by other means, such as finish()
     * after stopPotok.
     */
    protected void onDestroy() { super.onDestroy(); otkritoOkno = false; }

    void refreshOknoOdinRaz() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Only "3" selects constant; any other value shows measured. A null global throws on
        // equals, and the empty catch then leaves every later control unfilled.
        try { if (globalVariable.gVhSignalDavl.equals("3")) { mViborDavl.setSelection(Integer.valueOf("1")); } else { mViborDavl.setSelection(Integer.valueOf("0")); }  if (globalVariable.gVhSignalPerep.equals("3")) { mViborPerepad.setSelection(Integer.valueOf("1")); } else { mViborPerepad.setSelection(Integer.valueOf("0")); }  if (globalVariable.gVhSignalDiag.equals("3")) { mViborDiag.setSelection(Integer.valueOf("1")); } else { mViborDiag.setSelection(Integer.valueOf("0")); }  if (globalVariable.gVhSignalTemp.equals("3")) { mViborTemp.setSelection(Integer.valueOf("1")); } else { mViborTemp.setSelection(Integer.valueOf("0")); }
            mUPPDavl.setText(globalVariable.gUPPDavl); mUPPPerep.setText(globalVariable.gUPPPerep); mUPPDiag.setText(globalVariable.gUPPDiag); mUPPTemp.setText(globalVariable.gUPPTemp); mOtsechka.setText(globalVariable.gOtsechka);
        } catch (Exception e) { }
    }

    void ObnovlenieIzGlobalnix() {
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // A write counts as done when gNomerOkna is back at -1 while a press is pending; this
        // check runs before otmenaZapisiProverka, so completion on the same tick as the timeout
        // counts as success. stopPotok closes the screen from the shared state.
        try { obnovitStatusUrovnya(); obnovitStatusOwibkiOprosa(); if (globalVariable.gNomerOkna == -1 && nagataKnopka == true) {  refreshOknoOdinRaz(); mPrimenit.setClickable(true); globalVariable.gStatus = "Успешно"; nagataKnopka = false; globalVariable.gRabota = false; }  otmenaZapisiProverka();  if (globalVariable.stopPotok == true) { finish(); } } catch (Exception e) { }
    }


    class RefreshOkno extends Thread {
        public void run() {
            // One refresh message, then a 1000 ms sleep, so ticks come about once a second; an
            // interrupt is only printed and the loop goes on while otkritoOkno stays true.
            while (otkritoOkno == true) {
                try { Message message = Message.obtain(); message.what = STATE_REFRESH; handler.sendMessage(message); TimeUnit.MILLISECONDS.sleep(1000); } catch (InterruptedException e) { e.printStackTrace();  }
            }
        }
    }


    private void showToast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }
}
