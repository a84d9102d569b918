// Stand-in for the APK Expansion Zip Library's zip reader: opens STORED entries of one zip file.
package obb;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ObbFileReader {
    private final File file;
    // entry name -> {local header offset, size, compression method}
    private final Map<String, long[]> entries = new HashMap<>();

    public ObbFileReader(String zipPath) {
        file = new File(zipPath);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            readCentralDirectory(raf);
        } catch (IOException e) {
            // Unlike ZipResourceFile, whose constructor throws IOException, this reader swallows
            // the error.
            entries.clear(); // a missing or unreadable file has no entries
        }
    }

    private void readCentralDirectory(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        int tailLength = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer tail = read(raf, length - tailLength, tailLength);
        int end = tailLength - 22;
        while (end >= 0 && tail.getInt(end) != 0x06054b50) {
            end--;
        }
        if (end < 0) {
            return;
        }
        int count = tail.getShort(end + 10) & 0xFFFF;
        int directorySize = tail.getInt(end + 12);
        long directoryOffset = tail.getInt(end + 16) & 0xFFFFFFFFL;
        ByteBuffer directory = read(raf, directoryOffset, directorySize);
        int p = 0;
        for (int i = 0; i < count && p + 46 <= directorySize && directory.getInt(p) == 0x02014b50; i++) {
            int method = directory.getShort(p + 10) & 0xFFFF;
            long size = directory.getInt(p + 20) & 0xFFFFFFFFL;
            int nameLength = directory.getShort(p + 28) & 0xFFFF;
            int extraLength = directory.getShort(p + 30) & 0xFFFF;
            int commentLength = directory.getShort(p + 32) & 0xFFFF;
            long localOffset = directory.getInt(p + 42) & 0xFFFFFFFFL;
            String name = new String(directory.array(), p + 46, nameLength, StandardCharsets.UTF_8);
            entries.put(name, new long[]{localOffset, size, method});
            p += 46 + nameLength + extraLength + commentLength;
        }
    }

    /** The entry's bytes inside the zip file, or null when it is absent or compressed. */
    public AssetFileDescriptor openAsset(String entry) {
        long[] e = entries.get(entry);
        if (e == null || e[2] != 0) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            ByteBuffer local = read(raf, e[0], 30);
            long offset = e[0] + 30 + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), offset, e[1]);
        } catch (IOException ex) {
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(position);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
