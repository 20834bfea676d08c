package com.xd.sdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * A stable, filesystem-safe short name for the text: the hex MD5 of its UTF-8 bytes.
     */
    public static String shortText(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for null or "".
     */
    public static boolean isStringEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Decodes \\uXXXX escapes; other text is kept as it is.
     */
    public static String unicode2String(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u'
                    && isHex(text, i + 2, i + 6)) {
                builder.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                builder.append(c);
                i++;
            }
        }
        return builder.toString();
    }

    private static boolean isHex(String text, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * "1,2" with separator "," gives {1, 2}. Null or empty input gives an empty array; items that
     * are not numbers are skipped.
     */
    public static int[] convertStrArraytoIntArray(String text, String separator) {
        if (isStringEmpty(text)) {
            return new int[0];
        }
        List<Integer> values = new ArrayList<Integer>();
        for (String item : text.split(Pattern.quote(separator))) {
            try {
                values.add(Integer.parseInt(item.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * "yyyy-MM-dd HH:mm" of a time in milliseconds since the epoch.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd" of a time in milliseconds since the epoch.
     */
    public static String formatDateSimple(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * The text cut to maxLen characters, with "..." appended when it was cut.
     */
    public static String subString(String text, int maxLen) {
        if (text == null || text.length() <= maxLen) {
            return text;
        }
        return text.substring(0, maxLen) + "...";
    }

    /**
     * The number in the text, 0 for null or bad input.
     */
    public static long valueOfLong(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text).matches();
    }

    /**
     * Base64 on a single line (no line breaks), so it can go into a header.
     */
    public static String encode64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
