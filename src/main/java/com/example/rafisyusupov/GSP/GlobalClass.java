package com.example.rafisyusupov.GSP;

import android.app.Application;

/**
 * Application subclass holding state shared between screens. Activities reach it by casting
 * getApplicationContext(), which only works while this class is the application class. One
 * instance lives for the whole process, so values outlive any single screen.
 */
public class GlobalClass extends Application {
    public String data;
    public String time;
    /**
     * Wrapper Boolean fields start as null; unboxing one that was never set throws
     * NullPointerException.
     */
    public Boolean gOfflain;
    public Boolean gOknoDannie;
    public Boolean gOknoSobitiya;
    public Boolean flagObnovlenieFormi; //флаг обновления формы
    public boolean gObnovlenieFormi;
    public Boolean flagSobitiya;
    public Boolean flagPerviiZapusk;        // признак первого запуска ПО
    public Boolean flagSchitalZapusk;
    public Boolean flagOsnovnoiPotok;

   Boolean gPrimenitPreobrazovateli;
   Boolean gPrimenitTehnParametri;
   Boolean gPrimenitObwie;
   Boolean gPrimenitObwieTwo;

    /**
     * Set to -1 by the download screen when it closes.
     */
    public int gNomerOkna;
    /**
     * Current poll number and total polls drive the download progress. A total of 0 makes the
     * percent text throw. A poll number left unchanged for 240 refresh ticks closes the download
     * screen.
     */
    public int gNomerOprosa;
    public int gMaxNomerOprosa;
    public int gNomerOwibki;
    boolean gMognoZakrit;
    /**
     * Shown by the download screen on every refresh; that screen also writes the lost-connection
     * text here.
     */
    public String gStatus;

    public String gParol;
    /**
     * True while the exchange runs. After it turns false, the download screen vibrates once and
     * closes about 2 s later.
     */
    public boolean gRabota;
    boolean stopPotok;              // признак остановки потока

    // Переменные для данных ГСП
    public String gFunkciyaDiagnostirovaniya;  // Функция диагностирования
    public String gKontraktniiChas;              // Контрактный час

    public String gPlotn;    // плотность
    public String gPogr;        // погрешность
    public String gDenKontrolya;    // день контроля
    public String gMesyacKontrolya;  // месяц контроля
    public String gGodKontrolya;     // год контроля
    public String gObProwDen;
    public String gObProwDenRU;
    public String gObProwMesyac;
    public String gObProwMesyacRU;
    public String gObProwChas;
    public String gObProwChasRU;
    public String gObTekDen;
    public String gObTekDenRU;
    public String gObTekMesyac;
    public String gObTekMesyacRU;
    public String gObTekChas;
    public String gObTekChasRU;
    public String gGSPEncoder;
    public String gGSPTekUroven;

    public String gKoeff;  // коэффициент
    public String gBatareya;  // Напряжение батареи
    public String gTemp;  // Температура

    public String gDiag; // диафрагма
    public String gDavl; // давление
    public String gPerepad; // перепад
    public String gRashod; // расход
    public String gD0;
    public String gD1;
    public String gD2;
    public String gD20;
    public String gd0;
    public String gd1;
    public String gd2;
    public String gd20;
    public String gFlagVkl; // Флаг включения датчика
    public String gMetodObwie;
    public String gPlotnostObwie;
    public String gDioksidUglerodaObwie;
    public String gAzotObwie;
    public String gUPPDiag;
    public String gUPPP;
    public String gUPPPerep;
    public String gUPPDavl;
    public String gUPPT;
    public String gUPPK;

    public String gMaterialSU;// Материал суживающего устройства
    public String gMaterialIT;// Материал трубопровода
    public String gDataKontrolya;// Дата контроля
    public String gKolichestvoCiklovShodimosti;// Количество циклов сходимости
    public String gVnewnee;
    public String gEdIzmDiag;// Единица измерения диафрагма
    public String gEdIzmPerepad;// Единица измерения перепад
    public String gEdIzmDavl;// Единица измерения давление
    public String gObperiod;
    public String gObperiodRU;
    public String gDen;
    public String gSekunda;
    public String gMinuta;
    public String gChas;
    public String gMesyac;
    public String gGod;
    public String gAzot;
    public String gDioksUgleroda;
    public String gSimka;
    public String gFlagGPRS;

    public String gImyaDatchika;
    public String  gMetodKontrolya;
    public String gZnachenieWerox;
    public String gViborWerox;
    public String gUPPTemp;
    public String gIntervalKontrolya;
    public String gOtborDavleniya;
    public String gViborVidTrubi;
    public String gVozmObperiod;
    public String gTrebUroven;
    public String gTekUrDostupa;
    public String gSmenaVremeni;
    public String gDataKontrolyaNaZapis;
    public String gOwibka;
    public String gOwibki;
    public String gOtsechka;
    public String gRadiusZakrugleniya;
    public String gVhSignalDiag = "0";
    public String gVhSignalPerep = "0";
    public String gVhSignalDavl = "0";
    public String gVhSignalTemp = "0";
    public String gZnachenieDiag;
    public String gZnacheniePerep;
    public String gZnachenieDavl;
    public String gZnachenieTemp;
    public String gZapomnitDay;
    public String gZapomnitMonth;
    public String gZapomnitYear;
    String gFlagRotaciya;

    //переменные ГСП
    public String[][]gGSPArhiv= new String[2500][13];
    public String  gGSPPort;
    public String  gGSPZavodskoiNomerKompleksa;// Зав. № комплекса
    public String  gGSPZavodskoiNomerSchetchika; //Зав. № счётчика
    /**
     * Count of hourly records. gGSPArhiv above is allocated at startup with 2500 rows of 13
     * columns (32500 references), and any index past these bounds throws
     * ArrayIndexOutOfBoundsException.
     */
    public int gGSPKolichestvo;    //  Количество записанных  часовых архивирований
    public String  gGSPChastotaOtpravki;  //    Частота отправки
    public String  ChisloOtpravki;
    public String  DenOtpravki;
    public String  gGSPRegion;   //  Регион
    public String  gGSPLoginPochta;   //    Логин для отправки почты
    public String  gGSPParolPochta;   //Пароль доступа к почтовому ящику
    public int gGSPSmewenie;    //    Смещение
    public String  gGSPIMEI;   //    IMEI номер
    public String  gGSPTrebUroven;    //  Требуемый уровень
    public String  gGSPApn;   //   APN соединения с интернетом
    public String  gGSPBatareya;  // Напряжение батареи питания
    public String  gGSPUrovenSignala;    //    Текущий уровень сигнала связи
    /**
     * Each of these value arrays has 7 slots.
     */
    public String[] gGSPVolume = new String[7];     //Объемы
    public String[] gGSPVolumeSt = new String[7];     //Объемы
    public String[] gGSPTemp = new String[7];       //Температуры
    public String[] gGSPDavl = new String[7];       //Давление
    public String[] gGSPKoef = new String[7];       //Коэффициенты
    /**
     * Alarm texts and event numbers both hold 50 entries.
     */
    public String[] gGSPAlarm = new String[50];      //Тревоги
    public int[] gGSPNomerSobitiya = new int[50];
    public String  gGSPStatusAktivacii = "0";   //   Состояние активации
    public String  gGSPVersiyaProwivki;    //   Версия прошивки платы
    public String  gGSPVersiyaPlati;   //   Версия платы
    public String  gGSPTiporazmer;    //  Типоразмер
    public String  gGSPDogZN;
    public String  gGSPPlombaNomer;   //  Номер пломбы
    public String  gGSPDataPoverki;   //   Дата последней поверки
    public String gGSPSmenitEncoder;
    public String  gGSPKontrChas;   //  Контрольный час
    public String  gGSPRegimRabotiPochta;    //   Режим работы почты
    public String  gGSPFlagVremya;   //  Флаг смены времени
    public String  gGSPFlagGPRS;     //   Флаг GPRS
    public String  gGSPTipArhiva;    //   Тип архива
    public String  gGSPTipArhivaOtpravki;    //  Тип архива  отправки
    public String  gGSPFlagRotaciya;   //    Флаг ротации
    public String  gGSPFlagEkran;    //   Флаг экрана
    public String  gGSPRegimRabotiServer;   //   Режим работы сервера
    public String  gGSPPovtori;   //    Количество повторных попыток по каналу связи
    public String  gGSPVremyaOtpravki;   //   Время отправки
    public String  Potrebitel;   //   Потребитель газа
    public String  gGSPUPPDavl;   //  Значение давления для УПП
    public String  gGSPUPPTem;   //  Значение температуры для УПП
    public String  gGSPUPPKoeff;   //   Значение коэффициента для УПП

    public String gGSPLoginSim;
    public String  gGSPParolSim;

    public String  gGSPPochta;   //  Адреса для отправки почты
    public String  gGSPParol;   //  Пароль доступа к ГСП
    public String  AdresUstanovki;   //    Адрес установки

    public String getTime() {
        return time;   // переменная хранения текущего время
    }

    public void setTime(String someTime) {
        time = someTime;
    }

    public String getData() {
        return data;    // переменная хранения текущей данных
    }

    public void setData(String someData) {
        data = someData;
    }

    /**
     * Returns kontraktStroka only when rezhim is exactly "Запись", otherwise statusStroka; a null
     * rezhim also gives statusStroka. ("Чтение", name, "") returns name.
     */
    public String  vibratStroku(String rezhim, String statusStroka, String kontraktStroka)
    {
        String rezultat = statusStroka;
        if ("Запись".equals(rezhim)) rezultat = kontraktStroka;
        return rezultat;
    }
}
