/*
 * Empty class with no fields or methods.
 */
package com.solsanor.onesafe.fragments;

public class BaseActivityFrag {
}
