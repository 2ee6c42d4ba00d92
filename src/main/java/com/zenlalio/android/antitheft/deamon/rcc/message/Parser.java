package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Turns a raw response string into a value of type T.
 */
public interface Parser<T> {
    public T parser(String response);
}
