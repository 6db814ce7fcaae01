package jar.xh.basic.test;

public final class BuildConfig {
    static {
        Boolean.parseBoolean("true");
    }
}
