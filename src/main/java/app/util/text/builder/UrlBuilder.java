/*
 * Static helpers that concatenate strings; join and appendAll share one loop, join just starting
 * from an empty builder.
 */
package app.util.text.builder;

/**
 * 字符串拼接
 */
public class UrlBuilder {

    /**
     * 依次拼接各段，不加分隔符
     */
    public static String join(String... parts) {
        // With no parts this returns "", and a null part is appended as the text "null".
        return appendAll(new StringBuilder(), parts);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder builderOf(String start) {
        // A null start makes the StringBuilder constructor throw NullPointerException.
        return new StringBuilder(start);
    }

    /**
     * 把各段接在builder后面，返回拼好的字符串
     */
    public static String appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        // The builder passed in keeps the appended text, so a caller that reuses it sees every
        // part added.
        return builder.toString();
    }
}
