package com.example.rafisyusupov.GSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DostupTest extends OsnovaTesta {

    @Test
    public void vhodSVernimINevernimParolem() {
        podkluchitsya();
        assertEquals("Успешно", voiti(2, "2222"));
        assertEquals("4", g.gGSPTekUroven);
        assertEquals(4, (int) t.ustroistvo.registri.get(8008));
        assertEquals("Текущий уровень 2", tekst("dGSPTextObwie"));
        assertEquals("Неверный пароль", voiti(3, "1111"));
        assertEquals("1", g.gGSPTekUroven);
        assertEquals("Текущий уровень 0", tekst("dGSPTextObwie"));
    }

    @Test
    public void pustoiParolTolkoDlyaUrovnyaNol() {
        podkluchitsya();
        t.nagat("dGSPUrovenDostupa");
        t.vibrat("dGSPViborUrovenIzmenit", 1);
        t.nagat("dGSPPrimenitUroven");
        assertEquals("Введены не все параметры", ShadowToast.getTextOfLatestToast());
        assertTrue(t.ekran() instanceof GSPDostupActivity);
        t.nazad();
        t.podojdat(200);
        assertEquals("Успешно", voiti(0, ""));
        assertEquals("1", g.gGSPTekUroven);
    }

    @Test
    public void smenaParolyaBezAktivaciiZapreschena() {
        podkluchitsya();
        t.nagat("dGSPUrovenDostupa");
        t.nagat("dGSPSmenitParol");
        assertEquals("Для выполнения необходима активация приложения", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smenaParolyaVtorimNajatiemIVhodSNovim() {
        g.gGSPStatusAktivacii = "1";
        podkluchitsya();
        assertEquals("Успешно", voiti(3, "3333"));
        t.nagat("dGSPUrovenDostupa");
        t.vibrat("dGSPViborUrovenIzmenit", 1);
        t.vvesti("dGSPParol", "5555");
        t.nagat("dGSPSmenitParol");
        assertEquals("Повторное нажатие приведет к смене пароля", ShadowToast.getTextOfLatestToast());
        assertEquals(1111, (int) t.ustroistvo.paroli.get(2));
        t.nagat("dGSPSmenitParol");
        assertTrue(t.dojdatsya(20000, () -> t.ekran() instanceof GSPDostupActivity && !g.gRabota));
        assertEquals("Успешно", g.gStatus);
        assertEquals(5555, (int) t.ustroistvo.paroli.get(2));
        assertTrue(t.vid("dGSPPrimenitUroven").isClickable());
        t.nazad();
        t.podojdat(200);
        assertEquals("Неверный пароль", voiti(1, "1111"));
        assertEquals("Успешно", voiti(1, "5555"));
        assertEquals("2", g.gGSPTekUroven);
    }

    @Test
    public void prervannayaSmenaParolyaNeUspeshna() {
        g.gGSPStatusAktivacii = "1";
        podkluchitsya();
        assertEquals("Успешно", voiti(3, "3333"));
        t.nagat("dGSPUrovenDostupa");
        t.vibrat("dGSPViborUrovenIzmenit", 1);
        t.vvesti("dGSPParol", "5555");
        t.nagat("dGSPSmenitParol");
        t.nagat("dGSPSmenitParol");
        assertTrue(t.ekran() instanceof GSPZagruzkiActivity);
        t.nazad();
        if (t.ekran() instanceof GSPZagruzkiActivity) t.nazad();
        assertTrue(t.dojdatsya(5000, () -> t.ekran() instanceof GSPDostupActivity && !g.gRabota));
        t.podojdat(1200);
        assertEquals("Ошибка", g.gStatus);
        assertEquals(1111, (int) t.ustroistvo.paroli.get(2));
    }
}
