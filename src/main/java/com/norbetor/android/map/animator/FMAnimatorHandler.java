/*
 * Declares an empty class with no fields or methods.
 */
package com.norbetor.android.map.animator;

public class FMAnimatorHandler {
}
