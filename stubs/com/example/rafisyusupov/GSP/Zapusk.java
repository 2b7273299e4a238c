// Стенд: the program's start. Runs the real app under Robolectric as a phone would, with the GSP
// device stand-in on the other end of the Bluetooth socket, and takes the user's actions as
// commands on standard input, one a line. After each it prints the current screen.
//   tap ID | row N (device list) | type ID TEXT | pick ID N | toggle ID | time HH:MM | back | wait N | allow | deny | shot FILE
// System properties: gsp.dannie (data file, default stubs/ustroistvo.properties), gsp.bt (on/off).
package com.example.rafisyusupov.GSP;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Zapusk {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Zapusk.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void seans() throws Exception {
        Telefon t = new Telefon(Telefon.prochitat(System.getProperty("gsp.dannie", "stubs/ustroistvo.properties")),
                !"off".equals(System.getProperty("gsp.bt", "on")));
        t.zapustit();
        t.podojdat(200);
        System.out.print(t.opisanie());
        BufferedReader vvod = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String stroka;
        int tostov = ShadowToast.shownToastCount();
        while ((stroka = vvod.readLine()) != null) {
            String[] k = stroka.trim().split("\\s+", 3);
            if (k[0].isEmpty() || k[0].startsWith("#")) continue;
            System.out.println("> " + stroka.trim());
            try {
                switch (k[0]) {
                    case "tap": t.nagat(k[1]); break;
                    case "row": t.nagatStroku("listDostupnie", Integer.parseInt(k[1])); break;
                    case "type": t.vvesti(k[1], k.length > 2 ? k[2] : ""); break;
                    case "pick": t.vibrat(k[1], Integer.parseInt(k[2])); break;
                    case "toggle": t.pereklyuchit(k[1]); break;
                    case "time": t.vremya(Integer.parseInt(k[1].split(":")[0]), Integer.parseInt(k[1].split(":")[1])); break;
                    case "back": t.nazad(); break;
                    case "wait": t.podojdat((long) (Double.parseDouble(k[1]) * 1000)); break;
                    case "allow": if (!t.otvetit(true)) System.out.println("(нет открытого запроса)"); break;
                    case "deny": if (!t.otvetit(false)) System.out.println("(нет открытого запроса)"); break;
                    case "shot": t.snimok(k[1]); break;
                    default: System.out.println("(неизвестная команда)");
                }
            } catch (RuntimeException e) {
                System.out.println("(ошибка: " + e.getMessage() + ")");
            }
            t.podojdat(100);
            System.out.print(t.opisanie());
            if (ShadowToast.shownToastCount() != tostov) System.out.println("  тост: " + t.tost());
            tostov = ShadowToast.shownToastCount();
        }
        t.ostanovit();
    }
}
