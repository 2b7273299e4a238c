// Стенд: замена устройства ГСП (stand-in for the GSP device). The device itself is not rebuilt;
// this answers the app's ":HEX\r\n" frames from its own store of registers, coils, strings,
// passwords, clock and hourly archive, with starting values read from a data file.
package com.example.rafisyusupov.GSP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UstroistvoGSP {
    static final int RECORD_BYTES = 80;
    /** 16-bit registers by address, holding and input alike (their addresses do not overlap). */
    public final Map<Integer, Integer> registri = new HashMap<>();
    public final Map<Integer, Boolean> katushki = new HashMap<>();
    public final Map<Integer, String> stroki = new HashMap<>();
    public final Map<Integer, Integer> paroli = new HashMap<>();
    /** Hourly records, newest first: offset 0 of an archive request is the newest record. */
    final List<byte[]> arhiv = new ArrayList<>();
    /** Ranges "from:to:count": a holding register write shows up at the input register too. */
    final List<int[]> zerkalo = new ArrayList<>();
    Duration sdvigChasov = Duration.ZERO;

    public UstroistvoGSP(Properties dannie) {
        for (String kluch : dannie.stringPropertyNames()) {
            String znachenie = dannie.getProperty(kluch).trim();
            String[] chasti = kluch.split("\\.", 2);
            switch (chasti[0]) {
                case "r":
                    zapisatZnacheniya(Integer.parseInt(chasti[1]), znachenie.split("\\s+"));
                    break;
                case "s":
                    stroki.put(Integer.parseInt(chasti[1]), znachenie);
                    break;
                case "parol":
                    paroli.put(Integer.parseInt(chasti[1]), Integer.parseInt(znachenie));
                    break;
                case "zerkalo":
                    for (String diapazon : znachenie.split(",")) {
                        String[] d = diapazon.trim().split(":");
                        zerkalo.add(new int[]{Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])});
                    }
                    break;
                case "chasy":
                    ustanovitChasy(LocalDateTime.parse(znachenie, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    break;
            }
        }
        for (int i = 0; dannie.containsKey("arhiv." + i); i++) {
            arhiv.add(zapisArhiva(dannie.getProperty("arhiv." + i).trim().split("\\s+")));
        }
    }

    /** Attaches the stand-in to the two ends of a socket and answers on its own thread. */
    public void podkluchit(InputStream zaprosi, OutputStream otveti) {
        Thread potok = new Thread(() -> obslujivat(zaprosi, otveti), "UstroistvoGSP");
        potok.setDaemon(true);
        potok.start();
    }

    void obslujivat(InputStream zaprosi, OutputStream otveti) {
        try {
            ByteArrayOutputStream stroka = new ByteArrayOutputStream();
            while (true) {
                // The app's writes are not flushed, and a pipe reader that waits on an empty pipe
                // sleeps up to a second: poll instead, as a device's receiver would take bytes.
                if (zaprosi.available() == 0) {
                    Thread.sleep(2);
                    continue;
                }
                int b = zaprosi.read();
                if (b != '\n') {
                    stroka.write(b);
                    continue;
                }
                String hex = stroka.toString(StandardCharsets.US_ASCII).replace(":", "").trim();
                stroka.reset();
                byte[] otvet = otvetit(hexVBaiti(hex));
                if (otvet != null) {
                    otveti.write(kadr(otvet).getBytes(StandardCharsets.US_ASCII));
                    otveti.flush();
                }
            }
        } catch (IOException | InterruptedException e) {
            // The socket is closed: the connection is over.
        } finally {
            try {
                otveti.close();
            } catch (IOException e) {
            }
        }
    }

    /** Answers one request frame; null for a frame with a bad checksum, as a device stays silent. */
    synchronized byte[] otvetit(byte[] z) {
        if (z.length < 3 || lrc(z, z.length - 1) != z[z.length - 1]) return null;
        int funkciya = z[1] & 0xFF;
        switch (funkciya) {
            case 3:
            case 4: {
                int nachalo = slovo(z, 2), kolichestvo = slovo(z, 4);
                byte[] o = new byte[4 + kolichestvo * 2];
                o[0] = z[0];
                o[1] = z[1];
                o[2] = (byte) (kolichestvo * 2);
                for (int i = 0; i < kolichestvo; i++) {
                    int v = prochitat(nachalo + i);
                    o[3 + i * 2] = (byte) (v >> 8);
                    o[4 + i * 2] = (byte) v;
                }
                return o;
            }
            case 5:
                katushki.put(slovo(z, 2), slovo(z, 4) == 0xFF00);
                return z;
            case 6:
                zapisat(slovo(z, 2), slovo(z, 4));
                return z;
            case 16: {
                int nachalo = slovo(z, 2), kolichestvo = slovo(z, 4);
                for (int i = 0; i < kolichestvo; i++) zapisat(nachalo + i, slovo(z, 7 + i * 2));
                byte[] o = new byte[7];
                System.arraycopy(z, 0, o, 0, 6);
                return o;
            }
            case 104:
                return arhivOtvet(z);
            case 112: {
                byte[] tekst = stroki.getOrDefault(z[2] & 0xFF, "").getBytes(StandardCharsets.UTF_8);
                byte[] o = new byte[5 + tekst.length];
                o[0] = z[0];
                o[1] = z[1];
                o[2] = z[2];
                o[3] = (byte) tekst.length;
                System.arraycopy(tekst, 0, o, 4, tekst.length);
                return o;
            }
            case 113:
                stroki.put(z[2] & 0xFF, new String(z, 3, z.length - 4, StandardCharsets.UTF_8));
                return new byte[]{z[0], z[1], z[2], 0};
            default:
                return null;
        }
    }

    /** Archive reply: type, count low byte first, then the asked block of 80-byte records. */
    byte[] arhivOtvet(byte[] z) {
        int smewenie = (z[3] & 0xFF) | (z[4] & 0xFF) << 8;
        int kolichestvo = (z[5] & 0xFF) | (z[6] & 0xFF) << 8;
        int est = z[2] == 0 ? Math.max(0, Math.min(kolichestvo, arhiv.size() - smewenie)) : 0;
        byte[] o = new byte[6 + est * RECORD_BYTES];
        o[0] = z[0];
        o[1] = z[1];
        o[2] = z[2];
        o[3] = (byte) est;
        o[4] = (byte) (est >> 8);
        for (int i = 0; i < est; i++) System.arraycopy(arhiv.get(smewenie + i), 0, o, 5 + i * RECORD_BYTES, RECORD_BYTES);
        return o;
    }

    /** Input registers 30000..30005 report the device clock: day, month, year, hour, minute, second. */
    int prochitat(int adres) {
        if (adres >= 30000 && adres <= 30005) {
            LocalDateTime t = LocalDateTime.now().plus(sdvigChasov);
            int[] chasy = {t.getDayOfMonth(), t.getMonthValue(), t.getYear(), t.getHour(), t.getMinute(), t.getSecond()};
            return chasy[adres - 30000];
        }
        return registri.getOrDefault(adres, 0);
    }

    void zapisat(int adres, int v) {
        registri.put(adres, v & 0xFFFF);
        for (int[] d : zerkalo) {
            if (adres >= d[0] && adres < d[0] + d[2]) registri.put(d[1] + adres - d[0], v & 0xFFFF);
        }
        if (adres == 8006 && v == 1) {
            // Login: the level in 8000 is granted when 8001 holds its password; level 0 (code 1)
            // has none. A wrong password leaves the device at level 0.
            int uroven = registri.getOrDefault(8000, 1);
            Integer parol = paroli.get(uroven);
            boolean verno = uroven == 1 || (parol != null && parol == dvaSlova(8001));
            registri.put(8008, verno ? uroven : 1);
            registri.put(8006, 0);
        }
        if (adres == 8007 && v == 1) {
            paroli.put(registri.getOrDefault(8003, 1), dvaSlova(8004));
            registri.put(8007, 0);
        }
        if (adres == 9707 && v == 1) {
            ustanovitChasy(LocalDateTime.of(registri.get(9701), registri.get(9702), registri.get(9703),
                    registri.get(9704), registri.get(9705), registri.get(9706)));
            registri.put(9707, 0);
        }
    }

    void ustanovitChasy(LocalDateTime vremya) {
        sdvigChasov = Duration.between(LocalDateTime.now(), vremya);
    }

    /** A 32-bit value kept low word first. */
    int dvaSlova(int adres) {
        return registri.getOrDefault(adres, 0) | registri.getOrDefault(adres + 1, 0) << 16;
    }

    /** Stores values of one type from adres on: 32- and 64-bit values low word first. */
    void zapisatZnacheniya(int adres, String[] tipIZnacheniya) {
        String tip = tipIZnacheniya[0];
        for (int i = 1; i < tipIZnacheniya.length; i++) {
            String z = tipIZnacheniya[i];
            long bity;
            int slov;
            switch (tip) {
                case "float":
                    bity = Float.floatToIntBits(Float.parseFloat(z));
                    slov = 2;
                    break;
                case "double":
                    bity = Double.doubleToLongBits(Double.parseDouble(z));
                    slov = 4;
                    break;
                case "UInt32":
                case "Int32":
                    bity = Long.parseLong(z);
                    slov = 2;
                    break;
                default:
                    bity = Long.parseLong(z);
                    slov = 1;
            }
            for (int s = 0; s < slov; s++) registri.put(adres++, (int) (bity >> (16 * s)) & 0xFFFF);
        }
    }

    /**
     * One hourly record from "yyyyMMddHH events f1 f3 f4 f5 f6 f7 f8 f9 d10 d11 d12": the date and
     * the event bits as UInt32, f as float, d as double, each low byte first at the offsets that
     * the app decodes.
     */
    static byte[] zapisArhiva(String[] polya) {
        byte[] z = new byte[RECORD_BYTES];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(z).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt((int) Long.parseLong(polya[0]));
        b.putFloat(Float.parseFloat(polya[2]));
        b.putInt((int) Long.parseLong(polya[1]));
        for (int i = 3; i < 10; i++) b.putFloat(Float.parseFloat(polya[i]));
        for (int i = 10; i < 13; i++) b.putDouble(Double.parseDouble(polya[i]));
        return z;
    }

    static int slovo(byte[] z, int i) {
        return (z[i] & 0xFF) << 8 | (z[i + 1] & 0xFF);
    }

    /** Two's complement of the byte sum of the first n bytes. */
    static byte lrc(byte[] z, int n) {
        int summa = 0;
        for (int i = 0; i < n; i++) summa += z[i];
        return (byte) -summa;
    }

    /** The frame with its checksum in the last byte, as hex text between ':' and CR LF. */
    static String kadr(byte[] o) {
        o[o.length - 1] = lrc(o, o.length - 1);
        StringBuilder s = new StringBuilder(":");
        for (byte b : o) s.append(String.format("%02X", b & 0xFF));
        return s.append("\r\n").toString();
    }

    static byte[] hexVBaiti(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return b;
    }
}
