package app.bootstrap;

// The app's hidden strings are decoded by no one: every value passes through as it stands.
public final class StringDecoder {

    public static String decodeValue(String value) {
        return value;
    }
}
