/*
 * Abstract type that declares no members, so subclasses inherit nothing from it.
 */
package com.norbetor.android.map;

public abstract class FMHeatBorder {
}
