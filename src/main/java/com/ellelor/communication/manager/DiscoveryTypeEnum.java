/*
 * Maps each supported device model to the discovery method used to find it and to the model label
 * shown for it. Each constant carries one DiscoveryMethodEnum value, fixed when the enum is
 * loaded. getType turns a constant into its label string, and NULL and BP3M get an empty label.
 * The enum has no mutable state beyond the per-constant method, which is set once in the
 * constructor.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.manager.DiscoveryUtil.DiscoveryMethodEnum;

/**
 * 设备类型
 * 
 */
public enum DiscoveryTypeEnum {

    /**
     * NULL is the only constant paired with MIX; the other constants pair a model with one of BLE,
     * BT, BLE_IF_SUPPORT, WIFI, USB or OTHER.
     */
    NULL(DiscoveryMethodEnum.MIX), AM3(DiscoveryMethodEnum.BLE), AM3S(DiscoveryMethodEnum.BLE), AM4(
            DiscoveryMethodEnum.BLE), AM6(DiscoveryMethodEnum.OTHER),

    HS2(DiscoveryMethodEnum.BLE), HS2S(DiscoveryMethodEnum.BLE), HS2SPRO(DiscoveryMethodEnum.BLE), HS3(
            DiscoveryMethodEnum.BT), HS4(DiscoveryMethodEnum.BLE), HS4S(DiscoveryMethodEnum.BLE_IF_SUPPORT),

    HS5_WIFI(DiscoveryMethodEnum.WIFI), HS5_BT(DiscoveryMethodEnum.BT),

    BP3M(DiscoveryMethodEnum.USB), BP3L(DiscoveryMethodEnum.BLE),

    BP5(DiscoveryMethodEnum.BT), BP5S(DiscoveryMethodEnum.BLE), BP7(DiscoveryMethodEnum.BT), BP7S(
            DiscoveryMethodEnum.BLE_IF_SUPPORT),

    BP550BT(DiscoveryMethodEnum.BLE), KD5811BT(DiscoveryMethodEnum.OTHER), BP300CL(DiscoveryMethodEnum.OTHER), BP300CV(
            DiscoveryMethodEnum.OTHER), KN550LT(DiscoveryMethodEnum.OTHER),

    ABPM(DiscoveryMethodEnum.BLE),

    BG1S(DiscoveryMethodEnum.BLE), BG1A(DiscoveryMethodEnum.BLE), BG5(DiscoveryMethodEnum.BT), BG5S(
            DiscoveryMethodEnum.BLE), BG5A(DiscoveryMethodEnum.OTHER),

    PO1(DiscoveryMethodEnum.BLE), PO3(DiscoveryMethodEnum.BLE),

    FDIR_V3(DiscoveryMethodEnum.BLE), KD926(DiscoveryMethodEnum.BLE), KD723(DiscoveryMethodEnum.BLE), TS28B(
            DiscoveryMethodEnum.BLE), NT13B(DiscoveryMethodEnum.BLE), PT3SBT(DiscoveryMethodEnum.BLE),

    CBP(DiscoveryMethodEnum.BLE), CBG(DiscoveryMethodEnum.BLE), CPO(DiscoveryMethodEnum.BLE), CHS(
            DiscoveryMethodEnum.BLE), CBS(DiscoveryMethodEnum.BLE);

    /**
     * Package-private, so code in this package reads it directly; the constructor assigns it once
     * per constant.
     */
    DiscoveryMethodEnum method;

    DiscoveryTypeEnum(DiscoveryMethodEnum method) {
        this.method = method;
    }

    /**
     * The label depends only on the argument, not on the constant the method is called on, so
     * AM3.getType(BG5) returns "BG5". A null argument throws NullPointerException when the switch
     * evaluates it.
     */
    public String getType(DiscoveryTypeEnum dte) {
        String type = "";
        switch (dte) {
        case AM3:
            type = "AM3";
            break;
        case AM3S:
            type = "AM3S";
            break;
        case AM4:
            type = "AM4";
            break;
        case AM6:
            type = "AM6";
            break;
        case HS2:
            type = "HS2";
            break;
        case HS2S:
            type = "HS2S";
            break;
        case HS2SPRO:
            type = "HS2S Pro";
            break;
        case HS3:
            type = "HS3";
            break;
        case HS4:
            type = "HS4";
            break;
        case HS4S:
            type = "HS4S";
            break;
        // Both HS5 transport variants share one label, so the label alone cannot tell the Wi-Fi
        // entry from the Bluetooth one.
        case HS5_BT:
        case HS5_WIFI:
            type = "HS5";
            break;
        case BP3L:
            type = "BP3L";
            break;
        case BP5:
            type = "BP5";
            break;
        case BP5S:
            type = "BP5S";
            break;
        case BP7:
            type = "BP7";
            break;
        case BP7S:
            type = "BP7S";
            break;
        // Several labels differ from their constant names by a hyphen, a space or a different
        // prefix, so the constant name cannot stand in for the label.
        case BP550BT:
            type = "KN-550BT";
            break;
        case KD5811BT:
            type = "KD-5811BT";
            break;
        case BP300CL:
            type = "BP-300CL";
            break;
        case BP300CV:
            type = "BP-300CV";
            break;
        case KN550LT:
            type = "KN-550LT";
            break;
        // ABPM is labelled "ABP100", a name not derived from the constant name.
        case ABPM:
            type = "ABP100";
            break;
        case BG1S:
            type = "BG1S";
            break;
        case BG1A:
            type = "BG1A";
            break;
        case BG5:
            type = "BG5";
            break;
        case BG5S:
            type = "BG5S";
            break;
        case BG5A:
            type = "BG5A";
            break;
        case PO1:
            type = "PO1";
            break;
        case PO3:
            type = "PO3";
            break;
        case FDIR_V3:
            type = "FDIR-V3";
            break;
        case KD926:
            type = "KD-926";
            break;
        case KD723:
            type = "KD-723";
            break;
        case TS28B:
            type = "TS28B";
            break;
        case NT13B:
            type = "NT13B";
            break;
        case PT3SBT:
            type = "PT3SBT";
            break;
        case CBP:
            type = "CBP";
            break;
        case CBG:
            type = "CBG";
            break;
        case CPO:
            type = "CPO";
            break;
        case CHS:
            type = "CHS";
            break;
        case CBS:
            type = "CBS";
            break;
        // NULL and BP3M have no case above, so both reach this branch and return an empty string.
        default:
            type = "";
            break;
        }
        return type;
    }
}
