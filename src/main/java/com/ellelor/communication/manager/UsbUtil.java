/*
 * Looks up attached USB devices through the system UsbManager and picks one by its vendor and
 * product id. One method searches for a single fixed id pair and the other for any of nine fixed
 * pairs. Both stop at the first match and return null when nothing matches.
 */
package com.ellelor.communication.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Usb设备操作功能类
 * 
 */
class UsbUtil {

    /**
     * Returns the first attached device whose product id is 4 and vendor id is 11824. It returns
     * null when the USB service is unavailable, when no devices are attached, or when none match.
     */
    public static UsbDevice getECG3USBDevice(Context context) {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = null;
        if (usb != null) {
            HashMap<String, UsbDevice> deviceList = usb.getDeviceList();
            if (!deviceList.isEmpty()) {
                Iterator<UsbDevice> deviceIter = deviceList.values().iterator();
                while (deviceIter.hasNext()) {
                    usbDevice = deviceIter.next();
                    int productId = usbDevice.getProductId();
                    int vendorId = usbDevice.getVendorId();
                    // Only one id pair is accepted, so at most one kind of device is returned.
                    if (productId == 4 && vendorId == 11824) {
                        return usbDevice;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the attached devices and returns the first one whose vendor/product pair appears in
     * the chain below. The map is a HashMap with no defined iteration order, so when several
     * matching devices are attached, which one is returned is not fixed.
     */
    static UsbDevice getLinkedUsbDevice(Context context) {

        UsbDevice mDevice = null;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> hashMap = manager.getDeviceList();
        Iterator<Map.Entry<String, UsbDevice>> iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UsbDevice> entry = iter.next();
            int vid = entry.getValue().getVendorId();
            int pid = entry.getValue().getProductId();
            // Each branch checks one exact vendor/product pair, and the break ends the scan at the
            // first hit. For example, vid 0x403 with pid 0x6014 matches the third branch.
            if (vid == 0x45e && pid == 0x2b0) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x403 && pid == 0x6001) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x403 && pid == 0x6014) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x403 && pid == 0x6010) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x403 && pid == 0x6011) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x403 && pid == 0x6015) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x584 && pid == 0xb020) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x67b && pid == 0x2303) {
                mDevice = entry.getValue();
                break;
            } else if (vid == 0x67b && pid == 0xb020) {
                mDevice = entry.getValue();
                break;
            }
        }
        // Stays null when no attached device matches any listed pair.
        return mDevice;
    }
}
