package com.gallavio.client.controller;

/** The basic application controller: the part of a Controller that the synchronization controller hands out. */
public interface BasicController {
}
