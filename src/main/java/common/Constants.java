package common;

public final class Constants {
    public static int defaultValue = 0;
}
