package studio.solsanor.compose.theme;

public final class R {
    private R() {
    }
}
