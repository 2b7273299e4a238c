package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GlavnayaTest extends OsnovaTesta {

    @Test
    public void pervoeChteniePokazivaetUrovenIInformaciyu() {
        podkluchitsya();
        assertEquals("Текущий уровень 0", tekst("dGSPTextObwie"));
        t.nagat("dGSPInfo");
        t.podojdat(200);
        assertTrue(t.ekran() instanceof GSPInfoActivity);
        assertEquals("1.2", tekst("dGSPVersiyaPlati"));
        assertEquals("3.4", tekst("dGSPVersiyaProwivki"));
        assertEquals("3,61 В", tekst("dGSPBatareya"));
        assertEquals("123456", tekst("dGSPNomerSchetchika"));
        assertEquals("654321", tekst("dGSPNomerKompleksa"));
        assertEquals("G4", tekst("dGSPTiporazmer"));
        assertEquals("1234", tekst("dGSPPlomba"));
        assertEquals("15.01.2025", tekst("dGSPPoverka"));
        t.nazad();
        t.podojdat(200);
        assertTrue(t.ekran() instanceof GSPGlavnayaActivity);
    }

    @Test
    public void plitkiTrebuyutUrovnyaIAktivacii() {
        podkluchitsya();
        t.nagat("dGSPArhiv");
        assertEquals("Для выполнения необходима активация приложения", ShadowToast.getTextOfLatestToast());
        t.nagat("dGSPKonfiguraciya");
        assertEquals("Не достаточный уровень доступа", ShadowToast.getTextOfLatestToast());
        t.nagat("dGSPKonfiguraciyaSIM");
        assertEquals("Не достаточный уровень доступа", ShadowToast.getTextOfLatestToast());
        assertTrue(t.ekran() instanceof GSPGlavnayaActivity);
    }

    @Test
    public void arhivPriAktivaciiTrebuetUrovnya() {
        g.gGSPStatusAktivacii = "1";
        podkluchitsya();
        t.nagat("dGSPArhiv");
        assertEquals("Не достаточный уровень доступа", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dvaNazadOtkluchayut() {
        podkluchitsya();
        t.nazad();
        assertEquals("При повторном нажатии соединение Bluetooth отключиться", ShadowToast.getTextOfLatestToast());
        assertTrue(t.ekran() instanceof GSPGlavnayaActivity);
        t.nazad();
        t.podojdat(300);
        assertTrue(g.stopPotok);
        assertTrue(t.ekran() instanceof PoiskTwoActivity);
    }
}
