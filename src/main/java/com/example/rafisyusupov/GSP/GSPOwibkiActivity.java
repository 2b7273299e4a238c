/*
 * Shows the events flagged in an error word held by the shared GlobalClass object as a list, plus
 * a date/time line and a blinking poll status. A background RefreshOkno thread sends a
 * STATE_REFRESH message every 500 ms to a Handler on the main thread, which calls
 * ObnovlenieIzGlobalnix to reread the globals and update the views. onCreate records this screen
 * in the globals, resets the error word to "0" and raises the rebuild flag before it starts the
 * thread, so the first tick already builds the list. The volatile otkritoOkno flag is what ends
 * the thread when the screen closes or is destroyed.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GSPOwibkiActivity extends Activity {

    /**
     * Value of Message.what that the refresh thread sends and the Handler checks for.
     */
    static final int STATE_REFRESH = 1;

    ListView mSobitiya;
    TextView mStatus;
    TextView mDataVremya;

    /**
     * Backing list of mAdapterSobitiya; it is changed only through the adapter so the ListView is
     * notified.
     */
    ArrayList<String> mListSobitiya = new ArrayList<String>();
    ArrayAdapter<String> mAdapterSobitiya;

    /**
     * Written on the UI thread and read in the RefreshOkno loop, so volatile makes the thread see
     * the change and stop.
     */
    volatile boolean otkritoOkno;
    RefreshOkno refreshOkno = new RefreshOkno();

    /**
     * Starts as a 7-element array but is replaced by the global event array on the first list
     * rebuild.
     */
    int[] prediduwieOwibki = new int[7];

    /**
     * Toggled on every status update to blink the status text: visible on one tick, invisible on
     * the next.
     */
    boolean pokazivat = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gsp_owibki);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mSobitiya = (ListView) findViewById(R.id.dGSPSobitiya);
        mStatus = (TextView) findViewById(R.id.dGSPOwibkiOprosaOwibki);

        // Binds the adapter to mListSobitiya, so clear and add on the adapter refresh the
        // ListView.
        mAdapterSobitiya = new ArrayAdapter<String>(this, R.layout.simple_list_item_2, mListSobitiya);
        mSobitiya.setAdapter(mAdapterSobitiya);

        mDataVremya = (TextView) findViewById(R.id.dDataTimeSobitiya);

        otkritoOkno = true;

        // Both global updates come before the thread starts, so the first refresh already sees
        // gOwibki "0" and a raised rebuild flag.
        ObnovlenieNomeraOkna();

        ObnovlenieFlagaSchitivaniya();

        refreshOkno.start();

    }

    /**
     * Stops the refresh loop after its current sleep, resets the global screen number to -1 and
     * closes the activity.
     */
    void ZakritieOkna() {

        otkritoOkno = false;
        ((GlobalClass) getApplicationContext()).gNomerOkna = -1;
        finish();

    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed already finishes this activity; ZakritieOkna then also clears the
        // loop flag and the screen number before the main screen is opened.
        super.onBackPressed();

        ZakritieOkna();

        Intent intent = new Intent(this, GSPGlavnayaActivity.class);
        startActivity(intent);

    }

    protected void onDestroy() {

        super.onDestroy();
        // Clears the loop flag here too, so the thread ends even when the activity is closed some
        // other way than ZakritieOkna.
        otkritoOkno = false;

    }

    /**
     * Raising this flag makes the next ObnovlenieIzGlobalnix rebuild the event list once; the
     * rebuild lowers it again.
     */
    void ObnovlenieFlagaSchitivaniya() {

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.flagObnovlenieFormi = true;

    }

    /**
     * Marks this screen as the open one using PoiskTwoActivity.STATE_READ_SOBITIYA and resets the
     * error word to "0", which decodes to no events.
     */
    void ObnovlenieNomeraOkna() {

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.gNomerOkna = PoiskTwoActivity.STATE_READ_SOBITIYA;
        globalVariable.gOwibki = "0";

    }

    /**
     * Returns true only when the text parses as an int within Min..Max inclusive; for example "24"
     * with 0..24 passes, "25" fails, and text like "ab" throws NumberFormatException, which is
     * caught and gives false.
     */
    public boolean ProverkaDiapazona(String Znachenie, int Min, int Max) {

        boolean Rezultat = false;

        try {
            if (Znachenie != "" || Znachenie != null) {
                int Chislo = Integer.valueOf(Znachenie);
                if (Chislo >= Min && Chislo <= Max) {
                    Rezultat = true;
                }
            }
        } catch (NumberFormatException e) {
        }

        return Rezultat;

    }

    /**
     * Runs on the UI thread for each refresh message: checks the clock fields, decodes the error
     * word into event flags, rebuilds the list when asked, then updates the blinking status.
     */
    void ObnovlenieIzGlobalnix() {

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        try {

            Long Owibku;
            int KolichestvoOwibok = 0;
            String LocalTime, LocalData;

            // Date, time and events are updated only when all six clock strings are numbers in
            // range; otherwise only the status part below runs.
            if (ProverkaDiapazona(globalVariable.gChas, 0, 24) && ProverkaDiapazona(globalVariable.gMinuta, 0, 60) &&
                    ProverkaDiapazona(globalVariable.gSekunda, 0, 60) && ProverkaDiapazona(globalVariable.gDen, 1, 31) &&
                    ProverkaDiapazona(globalVariable.gMesyac, 0, 12) && ProverkaDiapazona(globalVariable.gGod, 0, 5000)) {

                LocalTime = "Время: " + globalVariable.gChas + ":" + globalVariable.gMinuta + ":" + globalVariable.gSekunda;
                LocalData = "    Дата: " + globalVariable.gDen + "." + globalVariable.gMesyac + "." + globalVariable.gGod;
                mDataVremya.setText(LocalTime + LocalData);

                // Integer.valueOf parses a signed int, and the mask turns it into its unsigned
                // 32-bit value; for example "-1" becomes 0xFFFFFFFF, so every bit is set. Only
                // bits 0 to 26 are read below.
                Owibku = ((long) Integer.valueOf(globalVariable.gOwibki)) & 0xFFFFFFFFL;

                // each bit of the error word flags one event
                if ((Owibku & 1) == 1) {
                    // With gOwibki "5" (binary 101) only entries 0 and 2 become 1 and all others
                    // 0, since each branch writes either 1 or 0.
                    globalVariable.gGSPNomerSobitiya[0] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[0] = 0;
                }
                if ((Owibku & 2) == 2) {
                    globalVariable.gGSPNomerSobitiya[1] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[1] = 0;
                }
                if ((Owibku & 4) == 4) {
                    globalVariable.gGSPNomerSobitiya[2] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[2] = 0;
                }
                if ((Owibku & 8) == 8) {
                    globalVariable.gGSPNomerSobitiya[3] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[3] = 0;
                }
                if ((Owibku & 16) == 16) {
                    globalVariable.gGSPNomerSobitiya[4] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[4] = 0;
                }
                if ((Owibku & 32) == 32) {
                    globalVariable.gGSPNomerSobitiya[5] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[5] = 0;
                }
                if ((Owibku & 64) == 64) {
                    globalVariable.gGSPNomerSobitiya[6] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[6] = 0;
                }
                if ((Owibku & 128) == 128) {
                    globalVariable.gGSPNomerSobitiya[7] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[7] = 0;
                }
                if ((Owibku & 256) == 256) {
                    globalVariable.gGSPNomerSobitiya[8] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[8] = 0;
                }
                if ((Owibku & 512) == 512) {
                    globalVariable.gGSPNomerSobitiya[9] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[9] = 0;
                }
                if ((Owibku & 1024) == 1024) {
                    globalVariable.gGSPNomerSobitiya[10] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[10] = 0;
                }
                if ((Owibku & 2048) == 2048) {
                    globalVariable.gGSPNomerSobitiya[11] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[11] = 0;
                }
                if ((Owibku & 4096) == 4096) {
                    globalVariable.gGSPNomerSobitiya[12] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[12] = 0;
                }
                if ((Owibku & 8192) == 8192) {
                    globalVariable.gGSPNomerSobitiya[13] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[13] = 0;
                }
                if ((Owibku & 16384) == 16384) {
                    globalVariable.gGSPNomerSobitiya[14] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[14] = 0;
                }
                if ((Owibku & 32768) == 32768) {
                    globalVariable.gGSPNomerSobitiya[15] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[15] = 0;
                }
                if ((Owibku & 65536) == 65536) {
                    globalVariable.gGSPNomerSobitiya[16] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[16] = 0;
                }
                if ((Owibku & 131072) == 131072) {
                    globalVariable.gGSPNomerSobitiya[17] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[17] = 0;
                }
                if ((Owibku & 262144) == 262144) {
                    globalVariable.gGSPNomerSobitiya[18] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[18] = 0;
                }
                if ((Owibku & 524288) == 524288) {
                    globalVariable.gGSPNomerSobitiya[19] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[19] = 0;
                }
                if ((Owibku & 1048576) == 1048576) {
                    globalVariable.gGSPNomerSobitiya[20] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[20] = 0;
                }
                if ((Owibku & 2097152) == 2097152) {
                    globalVariable.gGSPNomerSobitiya[21] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[21] = 0;
                }
                if ((Owibku & 4194304) == 4194304) {
                    globalVariable.gGSPNomerSobitiya[22] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[22] = 0;
                }
                if ((Owibku & 8388608) == 8388608) {
                    globalVariable.gGSPNomerSobitiya[23] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[23] = 0;
                }
                if ((Owibku & 16777216) == 16777216) {
                    globalVariable.gGSPNomerSobitiya[24] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[24] = 0;
                }
                if ((Owibku & 33554432) == 33554432) {
                    globalVariable.gGSPNomerSobitiya[25] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[25] = 0;
                }
                if ((Owibku & 67108864) == 67108864) {
                    globalVariable.gGSPNomerSobitiya[26] = 1;
                } else {
                    globalVariable.gGSPNomerSobitiya[26] = 0;
                }

                // Without the flag the list keeps its last contents even if the decoded flags
                // changed.
                if (globalVariable.flagObnovlenieFormi) {

                    mAdapterSobitiya.clear();

                    // Walks all 27 flags in order and adds the matching gGSPAlarm text, so list
                    // order follows bit order.
                    for (int i = 0; i < 27; i++) {

                        if (globalVariable.gGSPNomerSobitiya[i] == 1) {

                            mAdapterSobitiya.add(globalVariable.gGSPAlarm[i]);

                            KolichestvoOwibok++;

                        }

                    }

                    // An empty decoded word still shows one line saying there are no errors.
                    if (KolichestvoOwibok == 0) {
                        mAdapterSobitiya.add("Нет ошибок");
                    }

                    // This stores a reference to the global array, not a copy, so prediduwieOwibki
                    // follows every later change to gGSPNomerSobitiya.
                    prediduwieOwibki = globalVariable.gGSPNomerSobitiya;

                    globalVariable.flagObnovlenieFormi = false;

                }

            }

            // Values 1, 2 and 3 all show the same red interference message; 0 shows the amber
            // polling message; any other value leaves the status view as it was.
            switch (globalVariable.gNomerOwibki) {

                case 0:
                    mStatus.setText("Идет опрос");
                    mStatus.setTextColor(Color.parseColor("#FFC107"));

                    // Each call flips visibility, and with refreshes every 500 ms the text blinks
                    // with a one-second cycle.
                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;

                case 1:
                    mStatus.setText("Помехи в связи. Проверьте подключение");
                    mStatus.setTextColor(Color.RED);

                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;

                case 2:
                    mStatus.setText("Помехи в связи. Проверьте подключение");
                    mStatus.setTextColor(Color.RED);

                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;

                case 3:
                    mStatus.setText("Помехи в связи. Проверьте подключение");
                    mStatus.setTextColor(Color.RED);

                    if (pokazivat) {
                        mStatus.setVisibility(View.VISIBLE);
                        pokazivat = false;
                    } else {
                        mStatus.setVisibility(View.INVISIBLE);
                        pokazivat = true;
                    }
                    break;

            }

            // The shared stopPotok flag lets other code close this screen on the next refresh.
            if (globalVariable.stopPotok) {
                finish();
            }

        } catch (Exception e) {
        }

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may touch the views.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == STATE_REFRESH) {

                ObnovlenieIzGlobalnix();

            }

            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }

    });

    /**
     * Timer loop: while the screen is open it sends a refresh message, unless the globals say
     * offline, then sleeps 500 ms.
     */
    class RefreshOkno extends Thread {

        public void run() {

            GlobalClass globalVariable = (GlobalClass) getApplicationContext();

            while (otkritoOkno) {

                try {

                    // Offline mode skips the refresh, but the loop still sleeps, so it keeps
                    // checking otkritoOkno.
                    if (!globalVariable.gOfflain) {

                        Message message = Message.obtain();
                        message.what = STATE_REFRESH;
                        handler.sendMessage(message);

                    }

                    // The sleep sets the refresh rate and the blink rate of the status text.
                    TimeUnit.MILLISECONDS.sleep(500);

                } catch (InterruptedException e) {

                    // An interrupt is only printed; the loop continues until otkritoOkno becomes
                    // false.
                    e.printStackTrace();

                }

            }

        }

    }

}
