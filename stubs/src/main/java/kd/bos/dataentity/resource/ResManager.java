// Stand-in for the platform's ResManager: returns the given text with {0}.. / %1.. arguments filled in.
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Returns text unchanged, unlike the platform, which looks up the translated text by resId and
     * app.
     */
    public static String loadKDString(String text, String resId, String app) {
        return text;
    }

    public static String loadKDString(String text, String resId, String app, Object... args) {
        return fill(text, "{", "}", 0, args);
    }

    public static String loadResFormat(String format, String resId, String app, Object... args) {
        return fill(format, "%", "", 1, args);
    }

    private static String fill(String text, String open, String close, int first, Object[] args) {
        if (text == null || args == null) {
            return text;
        }
        // the highest index first, so that %1 does not eat the start of %10
        for (int i = args.length - 1; i >= 0; i--) {
            text = text.replace(open + (i + first) + close, String.valueOf(args[i]));
        }
        return text;
    }
}
