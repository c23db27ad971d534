/*
 * Holds what Wi-Fi discovery learns about one HS5 scale (mac, IP and identity); only the identity
 * has a getter, which the manager reads to report it as JSON.
 */
package com.ellelor.communication.base.wifi;

import com.ellelor.communication.utils.IDPS;

/** An HS5 scale found on the Wi-Fi network. */
public class Hs5Device {
    private String mac;
    private String ip;
    private IDPS idps;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIdps(IDPS idps) {
        this.idps = idps;
    }

    public IDPS getIdps() {
        return idps;
    }
}
