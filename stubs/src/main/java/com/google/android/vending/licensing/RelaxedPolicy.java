/*
 * Stand-in for com.google.android.vending.licensing.RelaxedPolicy (a Google Play Licensing policy,
 * not served by Maven Central). The stand-in checker refuses every check, so the policy adds
 * nothing.
 */
package com.google.android.vending.licensing;

public class RelaxedPolicy implements Policy {
}
