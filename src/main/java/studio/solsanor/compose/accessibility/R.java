package studio.solsanor.compose.accessibility;

public final class R {
    private R() {
    }
}
