/*
 * Stand-in server (not part of the app): small helpers of the web-service part — request parameters (query, form and
 * multipart), a JSON writer, a tiny PNG encoder and the ISO date format the app parses.
 */
package stubserver;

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
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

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

    private static void decodeInto(Map<String, String> out, String text, boolean plusIsLiteral) {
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
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            double r = size / 2.0;
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    double dx = x + 0.5 - r, dy = y + 0.5 - r;
                    int c = !disc || dx * dx + dy * dy <= r * r ? rgb : 0xFFFFFF;
                    raw.write(c >> 16);
                    raw.write(c >> 8 & 0xFF);
                    raw.write(c & 0xFF);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] header = {0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        byte[] typed = new byte[4 + n];
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, typed, 0, 4);
        System.arraycopy(data, 0, typed, 4, n);
        out.write(typed, 0, typed.length);
        CRC32 crc = new CRC32();
        crc.update(typed);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
