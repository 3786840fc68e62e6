package android.support.v4.media;

/**
 * A compiler leftover in the first commit's code: the call does nothing.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(Object value) {
    }
}
