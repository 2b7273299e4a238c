package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ArhivTest extends OsnovaTesta {

    void otkrit(int period) {
        otkritPlitku("dGSPArhiv", GSPArhivActivity.class);
        t.vibrat("dGSPViborPerioda", period);
        t.nagat("dGSPSchitatArhiv");
        assertTrue(t.ekran() instanceof GSPZagruzkiActivity);
    }

    @Test
    public void chasovoiArhivZaSutkiBlokami() {
        t.ustroistvo.arhiv.set(0, UstroistvoGSP.zapisArhiva(
                "2026121710 1 0.800 101.20 101.500 12.00 0.9980 0.812 0.795 10.00 1234567.891 12001.500 0.000".split(" ")));
        otkrit(0);
        dojdatsyaZagruzki(GSPArhivActivity.class);
        assertEquals("Успешно", g.gStatus);
        assertEquals("Прочитано записей: 24", tekst("dGSPStatusArhiva"));
        assertEquals(24, strok("dGSPArhivZapisi"));
        assertEquals("2026.12.17 10:00\nСобытия: 1\nЗначения: 0.8; 101.2; 101,500; 12,00; 0,9980; 0,812; 0,795; 10,00; 1234567,891; 12001,500; 0,000",
                stroka("dGSPArhivZapisi", 0));
        assertTrue(stroka("dGSPArhivZapisi", 5).toString().startsWith("2026.12.17 05:00\nСобытия: 1, 3, 8\n"));
        assertTrue(stroka("dGSPArhivZapisi", 23).toString().startsWith("2026.12.16 11:00\nСобытия: нет ошибок\n"));
    }

    @Test
    public void dvaNazadOtmenyautChtenie() {
        otkrit(3);
        t.podojdat(300);
        t.nazad();
        assertEquals("Повторно нажатие, остановит загрузку", ShadowToast.getTextOfLatestToast());
        t.nazad();
        t.podojdat(1500);
        assertTrue(t.ekran() instanceof GSPArhivActivity);
        assertTrue(tekst("dGSPStatusArhiva"), tekst("dGSPStatusArhiva").startsWith("Чтение прервано, прочитано записей: "));
        assertEquals(g.gNomerOprosa * 6, strok("dGSPArhivZapisi"));
    }

    @Test
    public void poteryaSvyaziKogdaZapiseiMenshePerioda() {
        otkrit(1);
        assertTrue(t.dojdatsya(30000, () -> t.ekran() instanceof GSPArhivActivity));
        t.podojdat(1200);
        assertEquals("Потеря связи. Проверьте подключение", g.gStatus);
        assertEquals("Чтение прервано, прочитано записей: 30", tekst("dGSPStatusArhiva"));
        assertEquals(30, strok("dGSPArhivZapisi"));
    }
}
