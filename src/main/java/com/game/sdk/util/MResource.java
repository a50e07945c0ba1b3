package com.game.sdk.util;

import android.content.Context;

/**
 * 按名字查找资源。SDK 的资源合并在游戏包里，没有 R 类，所以在宿主包名下按类型和名字查找；
 * 找不到时返回 0。
 */
public class MResource {

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutID(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    /**
     * Returns the colour value itself (ARGB), not the resource id.
     */
    public static int getColorInt(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, "color", name));
    }
}
