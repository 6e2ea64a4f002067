/*
 * The app's Compose theme: Material 3 light or dark colours (or the device's dynamic colours on
 * Android 12 and later when asked), and the app's own colour palette in LocalColorPalette.
 * OSPreviewBackgroundTheme draws previews on the theme's background.
 */
package studio.solsanor.onesafe.ui.theme

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Colours of the app beside Material's colour scheme.
 */
class ColorPalette(
    /** Grey for secondary texts. */
    val neutral80: Color,
)

private val LightPalette = ColorPalette(neutral80 = Color(0xFF4A4A52))
private val DarkPalette = ColorPalette(neutral80 = Color(0xFFC8C8D0))

/** The palette of the current theme. */
val LocalColorPalette = staticCompositionLocalOf { LightPalette }

/**
 * Applies the theme to content; dynamicColor takes the device's colours where available.
 */
@Composable
fun OSTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            if (darkTheme) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
        }
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }
    CompositionLocalProvider(LocalColorPalette provides if (darkTheme) DarkPalette else LightPalette) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}

/**
 * The theme for previews, drawn on the theme's background.
 */
@Composable
fun OSPreviewBackgroundTheme(content: @Composable () -> Unit) {
    OSTheme {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
            content()
        }
    }
}
