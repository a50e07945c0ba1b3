/*
 * Stand-in for the outside library class com.anjiu.v2_scheme.V2Scheme (not available from any
 * registry). Only the member that SignV2Utils calls is written, from the APK Signing Block format:
 * the block sits right before the ZIP central directory and ends with its size and the magic
 * "APK Sig Block 42".
 */
package com.anjiu.v2_scheme;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class V2Scheme {

    private static final int V2_SIGNATURE_ID = 0x7109871a;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * True when the APK has a signing block holding a v2 signature (ID 0x7109871a). A file that is
     * not a zip, or has no signing block, gives false.
     */
    public static boolean hasSignature(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long length = raf.length();
            int tailSize = (int) Math.min(length, EOCD_SIZE + 0xffff);
            ByteBuffer tail = read(raf, length - tailSize, tailSize);
            long cdOffset = -1;
            for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE
                        && i + EOCD_SIZE + (tail.getShort(i + 20) & 0xffff) == tailSize) {
                    cdOffset = tail.getInt(i + 16) & 0xffffffffL;
                    break;
                }
            }
            if (cdOffset < 32) {
                return false;
            }
            // size (uint64) and magic just before the central directory
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            long size = footer.getLong(0);
            if (!Arrays.equals(magic, MAGIC) || size < 24 || size > cdOffset - 8) {
                return false;
            }
            ByteBuffer block = read(raf, cdOffset - size - 8, (int) size + 8);
            if (block.getLong(0) != size) {
                return false;
            }
            // ID-value pairs: uint64 length, uint32 id, value
            int pos = 8;
            int end = (int) size + 8 - 24;
            while (pos + 12 <= end) {
                long pairLength = block.getLong(pos);
                if (pairLength < 4 || pairLength > end - pos - 8) {
                    return false;
                }
                if (block.getInt(pos + 8) == V2_SIGNATURE_ID) {
                    return true;
                }
                pos += 8 + (int) pairLength;
            }
            return false;
        } finally {
            raf.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
