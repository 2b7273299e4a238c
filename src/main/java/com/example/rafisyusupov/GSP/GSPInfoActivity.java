/*
 * Read-only screen that copies device details from the shared GlobalClass object into text views
 * once, in onCreate. Nothing updates them later. Back returns to the main menu by starting
 * GSPGlavnayaActivity again, because that menu finishes itself when it opens this screen.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class GSPInfoActivity extends Activity {

    TextView mTiporazmer, mVersiyaPlati, mVersiyaProwivki, mNaprBatareya, mZavNomerSchetchik, mZavNomerKompleks, mPlomba, mPoverka;

    String prowivka;
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gsp_info);

        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mVersiyaPlati = (TextView) findViewById(R.id.dGSPVersiyaPlati);
        mVersiyaProwivki = (TextView) findViewById(R.id.dGSPVersiyaProwivki);
        mNaprBatareya = (TextView) findViewById(R.id.dGSPBatareya);
        mZavNomerSchetchik = (TextView) findViewById(R.id.dGSPNomerSchetchika);
        mZavNomerKompleks = (TextView) findViewById(R.id.dGSPNomerKompleksa);
        mTiporazmer = (TextView) findViewById(R.id.dGSPTiporazmer);
        mPlomba = (TextView) findViewById(R.id.dGSPPlomba);
        mPoverka = (TextView) findViewById(R.id.dGSPPoverka);

        // Called once, so the values shown are those held at the moment the screen opens.
        ObnovlenieIzGlobalnix();

    }

    void ObnovlenieIzGlobalnix()
    {

        // обьяляем переменую с глобальным контекстом
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();


        try {

            // Reorders the first eight characters into two, two and four joined by dots, e.g.
            // "ABCDEFGH" becomes "GH.EF.ABCD". A shorter string throws here before any view is
            // set, and the empty catch leaves every field blank.
            data = globalVariable.gGSPDataPoverki.substring(6, 8) + "." +
                    globalVariable.gGSPDataPoverki.substring(4, 6) + "." +
                    globalVariable.gGSPDataPoverki.substring(0, 4);

            //Основные параметры
            mVersiyaPlati.setText(globalVariable.gGSPVersiyaPlati);
            mVersiyaProwivki.setText(globalVariable.gGSPVersiyaProwivki);
            mNaprBatareya.setText(globalVariable.gGSPBatareya + " В");
            mZavNomerSchetchik.setText(globalVariable.gGSPZavodskoiNomerSchetchika);
            mZavNomerKompleks.setText(globalVariable.gGSPZavodskoiNomerKompleksa);
            mTiporazmer.setText(globalVariable.gGSPTiporazmer);

            // The value "0" is shown as a fixed word instead of a number.
            if (globalVariable.gGSPPlombaNomer.equals("0")) {
                mPlomba.setText("сорвана");
            }else {
                mPlomba.setText(globalVariable.gGSPPlombaNomer);
            }

            mPoverka.setText(data);

        }catch (Exception e){
        }

    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed already finishes this screen, and the menu is started again because
        // it closed itself on navigation.
        super.onBackPressed();

        Intent intent = new Intent(GSPInfoActivity.this, GSPGlavnayaActivity.class);
        startActivity(intent);
        finish();

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
