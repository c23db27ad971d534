/*
 * Base of the A1 blood-pressure instruction sets. The constructor stores the link, the device
 * identity and the callbacks that subclasses use to send commands and report results. Subclasses
 * supply getFunctionInfo, and haveNewData is the fallback that only logs a reply.
 * getCommandDescription and descriptionOfError turn command bytes and error codes into text for
 * logs and reports.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

/**
 * The common part of the A1 blood-pressure instruction sets: the device link, the device and the
 * caller's callbacks; the names of the common commands, and replies no set handles.
 */
public abstract class A1InsSetCommon {
    private static final String TAG = "A1InsSetCommon";

    protected Context mContext;
    protected BaseComm btcm;
    protected String mac;
    protected String mType;
    protected String mUserName;
    protected InsCallback mInsCallback;
    protected BaseCommCallback mBaseCommCallback;
    protected boolean mADVReport;
    protected IdentifyInterface mIdentifyInterface;

    public A1InsSetCommon(Context ct, BaseComm btcm, String mac, String mType, String mUserName, InsCallback insCallback,
                          BaseCommCallback baseCommCallback, boolean ADVReport, IdentifyInterface identifyInterface) {
        this.mContext = ct;
        this.btcm = btcm;
        this.mac = mac;
        this.mType = mType;
        this.mUserName = mUserName;
        this.mInsCallback = insCallback;
        this.mBaseCommCallback = baseCommCallback;
        this.mADVReport = ADVReport;
        this.mIdentifyInterface = identifyInterface;
    }

    /**
     * Each subclass defines how function info is requested; the shared name table calls command
     * 0x24 getFunctionInfo().
     */
    public abstract void getFunctionInfo();

    /**
     * Drops only the two callbacks; the link and the identify interface stay set, so code running
     * after destroy must check the callbacks for null.
     */
    public void destroy() {
        mInsCallback = null;
        mBaseCommCallback = null;
    }

    /**
     * E.g. 0x41 gives "getMemoryData()", and an unlisted 0x50 gives "unknown(0x50)".
     */
    public String getCommandDescription(int command) {
        switch (command) {
            case 0x23:
                return "setTime()";
            case 0x24:
                return "getFunctionInfo()";
            case 0x40:
                return "getMemoryCount()";
            case 0x41:
                return "getMemoryData()";
            case 0x42:
                return "deleteMemoryData()";
            default:
                return String.format("unknown(0x%02X)", command);
        }
    }

    /** A reply that the instruction set does not handle is logged. */
    public void haveNewData(int command, int whichFunction, byte[] content) {
        // Null content is logged as an empty hex string, since Bytes2HexString returns "" for
        // null.
        Log.e(TAG, "unhandled " + getCommandDescription(command) + " " + ByteBufferUtil.Bytes2HexString(content));
    }

    /**
     * Codes 0 to 3 have fixed texts; any other, e.g. 9, gives "Unknown error 9.".
     */
    protected String descriptionOfError(int error) {
        switch (error) {
            case 0:
                return "Unable to take a measurement due to arm movement or an air leak.";
            case 1:
                return "The cuff could not be inflated.";
            case 2:
                return "The pressure exceeded the safe limit.";
            case 3:
                return "The battery is low.";
            default:
                return "Unknown error " + error + ".";
        }
    }
}
