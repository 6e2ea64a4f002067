/*
 * Defines three card samples as pairs of lambdas. In each pair, the content lambda fills the
 * card's width with a Box of fixed 30.dp height. The outer lambda passes that content to
 * OSTopCard, OSMiddleCard or OSBottomCard, padded by regular horizontal system spacing.
 */
package studio.solsanor.onesafe.atom

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import studio.solsanor.onesafe.ui.res.OSDimens

/**
 * requiredHeight ignores the parent's height constraints, so the Box stays exactly 30.dp tall even
 * when the card would allow more or less space.
 */
internal val lambda1: @Composable() (ColumnScope.() -> Unit) = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeight(30.dp),
    )
}

internal val lambda2: @Composable() (() -> Unit) = {
    OSTopCard(
        modifier = Modifier.padding(horizontal = OSDimens.SystemSpacing.regular),
        content = lambda1,
    )
}

internal val lambda3: @Composable() (ColumnScope.() -> Unit) = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeight(30.dp),
    )
}

internal val lambda4: @Composable() (() -> Unit) = {
    OSMiddleCard(
        modifier = Modifier.padding(horizontal = OSDimens.SystemSpacing.regular),
        content = lambda3,
    )
}

internal val lambda5: @Composable() (ColumnScope.() -> Unit) = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeight(30.dp),
    )
}

/**
 * OSBottomCard receives lambda5 as its ColumnScope content, so the Box is laid out inside that
 * card's column.
 */
internal val lambda6: @Composable() (() -> Unit) = {
    OSBottomCard(
        modifier = Modifier.padding(horizontal = OSDimens.SystemSpacing.regular),
        content = lambda5,
    )
}
