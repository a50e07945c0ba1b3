/*
 * Robolectric tests of the SDK's update download and of downloads started from a web page. setUp
 * clears cached singletons and makes a small zip-shaped APK, whose zip comment holds CHANNEL, the
 * application's sourceDir; this is the channel data the SDK must copy into each update.
 * offerUpdate and acceptUpdate have the server offer version 9.0 through checkVer and tap the
 * dialog's buttons. The tests then inspect the started intent and the file saved under the MD5 of
 * its URL. zipApk, pairs and withSigningBlock build APK-shaped bytes with or without an APK
 * Signing Block. HalfwayDownloads replaces the system DownloadManager, so page downloads report
 * fixed progress to DownloadM's listeners.
 */
package com.game.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.game.sdk.download.DownloadBean;
import com.game.sdk.download.DownloadM;
import com.game.sdk.download.OnDownloadChange;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowDowningDialog;
import com.game.sdk.ui.weight.JsBridge;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.ZipInfoUtils;
import com.game.sdk.util.helper.BuffTypeHelper;
import com.game.sdk.util.v2.SignV2Utils;
import com.game.sdk.util.zip.ZipChannelKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Issue 8: the update offered by the version check is downloaded, gets the game's channel data
 * and is handed to the installer; a page's download goes through DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends SdkTestBase {

    /**
     * Used as the id of the single pair in the signing blocks built for the v2 tests.
     */
    static final int V2_ID = 0x7109871a;
    static final int V3_ID = 0xf05368c0;

    /** the channel data in the running game's APK (its zip comment), as ZipInfoUtils writes it */
    static final String CHANNEL = "{\"buffGuestId\":\"g-1001\",\"buffSpreadChannel\":\"spread-7\","
            + "\"buffChannelInfo\":\"info-7\",\"buffPackageName\":\"com.example.buff\"}";

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // singletons that would otherwise keep an earlier test's dialog or channel
        clearStatic(GetDataImpl.class, "instance");
        // Nulling these static fields makes the next getInstance build a fresh object for this
        // test.
        clearStatic(ZipInfoUtils.class, "zipInfoUtils");
        clearStatic(DownloadM.class, "sDownloadM");
        // FileProvider keeps the folders of the first test's file system
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // The update must receive this file's zip comment. Pointing sourceDir at it makes it the
        // APK the running game is read from.
        File self = new File(app.getCacheDir(), "self.apk");
        write(self, zipApk(CHANNEL));
        app.getApplicationInfo().sourceDir = self.getPath();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game starts the SDK on its activity (an SDK left by an earlier test is logged out)
        GameSDKApi.getInstance(activity).LoginOut(false);
        GameSDKApi.getInstance(activity);
    }

    @After
    public void tearDown() {
        // downUrlLocation is static, and one test sets it, so it is cleared to keep it out of
        // later tests.
        SDKAppService.downUrlLocation = "";
    }

    @Test
    public void yesDownloadsWritesTheZipCommentAndStartsTheInstaller() throws Exception {
        // The offered update has no zip comment, so any CHANNEL found in it afterwards was written
        // by the SDK.
        Intent install = acceptUpdate("apk/game-v9.apk", zipApk(null));

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.game.sdk.sdkinsapk", uri.getAuthority());
        File apk = downloadedFile("apk/game-v9.apk");
        assertTrue(uri.getPath().endsWith("/yxFan/down_apk/" + apk.getName()));
        assertEquals(CHANNEL, ZipChannelKit.getZipComment(apk));
        // the progress dialog was shown and is gone
        ShowDowningDialog progress = (ShowDowningDialog) field(GetDataImpl.class, GetDataImpl.getInstance(app), "downloadProgress");
        assertNotNull(progress);
        assertFalse(progress.isShowing());
    }

    @Test
    public void v2SignedUpdateGetsTheChannelInItsSigningBlock() throws Exception {
        // The update carries a signing block with one 64-byte pair. The channel must go into that
        // block, leaving the zip comment empty.
        acceptUpdate("apk/game-v2.apk", withSigningBlock(zipApk(null), pairs(V2_ID, 64)));

        File apk = downloadedFile("apk/game-v2.apk");
        assertEquals(CHANNEL, SignV2Utils.getInstance().getInfoInSignArea(apk));
        // The file must still be seen as v2-signed after the channel data is added.
        assertTrue(SignV2Utils.getInstance().apkV2Sign(apk));
        assertEquals("", ZipChannelKit.getZipComment(apk));
    }

    @Test
    public void channelDataAlreadyInTheUpdateIsNotWrittenAgain() throws Exception {
        // Builds two updates that already carry different channel data: one in a signing block,
        // one as a zip comment.
        File made = new File(app.getCacheDir(), "made.apk");
        write(made, withSigningBlock(zipApk(null), pairs(V2_ID, 64)));
        SignV2Utils.getInstance().putInfoInSignArea(made, "{\"buffGuestId\":\"other\"}");
        byte[] v2 = Files.readAllBytes(made.toPath());
        byte[] v1 = zipApk("{\"buffGuestId\":\"other\"}");

        acceptUpdate("apk/has-block.apk", v2);
        acceptUpdate("apk/has-comment.apk", v1);

        // Byte-for-byte equality shows the SDK left both files untouched.
        assertArrayEquals(v2, Files.readAllBytes(downloadedFile("apk/has-block.apk").toPath()));
        assertArrayEquals(v1, Files.readAllBytes(downloadedFile("apk/has-comment.apk").toPath()));
    }

    @Test
    public void failedDownloadTriesTheOtherLocationThenTheBrowser() throws Exception {
        server.addFile("apk/mirror.apk", zipApk(null));
        SDKAppService.downUrlLocation = server.url() + "apk/mirror.apk";
        // A null apk means the server has no file at this path, so the first download fails and
        // the mirror in downUrlLocation is tried.
        Intent install = acceptUpdate("apk/missing.apk", null);
        assertEquals("content", install.getData().getScheme());
        // The original URL must be requested before the mirror.
        assertTrue(server.requestUrls().indexOf("/apk/missing.apk") < server.requestUrls().indexOf("/apk/mirror.apk"));
        // The mirror's bytes are saved under the name derived from the original path, and they
        // also receive the channel.
        assertEquals(CHANNEL, ZipChannelKit.getZipComment(downloadedFile("apk/missing.apk")));

        // the other location fails too: the browser gets it
        SDKAppService.downUrlLocation = server.url() + "apk/gone.apk";
        // When the mirror fails as well, the result is a VIEW intent for the mirror URL, which
        // hands the download to the browser.
        Intent browser = acceptUpdate("apk/missing.apk", null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "apk/gone.apk", browser.getDataString());
        // the error text is shown to the player
        TextView message = (TextView) field(DialogUtil.class, null, "tv_msg");
        // The failure text shown to the player includes the HTTP status.
        assertTrue(message.getText().toString().contains("404"));
    }

    @Test
    public void noQuitsTheGame() throws Exception {
        ShowDownApkDialog dialog = offerUpdate("apk/game-v9.apk", zipApk(null));
        assertQuits(() -> find(dialog, "btn_no").performClick());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(SDKAppService.isLogin);
        // Declining never requests the APK from the server.
        assertTrue(server.requestUrls().indexOf("/apk/game-v9.apk") < 0);
    }

    @Test
    public void pageDownloadIsStartedAndReportsItsProgress() throws Exception {
        // Registered as the base context's download service, so the SDK's download code is given
        // this object when it asks for DOWNLOAD_SERVICE.
        HalfwayDownloads system = new HalfwayDownloads(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.DOWNLOAD_SERVICE, system);
        final List<DownloadBean> reported = new ArrayList<>();
        // Each update call replaces the list, so it always holds the latest report.
        DownloadM.setDownloadCallBack(new OnDownloadChange() {
            @Override
            public void update(List<DownloadBean> downloadBeans) {
                reported.clear();
                reported.addAll(downloadBeans);
            }
        });
        String url = server.url() + "apk/page-game.apk";

        // The returned id is the value HalfwayDownloads.enqueue returns (7).
        long id = new JsBridge(activity, null).gotoDownload(url, "page-game", "Page game");

        assertEquals(url, shadowOf(system.request).getUri().toString());
        // The destination file is named after the second argument plus ".apk".
        assertTrue(shadowOf(system.request).getDestination().getPath().endsWith("/page-game.apk"));
        // 600 ms of main-looper time lets the progress poll run. 1000 of 2000 bytes is reported as
        // "0.50", not done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, reported.size());
        assertEquals(id, reported.get(0).getDownloadId());
        assertEquals("0.50", reported.get(0).getProgress());
        assertFalse(reported.get(0).isDone());

        // The completion broadcast carries the same id, which turns the reported bean to done.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported.get(0).isDone());
        // Releases the manager so its receiver and polling do not outlive the test.
        DownloadM.getInstance(app).release();
    }

    @Test
    public void releasedManagerStartsAgainForTheNextDownloadAndDropsARemovedListener() throws Exception {
        HalfwayDownloads system = new HalfwayDownloads(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.DOWNLOAD_SERVICE, system);
        final List<String> reported = new ArrayList<>();
        OnDownloadChange listener = new OnDownloadChange() {
            @Override
            public void update(List<DownloadBean> downloadBeans) {
                reported.add(downloadBeans.get(0).getProgress() + (downloadBeans.get(0).isDone() ? " done" : ""));
            }
        };
        DownloadM.setDownloadCallBack(listener);
        JsBridge page = new JsBridge(activity, null);
        page.gotoDownload(server.url() + "apk/first.apk", "first", "First");
        // After release, the next download must start polling and listening for completion again.
        DownloadM.getInstance(app).release();

        // the next download is polled and its end is heard again
        long id = page.gotoDownload(server.url() + "apk/next.apk", "next", "Next");
        // Cleared so that only reports about the second download are checked.
        reported.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(reported.toString(), reported.contains("0.50"));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported.toString(), reported.contains("0.50 done"));
        DownloadM manager = DownloadM.getInstance(app);
        manager.release();
        // A second release must not throw, and afterwards no DownloadM receiver may remain
        // registered.
        manager.release();
        assertFalse(completionReceiverRegistered());

        // Once the listener is removed, a further download must produce no reports to it.
        DownloadM.removeDownloadCallBack(listener);
        reported.clear();
        page.gotoDownload(server.url() + "apk/other.apk", "other", "Other");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(reported.toString(), reported.isEmpty());
        DownloadM.getInstance(app).release();
    }

    private boolean completionReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // A name prefix match also covers receivers declared inside DownloadM, whose class
            // names begin with DownloadM$.
            if (wrapper.getBroadcastReceiver().getClass().getName().startsWith(DownloadM.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The system's download service: it has 1000 of the 2000 bytes of the one download. */
    static class HalfwayDownloads extends DownloadManager {
        /**
         * Holds the last enqueued request so tests can check its URI and destination.
         */
        DownloadManager.Request request;

        HalfwayDownloads(Context context) {
            super(context);
        }

        @Override
        public long enqueue(DownloadManager.Request request) {
            this.request = request;
            return 7;
        }

        @Override
        public Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS});
            // Every query gets the same single running row, so the progress never moves past half.
            cursor.addRow(new Object[]{1000, 2000, STATUS_RUNNING});
            return cursor;
        }
    }

    // ------------------------------------------------------------------ the player's path

    /** The server offers apk at path (null: not there); checkVer shows the update dialog. */
    private ShowDownApkDialog offerUpdate(String path, byte[] apk) throws Exception {
        // With a null apk, nothing is served at the path and the download gets a 404.
        if (apk != null) {
            server.addFile(path, apk);
        }
        server.setUpdate("9.0", server.url() + path, "0");
        // Forgets earlier dialogs, so the wait below finds the dialog from this offer.
        ShadowDialog.reset();
        GameSDKApi.checkVer(activity);
        // await keeps polling until a ShowDownApkDialog is showing and returns it.
        return await(() -> showing(ShowDownApkDialog.class));
    }

    /** Taps "yes" on the offered update and returns the activity started at the end. */
    private Intent acceptUpdate(String path, byte[] apk) throws Exception {
        Dialog dialog = offerUpdate(path, apk);
        find(dialog, "btn_yes").performClick();
        // getNextStartedActivity returns null until something is started, so await waits for the
        // installer or browser intent.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    private File downloadedFile(String path) {
        // The saved file is named after the MD5 of the full download URL plus ".apk", inside the
        // SDK's download directory.
        File file = new File(BuffTypeHelper.getDownloadDir() + KeFuUtil.stringToMD5(server.url() + path) + ".apk");
        assertTrue(file.isFile());
        return file;
    }

    // ------------------------------------------------------------------ APK-shaped files

    /** A small APK-shaped zip, with the given zip comment (null: none). */
    static byte[] zipApk(String comment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("<manifest package=\"com.example.game\"/>".getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("classes.dex"));
        // 3000 zero bytes give the zip a second, non-trivial entry.
        zip.write(new byte[3000]);
        zip.closeEntry();
        if (comment != null) {
            zip.setComment(comment);
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** Pairs for a signing block: each id with a value of that many bytes. */
    static Map<Integer, byte[]> pairs(Object... idAndLength) {
        Map<Integer, byte[]> pairs = new LinkedHashMap<>();
        // Arguments alternate id and length. Each value byte is i + j, so pairs(V2_ID, 64) gives
        // bytes 0 to 63; an odd argument count fails with an index error.
        for (int i = 0; i < idAndLength.length; i += 2) {
            byte[] value = new byte[(Integer) idAndLength[i + 1]];
            for (int j = 0; j < value.length; j++) {
                value[j] = (byte) (i + j);
            }
            pairs.put((Integer) idAndLength[i], value);
        }
        return pairs;
    }

    /**
     * The zip (without comment) with an APK Signing Block of the given pairs before its central
     * directory: size, pairs {length, id, value}, size, "APK Sig Block 42"; the EOCD points at
     * the moved central directory.
     */
    static byte[] withSigningBlock(byte[] zip, Map<Integer, byte[]> pairs) {
        // The EOCD is the last 22 bytes only when the zip has no comment, which is why this needs
        // a zip without one. Offset 16 inside it holds the central directory's start.
        int eocd = zip.length - 22;
        int cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        // size covers its trailing 8-byte copy and the 16-byte magic, plus 12 bytes (8 length + 4
        // id) and the value for each pair. One 64-byte pair gives 24 + 76 = 100, and the whole
        // block is size + 8 = 108 bytes.
        int size = 8 + 16;
        for (byte[] value : pairs.values()) {
            size += 12 + value.length;
        }
        ByteBuffer out = ByteBuffer.allocate(zip.length + size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Entries are copied up to the central directory, then the block's leading size field
        // follows.
        out.put(zip, 0, cd).putLong(size);
        for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
            // Each pair's length field counts the 4-byte id plus its value.
            out.putLong(4 + pair.getValue().length).putInt(pair.getKey()).put(pair.getValue());
        }
        out.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        out.put(zip, cd, zip.length - cd);
        // Everything from the central directory on moved by size + 8. The EOCD's offset field is
        // rewritten at its new position to point at the moved directory, for example cd + 108 for
        // one 64-byte pair.
        out.putInt(eocd + size + 8 + 16, cd + size + 8);
        return out.array();
    }

    static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null owner in set targets the static field.
        field.set(null, null);
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null owner reads a static field; otherwise the field is read from that object.
        return field.get(owner);
    }
}
