/*
 * The app's way of drawing an activity edge to edge: content goes under transparent system bars
 * (light or dark icons following the system theme) and the screens add the insets themselves.
 */
package studio.solsanor.onesafe.utils

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge

/**
 * Draws this activity edge to edge with the app's default system bar styles.
 */
fun ComponentActivity.oSDefaultEnableEdgeToEdge() {
    enableEdgeToEdge()
}
