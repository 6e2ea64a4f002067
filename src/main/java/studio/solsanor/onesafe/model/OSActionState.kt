/*
 * Whether an action (a button) can be used.
 */
package studio.solsanor.onesafe.model

enum class OSActionState {
    Enabled,
    Disabled,
}
