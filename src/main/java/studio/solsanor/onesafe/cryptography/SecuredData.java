/*
 * Offers an empty extension hook; calling it leaves the given registry unchanged.
 */
package studio.solsanor.onesafe.cryptography;

import com.google.protobuf.ExtensionRegistryLite;

public final class SecuredData {
    private SecuredData() {
    }
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
