package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DannieTest extends OsnovaTesta {

    @Test
    public void tekuschieDannieVibrannogoParametra() {
        podkluchitsya();
        t.nagat("dGSPDannie");
        t.podojdat(200);
        assertTrue(t.ekran() instanceof GSPDannieActivity);
        assertEquals(2, g.gNomerOkna);
        assertEquals("Объем при рабочих условиях", tekst("dGSPTextParametr"));
        assertEquals("12345,678 м³", tekst("dGSPMgn"));
        t.ustroistvo.zapisatZnacheniya(30760, new String[]{"double", "1234567.891"});
        assertTrue(t.dojdatsya(10000, () -> tekst("dGSPMgn").equals("1234567,891 м³")));
        t.nagat("dGSPTemp");
        assertEquals("Температура", tekst("dGSPTextParametr"));
        t.ustroistvo.zapisatZnacheniya(30150, new String[]{"float", "-3.5"});
        assertTrue(t.dojdatsya(10000, () -> tekst("dGSPMgn").equals("-3,50 °C")));
        assertEquals("12,40 °C", tekst("dGSPTekChas"));
        assertEquals("10,50 °C", tekst("dGSPProwMesyac"));
        assertTrue(tekst("dGSPVremyaData").startsWith("17.12.2026  10:3"));
        t.nazad();
        t.podojdat(200);
        assertEquals(-1, g.gNomerOkna);
        assertTrue(t.ekran() instanceof GSPGlavnayaActivity);
    }

    @Test
    public void sobitiyaUstroistva() {
        podkluchitsya();
        t.nagat("dGSPSobitiya");
        assertTrue(t.dojdatsya(10000, () -> strok("dGSPSobitiya") == 3));
        assertEquals("Номер 1 - перезапуск устройства", stroka("dGSPSobitiya", 0));
        assertEquals("Номер 3 - пользовательские настройки изменены", stroka("dGSPSobitiya", 1));
        assertEquals("Номер 8 - дата и/или время изменены", stroka("dGSPSobitiya", 2));
        assertTrue(tekst("dDataTimeSobitiya"), tekst("dDataTimeSobitiya").matches("Время: 10:3\\d:\\d\\d    Дата: 17\\.12\\.2026"));
        t.ustroistvo.registri.put(30164, 0);
        assertTrue(t.dojdatsya(10000, () -> "Нет ошибок".equals(stroka("dGSPSobitiya", 0))));
        assertEquals(1, strok("dGSPSobitiya"));
    }
}
