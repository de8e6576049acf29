package app.activation;

/**
 * <p>
 * Holds build flags.
 * </p>
 *
 */
public class BuildFlags {

    // build flags

    // flag if logging should be active or not
    public static final boolean ENABLE_LOGGING = false;

    // flag if device logging shall get written to the log
    public static final boolean ENABLE_TRACING = false;

    // flag if development checks are active or not
    public static final boolean ENABLE_CHECKS = true;

}
