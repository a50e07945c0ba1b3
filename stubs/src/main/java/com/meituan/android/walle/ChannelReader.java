/*
 * Stand-in for com.meituan.android.walle.ChannelReader of the outside library Walle (not
 * available from any registry; written from SignV2Utils' calls, not from the library). Only the
 * member the SDK calls.
 */
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelReader {

    /**
     * Reads the channel pair that ChannelWriter.put wrote; null when the signing block has none.
     * Throws IOException when the APK has no signing block.
     */
    public static ChannelInfo get(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            byte[] value = SigningBlock.read(raf).pairs.get(SigningBlock.CHANNEL_ID);
            if (value == null) {
                return null;
            }
            JSONObject extra = new JSONObject(new String(value, StandardCharsets.UTF_8))
                    .optJSONObject(ChannelWriter.KEY_EXTRA_INFO);
            if (extra == null) {
                return new ChannelInfo(null);
            }
            Map<String, String> extraInfo = new HashMap<>();
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extraInfo.put(key, extra.getString(key));
            }
            return new ChannelInfo(extraInfo);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            raf.close();
        }
    }
}
