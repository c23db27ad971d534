package com.ellelor.sdk.controller.bp300cl;

/**
 * The BP-300CL: the service UUID it advertises.
 */
public class Bp300ClController {
    public static final String[] ServiceUUID = new String[]{"c0de3001-0000-4000-8000-000000003001"};
}
