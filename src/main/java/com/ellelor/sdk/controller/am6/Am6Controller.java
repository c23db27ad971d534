package com.ellelor.sdk.controller.am6;

/**
 * The AM6: the service UUID it advertises.
 */
public class Am6Controller {
    public static final String[] ServiceUUID = new String[]{"c0de0a06-0000-4000-8000-00000000a006"};
}
