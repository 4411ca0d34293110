package plugin.androidunity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
