/*
 * Android input filter that keeps only ASCII letters and digits from each edit and cuts what is
 * left so the field never holds more than maxLength characters.
 */
package com.game.sdk.util.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入英文字母和数字，且总长度不超过 maxLength。对 setText 同样生效。
 */
public class InputFilterLetterOrDigit implements InputFilter {

    private final int maxLength;

    public InputFilterLetterOrDigit(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            }
        }
        // 替换 dstart..dend 之后还能放下的字符数
        int keep = maxLength - (dest.length() - (dend - dstart));
        // keep is the room left once the replaced span dend-dstart is removed: with maxLength 6,
        // dest 5 long and 1 char replaced, keep is 6-(5-1)=2.
        if (keep <= 0) {
            return "";
        }
        if (sb.length() > keep) {
            sb.setLength(keep);
        }
        // Nothing was dropped or cut, so null lets Android take the source as typed.
        if (sb.length() == end - start) {
            // 全部保留，原样接受
            return null;
        }
        return sb;
    }
}
