package com.gallavio.util;

/**
 * The sync engine's Base64 (encode/decode of byte arrays and strings): the app's common.utils.Base64 under this name.
 */
public class Base64 extends com.zalrelor.android.common.utils.Base64 {
}
