package com.ellelor.communication.base.comm;

/** The SDK caller's listener of a device link, handed in with it. */
public interface BaseCommCallback {
}
