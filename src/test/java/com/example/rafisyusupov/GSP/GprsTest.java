package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

public class GprsTest extends OsnovaTesta {

    @Test
    public void formaIzUstroistvaIPrimenitZapisivaet() {
        t.ustroistvo.registri.put(30026, 30);
        otkritPlitku("dGSPKonfiguraciyaSIM", GSPGprsActivity.class);
        assertEquals("00:30", tekst("dGSPVremyaOtpravki"));
        assertEquals(16, ((Spinner) t.vid("dGSPViborRegiona")).getSelectedItemPosition());
        assertEquals("gas@mail.example", tekst("dGSPPochtaPoluchatelya"));
        t.vibrat("dGSPViborRegiona", 42);
        t.vibrat("dGSPViborOperatora", 2);
        t.vvesti("dGSPPochtaPoluchatelya", "test@mail.example");
        t.nagat("dGSPVremyaOtpravki");
        t.vremya(17, 45);
        assertEquals("17:45", tekst("dGSPVremyaOtpravki"));
        t.nagat("dGSPPrimenitGprs");
        dojdatsyaZagruzki(GSPGprsActivity.class);
        assertEquals("Успешно", g.gStatus);
        assertEquals(42, (int) t.ustroistvo.registri.get(40078));
        assertEquals(1745, (int) t.ustroistvo.registri.get(40020));
        assertEquals("test@mail.example", t.ustroistvo.stroki.get(9));
        assertEquals("internet.mts.ru", t.ustroistvo.stroki.get(1));
        assertEquals(42, ((Spinner) t.vid("dGSPViborRegiona")).getSelectedItemPosition());
    }

    @Test
    public void testovayaOtpravkaVtorimNajatiem() {
        otkritPlitku("dGSPKonfiguraciyaSIM", GSPGprsActivity.class);
        t.nagat("dGSPTestGprs");
        assertTrue(t.ekran() instanceof GSPGprsActivity);
        t.nagat("dGSPTestGprs");
        assertTrue(t.dojdatsya(10000, () -> Boolean.TRUE.equals(t.ustroistvo.katushki.get(4016))));
    }
}
