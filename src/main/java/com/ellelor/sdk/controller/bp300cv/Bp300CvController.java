package com.ellelor.sdk.controller.bp300cv;

/**
 * The BP-300CV: the service UUID it advertises.
 */
public class Bp300CvController {
    public static final String[] ServiceUUID = new String[]{"c0de300c-0000-4000-8000-00000000300c"};
}
