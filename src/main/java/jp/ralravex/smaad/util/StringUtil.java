package jp.ralravex.smaad.util;

/**
 * 文字列ユーティリティ
 * 
 */
public final class StringUtil {
    /**
     * <p>
     * 文字列を数値に変換します.
     * </p>
     * <ul>
     * <li>文字列が「0x」から始まる場合は16進数とみなします</li>
     * </ul>
     * 
     * @param value 数値を表す文字列
     * @return 数値
     */
    public static int parseInt(final String value) {
        // A null or unparseable value gives 0.
        try {
            // Only a lowercase "0x" prefix selects hex, and "-0x10" is not treated as hex.
            if (value.startsWith("0x")) {
                // Parsing as long and then casting wraps values past the int range. For example,
                // "0xFFFFFFFF" is 4294967295, which becomes -1.
                return (int) Long.parseLong(value.substring(2), 16);
            }

            return (int) Long.parseLong(value);
        } catch (final Exception e) {
            // 何もしない
        }

        return 0;
    }

    /**
     * 文字列を結合します.
     * 
     * @param values 文字列
     * @return 結合後の文字列
     */
    public static String concat(final String... values) {
        StringBuilder builder = new StringBuilder();

        if (values != null) {
            for (final String value : values) {
                // A null element is appended as the text "null". A null array gives "".
                builder.append(value);
            }
        }

        return builder.toString();
    }

    /**
     * 文字列が null または空かどうかを判定します.
     * 
     * @param value 文字列
     * @return null または空の場合は true
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }
}
