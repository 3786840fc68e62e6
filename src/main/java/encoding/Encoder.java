package encoding;

import com.fenvolia.common.GsonHolder;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a value object as the UTF-8 bytes of its JSON form.
 */
public final class Encoder {
    private Encoder() {
    }

    public static byte[] encode(Object value) {
        return GsonHolder.getGson().toJson(value).getBytes(StandardCharsets.UTF_8);
    }
}
