/*
 * The previews every design-system element gets: light and dark theme.
 */
package studio.solsanor.onesafe.utils

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Light", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class OsDefaultPreview
