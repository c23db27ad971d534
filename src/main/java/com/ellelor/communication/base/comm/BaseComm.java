package com.ellelor.communication.base.comm;

/** The link to a device, handed in by the SDK's caller: it sends a command frame to the device. */
public interface BaseComm {
    void packageData(String mac, byte[] command);
}
