/*
 * Declares an empty interface with no methods; SessionManager stores an instance in its listener
 * field.
 */
package com.valtetro.android;

public interface SessionListener {

}
