package lib;

import java.nio.charset.StandardCharsets;

public class HttpUtils {
    // OkHttp refuses control and non-ASCII characters in a header value: percent-encode those (UTF-8).
    public static String encodeValue(String value) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed, so every byte of a multibyte UTF-8 character is negative and
            // gets escaped. For example, é becomes %C3%A9.
            if (b == '\t' || (b >= 0x20 && b < 0x7f)) {
                encoded.append((char) b);
            } else {
                encoded.append(String.format("%%%02X", b & 0xff));
            }
        }
        return encoded.toString();
    }
}
