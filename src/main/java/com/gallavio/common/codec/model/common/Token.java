package com.gallavio.common.codec.model.common;

/** A token read by the vCard parser; image is its text. */
public class Token {

    public String image;

    public Token(String image) {
        this.image = image;
    }
}
