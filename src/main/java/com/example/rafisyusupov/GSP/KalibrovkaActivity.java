/*
 * Shows the sensor name stored in GlobalClass.gImyaDatchika on a full-screen portrait screen. The
 * name is written in onCreate and again in onResume, so a name changed while the screen was hidden
 * appears on return.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class KalibrovkaActivity extends Activity{

    TextView mImyaDatchika;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // Делаем окно полноэкранным
        setContentView(R.layout.kalibrovka);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mImyaDatchika = (TextView) findViewById(R.id.dTextImyaDatchika);
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        mImyaDatchika.setText(globalVariable.gImyaDatchika);
    }

    @Override
    public void onResume() {  // Вывод имени датчика при возврате на форму
        super.onResume();
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // With mode "Чтение", vibratStroku returns its second argument, gImyaDatchika; only mode
        // "Запись" would pick the empty third argument.
        mImyaDatchika.setText(globalVariable.vibratStroku("Чтение", globalVariable.gImyaDatchika, ""));
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
