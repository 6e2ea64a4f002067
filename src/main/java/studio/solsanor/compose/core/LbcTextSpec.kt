/*
 * Describes a text to show without resolving it yet: a raw string, a string resource or a plurals
 * resource, each with its format arguments. Arguments that are themselves text specs are resolved
 * first, so a spec can be built from other specs. The text is resolved in composition through
 * string.
 */
package studio.solsanor.compose.core

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import android.content.Context

sealed class LbcTextSpec {

    /**
     * The text resolved with the current composition's resources.
     */
    val string: String
        @Composable
        get() = resolve(LocalContext.current)

    /**
     * Resolves the text with the given context's resources.
     */
    abstract fun resolve(context: Context): String

    /**
     * A text given as it is.
     */
    class Raw(private val value: String) : LbcTextSpec() {
        override fun resolve(context: Context): String = value
    }

    /**
     * A string resource, formatted with args when there are any.
     */
    class StringResource(@StringRes private val id: Int, private vararg val args: Any) : LbcTextSpec() {
        override fun resolve(context: Context): String =
            if (args.isEmpty()) context.getString(id) else context.getString(id, *resolveArgs(context, args))
    }

    /**
     * A plurals resource for count, formatted with args.
     */
    class PluralsResource(@PluralsRes private val id: Int, private val count: Int, private vararg val args: Any) : LbcTextSpec() {
        override fun resolve(context: Context): String =
            context.resources.getQuantityString(id, count, *resolveArgs(context, args))
    }

    protected fun resolveArgs(context: Context, args: Array<out Any>): Array<Any> =
        Array(args.size) { i -> (args[i] as? LbcTextSpec)?.resolve(context) ?: args[i] }
}
