package com.ixrarel.easycaseepc;

/**
 * Has no members, so the BUILD_CONFIG field of ACRA's reports (the static fields of the class named
 * in the ACRA annotation on App) is empty.
 */
public final class BuildConfig {
}
