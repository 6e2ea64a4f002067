package studio.solsanor.onesafe.cryptography;

public final class R {
    private R() {
    }
}
