/*
 * Part of the stand-in for the outside library com.meituan.android.walle (not available from any
 * registry; written from SignV2Utils' calls and the APK Signing Block format, not from the
 * library). Reads and rewrites the ID-value pairs of an APK's signing block.
 */
package com.meituan.android.walle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signing block sits right before the ZIP central directory:
 * uint64 size, pairs {uint64 length, uint32 id, value}, uint64 size, "APK Sig Block 42".
 * Signatures do not cover the block itself, so pairs may be added as long as the entries, the
 * central directory and the End of Central Directory (EOCD) stay the same, apart from the EOCD's
 * central-directory offset.
 */
final class SigningBlock {

    /** ID of the pair holding the channel data (JSON text). */
    static final int CHANNEL_ID = 0x43484e4c;
    /** Filler pair that pads the block to a multiple of 4096 bytes. */
    private static final int PADDING_ID = 0x42726577;
    private static final int ALIGNMENT = 4096;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /** The pairs in file order. */
    final Map<Integer, byte[]> pairs = new LinkedHashMap<>();
    private long blockOffset;
    private long blockLength;
    private long cdOffset;
    private long eocdOffset;

    /**
     * Reads the signing block; throws IOException when the file is not a zip or has no block.
     */
    static SigningBlock read(RandomAccessFile raf) throws IOException {
        SigningBlock block = new SigningBlock();
        long length = raf.length();
        int tailSize = (int) Math.min(length, EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(raf, length - tailSize, tailSize);
        block.eocdOffset = -1;
        for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE
                    && i + EOCD_SIZE + (tail.getShort(i + 20) & 0xffff) == tailSize) {
                block.eocdOffset = length - tailSize + i;
                block.cdOffset = tail.getInt(i + 16) & 0xffffffffL;
                break;
            }
        }
        if (block.eocdOffset < 0 || block.cdOffset < 32 || block.cdOffset > block.eocdOffset) {
            throw new IOException("not a zip file");
        }
        ByteBuffer footer = read(raf, block.cdOffset - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        long size = footer.getLong(0);
        if (!Arrays.equals(magic, MAGIC) || size < 24 || size > block.cdOffset - 8) {
            throw new IOException("no APK Signing Block");
        }
        block.blockLength = size + 8;
        block.blockOffset = block.cdOffset - block.blockLength;
        ByteBuffer buf = read(raf, block.blockOffset, (int) block.blockLength);
        if (buf.getLong(0) != size) {
            throw new IOException("APK Signing Block sizes differ");
        }
        int pos = 8;
        int end = (int) block.blockLength - 24;
        while (pos < end) {
            long pairLength = buf.getLong(pos);
            if (pairLength < 4 || pairLength > end - pos - 8) {
                throw new IOException("bad pair in APK Signing Block");
            }
            byte[] value = new byte[(int) pairLength - 4];
            buf.position(pos + 12);
            buf.get(value);
            block.pairs.put(buf.getInt(pos + 8), value);
            pos += 8 + (int) pairLength;
        }
        return block;
    }

    /**
     * Writes the block with the current pairs in place of the old one, moves the central
     * directory and the EOCD after it and sets the EOCD's central-directory offset. A block that
     * was a multiple of 4096 bytes long is padded to one again.
     */
    void write(RandomAccessFile raf) throws IOException {
        boolean aligned = blockLength % ALIGNMENT == 0;
        if (aligned) {
            pairs.remove(PADDING_ID);
        }
        long total = 8 + 8 + MAGIC.length;
        for (byte[] value : pairs.values()) {
            total += 12 + value.length;
        }
        int padding = 0;
        if (aligned && total % ALIGNMENT != 0) {
            padding = (int) (ALIGNMENT - total % ALIGNMENT);
            // a pair takes at least 12 bytes
            if (padding < 12) {
                padding += ALIGNMENT;
            }
            total += padding;
        }
        ByteBuffer buf = ByteBuffer.allocate((int) total).order(ByteOrder.LITTLE_ENDIAN);
        buf.putLong(total - 8);
        for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
            buf.putLong(4 + pair.getValue().length);
            buf.putInt(pair.getKey());
            buf.put(pair.getValue());
        }
        if (padding > 0) {
            buf.putLong(padding - 8);
            buf.putInt(PADDING_ID);
            buf.position(buf.position() + padding - 12);
        }
        buf.putLong(total - 8);
        buf.put(MAGIC);

        // central directory, EOCD and zip comment, unchanged but for the EOCD's offset field
        ByteBuffer rest = read(raf, cdOffset, (int) (raf.length() - cdOffset));
        rest.putInt((int) (eocdOffset - cdOffset) + 16, (int) (blockOffset + total));
        raf.seek(blockOffset);
        raf.write(buf.array());
        raf.write(rest.array());
        raf.setLength(blockOffset + total + rest.capacity());
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
