/*
 * Stand-in for com.meituan.android.walle.ChannelWriter of the outside library Walle (not
 * available from any registry; written from SignV2Utils' calls and the APK Signing Block format,
 * not from the library). Only the member the SDK calls.
 */
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ChannelWriter {

    static final String KEY_CHANNEL = "channel";
    static final String KEY_EXTRA_INFO = "extraInfo";

    /**
     * Writes the channel (when not null) and extraInfo into the APK's signing block as one pair of
     * JSON text, {"channel": ..., "extraInfo": {...}}. Keys already stored there and not given
     * again are kept; the other pairs and the signatures stay as they are. Throws IOException when
     * the APK has no signing block.
     */
    public static void put(File apk, String channel, Map<String, String> extraInfo) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "rw");
        try {
            SigningBlock block = SigningBlock.read(raf);
            byte[] old = block.pairs.get(SigningBlock.CHANNEL_ID);
            JSONObject json = old == null ? new JSONObject()
                    : new JSONObject(new String(old, StandardCharsets.UTF_8));
            if (channel != null) {
                json.put(KEY_CHANNEL, channel);
            }
            if (extraInfo != null) {
                JSONObject extra = json.optJSONObject(KEY_EXTRA_INFO);
                if (extra == null) {
                    extra = new JSONObject();
                }
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    extra.put(entry.getKey(), entry.getValue());
                }
                json.put(KEY_EXTRA_INFO, extra);
            }
            block.pairs.put(SigningBlock.CHANNEL_ID, json.toString().getBytes(StandardCharsets.UTF_8));
            block.write(raf);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            raf.close();
        }
    }
}
