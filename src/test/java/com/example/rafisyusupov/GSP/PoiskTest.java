package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Set;
import java.util.stream.Collectors;

public class PoiskTest extends OsnovaTesta {

    @Test
    public void razreshenieZapuskaetPulsINajatieOtkrivaetSpisok() {
        t.zapustit();
        PoiskActivity poisk = (PoiskActivity) t.ekran();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(poisk).getLastRequestedPermission().requestedPermissions[0]);
        t.otvetit(true);
        t.podojdat(300);
        assertEquals("кнопка пульсирует", 200, shadowOf((Vibrator) poisk.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        t.nagat("dPoisk");
        t.podojdat(200);
        assertTrue(t.ekran() instanceof PoiskTwoActivity);
        assertFalse(poisk.start);
    }

    @Test
    public void razreshenieDannoeRaneeSrazuZapuskaetPuls() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        t.zapustit();
        t.podojdat(300);
        assertEquals(200, shadowOf((Vibrator) t.ekran().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void otkazZakrivaetEkran() {
        t.zapustit();
        PoiskActivity poisk = (PoiskActivity) t.ekran();
        t.otvetit(false);
        assertTrue(poisk.isFinishing());
    }

    @Test
    public void kajdoeGSPUstroistvoVSpiskeOdinRazIPodkluchenieOtkrivaetGlavnii() {
        doSpiska();
        assertEquals(2, strok("listDostupnie"));
        assertEquals("GSP-0001\n00:11:22:33:44:55", stroka("listDostupnie", 0));
        assertEquals("GSP-0002\n00:11:22:33:44:66", stroka("listDostupnie", 1));
        t.nagat("dRefresh");
        assertEquals("Дождитесь окончания поиска", ShadowToast.getTextOfLatestToast());
        podkluchitsyaIzSpiska();
        assertEquals("Текущий уровень 0", tekst("dGSPTextObwie"));
    }

    @Test
    public void srazuPovtornoePodkluchenieOstanavlivaetPrejniiOpros() {
        doSpiska();
        Set<Thread> drugie = oprosi();
        podkluchitsyaIzSpiska();
        Set<Thread> prejnii = oprosi();
        prejnii.removeAll(drugie);
        assertEquals(1, prejnii.size());
        t.nazad();
        t.nazad();
        podkluchitsyaIzSpiska();
        assertFalse(prejnii.iterator().next().isAlive());
    }

    static Set<Thread> oprosi() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(p -> p instanceof PoiskTwoActivity.OprosModbus && p.isAlive()).collect(Collectors.toSet());
    }

    @Test
    public void vikluchenniiBluetoothVkluchaetsyaPoZaprosu() throws IOException {
        t.ostanovit();
        t = new Telefon(Telefon.prochitat("stubs/ustroistvo.properties"), false);
        doSpiska();
        assertEquals(0, strok("listDostupnie"));
        assertTrue(t.otvetit(true));
        t.podojdat(200);
        assertTrue(t.adapter.isEnabled());
        assertEquals(2, strok("listDostupnie"));
    }

    @Test
    public void oshibkaPodklucheniyaITostINazadVikluchaetBluetooth() throws IOException {
        doSpiska();
        shadowOf(t.socket()).setConnectException(new IOException("нет связи"));
        t.socket().close();
        t.nagatStroku("listDostupnie", 0);
        t.podojdat(300);
        assertEquals("Ошибка подключения. Убедитесь, что устройство готово к сопряжению", ShadowToast.getTextOfLatestToast());
        assertTrue(t.ekran() instanceof PoiskTwoActivity);
        PoiskTwoActivity spisok = (PoiskTwoActivity) t.ekran();
        t.nazad();
        assertTrue(spisok.isFinishing());
        assertFalse(t.adapter.isEnabled());
    }
}
