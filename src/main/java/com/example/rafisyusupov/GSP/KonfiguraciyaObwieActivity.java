/*
 * Edits a group of device settings (three text values and four on/off flags) held as strings in
 * the shared GlobalClass object, and writes them back through a write request. onCreate fills the
 * controls once. The Apply button checks the access level, saves the current globals, copies the
 * controls into the globals, and sets gNomerOkna to the write state. A background thread posts a
 * tick each second while not offline. Each tick refreshes the lock icon and error background, then
 * either detects completion (gNomerOkna back to -1) or, after enough ticks without it, restores
 * the saved values and marks the status as an error.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class KonfiguraciyaObwieActivity extends Activity {
    /**
     * Started once at the end of onCreate; a Thread cannot be restarted.
     */
    RefreshOkno refreshOkno=new RefreshOkno();
    Switch mFlagVremya, mFlagRotaciya, mFlagGPRS, mFlagVkl;
    EditText mUPPDavl,mUPPTemp,mUPPKoeff;
    ImageButton mDostup;
    TextView mTextDostup;
    String[] zapomnitPrediduwie=new String[20];
    /**
     * nagataKnopka marks a pending write. time counts the ticks spent waiting for it and is read
     * by otmenaZapisiProverka.
     */
    boolean otkritoOkno, nagataKnopka,nagataSmenit;
    Button mPrimenit;
    /**
     * The value 4 is compared with the raw gGSPTekUroven number, which obnovitStatusUrovnya shows
     * as "2". So raw levels 4 and 8 can write, and 1 and 2 cannot.
     */
    int neobhodimiiUrDostupa=4,tekUrDostupa,time;
    RelativeLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.obwie);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mUPPDavl =(EditText)findViewById(R.id.dUPPDavl);
        mUPPTemp=(EditText)findViewById(R.id.dUPPTemp);
        mUPPKoeff=(EditText)findViewById(R.id.dUPPKoefSg);
        mFlagVremya =(Switch) findViewById(R.id.dFlagTekuwayaVremya);
        mFlagRotaciya=(Switch)findViewById(R.id.dFlagRotaciya);
        mFlagGPRS=(Switch)findViewById(R.id.dFlagGPRS);
        mFlagVkl =(Switch) findViewById(R.id.dFlagVkl);
        mPrimenit =(Button)findViewById(R.id.dPrimenitObwie2);
        mDostup=(ImageButton)findViewById(R.id.dUrovenObwie);
        mTextDostup=(TextView)findViewById(R.id.dTextObwie);
        // The access screen is opened without finishing this one. Because every tick re-reads
        // gGSPTekUroven, a changed level shows up here on the next tick.
        mDostup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KonfiguraciyaObwieActivity.this,DostupActivity.class);
                startActivity(intent);
            }
        });
        mLayout=(RelativeLayout)findViewById(R.id.dLayoutObwie);
        mPrimenit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tekUrDostupa is only set by obnovitStatusUrovnya on a tick. While gOfflain is
                // true no ticks arrive, so it stays 0 and Apply always shows the toast.
                if (tekUrDostupa>=neobhodimiiUrDostupa){
                    if (!nagataKnopka){
                        // The snapshot must come before podgotovitNaZapis, which overwrites the
                        // same globals with the edited values.
                        zapomnitStarieZnacheniya();
                        podgotovitNaZapis();
                        // Restarts the timeout count for this write.
                        time=0;
                        nagataKnopka=true;
                        nastroikaProgres();
                        Intent intent=new Intent(KonfiguraciyaObwieActivity.this,GSPZagruzkiActivity.class);
                        startActivity(intent);
                    }
                }

                else{
                    showToast("Не достаточный уровень доступа");
                }
            }
        });
        // Fills the controls before the thread starts, so they show the globals even if no tick
        // ever arrives.
        refreshOknoOdinRaz();
        otkritoOkno=true;
        refreshOkno.start();
    }
    /**
     * Stops the loop, clears gNomerOkna to -1, and finishes the screen.
     */
    void ZakritieOkna() {
        otkritoOkno=false;
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        gClass2.gNomerOkna = -1;
            finish();
    }
    void nastroikaProgres() {
        GlobalClass gClass = (GlobalClass) getApplicationContext();
        // The poll bound depends on the time switch: 14 when it is checked, 8 when it is not.
        if (mFlagVremya.isChecked())
            gClass.gMaxNomerOprosa = 14;
        else
            gClass.gMaxNomerOprosa = 8;
        gClass.gNomerOprosa = 0;
        gClass.gStatus = "Подождите, идет запись";
        gClass.gRabota = true;
    }
    /**
     * Runs once per tick. Only a pending write advances the count, and nothing advances it while
     * offline.
     */
    void otmenaZapisiProverka(){
        GlobalClass gClass = (GlobalClass) getApplicationContext();
        if (nagataKnopka) {
            time++;
            // time is 1 after the first waiting tick. On the 21st tick time becomes 21 > 20, so
            // the write is abandoned after about 21 seconds.
            if (time > 20) {
                gClass.gNomerOkna = -1;
                gClass.gRabota = false;
                gClass.gStatus = "Ошибка";
                mPrimenit.setClickable(true);
                nagataKnopka = false;
                gClass.gRabota = false;
                time = 0;
                // Puts the snapshot back into the globals and redraws the controls, so the fields
                // again show the values from before the failed write.
                vernutStarieZnacheniya();
            }
        }
    }
    /**
     * Text is copied exactly as typed, with no check. Each switch becomes "1" when checked and "0"
     * otherwise.
     */
    void podgotovitNaZapis(){
        GlobalClass gClass=(GlobalClass) getApplicationContext();
        gClass.gUPPP=mUPPDavl.getText().toString();
        gClass.gUPPK=mUPPKoeff.getText().toString();
        gClass.gUPPT=mUPPTemp.getText().toString();
        if (mFlagRotaciya.isChecked())
            gClass.gFlagRotaciya="1";
        else
            gClass.gFlagRotaciya="0";
        if (mFlagVkl.isChecked())
            gClass.gFlagVkl="1";
        else
            gClass.gFlagVkl="0";
        if (mFlagGPRS.isChecked())
            gClass.gFlagGPRS="1";
        else
            gClass.gFlagGPRS="0";
        if (mFlagVremya.isChecked())
            gClass.gSmenaVremeni="1";
        else
            gClass.gSmenaVremeni="0";
        // Set last, after every value global is filled, so the write state never points at
        // half-copied values.
        gClass.gNomerOkna = PoiskTwoActivity.STATE_ZAPIS_OBWIE;
    }
    /**
     * Only slots 0 to 6 are used. vernutStarieZnacheniya reads them back in the same order.
     */
    void zapomnitStarieZnacheniya() {
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        zapomnitPrediduwie[0]=gClass2.gUPPP;
        zapomnitPrediduwie[1]=gClass2.gUPPK;
        zapomnitPrediduwie[2]=gClass2.gUPPT;
        zapomnitPrediduwie[3]=gClass2.gFlagRotaciya;
        zapomnitPrediduwie[4]=gClass2.gFlagVkl;
        zapomnitPrediduwie[5]=gClass2.gFlagGPRS;
        zapomnitPrediduwie[6]=gClass2.gSmenaVremeni;
    }
    void vernutStarieZnacheniya(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
                gClass2.gUPPP=zapomnitPrediduwie[0];
                gClass2.gUPPK=zapomnitPrediduwie[1];
                gClass2.gUPPT=zapomnitPrediduwie[2];
                gClass2.gFlagRotaciya=zapomnitPrediduwie[3];
                gClass2.gFlagVkl=zapomnitPrediduwie[4];
                gClass2.gFlagGPRS=zapomnitPrediduwie[5];
                gClass2.gSmenaVremeni=zapomnitPrediduwie[6];
                refreshOknoOdinRaz();
    }


    void obnovitStatusOwibkiOprosa(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        switch (gClass2.gNomerOwibki) {
            case 0:
                mLayout.setBackgroundResource(R.drawable.glavnayanetowibki);
                break;
            case 1:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_write);
                break;
            case 2:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka_read);
                break;
            case 3:
                mLayout.setBackgroundResource(R.drawable.glavnayaowibka);
                break;
        }
    }
    /**
     * Maps raw levels to displayed digits: 1 shows a closed lock with "0"; 2, 4 and 8 show an open
     * lock with "1", "2" and "3".
     */
    void obnovitStatusUrovnya(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        // A non-numeric gGSPTekUroven throws here. The caller's catch then skips the error
        // background, completion and timeout checks for that tick.
        tekUrDostupa=Integer.valueOf(gClass2.gGSPTekUroven);
        switch (tekUrDostupa){
            // Level 0, and any value other than 1, 2, 4 or 8, leaves the icon and text unchanged.
            case 0:
                break;
            case 1:
                mDostup.setImageResource(R.drawable.ic_lock_black_24dp);
                mTextDostup.setText("0");
                break;
            case 2:
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("1");
                break;
            case 4:
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("2");
                break;
            case 8:
                mDostup.setImageResource(R.drawable.ic_lock_open_black_24dp);
                mTextDostup.setText("3");
                break;
        }
    }
    /**
     * super.onBackPressed finishes this screen, and the configuration menu is started in its
     * place.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,KonfiguraciyaActivity.class);
        this.startActivity(intent);
        ZakritieOkna();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only stops the loop; gNomerOkna is left as it is.
        otkritoOkno=false;
    }

    class RefreshOkno extends Thread {
        public void run() {
            // The GlobalClass reference is taken once, but gOfflain is read again on every pass.
            GlobalClass gClass = (GlobalClass)getApplicationContext();
            while (otkritoOkno){
                try {
                    // While offline the loop keeps sleeping without posting, so it still ends when
                    // otkritoOkno is cleared.
                    if (!gClass.gOfflain) {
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
            /**
             * Does nothing while offline. Otherwise it copies the globals into the controls.
             */
            void refreshOknoOdinRaz(){
                GlobalClass gClass = (GlobalClass) getApplicationContext();
                if (!gClass.gOfflain) {
                    try {
                        // The text fields are set before the flags. If a flag global is null, its
                        // equals call throws and the empty catch leaves that switch and all later
                        // switches unchanged.
                        mUPPDavl.setText(gClass.gUPPP);
                        mUPPTemp.setText(gClass.gUPPT);
                        mUPPKoeff.setText(gClass.gUPPK);
                        if (gClass.gFlagRotaciya.equals("1"))
                            mFlagRotaciya.setChecked(true);
                        else
                            mFlagRotaciya.setChecked(false);
                        if (gClass.gFlagVkl.equals("1"))
                            mFlagVkl.setChecked(true);
                        else
                            mFlagVkl.setChecked(false);
                        if (gClass.gFlagGPRS.equals("1"))
                            mFlagGPRS.setChecked(true);
                        else
                            mFlagGPRS.setChecked(false);
                        if (gClass.gSmenaVremeni.equals("1"))
                            mFlagVremya.setChecked(true);
                        else
                            mFlagVremya.setChecked(false);
                    } catch (Exception ex) {
                    }
                }
            }
    static final int STATE_REFRESH=1;
    /**
     * Bound to the main looper because it is created during construction, so ObnovlenieIzGlobalnix
     * may update views.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==STATE_REFRESH){
                ObnovlenieIzGlobalnix();
            }
            return false;
        }
    });

    void ObnovlenieIzGlobalnix(){
        GlobalClass gClass2 = (GlobalClass)getApplicationContext();
        try{
            // The level is refreshed first, so Apply on the next click checks the latest
            // tekUrDostupa.
            obnovitStatusUrovnya();
            obnovitStatusOwibkiOprosa();
            // On completion the controls are reloaded from the globals, which already hold the
            // written values, and the pending flag is cleared.
            if (gClass2.gNomerOkna==-1 && nagataKnopka) {
            refreshOknoOdinRaz();
            mPrimenit.setClickable(true);
            gClass2.gStatus="Успешно";
            nagataKnopka=false;
            gClass2.gRabota = false;
        }
            // Runs after the completion check, so a tick that sees completion does not also count
            // toward the timeout.
            otmenaZapisiProverka();
            // Closes this screen once the shared stopPotok flag is set.
            if (gClass2.stopPotok)
                finish();
        }catch (Exception ex){};
    }
    private void showToast(String text) {
        Toast toast= Toast.makeText(this,text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
