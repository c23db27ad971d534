package com.ellelor.sdk.controller.kd5811bt;

/**
 * The KD-5811BT: the service UUID it advertises.
 */
public class Kd5811BtController {
    public static final String[] ServiceUUID = new String[]{"c0de5811-0000-4000-8000-000000005811"};
}
