package studio.solsanor.compose.core;

public final class R {
    private R() {
    }
}
