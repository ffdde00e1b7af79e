/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.torbefen.init;

public class initObj {
}
