/*
 * Reports the current platform target as the fixed string "fabric".
 */
package architectury_inject_MultiPlatformJava_common_dc80da3dcd5d4e2f9a9cf5803281824d_34cba6933d837a62327f2a471173aeb7caa7c3c83e993240e0edd8ec15fc0407common211devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() { return "fabric"; }
}
