/*
 * Stand-in (test host, not product code): the native engine library FMKernel that FMMapSDK loads in
 * its static block cannot be had. Registering this empty shadow makes Robolectric instrument
 * FMMapSDK, which turns its System.loadLibrary into a no-op; every other member runs as written.
 */
package com.norbetor.android;

import org.robolectric.annotation.Implements;

@Implements(FMMapSDK.class)
public class ShadowFMMapSDK {
}
