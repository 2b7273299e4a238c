/*
 * Builds byte frames for requests to a device addressed by one byte, and turns the device's reply
 * frames back into strings for display. Each frame built or checked here begins with the device
 * address and a function code and ends with a single checksum byte from getCRC. Both the builders
 * and the reply parsers use that checksum; getCRC2 computes a two-byte Modbus CRC-16 instead.
 * ZaprosModbus and ZaprosString store each frame they build in the Zapros field and return it.
 * OtvetModbus and OtvetString decode replies into a string array or a string, with the status
 * written as Russian text in a fixed slot. Callers choose the layout by passing the same keys for
 * function, area, data type and word order to the builder and to the matching parser.
 */
package com.example.rafisyusupov.GSP;

import android.app.Application;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Besides the charset constant, the only state is the last built frame in Zapros, so the parsing
 * methods depend only on their arguments.
 */
public class ModbusClass extends Application {//класс для формирования запроса Modbus, а также обработка полученных ответов от УСД.

    /**
     * UTF-8 is used for parameter strings in ZaprosString and OtvetString, whereas the password
     * frames in ZaprosModbus encode with the platform default charset through getBytes().
     */
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Holds the last frame built by ZaprosModbus or ZaprosString, and both return this field. A
     * call whose keys match no branch therefore returns the frame from an earlier call, or null
     * before the first build.
     */
    byte Zapros[];

    public String ByteToString(byte bait) {//Функция получает на вход байт, а на выходе получаем строку с беззнаковым десятичным значением этого байта.

        // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes "255". The %8s padding
        // is removed again by replace, so the result carries no leading spaces.
        return String.format("%8s", Integer.toString(bait & 0xFF)).replace(" ", "");
    }

    public byte getCRC(byte[] buffer) {//Функция рассчитывает контрольную сумму (дополнение суммы байтов до 256) для передаваемых данных buffer без последнего байта и возвращает полученный байт.
        // The bytes are added as signed Java values, and the running sum is reduced by 256 only
        // when it goes above 255. The result is 256 minus the final sum, cast to a byte. Example
        // for the frame 01 03 00 00 00 02 ?: the sum is 6, reg_crc is 250 and the returned byte is
        // 0xFA. A frame of length 0 or 1 skips the loop and yields 0.
        byte cheksum;
        int reg_crc = 0; //Y
        int sum = 0;
        // The last slot is excluded because it holds the checksum. The same call therefore gives
        // the byte to append to an outgoing frame and the value a received frame's last byte must
        // equal.
        for (int i = 0; i < buffer.length - 1; i++) {
            //кладём х
            sum += buffer[i];
            if (sum > 255)
                sum -= 256;
            // Y=256-сумма ячеек
            reg_crc = 256 - sum;
        }
        // The byte cast keeps the low eight bits, so a total of 256, which occurs when the sum
        // ends at zero, becomes 0.
        cheksum = (byte) reg_crc;
        return cheksum;
    }

    public byte[] getCRC2(byte[] buffer) {//Функция рассчитывает контрольную сумму CRC16 для buffer и возвращает полученные байты CRC.
        // Standard Modbus CRC-16: start at 0xFFFF, XOR each byte into the low bits, then shift
        // right eight times, XORing 0xA001 whenever the bit shifted out is 1. The last two slots
        // are skipped because they are where the two result bytes go.
        byte[] cheksum = new byte[2];
        int reg_crc = 0xffff;
        int shift = 0;
        for (int i = 0; i < buffer.length - 2; i++) {
            // The 0xFF mask stops sign extension, which would otherwise set the high bits for
            // bytes above 0x7F and corrupt the register.
            reg_crc ^= buffer[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                shift = reg_crc & 0x01;
                if (shift == 1) {
                    reg_crc = (reg_crc >> 1) ^ 0xA001;
                } else {
                    reg_crc = (reg_crc >> 1);
                }
            }
        }
        // Low byte first, which is the order Modbus RTU uses for the CRC on the wire.
        cheksum[0] = (byte) (reg_crc&0xFF);
        cheksum[1] = (byte)((reg_crc>>8)&0xFF);
        return cheksum;
    }

    /**
     * Picks a frame layout from funkciya and Oblastb, and for writes also from tipDannix and
     * poryadokSledovaniya. nazapis carries the archive kind, the password or the value to write,
     * as text. Each branch allocates a fresh array sized for its layout, fills it, closes it with
     * getCRC and stores it in Zapros. Bad text in nazapis makes Integer.parseInt, Float.parseFloat
     * and the like throw NumberFormatException. Nothing in this method catches that, so it reaches
     * the caller.
     */
    public byte[] ZaprosModbus(String Oblastb, String funkciya, byte adres_ustroistva, int dannie_adres, String tipDannix, int dannie_kolvo, String poryadokSledovaniya, String nazapis) {
        // i is reused: it holds the area code in reads, the copy index for passwords and the
        // on/off value in coil writes.
        int i = 0;
        // Number of 16-bit registers actually requested in a read, after the value count is scaled
        // by the width of the data type.
        int dannie_kolvo2 = 0;

               //Функция принимает значения поумолчанию, а также сформированные пользователем и преобразует их в байт Запрос по стандарту Modbus
        if (funkciya == "Архив") {
            // The archive frame is eight bytes: address, function 104, archive kind, start record
            // (two bytes), record count (two bytes) and checksum.
            byte zapros[] = new byte[8];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) 104;
            // A kind that matches none of the three names leaves byte 2 at its default 0, the same
            // as "Часовой".
            if (nazapis.equals("Часовой")) {
                zapros[2] = (byte) 0;
            }
            if (nazapis.equals("Суточный")) {
                zapros[2] = (byte) 1;
            }
            if (nazapis.equals("Месячный")) {
                zapros[2] = (byte) 2;
            }
            // Unlike the read and write frames, the archive frame puts numbers low byte first. A
            // start of 0x0102 gives zapros[3]=0x02 and zapros[4]=0x01. The 0xFFFF mask has no
            // effect, because the byte cast keeps only the low eight bits of the shifted value.
            zapros[4] = (byte) ((dannie_adres >> 8) & 0xFFFF);
            zapros[3] = (byte) (dannie_adres & 0xFF);
            // The record count uses the same low-then-high order as the start record.
            zapros[6] = (byte) ((dannie_kolvo >> 8) & 0xFFFF);
            zapros[5] = (byte) (dannie_kolvo & 0xFF);
            // The checksum is taken only after every other byte is set, because getCRC sums all
            // slots except the last.
            byte cheksum = getCRC(zapros);
            zapros[7] = cheksum;
            this.Zapros = zapros;
        }
        if (funkciya == "Чтение") {
            // Maps the area name to the Modbus read function code: coils 1, discrete inputs 2,
            // holding registers 3, input registers 4. An unknown name leaves i at 0, so no case
            // below matches and the function byte stays 0.
            switch (Oblastb) {//Объвление области чтения данных
                case "COILS":
                    i = 1;
                    break;
                case "DISCRET":
                    i = 2;
                    break;
                case "INPUT":
                    i = 4;
                    break;
                case "HOLDING":
                    i = 3;
                    break;
            }
            // The read frame is seven bytes: address, function, start address high and low,
            // register count high and low, and checksum.
            byte zapros[] = new byte[7];
            zapros[0] = adres_ustroistva;
            switch (i) {//Объвление функции чтения данных
                case 1:
                    zapros[1] = (byte) 1;
                    break;
                case 2:
                    zapros[1] = (byte) 2;
                    break;
                case 3:
                    zapros[1] = (byte) 3;
                    break;
                case 4:
                    zapros[1] = (byte) 4;
                    break;
            }
            // The start address is sent high byte first, so 0x1234 gives zapros[2]=0x12 and
            // zapros[3]=0x34.
            zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
            zapros[3] = (byte) (dannie_adres & 0xFF);
            // Converts a count of values into a count of 16-bit registers: 32-bit types take two,
            // double takes four, and the rest take one. For example, three float values give
            // dannie_kolvo2 = 6, which is sent as 00 06. An unknown type name leaves the count at
            // 0.
            switch (tipDannix) {//Объявление типа данных для чтения
                case "Int16":
                    dannie_kolvo2 = dannie_kolvo * 1;
                    break;
                case "UInt16":
                    dannie_kolvo2 = dannie_kolvo * 1;
                    break;
                case "Int32":
                    dannie_kolvo2 = dannie_kolvo * 2;
                    break;
                case "UInt32":
                    dannie_kolvo2 = dannie_kolvo * 2;
                    break;
                case "float":
                    dannie_kolvo2 = dannie_kolvo * 2;
                    break;
                case "double":
                    dannie_kolvo2 = dannie_kolvo * 4;
                    break;
                case "bool":
                    dannie_kolvo2 = dannie_kolvo * 1;
                    break;
                case "string":
                    dannie_kolvo2 = dannie_kolvo * 1;
                    break;
            }
            zapros[4] = (byte) ((dannie_kolvo2 >> 8) & 0xFFFF);
            zapros[5] = (byte) (dannie_kolvo2 & 0xFF);
            byte cheksum = getCRC(zapros);
            zapros[6] = cheksum;
            this.Zapros = zapros;
        }
        // The login frame is address, function 100, a fixed byte 2, password length, the password
        // bytes and checksum. The array is the password length plus 5, so a four-byte password
        // gives nine bytes.
        if (funkciya == "Запись" && Oblastb == "LOGIN") {
            byte parol[] = nazapis.getBytes();
            byte zapros[] = new byte[parol.length + 5];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) 100;
            zapros[2] = 2;
            // The length is cast to a byte, so only its low eight bits are sent.
            zapros[3] = (byte)parol.length;
            for (i = 0; i < parol.length; i++) {
                zapros[i + 4] = parol[i];
            }
            // The checksum slot is the last one, at parol.length + 4, directly after the copied
            // bytes.
            byte cheksum = getCRC(zapros);
            zapros[parol.length + 4] = cheksum;
            this.Zapros = zapros;
        }
        // The logout frame uses function 101, sets byte 2 to 1 and carries a fixed one-byte
        // payload, the text "0", giving six bytes. nazapis is not read in this branch.
        if (funkciya == "Запись" && Oblastb == "LOGOUT") {
            byte parol[] = "0".getBytes();
            byte zapros[] = new byte[parol.length + 5];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) 101;
            zapros[2] = 1;
            zapros[3] = (byte)parol.length;
            for (i = 0; i < parol.length; i++) {
                zapros[i + 4] = parol[i];
            }
            byte cheksum = getCRC(zapros);
            zapros[parol.length+4] = cheksum;
            this.Zapros = zapros;
        }
        // The password change frame has the same layout as login but uses function 99, and nazapis
        // supplies the new password bytes.
        if (funkciya == "Запись" && Oblastb == "SMENAPAROLYA") {
            byte parol[] = nazapis.getBytes();
            byte zapros[] = new byte[parol.length + 5];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) 99;
            zapros[2] = 2;
            zapros[3] = (byte)parol.length;
            for (i = 0; i < parol.length; i++) {
                zapros[i + 4] = parol[i];
            }
            byte cheksum = getCRC(zapros);
            zapros[parol.length+4] = cheksum;
            this.Zapros = zapros;
        }
        // Holding writes: the 16-bit types use the single-register function 6. The 32-bit and
        // 64-bit types use function 16, with a register count and a byte count placed before the
        // data.
        if (funkciya == "Запись" && Oblastb=="HOLDING") {
            // The value is parsed as an int and sent high byte first, so 300 gives 01 2C. Only the
            // low 16 bits reach the frame, because each byte cast drops the higher bits.
            if (tipDannix == "UInt16") {
                byte zapros[] = new byte[7];
                zapros[0] = adres_ustroistva;
                zapros[1] = (byte) 6;
                zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
                zapros[3] = (byte) (dannie_adres & 0xFF);
                dannie_kolvo = Integer.parseInt(nazapis);
                zapros[4] = (byte) ((dannie_kolvo >> 8) & 0xFFFF);
                zapros[5] = (byte) (dannie_kolvo & 0xFF);
                byte cheksum = getCRC(zapros);
                zapros[6] = cheksum;
                this.Zapros = zapros;
            }
            // Short.valueOf accepts -32768..32767 and throws outside that range. ByteBuffer writes
            // big-endian by default, so -2 becomes FF FE in zapros[4] and zapros[5].
            if (tipDannix == "Int16") {
                byte zapros[] = new byte[7];
                zapros[0] = adres_ustroistva;
                zapros[1] = (byte) 6;
                zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
                zapros[3] = (byte) (dannie_adres & 0xFF);
                ByteBuffer dbuf = ByteBuffer.allocate(2);
                dbuf.putShort(Short.valueOf(nazapis));
                dbuf.position(0);
                byte part[] = dbuf.array();
                zapros[4] = part[0];
                zapros[5] = part[1];
                byte cheksum = getCRC(zapros);
                zapros[6] = cheksum;
                this.Zapros = zapros;
            }
            if (tipDannix == "float") {
                // The float write frame is function 16, two registers, byte count 4, four data
                // bytes in slots 7 to 10 and the checksum in slot 11.
                byte zapros[] = new byte[12];
                zapros[0] = adres_ustroistva;
                zapros[1] = (byte) 16;
                zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
                zapros[3] = (byte) (dannie_adres & 0xFF);
                zapros[4] = (byte) 0;
                zapros[5] = (byte) 2;
                zapros[6] = (byte) 4;
                // After putFloat, part holds the IEEE 754 bits with the most significant byte
                // first. The four order keys below map those bytes onto slots 7..10.
                float x = Float.parseFloat(nazapis);
                ByteBuffer dbuf = ByteBuffer.allocate(4);
                dbuf.putFloat(x);
                dbuf.position(0);
                byte part[] = dbuf.array();
                // "AB CD" reverses all four bytes. Example with 1.0f = 3F 80 00 00: "AB CD" sends
                // 00 00 80 3F, "CD AB" sends 80 3F 00 00, "BA DC" sends 00 00 3F 80 and "DC BA"
                // sends 3F 80 00 00. An order string that matches none of the four leaves the data
                // bytes at 0.
                if (poryadokSledovaniya == "AB CD") {
                    zapros[10] = part[0];
                    zapros[9] = part[1];
                    zapros[8] = part[2];
                    zapros[7] = part[3];
                }
                // "CD AB" swaps the two bytes within each register and keeps the register order.
                if (poryadokSledovaniya == "CD AB") {
                    zapros[8] = part[0];
                    zapros[7] = part[1];
                    zapros[10] = part[2];
                    zapros[9] = part[3];

                }
                // "BA DC" keeps the bytes within each register but sends the low register first.
                if (poryadokSledovaniya == "BA DC") {
                    zapros[9] = part[0];
                    zapros[10] = part[1];
                    zapros[7] = part[2];
                    zapros[8] = part[3];

                }
                // "DC BA" copies the big-endian bytes unchanged.
                if (poryadokSledovaniya == "DC BA") {
                    zapros[7] = part[0];
                    zapros[8] = part[1];
                    zapros[9] = part[2];
                    zapros[10] = part[3];

                }
                byte cheksum = getCRC(zapros);
                zapros[11] = cheksum;
                this.Zapros = zapros;
            }

            // Same layout and word-order handling as the float branch, but the text is parsed as a
            // 32-bit signed int, and numbers outside that range throw.
            if (tipDannix == "Int32") {
                byte zapros[] = new byte[12];
                zapros[0] = adres_ustroistva;
                zapros[1] = (byte) 16;
                zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
                zapros[3] = (byte) (dannie_adres & 0xFF);
                zapros[4] = (byte) 0;
                zapros[5] = (byte) 2;
                zapros[6] = (byte) 4;
                int x = Integer.parseInt(nazapis);
                ByteBuffer dbuf = ByteBuffer.allocate(4);
                dbuf.putInt(x);
                dbuf.position(0);
                byte part[] = dbuf.array();
                if (poryadokSledovaniya == "AB CD") {
                    zapros[10] = part[0];
                    zapros[9] = part[1];
                    zapros[8] = part[2];
                    zapros[7] = part[3];
                }
                if (poryadokSledovaniya == "CD AB") {
                    zapros[8] = part[0];
                    zapros[7] = part[1];
                    zapros[10] = part[2];
                    zapros[9] = part[3];

                }
                if (poryadokSledovaniya == "BA DC") {
                    zapros[9] = part[0];
                    zapros[10] = part[1];
                    zapros[7] = part[2];
                    zapros[8] = part[3];

                }
                if (poryadokSledovaniya == "DC BA") {
                    zapros[7] = part[0];
                    zapros[8] = part[1];
                    zapros[9] = part[2];
                    zapros[10] = part[3];

                }
                byte cheksum = getCRC(zapros);
                zapros[11] = cheksum;
                this.Zapros = zapros;
            }
            if (tipDannix == "UInt32") {
                byte zapros[] = new byte[12];
                zapros[0] = adres_ustroistva;
                zapros[1] = (byte) 16;
                zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
                zapros[3] = (byte) (dannie_adres & 0xFF);
                zapros[4] = (byte) 0;
                zapros[5] = (byte) 2;
                zapros[6] = (byte) 4;
                // Parsing as a long accepts values up to 4294967295. The int cast keeps the low 32
                // bits, so 4294967295 becomes -1 and is sent as FF FF FF FF before reordering.
                long x = Long.parseLong(nazapis);
                byte part[] = new byte[4];
                // ByteBuffer.wrap writes straight into part, big-endian, so no array() call is
                // needed here.
                ByteBuffer.wrap(part).putInt((int) x);
                if (poryadokSledovaniya == "AB CD") {
                    zapros[10] = part[0];
                    zapros[9] = part[1];
                    zapros[8] = part[2];
                    zapros[7] = part[3];
                }
                if (poryadokSledovaniya == "CD AB") {
                    zapros[8] = part[0];
                    zapros[7] = part[1];
                    zapros[10] = part[2];
                    zapros[9] = part[3];

                }
                if (poryadokSledovaniya == "BA DC") {
                    zapros[9] = part[0];
                    zapros[10] = part[1];
                    zapros[7] = part[2];
                    zapros[8] = part[3];

                }
                if (poryadokSledovaniya == "DC BA") {
                    zapros[7] = part[0];
                    zapros[8] = part[1];
                    zapros[9] = part[2];
                    zapros[10] = part[3];

                }
                byte cheksum = getCRC(zapros);
                zapros[11] = cheksum;
                this.Zapros = zapros;
            }
            if (tipDannix == "double") {
                // The double write frame is function 16, four registers, byte count 8, eight data
                // bytes in slots 7 to 14 and the checksum in slot 15. The order keys extend the
                // four-byte patterns across four registers.
                byte zapros[] = new byte[16];
                zapros[0] = adres_ustroistva;
                zapros[1] = (byte) 16;
                zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
                zapros[3] = (byte) (dannie_adres & 0xFF);
                zapros[4] = (byte) 0;
                zapros[5] = (byte) 4;
                zapros[6] = (byte) 8;
                double x = Double.valueOf(nazapis);
                ByteBuffer dbuf = ByteBuffer.allocate(8);
                dbuf.putDouble(x);
                dbuf.position(0);
                byte part[] = dbuf.array();
                // "AB CD" reverses all eight bytes.
                if (poryadokSledovaniya == "AB CD") {
                    zapros[14] = part[0];
                    zapros[13] = part[1];
                    zapros[12] = part[2];
                    zapros[11] = part[3];
                    zapros[10] = part[4];
                    zapros[9] = part[5];
                    zapros[8] = part[6];
                    zapros[7] = part[7];
                }
                // "CD AB" swaps the bytes inside each register and keeps register order, so the
                // wire order is p1 p0 p3 p2 p5 p4 p7 p6.
                if (poryadokSledovaniya == "CD AB") {
                    zapros[8] = part[0];
                    zapros[7] = part[1];
                    zapros[10] = part[2];
                    zapros[9] = part[3];

                    zapros[12] = part[4];
                    zapros[11] = part[5];
                    zapros[14] = part[6];
                    zapros[13] = part[7];

                }
                // "BA DC" keeps the bytes inside each register and reverses register order, so the
                // wire order is p6 p7 p4 p5 p2 p3 p0 p1.
                if (poryadokSledovaniya == "BA DC") {
                    zapros[13] = part[0];
                    zapros[14] = part[1];
                    zapros[11] = part[2];
                    zapros[12] = part[3];

                    zapros[9] = part[4];
                    zapros[10] = part[5];
                    zapros[7] = part[6];
                    zapros[8] = part[7];

                }
                // "DC BA" sends the big-endian bytes as they are.
                if (poryadokSledovaniya == "DC BA") {
                    zapros[7] = part[0];
                    zapros[8] = part[1];
                    zapros[9] = part[2];
                    zapros[10] = part[3];

                    zapros[11] = part[4];
                    zapros[12] = part[5];
                    zapros[13] = part[6];
                    zapros[14] = part[7];

                }
                byte cheksum = getCRC(zapros);
                zapros[15] = cheksum;
                this.Zapros = zapros;
            }
        }
        if (funkciya == "Запись" && Oblastb=="COILS") {
            // A coil write uses function 5 with a seven-byte frame.
            byte zapros[] = new byte[7];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) 5;
            zapros[2] = (byte) ((dannie_adres >> 8) & 0xFFFF);
            zapros[3] = (byte) (dannie_adres & 0xFF);
            // Any nonzero parsed value sends FF 00, and zero sends 00 00, so "5" and "1" both
            // produce the same frame.
            if (Integer.parseInt(nazapis)==0)
            {
                i=0;
            }
            else {
                i= 0xFF00;
            }
            zapros[4] = (byte) ((i >> 8) & 0xFFFF);
            zapros[5] = (byte) (i&0x00ff);
            byte cheksum = getCRC(zapros);
            zapros[6] = cheksum;
            this.Zapros = zapros;
        }
        // When no branch matched, this is the frame from an earlier call.
        return Zapros;
    }

    public byte[] ZaprosString(String funkciya, byte adres_ustroistva, byte nomerParametra, String nazapis) {//Формирование запроса на чтение/запись параметров строкового формата.

        // The read frame is four bytes: address, function 112, parameter number and checksum.
        if (funkciya == "Чтение") {
            byte zapros[] = new byte[4];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) (112);
            zapros[2] = nomerParametra;
            byte cheksum = getCRC(zapros);
            zapros[3] = cheksum;
            this.Zapros = zapros;
        }
        if (funkciya == "Запись") {
            // The write frame uses function 113 and places the UTF-8 bytes of nazapis straight
            // after the parameter number, with no length byte. "ab" therefore gives six bytes:
            // address, 113, number, 'a', 'b', checksum.
            byte[] part = nazapis.getBytes(UTF8_CHARSET);
            int i = 0;
            byte zapros[] = new byte[part.length + 4];
            zapros[0] = adres_ustroistva;
            zapros[1] = (byte) 113;
            zapros[2] = nomerParametra;
            for (i = 0; i < part.length; i++) {
                zapros[i + 3] = part[i];
            }
            byte cheksum = getCRC(zapros);
            zapros[part.length + 3] = cheksum;
            this.Zapros = zapros;
        }
        // Like ZaprosModbus, this returns the field, so an unknown funkciya yields the previous
        // frame.
        return Zapros;
    }

    public String[] OtvetModbus(byte[] bufer, String funkciya, byte adres_ustroistva, int dannie_adres, String tipDannix, int dannie_kolvo, String poryadokSledovaniya, String nazapis) {//Обработчик ответов полученных от УСД
        int i = 0;
        // The slot layout depends on funkciya. Reads put one value per slot from 0 and the status
        // at index dannie_kolvo. Archives use 13 slots per record and put the status at 600.
        // Login, password change and logout use slot 0 for a result code and slot 1 for the
        // status. Slots never filled stay null. Reads need dannie_kolvo below 1000, because the
        // status is written into slot dannie_kolvo.
        String[] otvetik = new String[1000];
        int[] otvet_dannie_U16 = new int[1000];//массив беззнаковых 16-битных целых числе
        short[] otvet_dannie_16 = new short[1000];//массив 16 битных целых чисел со знаком
        int[] otvet_dannie_32 = new int[1000];//массив 32 битных целых чисел со знаком
        float[] otvet_dannie_f = new float[1000];//массив 32 битных чисел с плавающей точкой
        double[] otvet_dannie_d = new double[1000];//массив 64 битных чисел с плавающей точкой
        int[] otvet_dannie_bool = new int[1000];//массив логических значений
        if (funkciya == "Чтение") {
            try {
                // getCRC covers every byte but the last, so it yields the value the reply's final
                // byte must equal.
                byte cheksum = getCRC(bufer);
                // The address and checksum test is inside the loop and is repeated for each value.
                // With dannie_kolvo 0 the loop never runs, and the status slot 0 stays null.
                for (i = 0; i < dannie_kolvo; i++) {
                    if (bufer[0] == adres_ustroistva && bufer[bufer.length - 1] == cheksum) {

                        if (tipDannix == "UInt16") {
                            // Values start at byte 3, after the address, function and byte count.
                            // Value i is built from high byte 2i+3 and low byte 2i+4, so 01 2C
                            // gives 300.
                            otvet_dannie_U16[i] = (((bufer[i * 2 + 3] << 8) & 0xFFFF) | ((bufer[i * 2 + 4]) & 0xFF));
                            otvetik[i] = Integer.toString(otvet_dannie_U16[i]);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                        if (tipDannix == "Int16") {
                            // The short cast turns the top bit into a sign, so FF FE gives -2
                            // instead of 65534.
                            otvet_dannie_16[i] = (short) (((bufer[i * 2 + 3] << 8) & 0xFFFF) | ((bufer[i * 2 + 4]) & 0xFF));
                            otvetik[i] = Integer.toString(otvet_dannie_16[i]);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                        if (tipDannix == "UInt32") {
                            // Reverses the write mapping: each order key gathers the four bytes at
                            // 4i+3..4i+6 into part in big-endian order. "AB CD" reads them last to
                            // first, and "DC BA" reads them in place. An unmatched key leaves part
                            // all zero, so the value decodes as 0.
                            byte part[] = new byte[4];
                            if (poryadokSledovaniya == "AB CD") {
                                part[0] = bufer[i * 4 + 6];
                                part[1] = bufer[i * 4 + 5];
                                part[2] = bufer[i * 4 + 4];
                                part[3] = bufer[i * 4 + 3];
                            }
                            if (poryadokSledovaniya == "CD AB") {
                                part[0] = bufer[i * 4 + 4];
                                part[1] = bufer[i * 4 + 3];
                                part[2] = bufer[i * 4 + 6];
                                part[3] = bufer[i * 4 + 5];

                            }
                            if (poryadokSledovaniya == "BA DC") {
                                part[0] = bufer[i * 4 + 5];
                                part[1] = bufer[i * 4 + 6];
                                part[2] = bufer[i * 4 + 3];
                                part[3] = bufer[i * 4 + 4];

                            }
                            if (poryadokSledovaniya == "DC BA") {
                                part[0] = bufer[i * 4 + 3];
                                part[1] = bufer[i * 4 + 4];
                                part[2] = bufer[i * 4 + 5];
                                part[3] = bufer[i * 4 + 6];

                            }
                            ByteBuffer wrapped = ByteBuffer.wrap(part);
                            otvet_dannie_32[i] = wrapped.getInt();
                            // Widening to long and masking with 0xffffffffL reads the same bits as
                            // unsigned, so -1 is shown as 4294967295.
                            Long d = ((long) otvet_dannie_32[i]) & 0xffffffffL;
                            otvetik[i] = String.valueOf(d);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                        if (tipDannix == "Int32") {
                            byte part[] = new byte[4];
                            if (poryadokSledovaniya == "AB CD") {
                                part[0] = bufer[i * 4 + 6];
                                part[1] = bufer[i * 4 + 5];
                                part[2] = bufer[i * 4 + 4];
                                part[3] = bufer[i * 4 + 3];
                            }
                            if (poryadokSledovaniya == "CD AB") {
                                part[0] = bufer[i * 4 + 4];
                                part[1] = bufer[i * 4 + 3];
                                part[2] = bufer[i * 4 + 6];
                                part[3] = bufer[i * 4 + 5];

                            }
                            if (poryadokSledovaniya == "BA DC") {
                                part[0] = bufer[i * 4 + 5];
                                part[1] = bufer[i * 4 + 6];
                                part[2] = bufer[i * 4 + 3];
                                part[3] = bufer[i * 4 + 4];

                            }
                            if (poryadokSledovaniya == "DC BA") {
                                part[0] = bufer[i * 4 + 3];
                                part[1] = bufer[i * 4 + 4];
                                part[2] = bufer[i * 4 + 5];
                                part[3] = bufer[i * 4 + 6];

                            }
                            ByteBuffer wrapped = ByteBuffer.wrap(part);
                            otvet_dannie_32[i] = wrapped.getInt();
                            otvetik[i] = Integer.toString(otvet_dannie_32[i]);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                        if (tipDannix == "float") {
                            byte part[] = new byte[4];
                            if (poryadokSledovaniya == "AB CD") {
                                part[0] = bufer[i * 4 + 6];
                                part[1] = bufer[i * 4 + 5];
                                part[2] = bufer[i * 4 + 4];
                                part[3] = bufer[i * 4 + 3];
                            }
                            if (poryadokSledovaniya == "CD AB") {
                                part[0] = bufer[i * 4 + 4];
                                part[1] = bufer[i * 4 + 3];
                                part[2] = bufer[i * 4 + 6];
                                part[3] = bufer[i * 4 + 5];

                            }
                            if (poryadokSledovaniya == "BA DC") {
                                part[0] = bufer[i * 4 + 5];
                                part[1] = bufer[i * 4 + 6];
                                part[2] = bufer[i * 4 + 3];
                                part[3] = bufer[i * 4 + 4];

                            }
                            if (poryadokSledovaniya == "DC BA") {
                                part[0] = bufer[i * 4 + 3];
                                part[1] = bufer[i * 4 + 4];
                                part[2] = bufer[i * 4 + 5];
                                part[3] = bufer[i * 4 + 6];

                            }
                            ByteBuffer wrapped = ByteBuffer.wrap(part);
                            otvet_dannie_f[i] = wrapped.getFloat();
                            otvetik[i] = Float.toString(otvet_dannie_f[i]);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                        if (tipDannix == "double") {
                            // Each value takes eight bytes, from 8i+3 to 8i+10, regrouped by the
                            // same per-register rules as the double write.
                            byte part[] = new byte[8];

                            if (poryadokSledovaniya == "AB CD") {
                                part[0] = bufer[i * 8 + 10];
                                part[1] = bufer[i * 8 + 9];
                                part[2] = bufer[i * 8 + 8];
                                part[3] = bufer[i * 8 + 7];
                                part[4] = bufer[i * 8 + 6];
                                part[5] = bufer[i * 8 + 5];
                                part[6] = bufer[i * 8 + 4];
                                part[7] = bufer[i * 8 + 3];
                            }
                            if (poryadokSledovaniya == "CD AB") {
                                part[0] = bufer[i * 8 + 4];
                                part[1] = bufer[i * 8 + 3];
                                part[2] = bufer[i * 8 + 6];
                                part[3] = bufer[i * 8 + 5];
                                part[4] = bufer[i * 8 + 8];
                                part[5] = bufer[i * 8 + 7];
                                part[6] = bufer[i * 8 + 10];
                                part[7] = bufer[i * 8 + 9];

                            }
                            if (poryadokSledovaniya == "BA DC") {
                                part[0] = bufer[i * 8 + 9];
                                part[1] = bufer[i * 8 + 10];
                                part[2] = bufer[i * 8 + 7];
                                part[3] = bufer[i * 8 + 8];
                                part[4] = bufer[i * 8 + 5];
                                part[5] = bufer[i * 8 + 6];
                                part[6] = bufer[i * 8 + 3];
                                part[7] = bufer[i * 8 + 4];

                            }
                            if (poryadokSledovaniya == "DC BA") {
                                part[0] = bufer[i * 8 + 3];
                                part[1] = bufer[i * 8 + 4];
                                part[2] = bufer[i * 8 + 5];
                                part[3] = bufer[i * 8 + 6];
                                part[4] = bufer[i * 8 + 7];
                                part[5] = bufer[i * 8 + 8];
                                part[6] = bufer[i * 8 + 9];
                                part[7] = bufer[i * 8 + 10];

                            }
                            ByteBuffer wrapped = ByteBuffer.wrap(part);
                            otvet_dannie_d[i] = wrapped.getDouble();
                            otvetik[i] = Double.toString(otvet_dannie_d[i]);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                        if (tipDannix == "bool") {
                            // Bits are unpacked from 16-bit words with the low byte first. Word w
                            // = i/16 is byte 2w+3 plus byte 2w+4 shifted up 8, and value i is bit
                            // i-16w of that word. Example: i=10 reads bit 2 of byte 4, and i=17
                            // reads bit 1 of byte 5.
                            int smewenie = i / 16;
                            int x = (((bufer[smewenie * 2 + 4] << 8) & 0xFFFF) | ((bufer[smewenie * 2 + 3]) & 0xFF));
                            otvet_dannie_bool[i] = (x >> (i - smewenie * 16)) & 0x1;
                            otvetik[i] = Integer.toString(otvet_dannie_bool[i]);
                            otvetik[dannie_kolvo] = "Нет ошибок";
                        }
                    } else {
                        // A wrong address or checksum blanks this value and sets the status. The
                        // test gives the same result on every pass, so every value slot ends up
                        // blank.
                        otvetik[i] = "";
                        otvetik[dannie_kolvo] = "Ошибка CRC";
                    }
                }
            } catch (Exception err) {
                // A reply too short for the requested values, or any other runtime exception, ends
                // up here and sets the status to "Ошибка". Values decoded before the failure
                // remain in their slots.
                otvetik[dannie_kolvo] = "Ошибка";
            }
        }
        if (funkciya == "Архив") {
            try {
                // Records are parsed only when the address and checksum match and byte 2 is 0.
                // Each record occupies an 80-byte stride, with its fields read from offsets 5 to
                // 68, and fills 13 output slots starting at 13i. Every field is stored low byte
                // first and is copied in reverse into a big-endian array before ByteBuffer decodes
                // it.
                byte cheksum = getCRC(bufer);
                if (bufer[0] == adres_ustroistva && bufer[bufer.length - 1] == cheksum) {
                    // When byte 2 is not 0, no records are parsed and the status at slot 600 stays
                    // null.
                    if (bufer[2] == 0) {
                        for (i = 0; i < dannie_kolvo; i++) {
                            byte part2[] = new byte[4];
                            // Offsets 5..8 hold an unsigned 32-bit value whose decimal digits are
                            // split as dddd.dd.dd dd, with ":00" appended. For example, 1234567890
                            // gives "1234.56.78 90:00". A value with fewer than ten digits makes
                            // substring throw, and the reply ends with the status "Ошибка".
                            part2[0] = bufer[i * 80 + 8];
                            part2[1] = bufer[i * 80 + 7];
                            part2[2] = bufer[i * 80 + 6];
                            part2[3] = bufer[i * 80 + 5];
                            ByteBuffer wrapped2 = ByteBuffer.wrap(part2);
                            Long d2 = ((long)wrapped2.getInt())&0x0FFFFFFFFL;
                            String Data = d2.toString();
                            otvetik[0+i*13] ="" + Data.substring(0,4)+"." + Data.substring(4,6)+"." + Data.substring(6,8)+" " + Data.substring(8,10) +":" + "00";
                            byte part4[] = new byte[4];
                            // Offsets 9..12 hold a float that is kept in its Float.toString form,
                            // without rounding.
                            part4[0] = bufer[i * 80 + 12];
                            part4[1] = bufer[i * 80 + 11];
                            part4[2] = bufer[i * 80 + 10];
                            part4[3] = bufer[i * 80 + 9];
                            ByteBuffer wrapped4 = ByteBuffer.wrap(part4);
                            otvetik[1+i*13] = Float.toString(wrapped4.getFloat());
                            byte part3[] = new byte[4];
                            // Offsets 13..16 hold a bit mask that is turned into a list of the set
                            // bits, numbered from bit 0 as 1 up to bit 26 as 27.
                            part3[0] = bufer[i * 80 + 16];
                            part3[1] = bufer[i * 80 + 15];
                            part3[2] = bufer[i * 80 + 14];
                            part3[3] = bufer[i * 80 + 13];
                            ByteBuffer wrapped3 = ByteBuffer.wrap(part3);
                            Long d3 = ((long)wrapped3.getInt())&0x0FFFFFFFFL;
                            otvetik[2+i*13] = "";
                            if ((d3&0x01)==0x01)otvetik[2+i*13] = otvetik[2+i*13]+"1, ";
                            if ((d3&0x02)==0x02)otvetik[2+i*13] = otvetik[2+i*13]+"2, ";
                            if ((d3&0x04)==0x04)otvetik[2+i*13] = otvetik[2+i*13]+"3, ";
                            if ((d3&0x08)==0x08)otvetik[2+i*13] = otvetik[2+i*13]+"4, ";
                            if ((d3&0x10)==0x10)otvetik[2+i*13] = otvetik[2+i*13]+"5, ";
                            if ((d3&0x20)==0x20)otvetik[2+i*13] = otvetik[2+i*13]+"6, ";
                            if ((d3&0x40)==0x40)otvetik[2+i*13] = otvetik[2+i*13]+"7, ";
                            if ((d3&0x80)==0x80)otvetik[2+i*13] = otvetik[2+i*13]+"8, ";
                            if ((d3&0x100)==0x100)otvetik[2+i*13] = otvetik[2+i*13]+"9, ";
                            if ((d3&0x200)==0x200)otvetik[2+i*13] = otvetik[2+i*13]+"10, ";
                            if ((d3&0x400)==0x400)otvetik[2+i*13] = otvetik[2+i*13]+"11, ";
                            if ((d3&0x800)==0x800)otvetik[2+i*13] = otvetik[2+i*13]+"12, ";
                            if ((d3&0x1000)==0x1000)otvetik[2+i*13] = otvetik[2+i*13]+"13, ";
                            if ((d3&0x2000)==0x2000)otvetik[2+i*13] = otvetik[2+i*13]+"14, ";
                            if ((d3&0x4000)==0x4000)otvetik[2+i*13] = otvetik[2+i*13]+"15, ";
                            if ((d3&0x8000)==0x8000)otvetik[2+i*13] = otvetik[2+i*13]+"16, ";
                            if ((d3&0x10000)==0x10000)otvetik[2+i*13] = otvetik[2+i*13]+"17, ";
                            if ((d3&0x20000)==0x20000)otvetik[2+i*13] = otvetik[2+i*13]+"18, ";
                            if ((d3&0x40000)==0x40000)otvetik[2+i*13] = otvetik[2+i*13]+"19, ";
                            if ((d3&0x80000)==0x80000)otvetik[2+i*13] = otvetik[2+i*13]+"20, ";
                            if ((d3&0x100000)==0x100000)otvetik[2+i*13] = otvetik[2+i*13]+"21, ";
                            if ((d3&0x200000)==0x200000)otvetik[2+i*13] = otvetik[2+i*13]+"22, ";
                            if ((d3&0x400000)==0x400000)otvetik[2+i*13] = otvetik[2+i*13]+"23, ";
                            if ((d3&0x800000)==0x800000)otvetik[2+i*13] = otvetik[2+i*13]+"24, ";
                            if ((d3&0x1000000)==0x1000000)otvetik[2+i*13] = otvetik[2+i*13]+"25, ";
                            if ((d3&0x2000000)==0x2000000)otvetik[2+i*13] = otvetik[2+i*13]+"26, ";
                            // Bit 26 appends "27" with no separator. Otherwise the trailing ", "
                            // is cut, or, when no bit is set, the text "нет ошибок" is used.
                            // Examples: mask 0x5 gives "1, 3", mask 0 gives "нет ошибок", and mask
                            // 0x4000001 gives "1, 27".
                            if ((d3&0x4000000)==0x4000000)otvetik[2+i*13] = otvetik[2+i*13]+"27";
                            else if (otvetik[2+i*13].length()>2) otvetik[2+i*13] = otvetik[2+i*13].substring(0,otvetik[2+i*13].length()-2);
                            else otvetik[2+i*13] = "нет ошибок";
                            byte part5[] = new byte[4];
                            // Offsets 17..20 hold another float that is left in its Float.toString
                            // form.
                            part5[0] = bufer[i * 80 + 20];
                            part5[1] = bufer[i * 80 + 19];
                            part5[2] = bufer[i * 80 + 18];
                            part5[3] = bufer[i * 80 + 17];
                            ByteBuffer wrapped5 = ByteBuffer.wrap(part5);
                            otvetik[3+i*13] = Float.toString(wrapped5.getFloat());
                            byte part6[] = new byte[4];
                            part6[0] = bufer[i * 80 + 24];
                            part6[1] = bufer[i * 80 + 23];
                            part6[2] = bufer[i * 80 + 22];
                            part6[3] = bufer[i * 80 + 21];
                            ByteBuffer wrapped6 = ByteBuffer.wrap(part6);
                            otvetik[4+i*13] = Float.toString(wrapped6.getFloat());
                            // Each remaining float goes through a round trip: decoded, turned into
                            // text, parsed back, then formatted with a fixed number of decimals
                            // under the Russian locale. That locale uses a comma as the decimal
                            // separator, so 1.5 with %.3f gives "1,500".
                            otvetik[4+i*13] = String.format(new Locale("ru"),"%.3f", Float.valueOf(otvetik[4+i*13]));
                            byte part7[] = new byte[4];
                            part7[0] = bufer[i * 80 + 28];
                            part7[1] = bufer[i * 80 + 27];
                            part7[2] = bufer[i * 80 + 26];
                            part7[3] = bufer[i * 80 + 25];
                            ByteBuffer wrapped7 = ByteBuffer.wrap(part7);
                            otvetik[5+i*13] = Float.toString(wrapped7.getFloat());
                            otvetik[5+i*13] = String.format(new Locale("ru"),"%.2f", Float.valueOf(otvetik[5+i*13]));
                            byte part8[] = new byte[4];
                            part8[0] = bufer[i * 80 + 32];
                            part8[1] = bufer[i * 80 + 31];
                            part8[2] = bufer[i * 80 + 30];
                            part8[3] = bufer[i * 80 + 29];
                            ByteBuffer wrapped8 = ByteBuffer.wrap(part8);
                            otvetik[6+i*13] = Float.toString(wrapped8.getFloat());
                            otvetik[6+i*13] = String.format(new Locale("ru"),"%.4f", Float.valueOf(otvetik[6+i*13]));
                            byte part9[] = new byte[4];
                            part9[0] = bufer[i * 80 + 36];
                            part9[1] = bufer[i * 80 + 35];
                            part9[2] = bufer[i * 80 + 34];
                            part9[3] = bufer[i * 80 + 33];
                            ByteBuffer wrapped9 = ByteBuffer.wrap(part9);
                            otvetik[7+i*13] = Float.toString(wrapped9.getFloat());
                            otvetik[7+i*13] = String.format(new Locale("ru"),"%.3f", Float.valueOf(otvetik[7+i*13]));
                            byte part10[] = new byte[4];
                            part10[0] = bufer[i * 80 + 40];
                            part10[1] = bufer[i * 80 + 39];
                            part10[2] = bufer[i * 80 + 38];
                            part10[3] = bufer[i * 80 + 37];
                            ByteBuffer wrapped10 = ByteBuffer.wrap(part10);
                            otvetik[8+i*13] = Float.toString(wrapped10.getFloat());
                            otvetik[8+i*13] = String.format(new Locale("ru"),"%.3f", Float.valueOf(otvetik[8+i*13]));
                            byte part11[] = new byte[4];
                            part11[0] = bufer[i * 80 + 44];
                            part11[1] = bufer[i * 80 + 43];
                            part11[2] = bufer[i * 80 + 42];
                            part11[3] = bufer[i * 80 + 41];
                            ByteBuffer wrapped11 = ByteBuffer.wrap(part11);
                            otvetik[9+i*13] = Float.toString(wrapped11.getFloat());
                            otvetik[9+i*13] = String.format(new Locale("ru"),"%.2f", Float.valueOf(otvetik[9+i*13]));
                            byte part12[] = new byte[8];
                            // Offsets 45..68 hold three eight-byte doubles, each formatted with
                            // three decimals in the same way.
                            part12[0] = bufer[i * 80 + 52];
                            part12[1] = bufer[i * 80 + 51];
                            part12[2] = bufer[i * 80 + 50];
                            part12[3] = bufer[i * 80 + 49];
                            part12[4] = bufer[i * 80 + 48];
                            part12[5] = bufer[i * 80 + 47];
                            part12[6] = bufer[i * 80 + 46];
                            part12[7] = bufer[i * 80 + 45];
                            ByteBuffer wrapped12 = ByteBuffer.wrap(part12);
                            otvetik[10+i*13] = Double.toString(wrapped12.getDouble());
                            otvetik[10+i*13] = String.format(new Locale("ru"),"%.3f", Double.valueOf(otvetik[10+i*13]));
                            byte part13[] = new byte[8];
                            part13[0] = bufer[i * 80 + 60];
                            part13[1] = bufer[i * 80 + 59];
                            part13[2] = bufer[i * 80 + 58];
                            part13[3] = bufer[i * 80 + 57];
                            part13[4] = bufer[i * 80 + 56];
                            part13[5] = bufer[i * 80 + 55];
                            part13[6] = bufer[i * 80 + 54];
                            part13[7] = bufer[i * 80 + 53];
                            ByteBuffer wrapped13 = ByteBuffer.wrap(part13);
                            otvetik[11+i*13] = Double.toString(wrapped13.getDouble());
                            otvetik[11+i*13] = String.format(new Locale("ru"),"%.3f", Double.valueOf(otvetik[11+i*13]));
                            byte part14[] = new byte[8];
                            part14[0] = bufer[i * 80 + 68];
                            part14[1] = bufer[i * 80 + 67];
                            part14[2] = bufer[i * 80 + 66];
                            part14[3] = bufer[i * 80 + 65];
                            part14[4] = bufer[i * 80 + 64];
                            part14[5] = bufer[i * 80 + 63];
                            part14[6] = bufer[i * 80 + 62];
                            part14[7] = bufer[i * 80 + 61];
                            ByteBuffer wrapped14 = ByteBuffer.wrap(part14);
                            otvetik[12+i*13] = Double.toString(wrapped14.getDouble());
                            otvetik[12+i*13] = String.format(new Locale("ru"),"%.3f", Double.valueOf(otvetik[12+i*13]));
                        }
                        // The status goes into fixed slot 600. Records 0 to 45 fill slots up to
                        // 597, while record 46 would reach slots 598 to 610 and its entry in slot
                        // 600 would be replaced by this status.
                        otvetik[600] = "Нет ошибок";
                    }
                }else {
                    otvetik[600] = "Ошибка CRC";
                }
            } catch (Exception err) {
                otvetik[600] = "Ошибка";
            }

        }


        // Uses the area name that ZaprosModbus takes with "Запись" as the key. The reply counts as
        // valid when the address and checksum match and it is shorter than 8 bytes. Slot 0 gets
        // "2" when bytes 2 and 3 are 0 and 2, otherwise "1". A failed check, including a reply
        // that is too long, also gives "1", with the status "Ошибка CRC".
        if (funkciya == "LOGIN") {
            try {
                byte cheksum = getCRC(bufer);
                if (bufer[0] == adres_ustroistva && bufer[bufer.length - 1] == cheksum && bufer.length < 8) {
                    if (bufer[2] == 0 && bufer[3] == 2) {
                        otvetik[0] = Integer.toString(2);
                    } else {
                        otvetik[0] = Integer.toString(1);
                    }
                    otvetik[1] = "Нет ошибок";
                } else {
                    otvetik[0] = "1";
                    otvetik[1] = "Ошибка CRC";
                }
            } catch (Exception err) {
                // A valid reply too short to index byte 3 ends up here, leaving slot 0 null.
                otvetik[1] = "Ошибка";
            }
        }
        // Uses the same result codes as login but has no length limit. A reply whose bytes 2 and 3
        // are not 0 and 2 still reports "Нет ошибок", with result "1".
        if (funkciya == "SMENAPAROLYA") {
            try {
                byte cheksum = getCRC(bufer);
                if (bufer[0] == adres_ustroistva && bufer[bufer.length - 1] == cheksum) {
                    if (bufer[2] == 0 && bufer[3] == 2) {
                        otvetik[0] = "2";
                        otvetik[1] = "Нет ошибок";
                    } else {
                        otvetik[0] = "1";
                        otvetik[1] = "Нет ошибок";
                    }

                } else {
                    otvetik[0] = "1";
                    otvetik[1] = "Ошибка CRC";
                }
            } catch (Exception err) {
                otvetik[1] = "Ошибка";
            }
        }
        // Logout only reports a status in slot 1, and slot 0 stays null.
        if (funkciya == "LOGOUT") {
            try {
                byte cheksum = getCRC(bufer);
                if (bufer[0] == adres_ustroistva && bufer[bufer.length - 1] == cheksum) {
                    otvetik[1] = "Нет ошибок";
                } else otvetik[1] = "Ошибка CRC";
            } catch (Exception err) {
                otvetik[1] = "Ошибка";
            }
        }
        return otvetik;
    }

    public String OtvetString(byte[] bufer, String funkciya) {//Обработчик ответов для параметров типа строка.
        // Stays empty for any funkciya other than "Чтение", and also when decoding fails.
        String otvetik = "";
        if (funkciya == "Чтение") {
            try {
                // Takes the bytes from index 4 up to, but not including, the last byte, and
                // decodes them as UTF-8, so a 10-byte reply yields bytes 4..8. A reply shorter
                // than 5 bytes makes the array size negative. The exception is then swallowed and
                // the empty string is returned.
                byte part[] = new byte[bufer.length - 5];
                for (int i = 0; i < bufer.length - 5; i++) {
                    part[i] = bufer[i + 4];
                }
                otvetik = new String(part, UTF8_CHARSET);
            } catch (Exception er) {

            }
        }
        return otvetik;
    }
}
