package com.ixrarel.easycaseepc;

/**
 * Has no members. It is used only as a class value in the ACRA annotation on App.
 */
public final class BuildConfig {
}
