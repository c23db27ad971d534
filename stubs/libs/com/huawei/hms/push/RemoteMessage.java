// Stand-in for Huawei Push Kit (not served): a data message.
package com.huawei.hms.push;

public class RemoteMessage {
}
