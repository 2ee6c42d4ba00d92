/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrelor.android.sync.rcc.method;

public class CamaraManager {
}
