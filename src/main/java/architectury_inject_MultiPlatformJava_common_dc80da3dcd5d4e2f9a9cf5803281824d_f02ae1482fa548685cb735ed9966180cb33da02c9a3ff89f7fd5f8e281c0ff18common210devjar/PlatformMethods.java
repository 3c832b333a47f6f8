/*
 * Answers which platform target is current with a fixed string, no runtime detection.
 */
package architectury_inject_MultiPlatformJava_common_dc80da3dcd5d4e2f9a9cf5803281824d_f02ae1482fa548685cb735ed9966180cb33da02c9a3ff89f7fd5f8e281c0ff18common210devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
