package app.download.core;

/**
 * Generated class from build variables. Provides package name and build type.
 * 从构建变量生成的类。提供包名和构建类型。
 */
public final class AppConstants {

    /** Whether or not this is a debug build.
     * 是debug还是release
     * */
    public static final boolean DEBUG = false;

    /** Gradle build type (debug, release). */
    public static final String BUILD_TYPE = "release";

    /** Package name of the build. */
    public static final String PACKAGE_NAME = "com.draverel.swan";

}
