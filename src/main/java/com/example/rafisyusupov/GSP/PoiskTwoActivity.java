/*
 * Finds nearby Bluetooth devices whose names start with "GSP" and connects over an RFCOMM socket
 * to the one the user taps. It then runs a request and reply exchange of hex-text Modbus frames
 * with unit address 1, and stores the decoded values in fields of the GlobalClass application
 * object. After a successful connection the handler starts two threads: OprosModbus picks a
 * request sequence from globalVariable.gNomerOkna and sends the step held in NomerOprosa, and
 * chastotaOprosa wakes it through the sinhronizaciya monitor whenever mGduNoviiZapros is set. The
 * Send thread reads the socket and posts each chunk, tagged with the current gNomerOkna, to the
 * handler on the main thread, which decodes it, stores the values and advances NomerOprosa through
 * the FormirovanieRazrewenii methods. Setting gNomerOkna to -1 ends a sequence, and setting
 * stopPotok ends all three threads; a new connection waits for the old threads to end.
 */
package com.example.rafisyusupov.GSP;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PoiskTwoActivity extends Activity {
    /**
     * Service name published with the listening socket that ServerClass opens.
     */
    private static final String APP_NAME = "Prilogene";
    /**
     * Service record UUID shared by the outgoing socket in ClientClass and the listening socket in
     * ServerClass. Both ends of an RFCOMM link must use the same value for the connection to be
     * found.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    ListView mDostupnie;
    ImageButton mRefresh;
    ArrayAdapter<String> mAdapterDostupnie;
    TextView mStatusPoiska;
    ProgressBar mProgressPoisk;
    /**
     * Holds the last decoded reply, and PaketRead replaces the whole array. Values sit from index
     * 0 and the status text sits at index mDanniKolichestvo, or at index 600 for archive replies.
     * The handler compares that status with "Нет ошибок" before it stores anything.
     */
    String[] mOtvetBluetooth = new String[1000];
    /**
     * First row of globalVariable.gGSPArhiv that the next archive block fills. It is reset to 0
     * when the archive sequence starts and moves on by gGSPKolichestvo after each good block.
     */
    int mStolbec = 0;
    /**
     * Stripped hex of the request sent before the current one. PaketSend, PaketSendString and
     * PaketReadString compare each new request with it, so sending the same request again counts
     * as a retry.
     */
    String prediduweePredstavlenie = "";
    Send send;
    OprosModbus oprosModbus;
    boolean mPriemnikZaregistrirovan = false;
    BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    ArrayList<String> mListDostupnie = new ArrayList<>();
    /**
     * Devices kept in the same order as the list rows, so a tapped row position indexes the
     * matching device. nomerPodkl counts the filled entries, and the array holds at most 100.
     */
    BluetoothDevice[] devicepodkl = new BluetoothDevice[100];
    int nomerSvyazannie;
    int nomerPodkl;
    /**
     * Request and reply as bare hex digits, without the colon or line ends.
     * sravnenieCharZaprosaiPredstavleniya compares their first twelve characters to confirm a
     * write step.
     */
    String mPredstavlenieZaprosa;
    String mPredstavlenieOtveta;
    /**
     * Builds the request frames and decodes the replies for every send and read method below.
     */
    ModbusClass Modbus = new ModbusClass();
    int ArhivSmewenie = 0;
    int ArhivKolichestvo = 24;
    int ArhivNomerZapisi = 0;
    /**
     * Monitor shared by OprosModbus and chastotaOprosa. The polling thread waits on it between
     * requests, and chastotaOprosa calls notifyAll on it to cut that wait short once a reply has
     * been handled.
     */
    Object sinhronizaciya = new Object();
    /**
     * Index of the current step in the running sequence. OprosModbus sets it to 0 when a sequence
     * starts, and the handler moves it on after an accepted reply. Its value when a reply arrives
     * decides which global the reply is stored in.
     */
    int NomerOprosa;
    /**
     * Number of steps in the running sequence. Reaching it either ends a one-shot sequence or
     * restarts a cyclic one at step 0.
     */
    int MaxNomerOprosa;
    /**
     * Counts failed or repeated tries. Once it reaches 10, chastotaOprosa sets
     * globalVariable.gNomerOwibki to 1 and starts the count again.
     */
    int popitkaDoOwibki = 0;
    /**
     * Codes 1 to 11 serve two purposes. As values of globalVariable.gNomerOkna they choose the
     * sequence OprosModbus runs, and as Message.what codes they tag the bytes Send posts. The
     * handler switches on the same codes, so a new sequence needs a case in all three places.
     */
    static final int STATE_READ_NASTROIKI = 1;     //Считать настройки по связи
    static final int STATE_READ_DANNIE = 2;        //Считать мгновенные данные
    static final int STATE_READ_SOBITIYA = 3;      //Считать события
    static final int STATE_DOSTUP = 4;             //Считать настройки доступа
    static final int STATE_ARHIV = 5;              //Считать архив
    static final int STATE_ZAPIS_OBWIE = 6;        //Записать общие настройки
    static final int STATE_SMENA_PAROLYA = 7;      //Сменить пароль
    static final int STATE_ZAPIS_GPRS = 8;         //Записать настройки GPRS
    static final int STATE_READ_GPRS = 9;          //Считать настройки GPRS
    static final int STATE_TEST_GPRS = 10;         //Запустить тест GPRS
    static final int STATE_REGISTRACIYA_SERVER = 11;//Предложение для регистрации на сервере
    /**
     * Codes 20 to 22 are used here only as Message.what values for connection results and notices;
     * they do not select a sequence.
     */
    static final int STATE_CONNECTED = 20;      //Подключение установлено для клиента
    static final int STATE_FAILED = 21;         //Ошибка подключения
    static final int STATE_SVYAZ = 22;         //Проблемы в связи выглсит сообщение
    /**
     * Parameters of the last request sent by PaketSend or PaketSendTwo. The handler passes them
     * back to PaketRead so the reply is decoded with the layout that was asked for.
     * PaketSendString and PaketReadString leave them unchanged.
     */
    String mPoryadokSledovaniya;
    String mFunkciya;
    String mOblastb;
    String mSkorostPorta;
    byte mAdresUstroistva;
    int mDannieAdres;
    String mTipDannix;
    int mDanniKolichestvo;
    String mNazapis;
    /**
     * When true, chastotaOprosa wakes the polling thread, so the next request goes out without
     * waiting for the timeout. Each successful send clears it, and the handler sets it after every
     * message. It is therefore true again as soon as a reply has been handled.
     */
    boolean mGduNoviiZapros = false;
    /**
     * True between the discovery-started and discovery-finished broadcasts. A refresh tap is
     * refused while it is set.
     */
    boolean mIdetPoisk = false;
    /**
     * True from a row tap until the handler gets STATE_CONNECTED or STATE_FAILED. While it is set,
     * further row taps and refresh taps are ignored.
     */
    boolean mNagatPodkluchenie = false;

    /**
     * Builds the full-screen portrait list screen, binds the list view to mListDostupnie and
     * starts Bluetooth setup. A tap on a row starts a connection, and the refresh button restarts
     * discovery.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.poisk_two);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mRefresh = findViewById(R.id.dRefresh);
        mDostupnie = findViewById(R.id.listDostupnie);
        mStatusPoiska = findViewById(R.id.dStatusPoiska);
        mProgressPoisk = findViewById(R.id.dProgressBarPoisk);
        // The progress bar stays hidden until the receiver gets the discovery-started broadcast.
        mProgressPoisk.setVisibility(View.INVISIBLE);
        mStatusPoiska.setText("Доступные устройства");
        // Each row is one string in mListDostupnie: a device name and its address on two lines.
        mAdapterDostupnie = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, mListDostupnie);
        mDostupnie.setAdapter(mAdapterDostupnie);

        //Блютуз включается при старте и обновляются найденные устройства
        VkluchenieBT();

        //Обновление доступных устройств
        mRefresh.setOnClickListener(new View.OnClickListener() {
            // Refresh handler. It stops the exchange threads first, then restarts discovery unless
            // a scan is running or a connection attempt is pending.
            @Override
            public void onClick(View v) {
                // Stopping comes before the checks, so a tap ends any running exchange even when
                // the scan is then refused.
                stoppotok();
                if (mbluetoothAdapter == null) {
                    showToast("Bluetooth не доступен");
                } else {
                    if (mIdetPoisk == false) {
                        // While a connection attempt is pending, the tap is ignored without any
                        // message to the user.
                        if (mNagatPodkluchenie == false) {
                            obnovlenieDostupnix();
                        }
                    } else {
                        showToast("Дождитесь окончания поиска");
                    }
                }
            }
        });        //Обновление доступных устройств

        //Создание нового продключения выбранного устройства или сервера
        mDostupnie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Connects to the device behind the tapped row. The row position indexes devicepodkl,
            // which the receiver and obnovlenieSvyazannix fill in step with the list.
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                if (mNagatPodkluchenie == false) {
                    // Asks the threads of any earlier connection to stop. ClientClass waits for
                    // the old polling and reader threads to end before it connects.
                    stoppotok();
                    // Set before the client thread starts, so a second tap cannot start a second
                    // attempt.
                    mNagatPodkluchenie = true;
                    // A new ClientClass is made for each tap. Its constructor creates the socket
                    // on this thread, and the blocking connect runs in the client thread.
                    ClientClass clientClass = new ClientClass(devicepodkl[position]);
                    clientClass.start();
                    // The running scan is cancelled here, and its indicator and flag are cleared
                    // at once instead of waiting for the finished broadcast.
                    mbluetoothAdapter.cancelDiscovery();
                    mProgressPoisk.setVisibility(View.INVISIBLE);
                    mIdetPoisk = false;
                    showToast("Идет подключение");
                }
            }
        });
    }

    /**
     * Marks the application as working without a Bluetooth link by setting gOfflain. OprosModbus
     * sets the flag back to false when it starts.
     */
    void RegimTesta(){
        //Режим без bluetooth
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
         globalVariable.gOfflain = true;
    }

    //ВключениеBT
    void VkluchenieBT() {
        // getDefaultAdapter gives null on hardware without Bluetooth, so the adapter is checked
        // first. Otherwise the list is cleared, and then discovery either starts at once or waits
        // until the user agrees to enable Bluetooth.
        if (mbluetoothAdapter == null) {
            showToast("Bluetooth не доступен");
        } else {
            // Both the adapter and its backing list are cleared before either path, so rows from
            // an earlier scan do not remain.
            mAdapterDostupnie.clear();
            mListDostupnie.clear();
            if (!mbluetoothAdapter.isEnabled()) {
                Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 0 is the code that onActivityResult matches before it starts
                // discovery.
                startActivityForResult(turnOn, 0);
            } else {
                obnovlenieDostupnix();
            }
        }
    }
    //ВключениеBT

    //Обработчик нажатия кнопки назад
    @Override
    public void onBackPressed() {
        // Leaving this screen turns Bluetooth off and stops the exchange threads. On API level 16
        // and above it also closes the activities below this one in the task that share its
        // affinity.
        super.onBackPressed();
        if (mbluetoothAdapter.isEnabled()) {
            mbluetoothAdapter.disable();
        }
        stoppotok();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) finishAffinity();
    }
    //Обработчик нажатия кнопки назад

    //Останавливает потоки обмена
    void stoppotok() {
        // Sets the shared flag and ends the running window, so that OprosModbus reaches its check
        // of the flag. OprosModbus, chastotaOprosa and Send each stop at their next check of it.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        globalVariable.stopPotok = true;
        globalVariable.gNomerOkna = -1;
    }

    /**
     * Unregisters the discovery receiver only if obnovlenieDostupnix registered it, because
     * unregistering a receiver that was never registered throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPriemnikZaregistrirovan) unregisterReceiver(mReceiver);
    }

    /**
     * Coming back to this screen clears the list and scans again. If Bluetooth was turned off in
     * the meantime, the user is asked to enable it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        VkluchenieBT();
    }

    //ПоискДоступныхBluetoothустройств
    public void obnovlenieDostupnix() {
        // Restarts discovery from an empty list. Any running scan is cancelled first, and
        // nomerPodkl is reset so that devicepodkl indexes start at 0 again, matching the emptied
        // list.
        mStatusPoiska.setText("Доступные устройства");
        mbluetoothAdapter.cancelDiscovery();
        nomerPodkl = 0;
        mAdapterDostupnie.clear();
        mListDostupnie.clear();
        // The filter covers found devices, name changes and the start and end of a scan. The
        // receiver acts on the found, started and finished broadcasts.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered once for the life of the activity. The flag keeps later
        // refreshes from registering it twice and tells onDestroy to unregister it.
        if (!mPriemnikZaregistrirovan) registerReceiver(mReceiver, mFilter);
        mPriemnikZaregistrirovan = true;
        // Results arrive later through mReceiver, and the started broadcast shows the progress
        // bar.
        mbluetoothAdapter.startDiscovery();
    }
    //ПоискДоступныхBluetoothустройств

    //ПолученраяИнформацияОНайденномустройсвте
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each broadcast. A found device is listed only if its name
        // begins with "GSP" and the same name and address are not already listed. The started and
        // finished broadcasts show or hide the progress bar and set mIdetPoisk.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    char[] controlDevice;
                    // getName can return null for a device whose name is not yet known. That case,
                    // and a name shorter than three characters, throw here and are caught below,
                    // so such devices are skipped.
                    controlDevice = device.getName().toCharArray();
                    // The check is case-sensitive: a name like "gsp-1" is not listed.
                    if (controlDevice[0] == 'G' && controlDevice[1] == 'S' && controlDevice[2] == 'P') {
                        String proverka = device.getName() + "\n" + device.getAddress();
                        boolean sovpadenie = false;
                        for (int i = 0; i < nomerPodkl; i++) {
                            // Compares the same name-and-address text that the row shows. A second
                            // found broadcast for a device already in the list sets sovpadenie and
                            // is dropped.
                            if (proverka.equals(devicepodkl[i].getName() + "\n" + devicepodkl[i].getAddress())){
                                sovpadenie = true;
                            }
                        }
                        if (sovpadenie==false){
                            // The row and the devicepodkl entry are added together and nomerPodkl
                            // moves on, so the row position stays equal to the array index.
                            mAdapterDostupnie.add(device.getName() + "\n" + device.getAddress());
                            devicepodkl[nomerPodkl] = device;
                            nomerPodkl++;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mProgressPoisk.setVisibility(View.VISIBLE);
                mIdetPoisk = true;
            }
            // Clearing the flag lets the refresh button start a new scan.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mProgressPoisk.setVisibility(View.INVISIBLE);
                mIdetPoisk = false;
            }
        }
    };
    //ПолученраяИнформацияОНайденномустройсвте

    //ПоискСопряженнихустройств
    public void obnovlenieSvyazannix() {
        // Lists devices that are already paired instead of scanning. It applies the same "GSP"
        // name filter but no duplicate check, because the paired set holds each device once.
        mStatusPoiska.setText("Связанные устройства");
        nomerPodkl = 0;
        mAdapterDostupnie.clear();
        mListDostupnie.clear();
        // getBondedDevices answers at once with no scan, so there are no started or finished
        // broadcasts and the progress bar is not shown.
        Set<BluetoothDevice> pairedDevices = mbluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                try {
                    char[] controlDevice;
                    controlDevice = device.getName().toCharArray();
                    if (controlDevice[0] == 'G' && controlDevice[1] == 'S' && controlDevice[2] == 'P') {
                        mAdapterDostupnie.add(device.getName() + "\n" + device.getAddress());
                        devicepodkl[nomerPodkl] = device;
                        nomerPodkl++;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    //ПоискСопряженнихустройств

    //ВремяИнтервалы
    public boolean dostignutLimitPopitok(int popitki, int maxPopitok){
        // True once popitki is at or above maxPopitok. chastotaOprosa calls it with a limit of 10,
        // so a count of 10 or more gives true and a count of 9 does not.
        boolean Rezult = false;
        if (popitki >= maxPopitok){
            Rezult = true;
        }
        return Rezult;
    }
    //ВремяИнтервалы

    public boolean sravnenieCharZaprosaiPredstavleniya(String Zapros, String Otvet){
        //Выбирает формируется ли разрешение приема нового запроса
        char[] zapros = Zapros.toCharArray();
        // Compares the first twelve characters, six bytes of hex, of the stripped request and
        // reply, and returns true only if all of them match. Later characters are ignored. A
        // string shorter than twelve throws; the handler's catch then re-arms the request and the
        // same step is sent again.
        char[] otvet = Otvet.toCharArray();
        boolean Rezultat = true;
        for (int i = 0; i < 12; i++) {
            if (zapros[i]!=otvet[i]) Rezultat = false;
        }
        return Rezultat;
    }
    //ByteToString
    public String ByteToString(byte val){
        // Gives the unsigned decimal value of the byte. Masking with 0xFF maps negative bytes to
        // 128 to 255, and replace removes the padding that the width of 8 added. Example: (byte)
        // 0xFE gives "254" and (byte) 7 gives "7".
        return String.format("%8s", Integer.toString(val & 0xFF)).replace(" ", "");
    }
    //ByteToString

    //ПроверкаОтветаНаЗапросИформированиеЗапроса. Формирует разрешение на прием нового запроса.
    void FormirovanieRazreweniiModbus(String statusOwibkiModbus, int MaxNomer, boolean CiklicheskiiOpros){
        // Advances the step after a decoded register reply. A status of "Нет ошибок" clears the
        // retry count and error flag and moves NomerOprosa on by one. At MaxNomer a cyclic
        // sequence raises flagObnovlenieFormi and restarts at 0, while a one-shot sequence sets
        // gNomerOkna to -1. Any other status leaves the step as it is, so the same request is sent
        // again on the next wake.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        if (statusOwibkiModbus.equals("Нет ошибок")) {
            popitkaDoOwibki = 0;
            globalVariable.gNomerOwibki=0;
            // Publishes MaxNomerOprosa, the count OprosModbus set. Every caller in the handler
            // passes that same field as MaxNomer.
            globalVariable.gMaxNomerOprosa=MaxNomerOprosa;
            //Работа с формой от сюда
            if (NomerOprosa<MaxNomer){
                NomerOprosa++;
                globalVariable.gNomerOprosa=NomerOprosa;
            }
            if (NomerOprosa == MaxNomer){
                if (CiklicheskiiOpros) {
                    globalVariable.flagObnovlenieFormi = true;
                    NomerOprosa = 0;
                } else {
                    // -1 matches no case in OprosModbus, so the inner loop exits and the thread
                    // idles until gNomerOkna is given a sequence value again.
                    globalVariable.gNomerOkna = -1;
                }
            }
        } else {
            // A bad status only counts a try here. PaketSend then counts another when it resends
            // the unchanged request, because that request matches the previous one.
            popitkaDoOwibki++;
        }
    }
    //ПроверкаОтветаНаЗапросИформированиеЗапроса

    //ПроверкаОтветаНаЗапросИформированиеЗапроса. Формирует разрешение на прием нового запроса.
    void FormirovanieRazreweniiModbusArhiv(String statusOwibkiModbus, int MaxNomer, boolean CiklicheskiiOpros){
        // Steps like FormirovanieRazreweniiModbus, but each good block also moves the request
        // offset gGSPSmewenie and the target row mStolbec on by gGSPKolichestvo records. Example
        // with gGSPKolichestvo 24: blocks start at offsets 0, 24 and 48 and fill rows 0 to 23, 24
        // to 47 and so on.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        if (statusOwibkiModbus.equals("Нет ошибок")) {
            popitkaDoOwibki = 0;
            globalVariable.gNomerOwibki=0;
            globalVariable.gMaxNomerOprosa=MaxNomerOprosa;
            //Работа с формой от сюда
            if (NomerOprosa<MaxNomer){
                NomerOprosa++;
                // The offset moves before the archive loop's next PaketSend reads it, so each
                // request asks for the block after the one just stored.
                globalVariable.gGSPSmewenie+=globalVariable.gGSPKolichestvo;
                globalVariable.gNomerOprosa=NomerOprosa;
                mStolbec+=globalVariable.gGSPKolichestvo;
            }
            if (NomerOprosa == MaxNomer){
                if (CiklicheskiiOpros) {
                    globalVariable.flagObnovlenieFormi = true;
                    NomerOprosa = 0;
                } else {
                    globalVariable.gNomerOkna = -1;
                }
            }
        } else {
            popitkaDoOwibki++;
        }
    }
    //ПроверкаОтветаНаЗапросИформированиеЗапроса

    //ПроверкаОтветаНаЗапросИформированиеЗапроса для проверки пароля
    void FormirovanieRazreweniiModbusParol(String statusOwibkiModbus, int MaxNomer, boolean CiklicheskiiOpros, String Uroven){
        // Steps the access sequence. A read is accepted only if the status is good and the value
        // read back is "1", "2", "4" or "8". A good status with any other value changes neither
        // the step nor the retry count, so the same read is sent again.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        if (statusOwibkiModbus.equals("Нет ошибок")) {
            if (Uroven.equals("1") || Uroven.equals("2") || Uroven.equals("4") || Uroven.equals("8")){
                popitkaDoOwibki = 0;
                globalVariable.gNomerOwibki=0;
                globalVariable.gMaxNomerOprosa=MaxNomerOprosa;
                //Работа с формой от сюда
                if (NomerOprosa<MaxNomer){
                    NomerOprosa++;
                    globalVariable.gNomerOprosa=NomerOprosa;
                }
                if (NomerOprosa == MaxNomer){
                    if (CiklicheskiiOpros) {
                        globalVariable.flagObnovlenieFormi = true;
                        NomerOprosa = 0;
                    } else {
                        globalVariable.gNomerOkna = -1;
                    }
                }
            }
        } else {
            popitkaDoOwibki++;
        }
    }
    //ПроверкаОтветаНаЗапросИформированиеЗапроса

    //ПроверкаОтветаНаЗапросИформированиеЗапроса
    void FormirovanieRazreweniiModbusWrite(String statusOwibkiModbus, int MaxNomer, boolean CiklicheskiiOpros){
        // Steps write sequences. Success comes from comparing the echoed reply with the request
        // through sravnenieCharZaprosaiPredstavleniya, not from a status string. A match clears
        // the count and error flag and moves on; a mismatch counts a try, and the same write is
        // repeated.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        // mPredstavlenieOtveta must already hold this reply. Every caller in the handler sets it
        // just before the call.
        if (sravnenieCharZaprosaiPredstavleniya(mPredstavlenieZaprosa,mPredstavlenieOtveta)) {
            popitkaDoOwibki = 0;
            globalVariable.gNomerOwibki=0;
            //Работа с формой от сюда
            if (NomerOprosa<MaxNomer){
                // Example with MaxNomer 3: the third confirmed write takes the step from 2 to 3,
                // which ends the sequence.
                NomerOprosa++;
                globalVariable.gNomerOprosa=NomerOprosa;
                globalVariable.gMaxNomerOprosa=MaxNomerOprosa;
            }
            // There is no cyclic branch here, so a write sequence always ends after its last step.
            if (NomerOprosa == MaxNomer){
                globalVariable.gNomerOkna = -1;
            }
        } else {
            popitkaDoOwibki++;
        }
    }
    //ПроверкаОтветаНаЗапросИформированиеЗапроса

    //ПроверкаОтветаНаЗапросИформированиеЗапроса
    void FormirovanieRazreweniiModbusWriteString(String statusOwibkiModbus, int MaxNomer, boolean CiklicheskiiOpros){
        // Advances the step for every reply without looking at its content and without touching
        // the retry count, so any reply to a string write counts as done. Reaching MaxNomer ends
        // the sequence.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        //Работа с формой от сюда
        if (NomerOprosa<MaxNomer){
            NomerOprosa++;
            globalVariable.gNomerOprosa=NomerOprosa;
            globalVariable.gMaxNomerOprosa=MaxNomerOprosa;
        }
        if (NomerOprosa == MaxNomer){
            globalVariable.gNomerOkna = -1;
        }
    }
    //ПроверкаОтветаНаЗапросИформированиеЗапроса

    //ПроверкаОтветаНаЗапросИформированиеЗапроса
    void FormirovanieRazreweniiModbusString(String statusOwibkiModbus, int MaxNomer, boolean CiklicheskiiOpros){
        // Works like FormirovanieRazreweniiModbusWriteString and also clears the retry count and
        // error flag. It is used after string reads, whose text the caller has already stored.
        GlobalClass globalVariable = ((GlobalClass) this.getApplicationContext());
        popitkaDoOwibki = 0;
        globalVariable.gNomerOwibki=0;
        //Работа с формой от сюда
        if (NomerOprosa<MaxNomer){
            NomerOprosa++;
            globalVariable.gNomerOprosa=NomerOprosa;
            globalVariable.gMaxNomerOprosa=MaxNomerOprosa;
        }
        if (NomerOprosa == MaxNomer){
            globalVariable.gNomerOkna = -1;
        }
    }
    //ПроверкаОтветаНаЗапросИформированиеЗапроса

    //ЗапросМодбас
    void PaketSend(String Oblastb, String funkciya, byte adres_ustroistva, int dannie_adres, String tipDannix, int dannie_kolvo, String poryadokSledovaniya, String nazapis) {
        // Builds one request, sends it as hex text and records what was sent. The parameters go
        // into the m-fields first, so the handler can decode the matching reply with them. When
        // Bluetooth is off nothing is sent, and neither mGduNoviiZapros nor the retry count
        // changes.
        mOblastb = Oblastb;
        mFunkciya = funkciya;  //Чтение, запись, смена пароля, записать строку
        mAdresUstroistva = adres_ustroistva;
        mDannieAdres = dannie_adres;
        mTipDannix = tipDannix;
        mDanniKolichestvo = dannie_kolvo;
        mPoryadokSledovaniya = poryadokSledovaniya;
        mNazapis = nazapis;
        // The frame is built even when Bluetooth turns out to be off and nothing is sent.
        byte[] zaprosByte = Modbus.ZaprosModbus(Oblastb, funkciya, adres_ustroistva, dannie_adres, tipDannix, dannie_kolvo, poryadokSledovaniya, nazapis);
        try {
            if (mbluetoothAdapter.isEnabled()) {
                //Как только выше пакет отправлен убираем разрешение выполнения запроса
                TimeUnit.MILLISECONDS.sleep(100);
                // The frame goes out as its text form, colon, hex digits and CR LF, not as raw
                // bytes. send is the Send thread of the current connection and must exist before
                // any request is sent.
                send.write(bytesToHex(zaprosByte).getBytes());
                // Clearing the flag makes the polling thread's next wait last until a reply has
                // been handled or the timeout passes.
                mGduNoviiZapros = false;
                // Only the stripped form is kept, the same form PaketRead keeps for replies, so
                // the two can be compared character by character.
                mPredstavlenieZaprosa = FormatirovanieHEXFormata(bytesToHex(zaprosByte)); //Сохраняем Текущий запрос
                // A request equal to the previous one is a resend after a missing or bad reply, so
                // it counts as a try. A different request means the sequence moved on, so the
                // count restarts. Example: three timeouts on one step raise the count to 3.
                if (mPredstavlenieZaprosa.equals(prediduweePredstavlenie)){
                    popitkaDoOwibki++;
                } else {
                    popitkaDoOwibki = 0;
                }
                // Updated after the comparison, so the next call compares against this request.
                prediduweePredstavlenie = mPredstavlenieZaprosa;
            }
        } catch (Exception e) {
            //Если произошла ошибка отправки - считаем, что комплекс не отреагировал на вопрос
            //И счетчик ошибок увеличивается на единицу
            popitkaDoOwibki++;
            //Дается разрешение на продление цикла
            mGduNoviiZapros = true;
        }
    }
    //ЗапросМодбасЗапись

    //ЗапросМодбас
    void PaketSendTwo(String Oblastb, String funkciya, byte adres_ustroistva, int dannie_adres, String tipDannix, int dannie_kolvo, String poryadokSledovaniya, String nazapis) {
        // Used for the access read-back steps. It waits 2000 ms before sending, resets the retry
        // count on every send and does not update prediduweePredstavlenie, so repeats are not
        // counted as tries here.
        mOblastb = Oblastb;
        mFunkciya = funkciya;  //Чтение, запись, смена пароля, записать строку
        mAdresUstroistva = adres_ustroistva;
        mDannieAdres = dannie_adres;
        mTipDannix = tipDannix;
        mDanniKolichestvo = dannie_kolvo;
        mPoryadokSledovaniya = poryadokSledovaniya;
        mNazapis = nazapis;
        byte[] zaprosByte = Modbus.ZaprosModbus(Oblastb, funkciya, adres_ustroistva, dannie_adres, tipDannix, dannie_kolvo, poryadokSledovaniya, nazapis);
        try {
            if (mbluetoothAdapter.isEnabled()) {
                //Как только выше пакет отправлен убираем разрешение выполнения запроса
                TimeUnit.MILLISECONDS.sleep(2000);
                send.write(bytesToHex(zaprosByte).getBytes());
                popitkaDoOwibki = 0;
                mGduNoviiZapros = false;
                // Stored so the echo comparison and later calls see this request, even though the
                // read-back is stepped by status and level rather than by echo.
                mPredstavlenieZaprosa = FormatirovanieHEXFormata(bytesToHex(zaprosByte)); //Сохраняем Текущий запрос
            }
        } catch (Exception e) {
            //Дается разрешение на продление цикла
            mGduNoviiZapros = true;

        }

    }
    //ЗапросМодбасЗапись

    //ЗапросМодбасЗаписьСтроки
    void PaketSendString(byte nomerParametra, String nazapis) {
        // Sends a string write for slot nomerParametra to device address 1 after a 250 ms pause. The
        // m-fields used by PaketRead are left unchanged. Retries are counted as in PaketSend.
        byte[] zaprosByte = Modbus.ZaprosString("Запись", (byte) 1, nomerParametra, nazapis);
        try {
            if (mbluetoothAdapter.isEnabled()) {
                // As in PaketSend, the pause runs while the polling thread holds the monitor.
                TimeUnit.MILLISECONDS.sleep(250);
                send.write(bytesToHex(zaprosByte).getBytes());
                mGduNoviiZapros = false;
                // The stripped request is kept for the echo check that write steps outside the
                // string range use.
                mPredstavlenieZaprosa = FormatirovanieHEXFormata(bytesToHex(zaprosByte)); //Сохраняем Текущий запрос
                if (mPredstavlenieZaprosa.equals(prediduweePredstavlenie)){
                    popitkaDoOwibki++;
                } else {
                    popitkaDoOwibki = 0;
                }
                prediduweePredstavlenie = mPredstavlenieZaprosa;
            }
        } catch (Exception e) {
            //Если произошла ошибка отправки - считаем, что комплекс не отреагировал на вопрос
            //И счетчик ошибок увеличивается на единицу
            popitkaDoOwibki++;
            //Дается разрешение на продление цикла
            mGduNoviiZapros = true;
        }

    }
    //ЗапросМодбасЗаписьСтроки

    //ЗапросМодбасЧтениеСтроки
    void PaketReadString(byte nomerParametra, String nazapis){
        // Sends a string read for slot nomerParametra to device address 1 after a 250 ms pause.
        // Retries are counted as in PaketSend.
        byte[] zaprosByte = Modbus.ZaprosString("Чтение", (byte) 1, nomerParametra, nazapis);
        try {
            if (mbluetoothAdapter.isEnabled()) {
                // String reads use the same 250 ms pause as string writes.
                TimeUnit.MILLISECONDS.sleep(250);
                send.write(bytesToHex(zaprosByte).getBytes());
                mGduNoviiZapros = false;
                mPredstavlenieZaprosa = FormatirovanieHEXFormata(bytesToHex(zaprosByte)); //Сохраняем Текущий запрос
                if (mPredstavlenieZaprosa.equals(prediduweePredstavlenie)){
                    popitkaDoOwibki++;
                } else {
                    popitkaDoOwibki = 0;
                }
                prediduweePredstavlenie = mPredstavlenieZaprosa;
            }
        } catch (Exception e) {
            //Если произошла ошибка отправки - считаем, что комплекс не отреагировал на вопрос
            //И счетчик ошибок увеличивается на единицу
            popitkaDoOwibki++;
            //Дается разрешение на продление цикла
            mGduNoviiZapros = true;
        }
    }
    //ЗапросМодбасЧтениеСтроки

    //РАСПАКОВКА ПАКЕТА
    public String[] PaketRead(String OtvetHEX, String funkciya, byte adres_ustroistva, int dannie_adres, String tipDannix, int dannie_kolvo, String poryadokSledovaniya, String nazapis){
        // Keeps the stripped reply for the echo check, strips the framing again, turns the hex
        // digits into bytes and lets Modbus decode them with the request's parameters. Example:
        // ":0A1B\r\n" becomes "0A1B" and then the bytes 0x0A and 0x1B. A chunk with an odd number
        // of digits throws, and the handler's catch re-arms the request.
        mPredstavlenieOtveta = FormatirovanieHEXFormata(OtvetHEX);
        return Modbus.OtvetModbus(hexStringToByteArray(FormatirovanieHEXFormata(OtvetHEX)), funkciya, adres_ustroistva, dannie_adres, tipDannix, dannie_kolvo, poryadokSledovaniya, nazapis);
    }
    //РАСПАКОВКА ПАКЕТА

    //Округление до заданной точности
    public String okruglenieDouble(String Chto, int tochnost){
        //Округляет число до точности 1/tochnost
        double chto = Double.valueOf(Chto);
        // Multiplies by tochnost, rounds to the nearest whole number and divides back, which gives
        // steps of 1/tochnost. Example: "101.32549" with 1000 gives round(101325.49) = 101325,
        // then 101.325. A whole result prints as "5.0", and text that is not a number throws
        // NumberFormatException.
        double Result = (double) Math.round(tochnost*chto)/tochnost;
        return String.valueOf(Result);
    }
    //Округление до заданной точности

    public String DoubleToInt(String Chto){
        //Отбрасывает дробную часть числа
        double chto = Double.valueOf(Chto);
        // The cast drops the fraction toward zero: "7.9" gives "7" and "-2.7" gives "-2". Values
        // outside the int range are clamped to its limits.
        int Result = (int) chto;
        return String.valueOf(Result);
    }

    //Округление расхода до заданной точности
    public String okruglenieDoubleRashod(String Chto, int tochnost){
        //Переводит значение в часовой расход и округляет до точности 1/tochnost
        double chto = Double.valueOf(Chto);
        // Uses the same rounding after multiplying by 3600. Example: "0.5" with tochnost 100 gives
        // round(100 × 0.5 × 3600) = 180000, then 1800.0.
        double Result = (double) Math.round(tochnost*chto*3600)/tochnost;
        return String.valueOf(Result);
    }
    //Округление расхода до заданной точности

    //РаботаСHex
    public String FormatirovanieHEXFormata(String string){
        // Removes every colon and every run of CR and LF characters anywhere in the string.
        // Example: ":0104\r\n" becomes "0104". Spaces and all other characters stay.
        return string.replaceAll(":","").replaceAll("[\r\n]+","");
    }

    /**
     * Uppercase digits, so requests hold uppercase hex. The twelve-character echo comparison
     * matches only when the reply uses uppercase too.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, framed by a colon and CR LF: {0x01, 0x04}
        // gives ":0104\r\n". FormatirovanieHEXFormata strips this framing again.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking gives a value from 0 to 255. The high four bits pick the first digit and the
            // low four bits the second, so 0xAF gives 'A' then 'F'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return ":" + new String(hexChars)+"\r\n";
    }

    /**
     * Same hex encoding as bytesToHex but without the colon and line ends. Example: {0x01, 0x04}
     * gives "0104".
     */
    public static String bytesToStringPO(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first: "0A1F" gives {0x0A, 0x1F}. An
     * odd length throws StringIndexOutOfBoundsException on the last pair. A character that is not
     * a hex digit counts as -1 in Character.digit and gives a byte computed from that value
     * instead of an error.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Polling thread, one per connection, started by the handler on STATE_CONNECTED. It clears the
     * shared archive table, fills in the event texts and selects the settings sequence, then loops
     * forever. In each pass the switch on gNomerOkna picks a sequence, and that sequence's inner
     * loop waits on sinhronizaciya and sends the request for NomerOprosa until gNomerOkna changes.
     * After each pass it returns if stopPotok is set, otherwise it sleeps 250 ms.
     */
    class OprosModbus extends Thread {
        @Override
        public void run() {
            final GlobalClass globalVariable = ((GlobalClass) getApplicationContext());
            //Настройки формы
            for (int i = 0; i < 2500; i++){
                for (int j = 0; j < 13; j++){
                    globalVariable.gGSPArhiv[i][j] = "";
                }
            }
            // Texts for event numbers 1 to 27, stored at indexes 0 to 26.
            globalVariable.gGSPAlarm[0] = "Номер 1 - перезапуск устройства";
            globalVariable.gGSPAlarm[1] = "Номер 2 - превышено значение максимального расхода";
            globalVariable.gGSPAlarm[2] = "Номер 3 - пользовательские настройки изменены";
            globalVariable.gGSPAlarm[3] = "Номер 4 - температура измеряемой среды вышла за допустимые пределы";
            globalVariable.gGSPAlarm[4] = "Номер 5 - начальное значение энкодера изменено";
            globalVariable.gGSPAlarm[5] = "Номер 6";
            globalVariable.gGSPAlarm[6] = "Номер 7 - пароль изменен";
            globalVariable.gGSPAlarm[7] = "Номер 8 - дата и/или время изменены";
            globalVariable.gGSPAlarm[8] = "Номер 9";
            globalVariable.gGSPAlarm[9] = "Номер 10 - обнаружено воздействие магнитом";
            globalVariable.gGSPAlarm[10] = "Номер 11 - низкий уровень заряда батареи";
            globalVariable.gGSPAlarm[11] = "Номер 12 - перезагрузка по системному таймеру (ватчдог)";
            globalVariable.gGSPAlarm[12] = "Номер 13 - системные настройки изменены";
            globalVariable.gGSPAlarm[13] = "Номер 14 - ошибка калибровки";
            globalVariable.gGSPAlarm[14] = "Номер 15 - обнаружено открытие корпуса";
            globalVariable.gGSPAlarm[15] = "Номер 16 - произведена корректировка времени";
            globalVariable.gGSPAlarm[16] = "Номер 17 - ошибка измерения АЦП (измерительный канал не подключен)";
            globalVariable.gGSPAlarm[17] = "Номер 18 - ошибка отправки данных по GPRS";
            globalVariable.gGSPAlarm[18] = "Номер 19 - уровень авторизации изменен на уровень 0";
            globalVariable.gGSPAlarm[19] = "Номер 20 - уровень авторизации изменен на уровень 1";
            globalVariable.gGSPAlarm[20] = "Номер 21 - уровень авторизации изменен на уровень 2";
            globalVariable.gGSPAlarm[21] = "Номер 22 - уровень авторизации изменен на уровень 3";
            globalVariable.gGSPAlarm[22] = "Номер 23 - изменен ключ лицензии";
            globalVariable.gGSPAlarm[23] = "Номер 24 - запущен режим обновления прошивки";
            globalVariable.gGSPAlarm[24] = "Номер 25 - обновления прошивки успешно завершено";
            globalVariable.gGSPAlarm[25] = "Номер 26 - отправка по GPRS отменена из - за низкого уровня сигнала";
            globalVariable.gGSPAlarm[26] = "Номер 27 - данные успешно отправлены по GPRS";

            // A new connection clears the offline mode that RegimTesta sets.
            globalVariable.gOfflain = false;
            globalVariable.flagPerviiZapusk = true;
            // The settings sequence runs first after connecting; the handler also sets this value
            // on STATE_CONNECTED.
            globalVariable.gNomerOkna = STATE_READ_NASTROIKI;
            while(true) {
                try {
                    //Цикл последовательного  опроса ModbusRS от 0 до MaxZapros
                    switch (globalVariable.gNomerOkna) {
                        case STATE_READ_NASTROIKI:
                            // gNomerOkna is read again here because another thread may have
                            // changed it after the switch read it.
                            if(globalVariable.gNomerOkna == STATE_READ_NASTROIKI) {
                                // Thirty-nine steps, sent once. Steps 0 to 32 are register reads
                                // decoded by PaketRead, and steps 33 to 38 are string reads. Once
                                // step 38 is accepted the sequence ends.
                                NomerOprosa = 0;
                                MaxNomerOprosa = 39;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_READ_NASTROIKI) {
                                        // wait releases the monitor so chastotaOprosa can notify.
                                        // The loop wakes early once a reply has been handled, or
                                        // else after 500 ms, and then sends the request for the
                                        // current step. If the step did not move, that send is a
                                        // resend.
                                        sinhronizaciya.wait(500);
                                        switch (NomerOprosa) {
                                            case 0:
                                                // Each step's area, address, type and count must
                                                // match the handler's case with the same number
                                                // under STATE_READ_NASTROIKI, so changing one step
                                                // means changing both.
                                                PaketSend("INPUT","Чтение", (byte) 1, 30000, "UInt16", 6, "", "");
                                                break;
                                            case 1:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30006,"float", 3, "BA DC", "");
                                                break;
                                            case 2:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30024,"UInt16", 1, "", "");
                                                break;
                                            case 3:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30031, "UInt16", 2, "", "");
                                                break;
                                            case 4:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30150, "float", 3, "BA DC", "");
                                                break;
                                            case 5:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30760, "double", 3, "BA DC", "");
                                                break;
                                            case 6:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30200, "float", 6, "BA DC", "");
                                                break;
                                            case 7:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30300, "float", 6, "BA DC", "");
                                                break;
                                            case 8:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30400, "float", 6, "BA DC", "");
                                                break;
                                            case 9:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30500, "float", 6, "BA DC", "");
                                                break;
                                            case 10:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30600, "float", 6, "BA DC", "");
                                                break;
                                            case 11:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30700, "float", 6, "BA DC", "");
                                                break;
                                            case 12:
                                                // Step 12 reads holding register 8008; all other
                                                // register steps in this sequence read the input
                                                // area.
                                                PaketSend("HOLDING","Чтение", (byte) 1, 8008, "UInt16", 1, "", "");
                                                break;
                                            case 13:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30081, "float", 1, "BA DC", "");
                                                break;
                                            case 14:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30057, "UInt32", 1, "BA DC", "");
                                                break;
                                            case 15:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30059, "UInt32", 1, "BA DC", "");
                                                break;
                                            case 16:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30040, "UInt32", 2, "BA DC", "");
                                                break;
                                            case 17:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30083, "Int16", 1, "", "");
                                                break;
                                            case 18:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30084, "float", 1, "BA DC", "");
                                                break;
                                            case 19:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30020, "UInt16", 1, "", "");
                                                break;
                                            case 20:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30087, "UInt16", 1, "", "");
                                                break;
                                            case 21:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30026, "UInt16", 1, "", "");
                                                break;
                                            case 22:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30025, "UInt16", 1, "", "");
                                                break;
                                            case 23:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30086, "UInt16", 1, "", "");
                                                break;
                                            case 24:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30027, "UInt16", 1, "", "");
                                                break;
                                            case 25:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30055, "UInt16", 1, "", "");
                                                break;
                                            case 26:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30098, "UInt16", 1, "", "");
                                                break;
                                            case 27:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30044, "float", 1, "BA DC", "");
                                                break;
                                            case 28:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30132, "UInt32", 1, "BA DC", "");
                                                break;
                                            case 29:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30110, "UInt16", 1, "", "");
                                                break;
                                            case 30:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30111, "UInt32", 1, "BA DC", "");
                                                break;
                                            case 31:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30103, "UInt16", 1, "", "");
                                                break;
                                            case 32:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30104, "UInt16", 1, "", "");
                                                break;
                                                //Настройки связи
                                            case 33:
                                                // String slots are read with the global's current
                                                // value passed as the text argument, and the handler
                                                // replaces that global with the reply.
                                                PaketReadString((byte) 0xC, globalVariable.Potrebitel);
                                                break;
                                            case 34:
                                                PaketReadString((byte) 0x11, globalVariable.AdresUstanovki);
                                                break;
                                            case 35:
                                                PaketReadString((byte) 1, globalVariable.gGSPApn);
                                                break;
                                            case 36:
                                                PaketReadString((byte)  2, globalVariable.gGSPLoginSim);
                                                break;
                                            case 37:
                                                PaketReadString((byte)  3, globalVariable.gGSPParolSim);
                                                break;
                                            case 38:
                                                PaketReadString((byte) 9, globalVariable.gGSPPochta);
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_READ_DANNIE:
                            if(globalVariable.gNomerOkna == STATE_READ_DANNIE) {
                                NomerOprosa = 0;
                                // 11 steps, polled cyclically: after step 10 the handler wraps
                                // NomerOprosa to 0 and raises flagObnovlenieFormi.
                                MaxNomerOprosa = 11;
                                // The whole sequence runs under the monitor, which is released
                                // only inside wait.
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_READ_DANNIE) {
                                        sinhronizaciya.wait(500);
                                        // The handler's STATE_READ_DANNIE cases must follow this
                                        // step order when a step is added or moved.
                                        switch (NomerOprosa) {
                                            case 0:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30000, "UInt16", 6, "", "");
                                                break;
                                            case 1:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30150, "float", 3, "BA DC", "");
                                                break;
                                            case 2:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30760, "double", 3, "BA DC", "");
                                                break;
                                            case 3:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30200, "float", 6, "BA DC", "");
                                                break;
                                            case 4:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30300, "float", 6, "BA DC", "");
                                                break;
                                            case 5:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30400, "float", 6, "BA DC", "");
                                                break;
                                            case 6:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30500, "float", 6, "BA DC", "");
                                                break;
                                            case 7:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30600, "float", 6, "BA DC", "");
                                                break;
                                            case 8:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30700, "float", 6, "BA DC", "");
                                                break;
                                            case 9:
                                                PaketSend("HOLDING","Чтение", (byte) 1, 8008, "UInt16", 1, "", "");
                                                break;
                                            case 10:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30081, "float", 1, "BA DC", "");
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_READ_SOBITIYA:
                            if(globalVariable.gNomerOkna == STATE_READ_SOBITIYA) {
                                NomerOprosa = 0;
                                // Four steps polled cyclically: the six clock fields at 30000,
                                // register 30164, holding register 8008 and register 30081.
                                MaxNomerOprosa = 4;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_READ_SOBITIYA) {
                                        sinhronizaciya.wait(500);
                                        switch (NomerOprosa) {
                                            case 0:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30000, "UInt16", 6, "", "");
                                                break;
                                            case 1:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30164, "UInt32", 1, "BA DC", "");
                                                break;
                                            case 2:
                                                PaketSend("HOLDING","Чтение", (byte) 1, 8008, "UInt16", 1, "", "");
                                                break;
                                            case 3:
                                                PaketSend("INPUT","Чтение", (byte) 1, 30081, "float", 1, "BA DC", "");
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_DOSTUP:
                            if(globalVariable.gNomerOkna == STATE_DOSTUP) {
                                NomerOprosa = 0;
                                // Five steps, run once. Steps 0 to 2 are echoed writes of
                                // gGSPTrebUroven, gGSPParol and the constant 1. Steps 3 and 4 are
                                // reads of holding register 8008, which must return 1, 2, 4 or 8
                                // before the sequence moves on.
                                MaxNomerOprosa = 5;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_DOSTUP) {
                                        // The read-back steps add PaketSendTwo's two-second pause
                                        // to this wait, and the monitor is held during that pause.
                                        sinhronizaciya.wait(500);
                                        switch (NomerOprosa) {
                                            case 0:
                                                // Values are read from the globals at send time, so
                                                // a change between steps affects the next write.
                                                PaketSend("HOLDING","Запись", (byte) 1, 8000, "Int16", 1, "", globalVariable.gGSPTrebUroven);
                                                break;
                                            case 1:
                                                PaketSend("HOLDING","Запись", (byte) 1, 8001, "Int32", 1, "BA DC", globalVariable.gGSPParol);
                                                break;
                                            case 2:
                                                PaketSend("HOLDING","Запись", (byte) 1, 8006, "Int16", 1, "", "1");
                                                break;
                                            case 3:
                                                // Both reads go through PaketSendTwo, which waits
                                                // two seconds before sending.
                                                PaketSendTwo("HOLDING","Чтение", (byte) 1, 8008, "Int16", 1, "", "");
                                                break;
                                            case 4:
                                                PaketSendTwo("HOLDING","Чтение", (byte) 1, 8008, "Int16", 1, "", "");
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_ARHIV:
                            if (globalVariable.gNomerOkna == STATE_ARHIV){
                                //НужноНастроитьРазмерАрхиваИзнастройкПриложения
                                NomerOprosa = 0;
                                mStolbec = 0;
                                // The block count is taken from gMaxNomerOprosa as it stands on
                                // entry, so it must be set before this sequence is selected.
                                MaxNomerOprosa = globalVariable.gMaxNomerOprosa;
                                // The first block starts at offset 0 and row 0, and both grow by
                                // gGSPKolichestvo for each good block.
                                globalVariable.gGSPSmewenie = 0;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_ARHIV) {
                                        // Archive blocks wait up to 750 ms instead of 500. Each
                                        // wake sends the block at the current offset, so a missing
                                        // reply requests the same block again.
                                        sinhronizaciya.wait(750);
                                        // gGSPSmewenie goes in as the start address,
                                        // gGSPKolichestvo as the record count and gGSPTipArhiva as
                                        // the text argument.
                                        PaketSend("HOLDING", "Архив", (byte) 1, globalVariable.gGSPSmewenie, "", globalVariable.gGSPKolichestvo, "", globalVariable.gGSPTipArhiva);
                                    }
                                }
                            }
                            break;
                        case STATE_ZAPIS_OBWIE:
                            if(globalVariable.gNomerOkna == STATE_ZAPIS_OBWIE) {
                                // Date and time are read once when the sequence starts, and every
                                // clock write uses these values however long the sequence takes.
                                Calendar data = Calendar.getInstance();
                                int year = data.get(Calendar.YEAR);
                                // Calendar months are counted from 0, so one is added: March gives
                                // 3.
                                int month = data.get(Calendar.MONTH) + 1;
                                int day = data.get(Calendar.DAY_OF_MONTH);
                                int hour = data.get(Calendar.HOUR_OF_DAY);
                                int minute = data.get(Calendar.MINUTE);
                                int second = data.get(Calendar.SECOND);
                                NomerOprosa = 0;
                                // With gSmenaVremeni "1" the sequence has 24 steps, including the
                                // clock writes to registers 9700 to 9707. Otherwise it has the 16
                                // steps without them.
                                if (globalVariable.gSmenaVremeni.equals("1")){
                                    MaxNomerOprosa = 24;
                                } else {
                                    MaxNomerOprosa = 16;
                                }
                                // Set so the first wait ends at chastotaOprosa's next pass instead
                                // of after 500 ms.
                                mGduNoviiZapros = true;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_ZAPIS_OBWIE) {
                                        sinhronizaciya.wait(500);
                                        if (globalVariable.gSmenaVremeni.equals("1")){
                                            switch (NomerOprosa) {
                                                case 0:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40000, "float", 1, "BA DC", globalVariable.gGSPUPPDavl);
                                                    break;
                                                case 1:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40002, "float", 1, "BA DC", globalVariable.gGSPUPPKoeff);
                                                    break;
                                                case 2:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40004, "float", 1, "BA DC", globalVariable.gGSPUPPTem);
                                                    break;
                                                case 3:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40025, "UInt16", 1, "", globalVariable.gGSPFlagEkran);
                                                    break;
                                                case 4:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40026, "UInt16", 1, "", globalVariable.gGSPFlagRotaciya);
                                                    break;
                                                case 5:
                                                    // Steps 5 to 12 write 0 to 9700, then the six clock
                                                    // fields from seconds down to day, and then 1 to
                                                    // 9707.
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9700, "Int16", 1, "", "0");
                                                    break;
                                                case 6:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9706, "Int16", 1, "", String.valueOf(second));
                                                    break;
                                                case 7:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9705, "Int16", 1, "", String.valueOf(minute));
                                                    break;
                                                case 8:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9704, "Int16", 1, "", String.valueOf(hour));
                                                    break;
                                                case 9:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9701, "Int16", 1, "", String.valueOf(year));
                                                    break;
                                                case 10:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9702, "Int16", 1, "", String.valueOf(month));
                                                    break;
                                                case 11:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9703, "Int16", 1, "", String.valueOf(day));
                                                    break;
                                                case 12:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 9707, "Int16", 1, "", "1");
                                                    break;
                                                case 13:
                                                    // When gGSPSmenitEncoder is "1", gGSPEncoder is
                                                    // written to 40038. Otherwise gGSPFlagEkran is
                                                    // written to 40025 again, which keeps the step count
                                                    // the same.
                                                    if (globalVariable.gGSPSmenitEncoder.equals("1")){
                                                        PaketSend("HOLDING","Запись", (byte) 1, 40038, "float", 1, "BA DC", globalVariable.gGSPEncoder);
                                                    } else {
                                                        PaketSend("HOLDING","Запись", (byte) 1, 40025, "UInt16", 1, "", globalVariable.gGSPFlagEkran);
                                                    }
                                                    break;
                                                case 14:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40063, "float", 1, "BA DC", globalVariable.gGSPDogZN);
                                                    break;
                                                case 15:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40014, "UInt16", 1, "", globalVariable.gGSPKontrChas);
                                                    break;
                                                case 16:
                                                    // Steps 16 and 17 set coils 4006 and 4011 to 1, and
                                                    // the same pair is written again as steps 22 and 23
                                                    // after the string writes.
                                                    PaketSend("COILS","Запись", (byte) 1, 4006, "bool", 1, "", "1");
                                                    break;
                                                case 17:
                                                    PaketSend("COILS","Запись", (byte) 1, 4011, "bool", 1, "", "1");
                                                    break;
                                                case 18:
                                                    // Steps 18 and 19 are the string writes. With
                                                    // gMaxNomerOprosa at 24, the handler's range test
                                                    // selects exactly these two and advances them
                                                    // without the echo check.
                                                    PaketSendString((byte) 12, globalVariable.Potrebitel);
                                                    break;
                                                case 19:
                                                    PaketSendString((byte) 17, globalVariable.AdresUstanovki);
                                                    break;
                                                case 20:
                                                    PaketSend("COILS","Запись", (byte) 1, 4008, "bool", 1, "", "1");
                                                    break;
                                                case 21:
                                                    PaketSend("COILS","Запись", (byte) 1, 4026, "bool", 1, "", "1");
                                                    break;
                                                case 22:
                                                    PaketSend("COILS","Запись", (byte) 1, 4006, "bool", 1, "", "1");
                                                    break;
                                                case 23:
                                                    PaketSend("COILS","Запись", (byte) 1, 4011, "bool", 1, "", "1");
                                                    break;
                                            }
                                        } else {
                                            // The same writes without the clock steps, so every
                                            // later step number is eight lower. The string writes
                                            // become steps 10 and 11.
                                            switch (NomerOprosa) {
                                                case 0:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40000, "float", 1, "BA DC", globalVariable.gGSPUPPDavl);
                                                    break;
                                                case 1:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40002, "float", 1, "BA DC", globalVariable.gGSPUPPKoeff);
                                                    break;
                                                case 2:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40004, "float", 1, "BA DC", globalVariable.gGSPUPPTem);
                                                    break;
                                                case 3:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40025, "UInt16", 1, "", globalVariable.gGSPFlagEkran);
                                                    break;
                                                case 4:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40026, "UInt16", 1, "", globalVariable.gGSPFlagRotaciya);
                                                    break;
                                                case 5:
                                                    if (globalVariable.gGSPSmenitEncoder.equals("1")){
                                                        PaketSend("HOLDING","Запись", (byte) 1, 40038, "float", 1, "BA DC", globalVariable.gGSPEncoder);
                                                    } else {
                                                        PaketSend("HOLDING","Запись", (byte) 1, 40025, "UInt16", 1, "", globalVariable.gGSPFlagEkran);
                                                    }
                                                    break;
                                                case 6:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40063, "float", 1, "BA DC", globalVariable.gGSPDogZN);
                                                    break;
                                                case 7:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40014, "UInt16", 1, "", globalVariable.gGSPKontrChas);
                                                    break;
                                                case 8:
                                                    PaketSend("COILS","Запись", (byte) 1, 4006, "bool", 1, "", "1");
                                                    break;
                                                case 9:
                                                    PaketSend("COILS","Запись", (byte) 1, 4011, "bool", 1, "", "1");
                                                    break;
                                                case 10:
                                                    PaketSendString((byte) 12, globalVariable.Potrebitel);
                                                    break;
                                                case 11:
                                                    PaketSendString((byte) 17, globalVariable.AdresUstanovki);
                                                    break;
                                                case 12:
                                                    PaketSend("COILS","Запись", (byte) 1, 4008, "bool", 1, "", "1");
                                                    break;
                                                case 13:
                                                    PaketSend("COILS","Запись", (byte) 1, 4026, "bool", 1, "", "1");
                                                    break;
                                                case 14:
                                                    PaketSend("COILS","Запись", (byte) 1, 4006, "bool", 1, "", "1");
                                                    break;
                                                case 15:
                                                    PaketSend("COILS","Запись", (byte) 1, 4011, "bool", 1, "", "1");
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_SMENA_PAROLYA:
                            if(globalVariable.gNomerOkna == STATE_SMENA_PAROLYA) {
                                NomerOprosa = 0;
                                // Three writes, each of which must be echoed before the next is
                                // sent: gGSPTrebUroven to 8003, gGSPParol to 8004 as UInt32, and 1
                                // to 8007.
                                MaxNomerOprosa = 3;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_SMENA_PAROLYA) {
                                        // These steps wait up to 1000 ms each instead of 500.
                                        sinhronizaciya.wait(1000);
                                        switch (NomerOprosa) {
                                            case 0:
                                                PaketSend("HOLDING","Запись", (byte) 1, 8003, "Int16", 1, "", globalVariable.gGSPTrebUroven);
                                                break;
                                            case 1:
                                                PaketSend("HOLDING","Запись", (byte) 1, 8004, "UInt32", 1, "BA DC", globalVariable.gGSPParol);
                                                break;
                                            case 2:
                                                PaketSend("HOLDING","Запись", (byte) 1, 8007, "Int16", 1, "", "1");
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_ZAPIS_GPRS:
                            if(globalVariable.gNomerOkna == STATE_ZAPIS_GPRS) {
                                //Настройки GPRSНачало
                                MaxNomerOprosa = 31;
                                NomerOprosa = 0;
                                // Set so the first wait ends at chastotaOprosa's next pass.
                                mGduNoviiZapros = true;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_ZAPIS_GPRS) {
                                        sinhronizaciya.wait(500);
                                            switch (NomerOprosa) {
                                                case 0:
                                                    // Steps 0 and 6 both write gGSPFlagGPRS to 40018.
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40018, "UInt16", 1, "", globalVariable.gGSPFlagGPRS);
                                                    break;
                                                case 1:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40066, "UInt16", 1, "", globalVariable.gGSPTipArhivaOtpravki);
                                                    break;
                                                case 2:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40020, "UInt16", 1, "", globalVariable.gGSPVremyaOtpravki);
                                                    break;
                                                case 3:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40019, "UInt16", 1, "", globalVariable.gGSPChastotaOtpravki);
                                                    break;
                                                case 4:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40022, "Int16", 1, "", "465");
                                                    break;
                                                case 5:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40023, "Int16", 1, "", "1");
                                                    break;
                                                case 6:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40018, "UInt16", 1, "", globalVariable.gGSPFlagGPRS);
                                                    break;
                                                case 7:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40070, "UInt16", 1, "", globalVariable.gGSPUrovenSignala);
                                                    break;
                                                case 8:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40021, "UInt16", 1, "", globalVariable.ChisloOtpravki);
                                                    break;
                                                case 9:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40065, "UInt16", 1, "", globalVariable.DenOtpravki);
                                                    break;
                                                case 10:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40055, "UInt16", 1, "", globalVariable.gGSPPovtori);
                                                    break;
                                                case 11:
                                                    PaketSend("COILS","Запись", (byte) 1, 4006, "bool", 1, "", "1");
                                                    break;
                                                case 12:
                                                    PaketSend("COILS","Запись", (byte) 1, 4011, "bool", 1, "", "1");
                                                    break;
                                                case 13:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40071, "UInt16", 1, "", globalVariable.gGSPRegimRabotiPochta);
                                                    break;
                                                case 14:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40072, "UInt16", 1, "", globalVariable.gGSPRegimRabotiServer);
                                                    break;
                                                case 15:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40073, "UInt16", 1, "", "0");
                                                    break;
                                                case 16:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40074, "UInt16", 1, "", "7");
                                                    break;
                                                case 17:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40075, "UInt16", 1, "", "1000");
                                                    break;
                                                case 18:
                                                    PaketSend("HOLDING","Запись", (byte) 1, 40078, "UInt16", 1, "", globalVariable.gGSPRegion);
                                                    break;
                                                case 19:
                                                    // Steps 19 to 28 are string writes to slots 1 to 7,
                                                    // 9, 0xA and 0xB. Slot 0xB gets "ГСП-01, № "
                                                    // followed by gGSPZavodskoiNomerKompleksa.
                                                    PaketSendString((byte) 1, globalVariable.gGSPApn);
                                                    break;
                                                case 20:
                                                    PaketSendString((byte)  2, globalVariable.gGSPLoginSim);
                                                    break;
                                                case 21:
                                                    PaketSendString((byte)  3, globalVariable.gGSPParolSim);
                                                    break;
                                                case 22:
                                                    PaketSendString((byte)  4, "smtp.yandex.ru");
                                                    break;
                                                case 23:
                                                    PaketSendString((byte)  5, "sender@mail.example");
                                                    break;
                                                case 24:
                                                    PaketSendString((byte) 6, "YOUR_SMTP_PASSWORD");
                                                    break;
                                                case 25:
                                                    PaketSendString((byte) 7, "sender@mail.example");
                                                    break;
                                                case 26:
                                                    PaketSendString((byte) 9, globalVariable.gGSPPochta);
                                                    break;
                                                case 27:
                                                    PaketSendString((byte) 0xA, "");
                                                    break;
                                                case 28:
                                                    PaketSendString((byte) 0xB,"ГСП-01, № " + globalVariable.gGSPZavodskoiNomerKompleksa);
                                                    break;
                                                case 29:
                                                    PaketSend("COILS","Запись", (byte) 1, 4006, "bool", 1, "", "1");
                                                    break;
                                                case 30:
                                                    PaketSend("COILS","Запись", (byte) 1, 4011, "bool", 1, "", "1");
                                                    break;
                                            }
                                        }
                                    }
                                }
                            break;
                        case STATE_READ_GPRS:
                            if(globalVariable.gNomerOkna == STATE_READ_GPRS) {
                                    // Four string reads, run once; the handler stores each reply
                                    // in the global whose value is passed here.
                                    MaxNomerOprosa = 4;
                                    NomerOprosa = 0;
                                    mGduNoviiZapros = true;
                                    synchronized (sinhronizaciya) {
                                        while (globalVariable.gNomerOkna == STATE_READ_GPRS) {
                                            sinhronizaciya.wait(500);
                                            switch (NomerOprosa) {
                                                case 0:
                                                    PaketReadString((byte) 1, globalVariable.gGSPApn);
                                                    break;
                                                case 1:
                                                    PaketReadString((byte) 2, globalVariable.gGSPLoginSim);
                                                    break;
                                                case 2:
                                                    PaketReadString((byte) 3, globalVariable.gGSPParolSim);
                                                    break;
                                                case 3:
                                                    PaketReadString((byte) 9, globalVariable.gGSPPochta);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            break;
                        case STATE_TEST_GPRS:
                            if(globalVariable.gNomerOkna == STATE_TEST_GPRS) {
                                NomerOprosa = 0;
                                // A single write of 1 to coil 4016. Once its echo is confirmed the
                                // step reaches 1 and the sequence ends.
                                MaxNomerOprosa = 1;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_TEST_GPRS) {
                                        sinhronizaciya.wait(500);
                                        switch (NomerOprosa) {
                                            case 0:
                                                PaketSend("COILS","Запись", (byte) 1, 4016, "bool", 1, "", "1");
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case STATE_REGISTRACIYA_SERVER:
                            if(globalVariable.gNomerOkna == STATE_REGISTRACIYA_SERVER) {
                                NomerOprosa = 0;
                                // A single write of 1 to coil 4027, stepped like the test
                                // sequence.
                                MaxNomerOprosa = 1;
                                synchronized (sinhronizaciya) {
                                    while (globalVariable.gNomerOkna == STATE_REGISTRACIYA_SERVER) {
                                        sinhronizaciya.wait(500);
                                        switch (NomerOprosa) {
                                            case 0:
                                                PaketSend("COILS","Запись", (byte) 1, 4027, "bool", 1, "", "1");
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    // Checked only after a sequence loop has exited, which is why stoppotok also
                    // sets gNomerOkna to -1. Closing the socket makes the reader's blocked read
                    // fail, so that thread can also see stopPotok and end.
                    if (globalVariable.stopPotok) {
                        send.cancel();
                        return;
                    }
                    // Pause before gNomerOkna is read again while no sequence is active.
                    TimeUnit.MILLISECONDS.sleep (250);
                }  catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Pacing thread that loops without pause. On each pass it takes the monitor, wakes the polling
     * thread if mGduNoviiZapros is set, turns ten counted tries into gNomerOwibki = 1, and returns
     * once stopPotok is set. mGduNoviiZapros stays true until the next send clears it, so several
     * passes may notify for one reply.
     */
    class chastotaOprosa extends Thread {
        @Override
        public void run() {
            GlobalClass globalVariable = ((GlobalClass) getApplicationContext());
            while (true) {
                synchronized (sinhronizaciya){
                    if(mGduNoviiZapros) {
                        // notifyAll wakes OprosModbus only while it is inside wait, and the call
                        // is legal only because this thread holds the monitor.
                        sinhronizaciya.notifyAll();
                    }
                    // Example: after ten resends of one request the count reaches 10, gNomerOwibki
                    // becomes 1 and the count restarts at 0.
                    if (dostignutLimitPopitok(popitkaDoOwibki,10)){
                        globalVariable.gNomerOwibki=1;
                        popitkaDoOwibki = 0;
                    }
                    // Checked on every pass, so this thread ends soon after stoppotok sets the
                    // flag.
                    if (globalVariable.stopPotok) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reader and writer for one connected socket. run reads whatever bytes arrive and posts them
     * to the handler, tagged with the current gNomerOkna. write is called from the polling thread
     * to send requests, and cancel closes the socket.
     */
    private class Send extends Thread {
        final GlobalClass globalVariable = ((GlobalClass) getApplicationContext());
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private final BluetoothSocket bluetoothSocket;

        public Send(BluetoothSocket socket){
            bluetoothSocket = socket;
            InputStream tempIn = null;
            OutputStream tempOut = null;
            // If the streams cannot be obtained they stay null, and the failure is only printed.
            try {
                tempIn = bluetoothSocket.getInputStream();
                tempOut = bluetoothSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = tempIn;
            outputStream = tempOut;
        }


        //ПолучениеОтвета#1. ЗаисируетсяОтвет
        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;

            while(true){
                if (bluetoothSocket!=null) {
                    try {
                        // read blocks until bytes arrive, and one read need not hold exactly one
                        // frame. Each read becomes one handler message, with arg1 giving the byte
                        // count of that read. The handler decodes it later, so each read gets its
                        // own buffer.
                        buffer = new byte[1024];
                        bytes = inputStream.read(buffer);
                        // Bytes read while gNomerOkna holds no sequence value, such as -1, are not
                        // posted and are lost.
                        switch (globalVariable.gNomerOkna) {
                            case STATE_READ_NASTROIKI:
                                // arg1 carries the byte count from read and obj carries the
                                // buffer; the handler turns the first arg1 bytes into text.
                                handler.obtainMessage(STATE_READ_NASTROIKI, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_READ_DANNIE:
                                handler.obtainMessage(STATE_READ_DANNIE, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_READ_SOBITIYA:
                                handler.obtainMessage(STATE_READ_SOBITIYA, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_DOSTUP:
                                handler.obtainMessage(STATE_DOSTUP, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_ARHIV:
                                handler.obtainMessage(STATE_ARHIV, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_ZAPIS_OBWIE:
                                handler.obtainMessage(STATE_ZAPIS_OBWIE, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_SMENA_PAROLYA:
                                handler.obtainMessage(STATE_SMENA_PAROLYA, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_ZAPIS_GPRS:
                                handler.obtainMessage(STATE_ZAPIS_GPRS, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_READ_GPRS:
                                handler.obtainMessage(STATE_READ_GPRS, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_TEST_GPRS:
                                handler.obtainMessage(STATE_TEST_GPRS, bytes, -1, buffer).sendToTarget();
                                break;
                            case STATE_REGISTRACIYA_SERVER:
                                handler.obtainMessage(STATE_REGISTRACIYA_SERVER, bytes, -1, buffer).sendToTarget();
                                break;
                        }
                        // stopPotok is checked only after a read returns or fails, so the thread
                        // ends once bytes arrive or the socket is closed.
                        if (globalVariable.stopPotok == true)  return;
                    } catch (IOException e) {
                        //Может быть ошибка при смене цикла
                        if (globalVariable.stopPotok == true)  return;
                    }
                }
            }
        }
        //ПолучениеОтвета#1

        //ОтправкаЗапроса#2
        public void write(byte[] bytes){
            // A failed write is only printed. The polling thread then gets no reply, resends after
            // its timeout, and counts the resend as a try.
            if (bluetoothSocket!=null) {
                try {
                    outputStream.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //ОтправкаЗапроса#2

        public void cancel()    {
            // Closing the socket also ends a read blocked in run; run returns from there once
            // stopPotok is set.
            try{
                bluetoothSocket.close();
            }catch (IOException e){
            }
        }
    }

    //ПодключениеДока
    private class ClientClass extends Thread{
        /**
         * Opens the outgoing socket to the tapped device off the main thread, because connect
         * blocks until it succeeds or fails. The result reaches the handler as STATE_CONNECTED or
         * STATE_FAILED.
         */
        private BluetoothDevice device;
        private BluetoothSocket socket;

        public ClientClass(BluetoothDevice device1){
            device = device1;
            try{
                // The socket is only created here; connect happens later in run.
                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run(){
            // Discovery is cancelled again right before connecting, since a running scan slows the
            // connection.
            mbluetoothAdapter.cancelDiscovery();
            try {
                // The previous connection's threads stop only while stopPotok is set, and the
                // new connection clears it, so they are allowed to finish first.
                while ((oprosModbus != null && oprosModbus.isAlive()) || (send != null && send.isAlive())) {
                    TimeUnit.MILLISECONDS.sleep(50);
                }
                // Blocks until the link is up. A failure throws IOException and takes the catch
                // path.
                socket.connect();
                Message message = Message.obtain();
                message.what = STATE_CONNECTED;
                // The handler reacts by starting the polling and pacing threads and opening the
                // main screen.
                handler.sendMessage(message);
                // send is assigned only after the connection succeeds, and OprosModbus uses it for
                // every request.
                send = new Send(socket);
                send.start();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                try {
                    // The socket is closed before the failure is reported, and closing errors are
                    // ignored.
                    socket.close();
                } catch (IOException e2) {
                }
                Message message = Message.obtain();
                message.what = STATE_FAILED;
                handler.sendMessage(message);
            }
        }
    }
    //ПодключениеДока

    //ПодключениеСервера
    private class ServerClass extends Thread{
        /**
         * Waits for one incoming connection under APP_NAME and MY_UUID instead of connecting out.
         * On success it reports STATE_CONNECTED and starts a Send thread; on an accept error it
         * reports STATE_FAILED.
         */
        private BluetoothServerSocket serverSocket;

        public ServerClass(){
            try{
                // A failure to listen leaves serverSocket null and is only printed.
                serverSocket = mbluetoothAdapter.listenUsingRfcommWithServiceRecord(APP_NAME, MY_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run()   {
            BluetoothSocket socket = null;
            while (socket==null){
                try {
                    // accept blocks until a peer connects or the server socket fails, and the loop
                    // ends after the first outcome either way.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    Message message = Message.obtain();
                    message.what = STATE_FAILED;
                    handler.sendMessage(message);
                    break;
                }
                if (socket !=null){
                    Message message = Message.obtain();
                    message.what = STATE_CONNECTED;
                    handler.sendMessage(message);
                    send = new Send(socket);
                    send.start();
                    break;
                }
            }
        }
    }
    //ПодключениеСервера

    //ПриемСоообщений
    Handler handler = new Handler(new Handler.Callback() {
        // Runs on the main thread, because the handler is created with the activity. Connection
        // codes start or report a connection. Codes 1 to 11 carry reply bytes and are used only if
        // gNomerOkna still holds the same code, so a reply that arrives after the sequence changed
        // is dropped. Every message ends by setting mGduNoviiZapros.
        @Override
        public boolean handleMessage(Message msg) {
            GlobalClass globalVariable = ((GlobalClass) getApplicationContext());
            switch (msg.what) {
                case STATE_CONNECTED:
                    // Resets the shared state for a new connection before the threads start, so
                    // OprosModbus begins with the settings sequence and stopPotok no longer stops
                    // it.
                    globalVariable.gNomerOkna = STATE_READ_NASTROIKI;
                    // "0" selects the 16-step general write sequence until gSmenaVremeni is set to
                    // "1".
                    globalVariable.gSmenaVremeni = "0";
                    //Сбрасываем параметры программы для нового подключения
                    globalVariable.gNomerOwibki = 0;
                    globalVariable.stopPotok = false;
                    mNagatPodkluchenie = false;
                    // The new polling thread is kept in oprosModbus, which ClientClass checks
                    // before any later connection.
                    oprosModbus = new OprosModbus();
                    oprosModbus.start();
                    chastotaOprosa chastotaModbus = new chastotaOprosa();
                    chastotaModbus.start();
                    // The main screen opens on top of this one; when the user comes back,
                    // onRestart scans again.
                    Intent intent = new Intent(PoiskTwoActivity.this, GSPGlavnayaActivity.class);
                    startActivity(intent);
                    break;
                case STATE_FAILED:
                    // Clearing the flag allows a new tap after a failed attempt.
                    mNagatPodkluchenie = false;
                    showToast("Ошибка подключения. Убедитесь, что устройство готово к сопряжению");
                    break;
                case STATE_SVYAZ:
                    showToast("Помехи в связи. При повторной ошибке перезапустите приложение");
                    break;
                case STATE_READ_NASTROIKI:
                    if (globalVariable.gNomerOkna == STATE_READ_NASTROIKI) {
                        try {
                            // obj is the buffer that Send filled, and arg1 is the byte count of
                            // that single read.
                            byte[] readBuffer = (byte[]) msg.obj;
                            // The platform default charset is used; the frame text is plain ASCII
                            // hex, so each byte becomes one character.
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            // Steps 33 to 38 are string reads. They are decoded by OtvetString
                            // instead of PaketRead, stored by step number and advanced without a
                            // status check.
                            if (NomerOprosa>32){
                                try {
                                    String otvet = Modbus.OtvetString(hexStringToByteArray(FormatirovanieHEXFormata(tempMsg)), "Чтение");
                                    switch (NomerOprosa) {
                                        case 33:
                                            globalVariable.Potrebitel = otvet;
                                            break;
                                        case 34:
                                            globalVariable.AdresUstanovki = otvet;
                                            break;
                                        case 35:
                                            globalVariable.gGSPApn = otvet;
                                            break;
                                        case 36:
                                            globalVariable.gGSPLoginSim = otvet;
                                            break;
                                        case 37:
                                            globalVariable.gGSPParolSim = otvet;
                                            break;
                                        case 38:
                                            globalVariable.gGSPPochta = otvet;
                                            // Raised once the last string of the settings sequence
                                            // has been stored.
                                            globalVariable.flagSchitalZapusk = true;
                                            break;
                                    }
                                // Advances whatever the reply held; once step 38 is accepted the
                                // step reaches 39 and the sequence ends.
                                FormirovanieRazreweniiModbusString(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa,false); // Запрос полей на пост
                                } catch (Exception e) {
                                    // A reply that cannot be decoded leaves the step unchanged and
                                    // only re-arms the request, so the same string is read again.
                                    mGduNoviiZapros = true;
                                }
                            } else {
                                // Steps 0 to 32 are decoded with the parameters of the request
                                // PaketSend just sent. With a status other than "Нет ошибок"
                                // nothing is stored, and the stepping method counts a try.
                                mOtvetBluetooth = PaketRead(tempMsg, mFunkciya, mAdresUstroistva, mDannieAdres, mTipDannix, mDanniKolichestvo, mPoryadokSledovaniya, mNazapis);
                                if (mOtvetBluetooth[mDanniKolichestvo].equals("Нет ошибок")) {
                                    switch (NomerOprosa) {
                                        case 0:
                                            // Pads each of the six clock fields to two digits, so
                                            // "7" becomes "07".
                                            if (mOtvetBluetooth[0].length() < 2) {
                                                mOtvetBluetooth[0] = "0" + mOtvetBluetooth[0];
                                            }
                                            if (mOtvetBluetooth[1].length() < 2) {
                                                mOtvetBluetooth[1] = "0" + mOtvetBluetooth[1];
                                            }
                                            if (mOtvetBluetooth[2].length() < 2) {
                                                mOtvetBluetooth[2] = "0" + mOtvetBluetooth[2];
                                            }
                                            if (mOtvetBluetooth[3].length() < 2) {
                                                mOtvetBluetooth[3] = "0" + mOtvetBluetooth[3];
                                            }
                                            if (mOtvetBluetooth[4].length() < 2) {
                                                mOtvetBluetooth[4] = "0" + mOtvetBluetooth[4];
                                            }
                                            if (mOtvetBluetooth[5].length() < 2) {
                                                mOtvetBluetooth[5] = "0" + mOtvetBluetooth[5];
                                            }
                                            globalVariable.gDen = mOtvetBluetooth[0];
                                            globalVariable.gMesyac = mOtvetBluetooth[1];
                                            globalVariable.gGod = mOtvetBluetooth[2];
                                            globalVariable.gChas = mOtvetBluetooth[3];
                                            globalVariable.gMinuta = mOtvetBluetooth[4];
                                            globalVariable.gSekunda = mOtvetBluetooth[5];
                                            break;
                                        case 1:
                                            // Rounded to steps of 0.001, 0.0001 and 0.01.
                                            globalVariable.gGSPUPPDavl = okruglenieDouble(mOtvetBluetooth[0],1000);
                                            globalVariable.gGSPUPPKoeff = okruglenieDouble(mOtvetBluetooth[1],10000);
                                            globalVariable.gGSPUPPTem = okruglenieDouble(mOtvetBluetooth[2],100);
                                            break;
                                        case 2:
                                            globalVariable.gGSPFlagGPRS = mOtvetBluetooth[0];
                                            break;
                                        case 3:
                                            globalVariable.gGSPFlagEkran = mOtvetBluetooth[0];
                                            globalVariable.gGSPFlagRotaciya = mOtvetBluetooth[1];
                                            break;
                                        case 4:
                                            // Formatted with the Russian locale, which uses a
                                            // comma as the decimal separator: 21.456 gives
                                            // "21,46".
                                            globalVariable.gGSPTemp[0] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[0] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[0] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            break;
                                        case 5:
                                            // The three values at 30760 are read as doubles and
                                            // parsed with Double; the other register values are
                                            // parsed with Float.
                                            globalVariable.gGSPVolume[0] = String.format(new Locale("ru"), "%.3f", Double.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPVolumeSt[0] = String.format(new Locale("ru"), "%.3f", Double.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gVozmObperiod = String.format(new Locale("ru"), "%.3f", Double.valueOf(mOtvetBluetooth[2]));
                                            break;
                                        case 6:
                                            // Steps 6 to 11 fill index 1 to 6 of gGSPTemp,
                                            // gGSPDavl, gGSPKoef, gGSPVolume and gGSPVolumeSt from
                                            // the six-float blocks at 30200 to 30700. Only the
                                            // first five values of each block are stored.
                                            globalVariable.gGSPTemp[1] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[1] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[1] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            globalVariable.gGSPVolume[1] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                            globalVariable.gGSPVolumeSt[1] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                            break;
                                        case 7:
                                            globalVariable.gGSPTemp[2] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[2] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[2] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            globalVariable.gGSPVolume[2] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                            globalVariable.gGSPVolumeSt[2] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                            break;
                                        case 8:
                                            globalVariable.gGSPTemp[3] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[3] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[3] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            globalVariable.gGSPVolume[3] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                            globalVariable.gGSPVolumeSt[3] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                            break;
                                        case 9:
                                            globalVariable.gGSPTemp[4] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[4] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[4] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            globalVariable.gGSPVolume[4] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                            globalVariable.gGSPVolumeSt[4] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                            break;
                                        case 10:
                                            globalVariable.gGSPTemp[5] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[5] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[5] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            globalVariable.gGSPVolume[5] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                            globalVariable.gGSPVolumeSt[5] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                            break;
                                        case 11:
                                            globalVariable.gGSPTemp[6] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            globalVariable.gGSPDavl[6] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                            globalVariable.gGSPKoef[6] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                            globalVariable.gGSPVolume[6] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                            globalVariable.gGSPVolumeSt[6] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                            break;
                                        case 12:
                                            globalVariable.gGSPTekUroven = mOtvetBluetooth[0];
                                            break;
                                        case 13:
                                            globalVariable.gGSPBatareya = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                            break;
                                        case 14:
                                            byte[] partPO = new byte[4];
                                            // The value is written big-endian into four bytes, the
                                            // ByteBuffer default, and each byte is printed in
                                            // decimal. The cast to int keeps all 32 bits. Example:
                                            // 16909060, which is 0x01020304, gives
                                            // gGSPVersiyaPlati "1.2" and gGSPVersiyaProwivki
                                            // "3.4".
                                            ByteBuffer.wrap(partPO).putInt((int) Long.parseLong(mOtvetBluetooth[0]));
                                            globalVariable.gGSPVersiyaPlati = ByteToString(partPO[0]) + "." + ByteToString(partPO[1]);
                                            globalVariable.gGSPVersiyaProwivki = ByteToString(partPO[2]) + "." + ByteToString(partPO[3]);
                                            break;
                                        case 15:
                                            byte[] partPO2 = new byte[4];
                                            ByteBuffer.wrap(partPO2).putInt((int) Long.parseLong(mOtvetBluetooth[0]));
                                            break;
                                        case 16:
                                            // Two UInt32 values from 30040. The second one is
                                            // later written into string slot 0xB by the GPRS write
                                            // sequence.
                                            globalVariable.gGSPZavodskoiNomerSchetchika = mOtvetBluetooth[0];
                                            globalVariable.gGSPZavodskoiNomerKompleksa = mOtvetBluetooth[1];
                                            break;
                                        case 17:
                                            // Codes 1 to 9 are replaced by fixed size names, and
                                            // any other code keeps "G" plus the code. Example: "3"
                                            // gives "G6", and "12" gives "G12".
                                            globalVariable.gGSPTiporazmer = "G"+mOtvetBluetooth[0];
                                            switch (mOtvetBluetooth[0]) {
                                                case "1":
                                                    globalVariable.gGSPTiporazmer = "G2.5";
                                                    break;
                                                case "2":
                                                    globalVariable.gGSPTiporazmer = "G4";
                                                    break;
                                                case "3":
                                                    globalVariable.gGSPTiporazmer = "G6";
                                                    break;
                                                case "4":
                                                    globalVariable.gGSPTiporazmer = "G10";
                                                    break;
                                                case "5":
                                                    globalVariable.gGSPTiporazmer = "G16";
                                                    break;
                                                case "6":
                                                    globalVariable.gGSPTiporazmer = "G25";
                                                    break;
                                                case "7":
                                                    globalVariable.gGSPTiporazmer = "G40";
                                                    break;
                                                case "8":
                                                    globalVariable.gGSPTiporazmer = "G65";
                                                    break;
                                                case "9":
                                                    globalVariable.gGSPTiporazmer = "G100";
                                                    break;
                                            }
                                            break;
                                        case 18:
                                            // Rounded to steps of 0.001.
                                            globalVariable.gGSPDogZN = okruglenieDouble(mOtvetBluetooth[0],1000);
                                            break;
                                        case 19:
                                            globalVariable.gGSPKontrChas = mOtvetBluetooth[0];
                                            break;
                                        case 20:
                                            globalVariable.gGSPTipArhivaOtpravki = (mOtvetBluetooth[0]);
                                            break;
                                        case 21:
                                            // "930" becomes "0930", "30" becomes "0030" and "5"
                                            // becomes "0005".
                                            if (mOtvetBluetooth[0].length() < 3){
                                                mOtvetBluetooth[0] = "00"+mOtvetBluetooth[0];
                                            }
                                            if (mOtvetBluetooth[0].length() < 4){
                                                mOtvetBluetooth[0] = "0"+mOtvetBluetooth[0];
                                            }
                                            globalVariable.gGSPVremyaOtpravki = (mOtvetBluetooth[0]);
                                            break;
                                        case 22:
                                            globalVariable.gGSPChastotaOtpravki = (mOtvetBluetooth[0]);
                                            break;
                                        case 23:
                                            globalVariable.DenOtpravki = (mOtvetBluetooth[0]);
                                            break;
                                        case 24:
                                            globalVariable.ChisloOtpravki = (mOtvetBluetooth[0]);
                                            break;
                                        case 25:
                                            globalVariable.gGSPPovtori = (mOtvetBluetooth[0]);
                                            break;
                                        case 26:
                                            globalVariable.gGSPUrovenSignala = (mOtvetBluetooth[0]);
                                            break;
                                        case 27:
                                            globalVariable.gGSPEncoder = (mOtvetBluetooth[0]);
                                            break;
                                        case 28:
                                            globalVariable.gGSPPlombaNomer = (mOtvetBluetooth[0]);
                                            break;
                                        case 29:
                                            globalVariable.gGSPRegion = (mOtvetBluetooth[0]);
                                            break;
                                        case 30:
                                            globalVariable.gGSPDataPoverki =(mOtvetBluetooth[0]);
                                            break;
                                        case 31:
                                            globalVariable.gGSPRegimRabotiPochta = (mOtvetBluetooth[0]);
                                            break;
                                        case 32:
                                            globalVariable.gGSPRegimRabotiServer = (mOtvetBluetooth[0]);
                                            break;
                                    }
                                }
                                // Runs for every register reply, good or bad; after a bad status
                                // the step stays put and the same request is sent again.
                                FormirovanieRazreweniiModbus(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false); // Запрос полей на пост
                            }
                        } catch (Exception e) {
                            // Decode or parse errors, such as a chunk holding only part of a
                            // frame, leave the step unchanged and re-arm the request.
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case  STATE_READ_DANNIE:
                    if (globalVariable.gNomerOkna == STATE_READ_DANNIE) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            // Decoded as in the settings sequence, but the step numbers differ.
                            // Step 1 here matches step 4 there, step 2 matches step 5, steps 3 to
                            // 8 match 6 to 11, and steps 9 and 10 match 12 and 13.
                            mOtvetBluetooth = PaketRead(tempMsg, mFunkciya, mAdresUstroistva, mDannieAdres, mTipDannix, mDanniKolichestvo, mPoryadokSledovaniya, mNazapis);
                            if (mOtvetBluetooth[mDanniKolichestvo].equals("Нет ошибок")) {
                                switch (NomerOprosa) {
                                    case 0:
                                        if (mOtvetBluetooth[0].length()<2){
                                            mOtvetBluetooth[0] = "0"+mOtvetBluetooth[0];
                                        }
                                        if (mOtvetBluetooth[1].length()<2){
                                            mOtvetBluetooth[1] = "0"+mOtvetBluetooth[1];
                                        }
                                        if (mOtvetBluetooth[2].length()<2){
                                            mOtvetBluetooth[2] = "0"+mOtvetBluetooth[2];
                                        }
                                        if (mOtvetBluetooth[3].length()<2){
                                            mOtvetBluetooth[3] = "0"+mOtvetBluetooth[3];
                                        }
                                        if (mOtvetBluetooth[4].length()<2){
                                            mOtvetBluetooth[4] = "0"+mOtvetBluetooth[4];
                                        }
                                        if (mOtvetBluetooth[5].length()<2){
                                            mOtvetBluetooth[5] = "0"+mOtvetBluetooth[5];
                                        }
                                        globalVariable.gDen = mOtvetBluetooth[0];
                                        globalVariable.gMesyac = mOtvetBluetooth[1];
                                        globalVariable.gGod = mOtvetBluetooth[2];
                                        globalVariable.gChas = mOtvetBluetooth[3];
                                        globalVariable.gMinuta = mOtvetBluetooth[4];
                                        globalVariable.gSekunda = mOtvetBluetooth[5];
                                        break;
                                    case 1:
                                        globalVariable.gGSPTemp[0] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[0] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[0] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        break;
                                    case 2:
                                        globalVariable.gGSPVolume[0] = String.format(new Locale("ru"), "%.3f", Double.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPVolumeSt[0] = String.format(new Locale("ru"), "%.3f", Double.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gVozmObperiod = String.format(new Locale("ru"), "%.3f", Double.valueOf(mOtvetBluetooth[2]));
                                        break;
                                    case 3:
                                        globalVariable.gGSPTemp[1] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[1] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[1] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        globalVariable.gGSPVolume[1] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                        globalVariable.gGSPVolumeSt[1] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                        break;
                                    case 4:
                                        globalVariable.gGSPTemp[2] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[2] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[2] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        globalVariable.gGSPVolume[2] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                        globalVariable.gGSPVolumeSt[2] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                        break;
                                    case 5:
                                        globalVariable.gGSPTemp[3] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[3] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[3] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        globalVariable.gGSPVolume[3] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                        globalVariable.gGSPVolumeSt[3] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                        break;
                                    case 6:
                                        globalVariable.gGSPTemp[4] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[4] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[4] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        globalVariable.gGSPVolume[4] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                        globalVariable.gGSPVolumeSt[4] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                        break;
                                    case 7:
                                        globalVariable.gGSPTemp[5] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[5] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[5] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        globalVariable.gGSPVolume[5] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                        globalVariable.gGSPVolumeSt[5] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                        break;
                                    case 8:
                                        globalVariable.gGSPTemp[6] = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        globalVariable.gGSPDavl[6] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[1]));
                                        globalVariable.gGSPKoef[6] = String.format(new Locale("ru"), "%.4f", Float.valueOf(mOtvetBluetooth[2]));
                                        globalVariable.gGSPVolume[6] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[3]));
                                        globalVariable.gGSPVolumeSt[6] = String.format(new Locale("ru"), "%.3f", Float.valueOf(mOtvetBluetooth[4]));
                                        break;
                                    case 9:
                                        globalVariable.gGSPTekUroven = mOtvetBluetooth[0];
                                        break;
                                    case 10:
                                        globalVariable.gGSPBatareya = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        // The last value also raises flagObnovlenieFormi directly;
                                        // the stepping method raises it again when the step wraps.
                                        globalVariable.flagObnovlenieFormi = true;
                                        break;
                                }
                            }
                            // Cyclic stepping: after step 10 the step wraps to 0, so polling goes
                            // on until gNomerOkna changes.
                            FormirovanieRazreweniiModbus(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, true); // Запрос полей на пост
                        } catch (Exception e) {
                        }
                    }
                    break;
                case STATE_READ_SOBITIYA:
                    if (globalVariable.gNomerOkna == STATE_READ_SOBITIYA) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            mOtvetBluetooth = PaketRead(tempMsg, mFunkciya, mAdresUstroistva, mDannieAdres, mTipDannix, mDanniKolichestvo, mPoryadokSledovaniya, mNazapis);
                            if (mOtvetBluetooth[mDanniKolichestvo].equals("Нет ошибок")) {
                                switch (NomerOprosa) {
                                    case 0:
                                        if (mOtvetBluetooth[0].length()<2){
                                            mOtvetBluetooth[0] = "0"+mOtvetBluetooth[0];
                                        }
                                        if (mOtvetBluetooth[1].length()<2){
                                            mOtvetBluetooth[1] = "0"+mOtvetBluetooth[1];
                                        }
                                        if (mOtvetBluetooth[2].length()<2){
                                            mOtvetBluetooth[2] = "0"+mOtvetBluetooth[2];
                                        }
                                        if (mOtvetBluetooth[3].length()<2){
                                            mOtvetBluetooth[3] = "0"+mOtvetBluetooth[3];
                                        }
                                        if (mOtvetBluetooth[4].length()<2){
                                            mOtvetBluetooth[4] = "0"+mOtvetBluetooth[4];
                                        }
                                        if (mOtvetBluetooth[5].length()<2){
                                            mOtvetBluetooth[5] = "0"+mOtvetBluetooth[5];
                                        }
                                        globalVariable.gDen = mOtvetBluetooth[0];
                                        globalVariable.gMesyac = mOtvetBluetooth[1];
                                        globalVariable.gGod = mOtvetBluetooth[2];
                                        globalVariable.gChas = mOtvetBluetooth[3];
                                        globalVariable.gMinuta = mOtvetBluetooth[4];
                                        globalVariable.gSekunda = mOtvetBluetooth[5];
                                        break;
                                    case 1:
                                        // The UInt32 value from register 30164 is stored as text
                                        // in gOwibki.
                                        globalVariable.gOwibki = mOtvetBluetooth[0];
                                        break;
                                    case 2:
                                        globalVariable.gGSPTekUroven = mOtvetBluetooth[0];
                                        break;
                                    case 3:
                                        globalVariable.gGSPBatareya = String.format(new Locale("ru"), "%.2f", Float.valueOf(mOtvetBluetooth[0]));
                                        break;
                                }
                            }
                            FormirovanieRazreweniiModbus(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, true); // Запрос полей на пост
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case STATE_DOSTUP:
                    // Steps 3 and 4 are reads of register 8008, stored and then stepped by the
                    // level value read back. Steps 0 to 2 are writes, confirmed by their echo in
                    // the block below. Each block requires its own step range.
                    if (globalVariable.gNomerOkna == STATE_DOSTUP && NomerOprosa>=3) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            mOtvetBluetooth = PaketRead(tempMsg, mFunkciya, mAdresUstroistva, mDannieAdres, mTipDannix, mDanniKolichestvo, mPoryadokSledovaniya, mNazapis);
                            if (mOtvetBluetooth[mDanniKolichestvo].equals("Нет ошибок")) {
                                switch (NomerOprosa) {
                                    case 3:
                                        // Both read steps store the value read back as
                                        // gGSPTekUroven.
                                        globalVariable.gGSPTekUroven = mOtvetBluetooth[0];
                                    case 4:
                                        globalVariable.gGSPTekUroven = mOtvetBluetooth[0];
                                }
                                // Advances only for a level of 1, 2, 4 or 8; after step 4 the step
                                // reaches 5 and the sequence ends.
                                FormirovanieRazreweniiModbusParol(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false,mOtvetBluetooth[0]);
                            }
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                if (globalVariable.gNomerOkna == STATE_DOSTUP && NomerOprosa<3) {
                    try {
                        byte[] readBuffer = (byte[]) msg.obj;
                        String tempMsg = new String(readBuffer, 0, msg.arg1);
                        // The reply text is stored for the echo comparison inside
                        // FormirovanieRazreweniiModbusWrite.
                        mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                        FormirovanieRazreweniiModbusWrite(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                    } catch (Exception e) {
                        mGduNoviiZapros = true;
                    }
                }
                break;
                case STATE_ARHIV:
                    // The step is not tested here: every reply received while the archive sequence
                    // is active is treated as the next block.
                    if (globalVariable.gNomerOkna == STATE_ARHIV) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            // Decoded with the archive layout and gGSPKolichestvo records. The
                            // result holds 13 strings per record from index 0 and the status at
                            // index 600, so at most 46 whole records (598 strings) fit below the
                            // status.
                            mOtvetBluetooth = PaketRead(tempMsg, "Архив", mAdresUstroistva, globalVariable.gGSPKolichestvo, mTipDannix, globalVariable.gGSPKolichestvo, mPoryadokSledovaniya, mNazapis);
                            if (mOtvetBluetooth[600].equals("Нет ошибок")) {
                                for (int i = 0; i < globalVariable.gGSPKolichestvo; i++){
                                    for (int j = 0; j < 13; j++){
                                        // Record i goes to row mStolbec + i. With mStolbec 24,
                                        // record 1 fills row 25 from result indexes 13 to 25.
                                        globalVariable.gGSPArhiv[mStolbec+i][j] = mOtvetBluetooth[i*13+j];
                                    }
                                }
                            }
                            // Called for good and bad replies alike; only a good one moves the
                            // offset and row on.
                            FormirovanieRazreweniiModbusArhiv(mOtvetBluetooth[600], MaxNomerOprosa, false); // Запрос полей на пост
                        } catch (Exception e) {
                        }
                    }
                    break;
                case  STATE_ZAPIS_OBWIE:
                    if (globalVariable.gNomerOkna == STATE_ZAPIS_OBWIE) {
                        try {
                            // String-write steps are found by their distance from the end. With
                            // gMaxNomerOprosa 24 the test passes for steps 18 and 19, and with 16
                            // for steps 10 and 11: the two string writes in each variant. These
                            // advance without comparing the echo.
                            if (NomerOprosa > (globalVariable.gMaxNomerOprosa-7) && NomerOprosa < (globalVariable.gMaxNomerOprosa-4)){
                                FormirovanieRazreweniiModbusWriteString(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                                // Set here as well as at the end, so the next request is allowed
                                // at once.
                                mGduNoviiZapros = true;
                            } else {
                                byte[] readBuffer = (byte[]) msg.obj;
                                String tempMsg = new String(readBuffer, 0, msg.arg1);
                                mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                                // All other steps advance only if the reply echoes the first six
                                // bytes of the request.
                                FormirovanieRazreweniiModbusWrite(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                            }
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case  STATE_SMENA_PAROLYA:
                    if (globalVariable.gNomerOkna == STATE_SMENA_PAROLYA) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                            // Each of the three writes must be echoed before the next one is sent.
                            FormirovanieRazreweniiModbusWrite(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case  STATE_ZAPIS_GPRS:
                    if (globalVariable.gNomerOkna == STATE_ZAPIS_GPRS) {
                        try {
                            // With gMaxNomerOprosa 31 the test passes for steps 13 to 28. The
                            // string writes 19 to 28 and the register writes 13 to 18 advance
                            // without the echo check, and all other steps need a matching echo.
                            if (NomerOprosa > (globalVariable.gMaxNomerOprosa-19) && NomerOprosa < (globalVariable.gMaxNomerOprosa-2)){
                                FormirovanieRazreweniiModbusWriteString(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                                mGduNoviiZapros = true;
                            } else {
                                byte[] readBuffer = (byte[]) msg.obj;
                                String tempMsg = new String(readBuffer, 0, msg.arg1);
                                mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                                FormirovanieRazreweniiModbusWrite(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                            }
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case  STATE_READ_GPRS:
                    if (globalVariable.gNomerOkna == STATE_READ_GPRS) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                            // String replies are decoded by OtvetString, and the current step
                            // picks the global that receives the text.
                            String otvet = Modbus.OtvetString(hexStringToByteArray(FormatirovanieHEXFormata(tempMsg)), "Чтение");
                            switch (NomerOprosa){
                                case 0:
                                    globalVariable.gGSPApn = otvet;
                                    break;
                                case 1:
                                    globalVariable.gGSPLoginSim = otvet;
                                    break;
                                case 2:
                                    globalVariable.gGSPParolSim = otvet;
                                    break;
                                case 3:
                                    globalVariable.gGSPPochta = otvet;
                                    break;
                            }
                            // Advances for any decoded text; after step 3 the step reaches 4 and
                            // the sequence ends.
                            FormirovanieRazreweniiModbusString(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa,false);
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case  STATE_TEST_GPRS:
                    if (globalVariable.gNomerOkna == STATE_TEST_GPRS) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                            // Once the echo matches, the step reaches 1 and the sequence ends.
                            FormirovanieRazreweniiModbusWrite(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa,false);
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;
                case  STATE_REGISTRACIYA_SERVER:
                    if (globalVariable.gNomerOkna == STATE_REGISTRACIYA_SERVER) {
                        try {
                            byte[] readBuffer = (byte[]) msg.obj;
                            String tempMsg = new String(readBuffer, 0, msg.arg1);
                            mPredstavlenieOtveta = FormatirovanieHEXFormata(tempMsg);
                            // Uses the same echo check and one-step ending as the test write
                            // above.
                            FormirovanieRazreweniiModbusWrite(mOtvetBluetooth[mDanniKolichestvo], MaxNomerOprosa, false);
                        } catch (Exception e) {
                            mGduNoviiZapros = true;
                        }
                    }
                    break;

            }
            // Set after every message, whether it was used or not, so chastotaOprosa wakes the
            // polling thread. After an unmatched or failed reply this leads to an early resend of
            // the current step.
            mGduNoviiZapros = true;
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that method does nothing.
            return false;
        }

    });
    //ПриемСоообщений


    //АктивностьВизова
    private void sdelatbDostupnim(){
        // Asks the user to make this device visible to others for 300 seconds, and the system
        // shows its own prompt for this.
        Intent dostupnii = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        dostupnii.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivity(dostupnii);
    }
    //АктивностьВизова

    //НажатиеНаAlertDialogAcceptBluetooth
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the enable request from VkluchenieBT. When the user agrees, the device
        // is made visible and discovery starts. If the user declines, the list stays empty until
        // refresh is tapped.
        if (requestCode == 0 && resultCode == RESULT_OK){
            sdelatbDostupnim();
            obnovlenieDostupnix();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //НажатиеНаAlertDialogAcceptBluetooth

    //ОбборВсехToast
    private void showToast(String msg){
        // Short toast. All callers here run on the main thread: click handlers, the receiver and
        // the handler.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    //ОбборВсехToast
}
