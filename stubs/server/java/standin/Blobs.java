/*
 * Stand-in for the app's API server (a plain stand-in, not the real one): the generated files it
 * serves - poster PNGs, mp4 and ts media bytes, m3u8 playlists, the apk blob and the Base64
 * encoding of scripts. Everything is computed from the file name, so the same name always gives
 * the same bytes.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Each binary generator fills a fixed size with xorshift noise seeded by the name's hash, then
 * overwrites only the leading marker bytes, so the result identifies as mp4, transport stream or
 * zip without holding decodable media. png instead builds a complete image: zlib-compressed rows
 * wrapped in CRC-checked chunks.
 */
final class Blobs {
    static final int MP4_SIZE = 600 * 1024;
    static final int TS_PACKETS = 800;          // 800 x 188 bytes = 150 400 bytes
    static final int APK_SIZE = 20 * 1024;
    static final int SEGMENTS = 4;

    private Blobs() {
    }

    /**
     * The encoding the app's Encoder.decode undoes: standard Base64 (RFC 4648 alphabet, '=' padding,
     * no line breaks) of the script's UTF-8 bytes.
     */
    static String encodeScript(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** Deterministic filler: a xorshift stream seeded by the name. */
    private static byte[] noise(String name, int size) {
        byte[] b = new byte[size];
        int x = name.hashCode() | 1;
        for (int i = 0; i < size; i++) {
            x ^= x << 13;
            x ^= x >>> 17;
            x ^= x << 5;
            b[i] = (byte) x;
        }
        return b;
    }

    /** ~600 KB starting with an ftyp box and an mdat box header, like an mp4 file. */
    static byte[] mp4(String name) {
        byte[] b = noise(name, MP4_SIZE);
        byte[] ftyp = {0, 0, 0, 32, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'i', 's', 'o', '2', 'a', 'v', 'c', '1', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, b, 0, ftyp.length);
        int mdat = MP4_SIZE - ftyp.length;
        byte[] head = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(head, 0, b, ftyp.length, head.length);
        return b;
    }

    /** ~150 KB of 188-byte transport-stream packets, each starting with the 0x47 sync byte. */
    static byte[] ts(String name) {
        byte[] b = noise(name, TS_PACKETS * 188);
        for (int p = 0; p < TS_PACKETS; p++) {
            b[p * 188] = 0x47;
            b[p * 188 + 1] = 0x01;
            b[p * 188 + 2] = 0x00;
        }
        return b;
    }

    /** A small blob that starts like a zip (an apk is one). */
    static byte[] apk(String name) {
        byte[] b = noise(name, APK_SIZE);
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }

    /** A VOD playlist of four 10-second segments with absolute URLs: urlPrefix + "_seg<i>.ts". */
    static String m3u8(String urlPrefix) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) {
            sb.append("#EXTINF:10.0,\n").append(urlPrefix).append("_seg").append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** A 120x160 RGB PNG: a vertical gradient in a colour taken from the name. */
    static byte[] png(String name) {
        int w = 120;
        int h = 160;
        int seed = name.hashCode();
        int r0 = 60 + (seed & 0x7f);
        int g0 = 60 + ((seed >>> 8) & 0x7f);
        int b0 = 60 + ((seed >>> 16) & 0x7f);
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    int shade = y * 60 / h;
                    for (int x = 0; x < w; x++) {
                        row[1 + x * 3] = (byte) (r0 + shade);
                        row[2 + x * 3] = (byte) (g0 + shade);
                        row[3 + x * 3] = (byte) (b0 + shade);
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", pixels.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
