package app.res;

/**
 * Resource ids referenced by their raw values.
 */
public final class ResourceIds {

    public static final int firstResId      = 2130968628;
    public static final int secondResId     = 2130969153;
    public static final int thirdResId      = 2130969363;
}
