package com.tornerix.androidsdk.aggregator;

/**
 * Stand-in for the Krux SDK's initialisation listener (the Krux SDK is not served). The code
 * implements it with no members.
 */
public interface b_2 {
}
