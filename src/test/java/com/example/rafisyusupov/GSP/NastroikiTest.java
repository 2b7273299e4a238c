package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class NastroikiTest extends OsnovaTesta {

    @Test
    public void primenitZapisivaetNastroikiIChasiVUstroistvo() {
        otkritPlitku("dGSPKonfiguraciya", GSPNastroikiActivity.class);
        assertEquals("101.325", tekst("dGSPUPPDavl"));
        assertEquals("ООО Газ", tekst("dGSPPotrebitel"));
        t.vvesti("dGSPUPPDavl", "90");
        assertEquals("Давление не может меньше 100 кПа", ShadowToast.getTextOfLatestToast());
        t.nagat("dGSPPrimenitNastroiki");
        assertEquals("Значение одного из введенных параметров находится вне диапазона", ShadowToast.getTextOfLatestToast());
        t.vvesti("dGSPUPPDavl", "120.5");
        String chas = tekst("dGSPKontrCHas");
        t.vvesti("dGSPKontrCHas", ".");
        t.vvesti("dGSPKontrCHas", chas);
        t.vvesti("dGSPPotrebitel", "ООО Тест");
        t.vvesti("dGSPDogZn", "7.5");
        t.pereklyuchit("dGSPFlagTekuwayaVremya");
        t.ustroistvo.ustanovitChasy(LocalDateTime.of(2020, 1, 1, 0, 0));
        t.nagat("dGSPPrimenitNastroiki");
        dojdatsyaZagruzki(GSPNastroikiActivity.class);
        assertEquals("Успешно", g.gStatus);
        assertEquals(Float.floatToIntBits(120.5f), t.ustroistvo.dvaSlova(40000));
        assertEquals(Float.floatToIntBits(120.5f), t.ustroistvo.dvaSlova(30006));
        assertEquals(Float.floatToIntBits(7.5f), t.ustroistvo.dvaSlova(30084));
        assertEquals("ООО Тест", t.ustroistvo.stroki.get(12));
        assertTrue(t.ustroistvo.katushki.get(4006));
        assertEquals(LocalDate.now().getYear(), t.ustroistvo.prochitat(30002));
    }
}
