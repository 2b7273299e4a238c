package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The app on the phone stand-in with the GSP device stand-in in range; helpers for the user's steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class OsnovaTesta {
    Telefon t;
    GlobalClass g;

    @Before
    public void vklyuchit() throws IOException {
        t = new Telefon(Telefon.prochitat("stubs/ustroistvo.properties"), true);
        g = t.global;
    }

    @After
    public void vyklyuchit() {
        t.ostanovit();
    }

    void doSpiska() {
        t.zapustit();
        t.otvetit(true);
        t.nagat("dPoisk");
        t.podojdat(200);
    }

    void podkluchitsya() {
        doSpiska();
        podkluchitsyaIzSpiska();
    }

    /** Taps the first listed device and waits for the first settings read to finish. */
    void podkluchitsyaIzSpiska() {
        t.nagatStroku("listDostupnie", 0);
        assertTrue("первое чтение настроек", t.dojdatsya(40000,
                () -> t.ekran() instanceof GSPGlavnayaActivity && "Успешно".equals(g.gStatus)));
        t.podojdat(1200);
    }

    /** Logs in to the level at spinner position poziciya; returns the progress screen's status. */
    String voiti(int poziciya, String parol) {
        t.nagat("dGSPUrovenDostupa");
        t.vibrat("dGSPViborUrovenIzmenit", poziciya);
        t.vvesti("dGSPParol", parol);
        t.nagat("dGSPPrimenitUroven");
        assertTrue("вход", t.dojdatsya(20000, () -> t.ekran() instanceof GSPGlavnayaActivity && !g.gRabota));
        t.podojdat(1200);
        return g.gStatus;
    }

    /** Activated app at level 2 (code 4): opens the main screen's tile. */
    void otkritPlitku(String plitka, Class<?> ekran) {
        g.gGSPStatusAktivacii = "1";
        podkluchitsya();
        voiti(2, "2222");
        t.nagat(plitka);
        t.podojdat(200);
        assertTrue(ekran.isInstance(t.ekran()));
    }

    /** Waits for the progress screen to close after a write or read started by a tap. */
    void dojdatsyaZagruzki(Class<?> ekran) {
        assertTrue("загрузка", t.dojdatsya(40000, () -> ekran.isInstance(t.ekran()) && !g.gRabota));
    }

    String tekst(String id) {
        return ((TextView) t.vid(id)).getText().toString();
    }

    Object stroka(String id, int n) {
        return ((ListView) t.vid(id)).getItemAtPosition(n);
    }

    int strok(String id) {
        return ((ListView) t.vid(id)).getCount();
    }
}
