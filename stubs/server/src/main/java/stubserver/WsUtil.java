/*
 * Stand-in server (not part of the app): small helpers of the web-service part — request parameters (query, form and
 * multipart), a JSON writer, PNG images and the ISO date format the app parses.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

final class WsUtil {

    private WsUtil() {
    }

    /** A failed call: the app reads the code as one of its ServiceError values. */
    static final class WsError extends RuntimeException {
        final int code;

        WsError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static WsError fail(int code, String message) {
        return new WsError(code, message);
    }

    static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new WsError(code, message);
        }
    }

    /**
     * Every parameter of the request: the query (sent without URL encoding, so '+' is taken literally: Base64 data),
     * a urlencoded form body, or the string parts of a multipart body; file parts go to files.
     */
    static Map<String, String> params(StubServer.Received request, Map<String, byte[]> files) {
        Map<String, String> out = new HashMap<>();
        decodeInto(out, request.query, true);
        List<String> types = request.headers.get("Content-type");
        String type = types == null ? "" : types.get(0);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeInto(out, request.bodyText(), false);
        } else if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    out.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    /** Adds the name=value pairs of a query or urlencoded form text to out (a later pair replaces an earlier one). */
    static void decodeInto(Map<String, String> out, String text, boolean plusIsLiteral) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(plusIsLiteral ? value.replace("+", "%2B") : value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a raw '%' in an unencoded query: keep the text as sent
                }
                out.put(pair.substring(0, eq), value);
            }
        }
    }

    /** JSON text of maps, lists, strings, numbers, booleans and null. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof Iterable) {
            out.append('[');
            String sep = "";
            for (Object item : (Iterable<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    /** yyyy-MM-dd'T'HH:mm:ss'Z' in GMT, the form UtilsDate reads and writes. */
    static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    static String iso(long millis) {
        return isoFormat().format(new Date(millis));
    }

    /** A square PNG of one colour; with disc, a disc of that colour on white. */
    static byte[] png(int size, int rgb, boolean disc) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        double r = size / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double dx = x + 0.5 - r, dy = y + 0.5 - r;
                image.setRGB(x, y, !disc || dx * dx + dy * dy <= r * r ? rgb : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
