/*
 * Maps a device to one of a fixed set of types, each carrying its discovery type, the discovery
 * method taken from it, a display name and a bit flag. parse guesses the type from a device name
 * alone. getBLEType decides mainly from advertised service UUID text and uses the name or
 * manufacturer data only to split a shared UUID. Both walk an ordered chain of substring tests in
 * which the first hit wins, and both fall back to UNNKOWN.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.utils.Log;
import com.ellelor.sdk.controller.am6.Am6Controller;
import com.ellelor.sdk.controller.bg5a.Bg5aController;
import com.ellelor.sdk.controller.bp300cl.Bp300ClController;
import com.ellelor.sdk.controller.bp300cv.Bp300CvController;
import com.ellelor.sdk.controller.kd5811bt.Kd5811BtController;
import com.ellelor.sdk.controller.kn550lt.Kn550LtController;

import java.util.Map;

/**
 * Each flag except UNNKOWN's 0 is a distinct single bit between bit 0 and bit 46, so several types
 * can be OR'd into one long without collision, e.g. DAM3 | DAM3S = 0x3. Values above bit 31 need
 * the L suffix to be long literals.
 */
enum DeviceTypeEnum {
    UNNKOWN(DiscoveryTypeEnum.NULL, "", 0x0),
    DAM3(DiscoveryTypeEnum.AM3, "AM3", 0x1),
    DAM3S(DiscoveryTypeEnum.AM3S, "AM3S", 0x2),
    DAM4(DiscoveryTypeEnum.AM4, "AM4", 0x4),
    DAM6(DiscoveryTypeEnum.AM6, "AM6", 0x20000000000L),
    DBP3L(DiscoveryTypeEnum.BP3L, "BP3L", 0x20),
    DBP3M(DiscoveryTypeEnum.BP3M, "BP3M", 0x800000),
    DBP5(DiscoveryTypeEnum.BP5, "BP5", 0x2000000),
    DBP5S(DiscoveryTypeEnum.BP5S, "BP5S", 0x40000),
    DBP7(DiscoveryTypeEnum.BP7, "BP7", 0x4000000),
    DBP7S(DiscoveryTypeEnum.BP7S, "BP7S", 0x1000000),
    DBP550BT(DiscoveryTypeEnum.BP550BT, "KN-550BT", 0x80),
    DKD5811BT(DiscoveryTypeEnum.KD5811BT, "KD-5811BT", 0x80000000000L),
    DBP300CV(DiscoveryTypeEnum.BP300CV, "BP-300CV", 0x100000000000L),
    DBP300CL(DiscoveryTypeEnum.BP300CL, "BP-300CL", 0x400000000000L),
    DKN550LT(DiscoveryTypeEnum.KN550LT, "KN-550LT", 0x200000000000L),
    DABPM(DiscoveryTypeEnum.ABPM, "ABP100", 0x400),
    DBG1S(DiscoveryTypeEnum.BG1S, "BG1S", 0x400000000L),
    DBG1A(DiscoveryTypeEnum.BG1A, "BG1A", 0x10000000000L),
    DBG5(DiscoveryTypeEnum.BG5, "BG5", 0x100000000L),
    DBG5S(DiscoveryTypeEnum.BG5S, "BG5S", 0x1000),
    DBG5A(DiscoveryTypeEnum.BG5A, "BG5A", 0x40000000000L),
    DHS2(DiscoveryTypeEnum.HS2, "HS2", 0x20000),
    DHS2S(DiscoveryTypeEnum.HS2S, "HS2S", 0x800000000L),
    DHS2SPRO(DiscoveryTypeEnum.HS2SPRO, "HS2S Pro", 0x8000000000L),
    DHS3(DiscoveryTypeEnum.HS3, "HS3", 0x8000000),
    DHS4(DiscoveryTypeEnum.HS4, "HS4", 0x10),
    DHS4S(DiscoveryTypeEnum.HS4S, "HS4S", 0x10000000),
    DHS5_WIFI(DiscoveryTypeEnum.HS5_WIFI, "HS5", 0x40000000),
    DHS5_BT(DiscoveryTypeEnum.HS5_BT, "HS5BT", 0x20000000),
    DPO1(DiscoveryTypeEnum.PO1, "PO1", 0x4000000000L),
    DPO3(DiscoveryTypeEnum.PO3, "PO3", 0x8),

    DFDIR_V3(DiscoveryTypeEnum.FDIR_V3, "FDIR-V3", 0x40),
    DTS28B(DiscoveryTypeEnum.TS28B, "TS28B", 0x80000),
    DNT13B(DiscoveryTypeEnum.NT13B, "NT13B", 0x1000000000L),
    DPT3SBT(DiscoveryTypeEnum.PT3SBT, "PT3SBT", 0x2000000000L),

    DKD926(DiscoveryTypeEnum.KD926, "KD-926", 0x100),
    DKD723(DiscoveryTypeEnum.KD723, "KD-723", 0x200),
    DCBP(DiscoveryTypeEnum.CBP, "CBP", 0x800),
    DCBG(DiscoveryTypeEnum.CBG, "CBG", 0x2000),
    DCPO(DiscoveryTypeEnum.CPO, "CPO", 0x4000),
    DCHS(DiscoveryTypeEnum.CHS, "CHS", 0x8000),
    DCBS(DiscoveryTypeEnum.CBS, "CBS", 0x10000);


    // 发现类型
    DiscoveryTypeEnum discoveryType;

    // 方式
    DiscoveryUtil.DiscoveryMethodEnum method;

    // 名称
    String type;

    // 标记
    long flag;

    /**
     * method is copied from the discovery type at construction, so each constant's method is fixed
     * by its DiscoveryTypeEnum entry.
     */
    DeviceTypeEnum(DiscoveryTypeEnum discoveryType, String type, long flag) {
        this.discoveryType = discoveryType;
        this.method = discoveryType.method;
        this.type = type;
        this.flag = flag;
    }

    /**
     * Tests are ordered so that a longer name is checked before the shorter one it contains, e.g.
     * "BP7S" before "BP7" and "BG5S" before "BG5", so "BP7S 1234" yields DBP7S. Matching is
     * case-sensitive substring search, so "bp7" yields UNNKOWN.
     */
    public static DeviceTypeEnum parse(String name) {
        // A null name maps to UNNKOWN instead of throwing on contains.
        if (name == null) {
            return UNNKOWN;
        }
        // Order alone cannot separate AM3 and HS4 from their S variants, which are tested later,
        // so these branches explicitly exclude names containing AM3S or HS4S. "AM3S" therefore
        // skips this branch and returns DAM3S.
        if (name.contains("Activity Monitor") || (name.contains("AM3") && !name.contains("AM3S")))
            return DAM3;
        else if (name.contains("AM3S"))
            return DAM3S;
        else if (name.contains("AM4"))
            return DAM4;
        else if (name.contains("BP3L"))
            return DBP3L;
        else if (name.contains("BP5S"))
            return DBP5S;
        else if (name.contains("Body Scale") || (name.contains("HS4") && !name.contains("HS4S")))
            return DHS4;
        else if (name.contains("Pulse Oximeter") || name.contains("PO3"))
            return DPO3;
        else if (name.contains("550"))
            return DBP550BT;
        else if (name.contains("FDTH"))
            return DFDIR_V3;
        else if (name.contains("926"))
            return DKD926;
        else if (name.contains("723"))
            return DKD723;
        else if (name.contains("BP Monitor"))
            return DABPM;
        else if (name.contains("BG5S"))
            return DBG5S;
        else if (name.contains("HS2S"))
            return DHS2S;
        else if (name.contains("HS2S Pro"))
            return DHS2SPRO;
        else if (name.contains("HS2"))
            return DHS2;
        else if (name.contains("BG5"))
            return DBG5;
        else if (name.contains("BP5"))
            return DBP5;
        else if (name.contains("BP7S"))
            return DBP7S;
        else if (name.contains("BP7"))
            return DBP7;
        else if (name.contains("BG1S"))
            return DBG1S;
        else if (name.contains("iHealth HS3"))
            return DHS3;
        else if (name.contains("HS4S"))
            return DHS4S;
        else if (name.contains("iHealth HS5"))
            return DHS5_BT;
        else if (name.contains("926"))
            return DKD926;
        else if (name.contains("723"))
            return DKD723;
        else if (name.contains("BP Monitor"))
            return DABPM;
        // Reached only when no test matched, for example with an empty name.
        return UNNKOWN;
    }

    /**
     * Either argument null gives UNNKOWN. Each branch uses contains, so the UUID may appear
     * anywhere within serviceUuid, and the first matching branch in this order decides. The
     * controller UUIDs at the end are tried only after every literal UUID has failed.
     */
    public static DeviceTypeEnum getBLEType(String name, String serviceUuid, Map<String, Object> manufacturerData) {
        Log.i("DeviceTypeEnum", "getBLEType: "+ name + " serviceUuid: " + serviceUuid);
        if (name == null || serviceUuid == null) {
            return UNNKOWN;
        }

        // 0000180d-...-00805f9b34fb is the standard Bluetooth Heart Rate service in 128-bit form;
        // it and the vendor UUID beside it both give DAM3.
        if (serviceUuid.contains("0000180d-0000-1000-8000-00805f9b34fb") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313000")) {
            return DAM3;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313100")) {
            return DAM3S;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313200")) {
            return DAM4;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056323400")) {
            return DBP3L;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425041563231")) {
            return DBP550BT;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056333000")) {
            return DKD723;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425041563130")) {
            // Several models share this UUID, so the name decides: "926" is tested first, then
            // "723", "550" and "BP7S"; a name containing none of them gives UNNKOWN.
            if (name != null) {
                if (name.contains("926")) {
                    return DKD926;
                } else if (name.contains("723")) {
                    return DKD723;
                } else if (name.contains("550")) {
                    return DBP550BT;
                } else if (name.contains("BP7S")) {
                    return DBP7S;
                }
            }
            return UNNKOWN;

        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056323500")) {
            return DBP5S;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425042563130")) {
            return DABPM;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343300")) {
            return DBG1S;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343400")) {
            return DBG1A;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343200") ||
                serviceUuid.contains("636f6d2e-6a69-7561-6e2e-646576000000") ||
                serviceUuid.contains("7777772e-6a69-7561-6e2e-424756343200") ||
                serviceUuid.contains("6a697561-6e2e-636f-6d2e-424756343200") ||
                serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424755343200") ||
                serviceUuid.contains("6f6d2e6a-6975-616e-2e42-475634323000") ||
                serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756323000") ||
                serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343000") ||
                serviceUuid.contains("636f6d2e-6a69-7561-6e2e-626776343200") ||
                serviceUuid.contains("636f6d2c-6a69-7561-6e2e-424756343200") ||
                serviceUuid.contains("636f6d6a-6975-616e-2e42-475634323000")) {
            // Every UUID variant in this branch maps to DBG5S unless the name equals KN-550BT
            // exactly; equals is used here, not contains, so "KN-550BT-01" still gives DBG5S.
            if ("KN-550BT".equals(name)) {
                return DBP550BT;
            }
            return DBG5S;

        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425753563032")) {
            return DHS2;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424653563232")) {
            return DHS2S;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-485332533032")) {
            return DHS2SPRO;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425753563031")) {
            // If the name contains neither Body Scale nor HS4S, nothing returns here; the later
            // else-if branches are skipped, so the method ends at the final UNNKOWN.
            if (name.contains("Body Scale")) {
                return DHS4;
            } else if (name.contains("HS4S")) {
                return DHS4S;
            }
        } else if (serviceUuid.contains("0000ff70-0000-1000-8000-00805f9b34fb") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-504f56313100")) {
            return DPO3;
        } else if (serviceUuid.contains("00001809-0000-1000-8000-00805f9b34fb") && (name.contains("TS28B") || name.contains("AViTA_Device"))) {
            return DTS28B;
        } else if (serviceUuid.contains("00001809-0000-1000-8000-00805f9b34fb") && name.contains("NT13B")) {
            return DNT13B;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424c45303100")) {
            return DFDIR_V3;
        } else if (serviceUuid.contains("00001810-0000-1000-8000-00805f9b34fb")) {
            // For the standard Blood Pressure service (0x1810), the name is tried first, then the
            // "modenumber" entry of manufacturerData through toString, and anything else gives
            // DCBP. For example, name "BPM-01" with modenumber "KD-723" gives DKD723.
            // manufacturerData must be non-null when this branch is reached.
            if (name != null) {
                if (name.contains("926")) {
                    return DKD926;
                } else if (name.contains("723")) {
                    return DKD723;
                }
            }
            if (manufacturerData.get("modenumber") != null) {
                if (manufacturerData.get("modenumber").toString().contains("926")) {
                    return DKD926;
                } else if (manufacturerData.get("modenumber").toString().contains("723")) {
                    return DKD723;
                }
            }
            return DCBP;

        } else if (serviceUuid.contains("00001808-0000-1000-8000-00805f9b34fb")) {
            // 0x1808 is the standard Glucose service, 0x1822 Pulse Oximeter, 0x181D Weight Scale
            // and 0x181B Body Composition; each maps to its generic type without a name check.
            return DCBG;

        } else if (serviceUuid.contains("00001822-0000-1000-8000-00805f9b34fb")) {
            return DCPO;

        } else if (serviceUuid.contains("0000181d-0000-1000-8000-00805f9b34fb")) {
            return DCHS;

        } else if (serviceUuid.contains("0000181b-0000-1000-8000-00805f9b34fb")) {

            return DCBS;

        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-505433534254")) {
            return DPT3SBT;
        } else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-504f31000000")) {
            return DPO1;
        } else if (serviceUuid.contains(Am6Controller.ServiceUUID[0])) {
            return DAM6;
        } else if (serviceUuid.contains(Bg5aController.ServiceUUID[0])) {
            return DBG5A;
        } else if (serviceUuid.contains(Kd5811BtController.ServiceUUID[0])) {
            return DKD5811BT;
        } else if (serviceUuid.contains(Bp300CvController.ServiceUUID[0])) {
            return DBP300CV;
        } else if (serviceUuid.contains(Bp300ClController.ServiceUUID[0])) {
            return DBP300CL;
        } else if (serviceUuid.contains(Kn550LtController.ServiceUUID[0])) {
            return DKN550LT;
        }
        // Reached whenever no branch returned, including the HS4 branch when its name tests fail.
        return UNNKOWN;
    }

}
