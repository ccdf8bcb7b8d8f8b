package app.util2;

import app.text.TextDecoder;

public final class Base64Helper {

    public static String decodeBase64(String encoded) {
        String decoded = null;
        if (encoded != null) {
            Object data = TextDecoder.decode(encoded, 0);
            decoded = data.toString();
        }
        return decoded;
    }
}
