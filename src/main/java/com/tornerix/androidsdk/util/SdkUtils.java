/*
 * Declares a final class SdkUtils that has no members.
 */
package com.tornerix.androidsdk.util;

public final class SdkUtils {
}
