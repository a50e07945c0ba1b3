/*
 * Robolectric tests of the two places channel data can live in an APK: ZipChannelKit's zip
 * comment, and SignV2Utils' pair in the APK Signing Block. Test APKs are built with helpers from
 * UpdateDownloadTest and written to the app's cache directory. The real code then changes them,
 * and the tests check the result byte by byte or by opening it with ZipFile.
 */
package com.game.sdk;

import static com.game.sdk.UpdateDownloadTest.V2_ID;
import static com.game.sdk.UpdateDownloadTest.V3_ID;
import static com.game.sdk.UpdateDownloadTest.pairs;
import static com.game.sdk.UpdateDownloadTest.withSigningBlock;
import static com.game.sdk.UpdateDownloadTest.write;
import static com.game.sdk.UpdateDownloadTest.zipApk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.sdk.util.v2.SignV2Utils;
import com.game.sdk.util.zip.ZipChannelKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

/**
 * The rules the update's channel data rests on: the zip comment of an APK without v2 signature,
 * and the pair added to the APK Signing Block of a v2-signed one.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkChannelDataTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final SignV2Utils sign = SignV2Utils.getInstance();

    @Test
    public void zipCommentIsReplacedAndReadBackWithTheEntriesIntact() throws Exception {
        File apk = new File(dir, "comment.apk");
        char[] longer = new char[400];
        Arrays.fill(longer, 'x');
        // The APK starts with a 400-byte comment, longer than the one written next, so the file
        // must shrink to end right after the new comment.
        write(apk, zipApk(new String(longer)));

        ZipChannelKit.setZipComment(apk.getPath(), "{\"buffGuestId\":\"游客-1\"}");

        // The JSON comment, non-ASCII text included, reads back exactly as written.
        assertEquals("{\"buffGuestId\":\"游客-1\"}", ZipChannelKit.getZipComment(apk.getPath()));
        ZipFile zip = new ZipFile(apk);
        // The entry and its 3000-byte size still read, so the rewrite touched only the comment.
        assertEquals(3000, zip.getEntry("classes.dex").getSize());
        assertEquals(2, Collections.list(zip.entries()).size());
        zip.close();

        // not a zip: nothing is read and the file stays as it was
        File text = new File(dir, "text.apk");
        write(text, "not a zip".getBytes());
        // No EOCD is found, so the write returns without changing the file, and the read gives an
        // empty result.
        ZipChannelKit.setZipComment(text.getPath(), "{}");
        assertEquals("", ZipChannelKit.getZipComment(text));
        assertArrayEquals("not a zip".getBytes(), Files.readAllBytes(text.toPath()));
        // missing file: nothing is read and nothing is made
        File missing = new File(dir, "missing.apk");
        // The writer checks isFile before opening in rw mode, which would otherwise create the
        // file.
        ZipChannelKit.setZipComment(missing.getPath(), "{}");
        assertEquals("", ZipChannelKit.getZipComment(missing));
        assertFalse(missing.exists());
    }

    @Test
    public void onlyAV2PairMakesAV2SignedApk() throws Exception {
        File plain = new File(dir, "plain.apk");
        write(plain, zipApk(null));
        File v3Only = new File(dir, "v3.apk");
        // One block holds only the v3 pair; the next holds both the v3 and the v2 pair, each sized
        // 40.
        write(v3Only, withSigningBlock(zipApk(null), pairs(V3_ID, 40)));
        File v2 = new File(dir, "v2.apk");
        write(v2, withSigningBlock(zipApk(null), pairs(V3_ID, 40, V2_ID, 40)));

        assertFalse(sign.apkV2Sign(plain));
        assertFalse(sign.apkV2Sign(v3Only));
        // Only the v2 pair counts; a v3 pair alone does not make the APK v2-signed.
        assertTrue(sign.apkV2Sign(v2));
        assertFalse(sign.apkV2Sign(new File(dir, "none.apk")));
        assertNull(sign.getInfoInSignArea(plain));
        // Even the v2-signed APK has no channel pair until putInfoInSignArea adds one.
        assertNull(sign.getInfoInSignArea(v2));
    }

    @Test
    public void signingBlockGetsThePairWithTheOtherPairsAndTheZipIntact() throws Exception {
        byte[] zip = zipApk(null);
        // The signing block is inserted at this offset, so bytes before it are the untouched
        // entries.
        int cd = cdOffset(zip);
        byte[] before = withSigningBlock(zip, pairs(V2_ID, 100, V3_ID, 60));
        File apk = new File(dir, "signed.apk");
        write(apk, before);

        sign.putInfoInSignArea(apk, "{\"buffGuestId\":\"g-1\"}");
        // The second write must replace the first pair, not add another.
        sign.putInfoInSignArea(apk, "{\"buffGuestId\":\"g-2\"}");

        assertEquals("{\"buffGuestId\":\"g-2\"}", sign.getInfoInSignArea(apk));
        byte[] after = Files.readAllBytes(apk.toPath());
        // entries, the old pairs (after the block's size), the central directory and the EOCD
        // are unchanged...
        assertArrayEquals(Arrays.copyOfRange(before, 0, cd), Arrays.copyOfRange(after, 0, cd));
        // The pairs end before the block's closing 8-byte size and 16-byte magic, that is, 24
        // bytes before the central directory.
        int oldPairsEnd = cdOffset(before) - 24;
        // Starting at cd+8 skips the block's leading size field, which changes when the pair is
        // added.
        assertArrayEquals(Arrays.copyOfRange(before, cd + 8, oldPairsEnd), Arrays.copyOfRange(after, cd + 8, oldPairsEnd));
        int newCd = cdOffset(after);
        // The central directory and EOCD must match except in their last 6 bytes: the EOCD's
        // 4-byte directory offset and 2-byte comment length.
        assertArrayEquals(Arrays.copyOfRange(zip, cd, zip.length - 6), Arrays.copyOfRange(after, newCd, after.length - 6));
        // ...but for the central directory's offset, so the zip still opens
        assertEquals(newCd, after.length - (zip.length - cd));
        ZipFile opened = new ZipFile(apk);
        assertEquals(2, Collections.list(opened.entries()).size());
        opened.close();
        assertTrue(sign.apkV2Sign(apk));
    }

    @Test
    public void blockPaddedTo4096StaysAMultipleOf4096() throws Exception {
        byte[] zip = zipApk(null);
        // 32 bytes of sizes and magic + 112 of the v2 pair + the padding pair = 4096
        File apk = new File(dir, "padded.apk");
        // The padding pair's value is 4096-32-112-12 = 3940 bytes, the 12 being its own length and
        // id fields, so the block totals 4096.
        write(apk, withSigningBlock(zip, pairs(V2_ID, 100, 0x42726577, 4096 - 32 - 112 - 12)));

        sign.putInfoInSignArea(apk, "{\"buffGuestId\":\"g-1\"}");

        byte[] after = Files.readAllBytes(apk.toPath());
        // The difference between the two directory offsets is the whole block's length, so growing
        // it for the new pair must keep a multiple of 4096.
        assertEquals(0, (cdOffset(after) - cdOffset(zip)) % 4096);
        assertEquals("{\"buffGuestId\":\"g-1\"}", sign.getInfoInSignArea(apk));
        assertTrue(sign.apkV2Sign(apk));
    }

    /** The central directory's offset in the EOCD of a zip without comment. */
    private static int cdOffset(byte[] zip) {
        // Without a comment the EOCD is the last 22 bytes, and its directory-offset field sits 16
        // bytes in, little-endian.
        return ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 22 + 16);
    }
}
