package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名证书的摘要（MD5 / SHA1，小写十六进制，无分隔符）；取不到时返回 ""
 */
public class SignUtils {

    public static String getSign(Context context, String pkg) {
        return digest(context, pkg, "MD5");
    }

    public static String getSHA1(Context context, String pkg) {
        return digest(context, pkg, "SHA1");
    }

    public static String getSign(Context context) {
        return getSign(context, context.getPackageName());
    }

    public static String getSHA1(Context context) {
        return getSHA1(context, context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    private static String digest(Context context, String pkg, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] hash = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
