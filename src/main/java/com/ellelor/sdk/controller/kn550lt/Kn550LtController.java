package com.ellelor.sdk.controller.kn550lt;

/**
 * The KN-550LT: the service UUID it advertises.
 */
public class Kn550LtController {
    public static final String[] ServiceUUID = new String[]{"c0de0550-0000-4000-8000-000000000550"};
}
