/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridania.master.developer;

public class DeveloperPlaceholder {
}
