/*
 * Declares an empty class with no fields or methods.
 */
package com.garrivo.net;

public class CookieUtils {
}
