/*
 * Runs one Bluetooth LE measuring device. It authenticates the link, sends short command frames,
 * and turns the device's binary replies and notifications into JSON strings. Each string goes to a
 * CommandCallback along with the device MAC and an action name. identify must run first: it
 * attaches the GATT callback, builds the ProtocolWrapper that every later send and receive passes
 * through, and starts the challenge–response handshake. Notifications reach mCommandParseCallback
 * through that wrapper, which dispatches on the command byte and acknowledges three notification
 * kinds before parsing them. History is fetched page by page into a shared JSON array, guarded by
 * a timer, and device times are seconds from a fixed UTC epoch.
 */
package com.ellelor.sdk.command.bg5a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.sdk.ble.BleDevice;
import com.ellelor.sdk.ble.callback.BleGattCallback;
import com.ellelor.sdk.command.AuthCommand;
import com.ellelor.sdk.command.CommandCallback;
import com.ellelor.sdk.command.CommonCommand;
import com.ellelor.sdk.command.base.flow.ProtocolWrapper;
import com.ellelor.sdk.command.callback.CommandParseCallback;
import com.ellelor.sdk.command.callback.CommandTimeoutCallback;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bg5aCommand extends AuthCommand implements CommonCommand {
    private static final String TAG = "Bg5aCommand";

    /**
     * Hidden so every instance is built with a callback, which receives every parsed result and
     * error.
     */
    private Bg5aCommand() {}

    public Bg5aCommand(CommandCallback callback) {
        this.mCommandCallback = callback;
    }

    private CommandCallback mCommandCallback;

    /**
     * Assigned by identify; every outgoing event uses its MAC and the auth failure paths
     * disconnect through it, so it is null until identify runs.
     */
    private BleDevice mBleDevice;

    /**
     * Non-null only while a history page request is waiting for its reply; cleared when command
     * 166 arrives or when the timeout task fires.
     */
    private Timer getHistoryPacketTimer = null;
    private final BleGattCallback mGattCallback = new BleGattCallback() {
        @Override
        public void onCharacteristicChanged(byte[] value) {
            // Raw notification bytes go to the protocol wrapper, which was given
            // mCommandParseCallback in identify; decoded commands come back through that callback.
            mBaseProtocol.unPackageData(value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Signals the wrapper that a write finished; the status argument is ignored, so failed
            // writes are reported the same way.
            mBaseProtocol.packageDataFinish();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }
    };

    private final CommandTimeoutCallback mCommandTimeoutCallback = new CommandTimeoutCallback() {
        @Override
        public void onCommandTimeOut(int commandId) {
            Log.i(TAG, "Bg5a onCommandTimeOut commandId：" + String.format("0x%02X", commandId));
            // Only the two handshake stages (251 = 0xFB, 253 = 0xFD) are treated as fatal; a
            // timeout on any other command is only logged.
            switch (commandId) {
                case 251:
                case 253:
                    Log.i(TAG, "Bg5a auth timeout");
                    // Report the failure before disconnecting, the same order used for the 254
                    // reply.
                    mBleDevice.onAuthFailed();
                    mBleDevice.disconnect();
                    break;
            }
        }
    };

    /**
     * 命令解析回调
     */
    private final CommandParseCallback mCommandParseCallback = (commandId, commandData) -> {
        Log.i(TAG, "mCommandParseCallback start parse  commandId: "
                + String.format("0x%02X", commandId) + " - command data: "
                + ByteBufferUtil.Bytes2HexString(commandData));

        checkCommandId(commandId);

        // The decimal ids equal the opcode bytes: 160..169 (0xA0..0xA9) answer the send methods
        // below, 177..179 (0xB1..0xB3) are notifications from the device, and 251/253/254 belong
        // to the handshake.
        if (commandId == 251) {
            // deciphering
            deciphering(commandData);
        } else if (commandId == 253) {
            Log.i(TAG, "Bg5a auth success");
            // The device is marked connected only here, after the challenge response has been
            // accepted.
            mBleDevice.onConnected();
        } else if (commandId == 254) {
            Log.e(TAG, "Bg5a auth fail");
            mBleDevice.onAuthFailed();
            mBleDevice.disconnect();
        } else if (commandId == 160) {
            Log.i(TAG, "Bg5a get device info");
            // 数据解析
            analyzeDeviceInfo(commandData);
        } else if (commandId == 161) {
            Log.i(TAG, "Bg5a set measure type");
            // Status 0 is reported as a successful setMeasureType; any other value goes out as an
            // error whose text comes from the same number, so status 3 gives the used-strip
            // message.
            int status = commandData[0] & 0xff;
            JSONObject json = new JSONObject();
            try {
                if (status == 0) {
                    json.put("bg5a_setMeasureType_status", status);
                    mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_setMeasureType", json.toString());
                } else {
                    json.put("bg5a_error_id", status);
                    json.put("bg5a_error_message", getErrMessageFromErrNum(status));
                    mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_error", json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (commandId == 162) {
            Log.i(TAG, "Bg5a set measure time");
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_setTime", "");
        } else if (commandId == 163) {
            Log.i(TAG, "Bg5a set measure unit");
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_setMeasureUnit", "");
        } else if (commandId == 165) {
            Log.i(TAG, "Bg5a delete history data");
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_deleteHistoryData", "");
        } else if (commandId == 166) {
            Log.i(TAG, "Bg5a get history data");
            // Cancelling before parsing keeps the timeout from firing during processing;
            // analyzeHistoryData may then start a new timer for the next page.
            if (getHistoryPacketTimer != null) {
                getHistoryPacketTimer.cancel();
                getHistoryPacketTimer = null;
            }
            analyzeHistoryData(commandData);
        } else if (commandId == 167) {
            Log.i(TAG, "Bg5a enable history data");
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_enableOfflineMeasure", "");
        } else if (commandId == 168) {
            Log.i(TAG, "Bg5a close bluetooth");
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_closeBluetooth", "");
        } else if (commandId == 169) {
            Log.i(TAG, "Bg5a enable display mode");
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_enableDisplayMode", "");
        } else if (commandId == 170) {
            Log.i(TAG, "Bg5a get code");
            // The payload is two bytes, type and then status, passed through unchanged; command
            // 171 below uses the same layout.
            int type = commandData[0] & 0xff;
            int status = commandData[1] & 0xff;
            JSONObject json = new JSONObject();
            try {
                json.put("bg5a_getCode_type", type);
                json.put("bg5a_getCode_status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_getCode", json.toString());
        } else if (commandId == 171) {
            Log.i(TAG, "Bg5a set code");
            int type = commandData[0] & 0xff;
            int status = commandData[1] & 0xff;
            JSONObject json = new JSONObject();
            try {
                json.put("bg5a_setCode_type", type);
                json.put("bg5a_setCode_status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_setCode", json.toString());
        } else if (commandId == 177) {
            // For 177, 178 and 179 the acknowledgement goes out before parsing, so it is still
            // sent if a short payload makes the parser throw.
            Log.i(TAG, "Bg5a measure status notify");
            // reply
            reply(177);
            analyzeMeasureStatus(commandData);
        } else if (commandId == 178) {
            Log.i(TAG, "Bg5a measure result notify");
            // reply
            reply(178);
            analyzeMeasureResult(commandData);
        } else if (commandId == 179) {
            Log.i(TAG, "Bg5a charging status notify");
            // reply
            reply(179);
            // Byte 0 is a charge status; values other than 1..3 get the default description.
            int status = commandData[0] & 0xff;
            JSONObject json = new JSONObject();
            try {
                json.put("bg5a_chargingStatus_status", status);
                json.put("bg5a_chargingStatus_Description", getChargeMessageFromStatus(status));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_chargingStatus", json.toString());
        }
    };

    @Override
    public byte getDeviceId() {
        // The first byte of every outgoing frame, and the id passed to the inherited handshake
        // helpers.
        return (byte) 0xa2;
    }

    @Override
    public byte[] getDeviceKey() {
        // A new array on each call; it is handed with the challenge to the inherited deciphering
        // step.
        return new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    }

    /**
     * Must be called before any send method, because it assigns both mBleDevice and mBaseProtocol.
     */
    public void identify(BleDevice device) {
        mBleDevice = device;
        //  添加回调到 BleDevice ( BleDevice 内部解析回调 )
        mBleDevice.addBleGattCallback(mGattCallback);
        // Built after the GATT callback is attached so the first notification already has a
        // wrapper to go to; decoded commands are delivered to mCommandParseCallback.
        mBaseProtocol = new ProtocolWrapper(mBleDevice, 20, mCommandParseCallback, false);
        // 注册超时回调
        registerCommandTimeoutCallback(mCommandTimeoutCallback);
        // 发送验证命令
        execute(identify(getDeviceId()), 251);
    }

    /**
     * 认证设备
     *
     * @param randomData 设备返回的随机序列
     */
    public void deciphering(byte[] randomData) {
        // Builds the response from the challenge, device id and key; the reply is expected as 253
        // on success or 254 on failure, and both are handled in mCommandParseCallback.
        execute(super.deciphering(randomData, getDeviceId(), getDeviceKey()), 253, 254);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        // Only device id and opcode 0xA0 are sent; the reply arrives as command 160 and is decoded
        // by analyzeDeviceInfo.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa0 };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 设置测量模式
     *
     * @param type 测量模式
     */
    public void setMeasureMode(int type) {
        // The (byte) cast keeps only the low 8 bits of type, so 256 is sent as 0; the device
        // answers with command 161.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa1, (byte) type };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 设置设备时间
     *
     * @param currentTime UTC 时间戳
     * @param timezone 时区
     */
    public void setTime(long currentTime, float timezone) {
        // Converts milliseconds since the Unix epoch into whole seconds since the device epoch;
        // the timezone argument is encoded separately into the last byte.
        long time = getDistanceFromDate(currentTime);

        byte[] timeBytes = new byte[4];
        // Big-endian: i = 0 takes bits 31..24 and i = 3 takes bits 7..0, so time 0x01020304
        // becomes 01 02 03 04. Bits above 32 are dropped.
        for (int i=0; i<timeBytes.length; i++) {
            int shift = (timeBytes.length - (i+1)) * 8;
            timeBytes[i] = (byte) ((time >> shift) & 0xff);
        }

        byte[] buffer = new byte[7];
        buffer[0] = getDeviceId();
        buffer[1] = (byte) 0xa2;
        buffer[2] = timeBytes[0];
        buffer[3] = timeBytes[1];
        buffer[4] = timeBytes[2];
        buffer[5] = timeBytes[3];

        // The timezone is written in quarter hours with bit 7 as the sign. For -5.5, -22 is
        // written as 22 | 0x80 = 0x96; +8 becomes 32 = 0x20. The int cast truncates, so 5.6
        // becomes 22, and magnitudes above 127 quarters are masked to 7 bits.
        int tempTimezone = (int)(timezone * 4);
        if (tempTimezone < 0) {
            buffer[6] = (byte) ((Math.abs(tempTimezone) & 0x7f) | 0x80);
        } else {
            buffer[6] = (byte) (Math.abs(tempTimezone) & 0x7f);
        }

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 设置测量单位
     *
     * @param unit 测量单位
     */
    public void setMeasureUnit(int unit) {
        // The unit is sent as one byte, and the device answers with command 163.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa3, (byte) unit };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 删除测量结果
     */
    public void deleteHistoryData() {
        // Takes no argument; the device answers with command 165, reported as deleteHistoryData.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa5 };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 获取测量结果
     *
     * @param index 获取结果的起始 index 值
     */
    public void getHistoryData(int index){
        Log.d(TAG, "--getHistoryData--index:" + index);

        // A new timer is created for every page request, including the follow-up pages that
        // analyzeHistoryData asks for.
        getHistoryPacketTimer = new Timer();
        TimerTask valuePacketTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "--getHistoryData--IHEALTH_COMM_TIMEOUT:" + index);
                // On timeout the wrapper's buffer is cleared and the pages collected so far are
                // dropped by nulling historyArr; analyzeHistoryData recreates it on the next page.
                mBaseProtocol.clearBuffer();
                historyArr = null;
                mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "action_communication_timeout", "");
                this.cancel();
                if (getHistoryPacketTimer != null) {
                    getHistoryPacketTimer.cancel();
                    getHistoryPacketTimer = null;
                }
            }
        };
        // The task first runs after 2 s and cancels itself and the timer on that first run, so it
        // runs at most once. A 166 reply arriving in time cancels it first.
        getHistoryPacketTimer.scheduleAtFixedRate(valuePacketTimerTask, 2000, 10000);

        // index is the page number requested; the (byte) cast wraps values above 255.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa6, (byte) index };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 设置离线测量
     *
     * @param isOffline 是否支持离线智能测量功能
     */
    public void enableOfflineMeasure(int isOffline) {
        // Sent as one byte; the reply is command 167.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa7, (byte) isOffline };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        // The reply is command 168, reported as closeBluetooth.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa8 };

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 配置显示模式
     *
     * @param displayMode 显示模式
     */
    public void enableDisplayMode(int displayMode) {
        // The display mode is sent as one byte; the reply is command 169.
        byte[] buffer = new byte[] { getDeviceId(), (byte) 0xa9, (byte) displayMode};

        mBaseProtocol.packageData(buffer);
    }

    /**
     * 回复通知
     *
     * @param command Command
     */
    private void reply(int command) {
        // Echoes the notification's own opcode back, so 177 becomes the frame A2 B1.
        byte[] buffer = new byte[] { getDeviceId(), (byte) command };
        mBaseProtocol.packageData(buffer);
    }

    /**
     * 接收设备信息数据解析
     *
     * @param commandData commandData
     */
    private void analyzeDeviceInfo(byte[] commandData) {
        // The payload has a fixed layout. Bytes 0..18 are numeric and version fields, then text
        // slots follow. The fixed reads need at least 57 bytes.
        int temporaryNumber = 0;
        boolean lowBattery; // 1
        int battery; // 1

        temporaryNumber = commandData[0] & 0xff;
        // 0xFF is a special value, reported as battery 255 with lowBattery false. Otherwise bit 7
        // is the low-battery flag and bits 6..0 are the level, so 0x85 gives lowBattery true and
        // battery 5.
        if (temporaryNumber == 0xff) {
            battery = temporaryNumber & 0xff;
            lowBattery = false;
        } else {
            lowBattery = (temporaryNumber & 0x80) >> 7 == 1;
            battery = temporaryNumber & 0x7f;
        }

        int bloodCode = commandData[1] & 0xff; // 1 血糖的测量试纸余量
        int uricAcidCode = commandData[2] & 0xff; // 1 尿酸的测量试纸余量
        int bloodCTLCode = commandData[3] & 0xff; // 1 血糖的质控试纸余量
        int uricAcidCTLCode = commandData[4] & 0xff; // 1 尿酸的质控试纸余量
        // Bytes 5..8 are big-endian seconds since the device epoch; the long multipliers keep top
        // bytes of 0x80 and above from overflowing. Bytes 00 00 01 00 give 256 s.
        long deviceSec = ((commandData[5] & 0xff) * 16777216L) + ((commandData[6] & 0xff) * 65536L)
                + ((commandData[7] & 0xff) * 256L) + (commandData[8] & 0xff); // 4
        // Adding the epoch seconds gives Unix seconds, which is what gets reported; the formatted
        // date is only logged and uses the default time zone.
        long deviceTime = getSinceTimeSec() + deviceSec;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(deviceTime * 1000);
        String deviceDate = format.format(date);
        Log.d(TAG, "--analyzeDeviceInfo--deviceTime:" + deviceSec + ", deviceTs:" + deviceTime + ", Date:" + deviceDate);

        temporaryNumber = commandData[9] & 0xff;
        // 解析时区
        float timezone;
        // Decodes the quarter-hour sign-magnitude byte written by setTime: 0x20 gives 8.0 and 0x96
        // gives -5.5.
        if ((temporaryNumber & 0x80) == 0) {
            timezone = (temporaryNumber) / 4.0f;
        } else {
            timezone = -(temporaryNumber & 0x7f) / 4.0f;
        }
        // Bytes 10..11 hold the big-endian record count, so 01 2C gives 300.
        int historyDataNumber = ((commandData[10] & 0xff) * 256) + (commandData[11] & 0xff); // 2
        int unit = commandData[12] & 0xff; // 1 unit
        byte[] MCU_Version_Letter = new byte[3];
        System.arraycopy(commandData, 13, MCU_Version_Letter, 0, 3);
        // Each version byte is printed as a character, so the bytes for 1, 0, 2 give 1.0.2.
        String mcuVersion = String.format("%c.%c.%c", MCU_Version_Letter[0], MCU_Version_Letter[1], MCU_Version_Letter[2]);
        byte[] BLE_Version_Letter = new byte[3];
        System.arraycopy(commandData, 16, BLE_Version_Letter, 0, 3);
        String bleVersion = String.format("%c.%c.%c", BLE_Version_Letter[0], BLE_Version_Letter[1], BLE_Version_Letter[2]);

        // The text fields sit in 16-byte slots starting at 19, 35, 57, 73 and 89, with the 3-byte
        // firmware and hardware versions at 51 and 54. getLength returns each field's length up to
        // the first zero, capped at 16 and at the end of the array.
        int protocolLen = getLength(commandData, 19);
        byte[] Protocol_Letter = new byte[protocolLen];
        System.arraycopy(commandData, 19, Protocol_Letter, 0, protocolLen);
        int accessoryNameLen = getLength(commandData, 19 + 16);
        byte[] AccessoryName_Letter = new byte[accessoryNameLen];
        System.arraycopy(commandData, 19 + 16, AccessoryName_Letter, 0, accessoryNameLen);
        byte[] FirmwareVersion_Letter = new byte[3];
        System.arraycopy(commandData, 51, FirmwareVersion_Letter, 0, 3);
        byte[] HardwareVersion_Letter = new byte[3];
        System.arraycopy(commandData, 54, HardwareVersion_Letter, 0, 3);
        int manufactureLen = getLength(commandData, 57);
        byte[] Manufacture_Letter = new byte[manufactureLen];
        System.arraycopy(commandData, 57, Manufacture_Letter, 0, manufactureLen);
        int modeNumberLen = getLength(commandData, 73);
        byte[] ModeNumber_Letter = new byte[modeNumberLen];
        System.arraycopy(commandData, 73, ModeNumber_Letter, 0, modeNumberLen);
        int serialNumberLen = getLength(commandData, 89);
        byte[] SerialNumber_Letter = new byte[serialNumberLen];
        System.arraycopy(commandData, 89, SerialNumber_Letter, 0, serialNumberLen);

        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("bg5a_getDeviceInfo_lowBattery", lowBattery);
            deviceInfoJson.put("bg5a_getDeviceInfo_battery", battery);
            deviceInfoJson.put("bg5a_getDeviceInfo_bloodCode", bloodCode);
            deviceInfoJson.put("bg5a_getDeviceInfo_uricAcidCode", uricAcidCode);
            deviceInfoJson.put("bg5a_getDeviceInfo_bloodCTLCode", bloodCTLCode);
            deviceInfoJson.put("bg5a_getDeviceInfo_uricAcidCTLCode", uricAcidCTLCode);
            deviceInfoJson.put("bg5a_getDeviceInfo_time", deviceTime);
            deviceInfoJson.put("bg5a_getDeviceInfo_timeZone", timezone);
            deviceInfoJson.put("bg5a_getDeviceInfo_historyDataNumber", historyDataNumber);
            deviceInfoJson.put("bg5a_getDeviceInfo_unit", unit);
            deviceInfoJson.put("bg5a_getDeviceInfo_MCUVersion", mcuVersion);
            deviceInfoJson.put("bg5a_getDeviceInfo_BleVersion", bleVersion);

            // UTF-8 support is required of every Java platform, so the
            // UnsupportedEncodingException branch is not expected to run.
            String protocolStr = new String(Protocol_Letter, "UTF-8");
            String accessoryNameStr = new String(AccessoryName_Letter, "UTF-8");
            String firmwareVersionStr = String.format("%c.%c.%c", FirmwareVersion_Letter[0], FirmwareVersion_Letter[1], FirmwareVersion_Letter[2]);
            String hardwareVersionStr = String.format("%c.%c.%c", HardwareVersion_Letter[0], HardwareVersion_Letter[1], HardwareVersion_Letter[2]);
            String manufactureStr = new String(Manufacture_Letter, "UTF-8");
            String modeNumberStr = new String(ModeNumber_Letter, "UTF-8");
            String serialNumberStr = new String(SerialNumber_Letter,"UTF-8");

            deviceInfoJson.put("protocol", protocolStr);
            deviceInfoJson.put("accessoryname", accessoryNameStr);
            deviceInfoJson.put("firmwareversion", firmwareVersionStr);
            deviceInfoJson.put("hardwareversion", hardwareVersionStr);
            deviceInfoJson.put("manufacture", manufactureStr);
            deviceInfoJson.put("modenumber", modeNumberStr);
            deviceInfoJson.put("serialnumber", serialNumberStr);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_getDeviceInfo", deviceInfoJson.toString());
    }

    /**
     * Collects records across history pages. It is nulled after delivery or by the timeout task,
     * which runs on the Timer's thread, and recreated on the next page.
     */
    private JSONArray historyArr = new JSONArray();

    /**
     * 接收历史纪录数据
     *
     * @param commandData commandData
     */
    private void analyzeHistoryData(byte[] commandData) {
        // Byte 0 is the number of records in this page and byte 1 is the page index, used to
        // request the next page.
        int fetchDataNumber = commandData[0] &0xff;
        int index = commandData[1] &0xff;
        if (historyArr ==null){
            historyArr = new JSONArray();
        }
        // 每条记录 23 字节，从第 2 字节开始
        for (int i=0; i < fetchDataNumber; i++){
            try {
                JSONObject entity = new JSONObject();
                int temperature = 0;
                int timeZone = 0;

                // Records are a bit stream, not byte-aligned. Record i runs from byte 2 + 23*i to
                // 24 + 23*i. Bit 7 of its first byte is the correction flag, so every later field
                // is shifted by one bit.
                byte correction = (byte) ((commandData[2 + i * 23] & 0x80) >> 7);
                // Each term is a byte's low 7 bits shifted left by one plus the next byte's top
                // bit. With bytes 2..6 = 00 00 00 01 80, the last term is 2 + 1 and measureSec is
                // 3.
                long measureSec = (((commandData[2 + i * 23] & 0x7f) << 1) + ((commandData[3 + i * 23] & 0x80) >> 7)) * 16777216
                        + (((commandData[3 + i * 23] & 0x7f) << 1) + ((commandData[4 + i * 23] & 0x80) >> 7)) * 65536
                        + (((commandData[4 + i * 23] & 0x7f) << 1) + ((commandData[5 + i * 23] & 0x80) >> 7)) * 256
                        + (((commandData[5 + i * 23] & 0x7f) << 1) + ((commandData[6 + i * 23] & 0x80) >> 7));
                long deviceTime = getSinceTimeSec() + measureSec;

                Log.d(TAG, "--analyzeHistoryData--measureSec:" + measureSec + ", measureTs:" + deviceTime);

                // The 8-bit timezone is the low 7 bits of byte 6 plus the top bit of byte 7. It is
                // decoded the same way as in analyzeDeviceInfo.
                timeZone = (commandData[6 + i * 23] & 0x7f) << 1;
                timeZone += (commandData[7 + i * 23] & 0x80) >> 7;
                // 解析时区
                float timezone;
                if ((timeZone & 0x80) == 0) {
                    timezone = (timeZone) / 4.0f;
                } else {
                    timezone = -(timeZone & 0x7f) / 4.0f;
                }

                // The 16-bit result takes its high byte from byte 7's low 7 bits plus byte 8's top
                // bit. Its low byte comes from byte 8's low 7 bits plus byte 9's top bit.
                int result = (commandData[7 + i * 23] & 0x7f) << 1;
                result += (commandData[8 + i * 23] & 0x80) >> 7;

                result = (result << 8) + ((commandData[8 + i * 23] & 0x7f) << 1);
                result += (commandData[9 + i * 23] & 0x80) >> 7;

                // After its top bit, byte 9 holds a 2-bit mode, a strip-type bit, a unit bit, and
                // the top 3 bits of the 6-bit battery value, which continues into byte 10.
                byte mode = (byte) ((commandData[9 + i * 23] & 0x60) >> 5);
                byte stripType = (byte) ((commandData[9 + i * 23] & 0x10) >> 4);
                byte unit = (byte) ((commandData[9 + i * 23] & 0x08) >> 3);

                byte bat = (byte) ((commandData[9 + i * 23] & 0x07) << 3);
                bat += (commandData[10 + i * 23] & 0xe0) >> 5;

                // The 9-bit temperature is byte 10's low 5 bits followed by byte 11's top 4 bits.
                temperature = (commandData[10 + i * 23] & 0x1f) << 4;
                temperature += (commandData[11 + i * 23] & 0xf0) >> 4;

                // Raw fields are scaled after extraction: impedance, current2 and current3 by 8,
                // and current0 and current1 by 4. An 11-bit impedance of 5 is reported as 40.
                int impedance = (commandData[11 + i * 23] & 0x0f) << 7;
                impedance += (commandData[12 + i * 23] & 0xfe) >> 1;
                impedance *= 8;

                // current0 and current1 are 13 bits each and current2 and current3 are 14 bits
                // each, read straight across byte boundaries.
                int current0 = (commandData[12 + i * 23] & 0x01) << 12;
                current0 += (commandData[13 + i * 23] & 0xff) << 4;
                current0 += (commandData[14 + i * 23] & 0xf0) >> 4;
                current0 *= 4;

                int current1 = (commandData[14 + i * 23] & 0x0f) << 9;
                current1 += (commandData[15 + i * 23] & 0xff) << 1;
                current1 += (commandData[16 + i * 23] & 0x80) >> 7;
                current1 *= 4;

                int current2 = (commandData[16 + i * 23] & 0x7f) << 7;
                current2 += (commandData[17 + i * 23] & 0xfe) >> 1;
                current2 *= 8;

                int current3 = (commandData[17 + i * 23] & 0x01) << 13;
                current3 += (commandData[18 + i * 23] & 0xff) << 5;
                current3 += (commandData[19 + i * 23] & 0xf8) >> 3;
                current3 *= 8;

                // Two flag bits come next, then a 6-bit error code made from byte 19's last bit
                // and byte 20's top 5 bits.
                byte isAVG = (byte) ((commandData[19 + i * 23] & 0x04) >> 2);
                byte isCTL = (byte) ((commandData[19 + i * 23] & 0x02) >> 1);

                byte errorCode = (byte) ((commandData[19 + i * 23] & 0x01) << 5);
                errorCode += (commandData[20 + i * 23] & 0xf8) >> 3;

                // xm1 and xm2 are 16 bits each. xm2 ends in the top 5 bits of the record's last
                // byte, so the fields total 181 bits and fit the 23-byte stride with 3 bits spare.
                int xm1 = (commandData[20 + i * 23] &0x07) <<13;
                xm1 += (commandData[21 + i * 23]&0xff)<<5;
                xm1 += (commandData[22 + i * 23]&0xf8)>>3;

                int xm2 = (commandData[22 + i * 23]&0x07)<<13;
                xm2 += (commandData[23 + i * 23]&0xff)<<5;
                xm2 += (commandData[24 + i * 23]&0xf8)>>3;

                entity.put("bg5a_getHistoryData_correction", correction);
                entity.put("bg5a_getHistoryData_measureTs", deviceTime);
                entity.put("bg5a_getHistoryData_timezone", timezone);
                entity.put("bg5a_getHistoryData_result", result);
                entity.put("bg5a_getHistoryData_mode", mode);
                entity.put("bg5a_getHistoryData_errorCode", errorCode);

                JSONObject metaData = new JSONObject();
                metaData.put("bg5a_metaData_stripType", stripType);
                metaData.put("bg5a_unit", unit);
                metaData.put("bg5a_batteryVoltage", bat);
                metaData.put("bg5a_temperature", temperature);
                metaData.put("bg5a_impedance", impedance);
                metaData.put("bg5a_current0", current0);
                metaData.put("bg5a_current1", current1);
                metaData.put("bg5a_current2", current2);
                metaData.put("bg5a_current3", current3);
                metaData.put("bg5a_isAvg", isAVG);
                metaData.put("bg5a_isCtl", isCTL);
                metaData.put("bg5a_xm1", xm1);
                metaData.put("bg5a_xm2", xm2);

                entity.put("bg5a_getHistoryData_metaData", metaData);
                historyArr.put(entity);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure stops parsing the rest of this page, but the paging check below
                // still runs.
                break;
            }
        }
        // A page with 6 or more records is not treated as the last one: the next index is
        // requested and delivery waits. A shorter page, including an empty one, ends the download.
        // If the final page holds exactly 6 records, finishing depends on the device answering the
        // next request with fewer, or the timer reports a timeout.
        if (fetchDataNumber >= 6){
            getHistoryData(index+1);
            return;
        }

        mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_getHistoryData",historyArr.toString());
        // Reset so the next download starts with a new array.
        historyArr = null;
    }

    /**
     * measure result notify
     *
     * @param commandData commandData
     */
    private void analyzeMeasureResult(byte[] commandData) {
        // Any status other than 0 is sent as an error with the matching message, and the rest of
        // the payload is not parsed.
        int status = commandData[0] &0xff;

        if (status != 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("bg5a_error_id", status);
                json.put("bg5a_error_message", getErrMessageFromErrNum(status));
                mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_error", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        int mode =  commandData[1] &0xff;//模式
        // 0 and 65534 are turned into error ids 401 and 402 below; these ids exist only in this
        // code and are not sent by the device.
        int result = ((commandData[2] &0xff)<<8)
                        + (commandData[3] &0xff); //测量结果，0xfffe代表大于，0x0000代表小于
        int stripType = commandData[4] &0xff;
        int unit = commandData[5] &0xff;
        int voltage = ((commandData[6] &0xff)<<8)
                            +(commandData[7] &0xff);
        int temperature = ((commandData[8] &0xff)<<8)
                + (commandData[9] &0xff);
        // Unlike the bit-packed history records, the live result uses whole bytes: big-endian
        // 32-bit impedance and currents, with no scaling.
        int impedance = ((commandData[10] &0xff)<<24)
                + ((commandData[11] &0xff)<<16)
                + ((commandData[12] &0xff)<<8)
                + (commandData[13] &0xff);
        int current0 = ((commandData[14] &0xff)<<24)
                + ((commandData[15] &0xff)<<16)
                + ((commandData[16] &0xff)<<8)
                + (commandData[17] &0xff);
        int current1 = ((commandData[18] &0xff)<<24)
                + ((commandData[19] &0xff)<<16)
                + ((commandData[20] &0xff)<<8)
                + (commandData[21] &0xff);
        int current2 = ((commandData[22] &0xff)<<24)
                + ((commandData[23] &0xff)<<16)
                + ((commandData[24] &0xff)<<8)
                + (commandData[25] &0xff);
        int current3 = ((commandData[26] &0xff)<<24)
                + ((commandData[27] &0xff)<<16)
                + ((commandData[28] &0xff)<<8)
                + (commandData[29] &0xff);
        int isAvg = commandData[30] &0xff;
        int isCtl = commandData[31] &0xff;

        int errorCode = commandData[32] &0xff;

        int xm1 = ((commandData[33] &0xff)<<8)
                + (commandData[34] &0xff);
        int xm2 = ((commandData[35] &0xff)<<8)
                + (commandData[36] &0xff);

        JSONObject json = new JSONObject();
        JSONObject metaData = new JSONObject();
        try {

            metaData.put("bg5a_metaData_stripType", stripType);
            metaData.put("bg5a_unit", unit);
            metaData.put("bg5a_batteryVoltage", voltage);

            metaData.put("bg5a_temperature", temperature);
            metaData.put("bg5a_impedance", impedance);
            metaData.put("bg5a_current0", current0);
            metaData.put("bg5a_current1", current1);
            metaData.put("bg5a_current2", current2);
            metaData.put("bg5a_current3", current3);
            metaData.put("bg5a_isAvg", isAvg);
            metaData.put("bg5a_isCtl", isCtl);
            metaData.put("bg5a_errorCode", errorCode);
            metaData.put("bg5a_xm1", xm1);
            metaData.put("bg5a_xm2", xm2);

            json.put("bg5a_result_metaData", metaData);

            // The error cases keep bg5a_result_metaData and the mode in the same JSON, so callers
            // get the raw readings even for out-of-range results.
            if (result == 0) {
                json.put("bg5a_error_id", 401);
                json.put("bg5a_error_message", getErrMessageFromErrNum(401));
                json.put("bg5a_resultNotify_mode", mode);
                mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_error", json.toString());
            } else if (result == 65534) {
                json.put("bg5a_error_id", 402);
                json.put("bg5a_error_message", getErrMessageFromErrNum(402));
                json.put("bg5a_resultNotify_mode", mode);
                mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_error", json.toString());
            } else {
                json.put("bg5a_resultNotify_result", result);
                json.put("bg5a_resultNotify_mode", mode);
                mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_resultNotify", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * measure status notify
     *
     * @param commandData commandData
     */
    private void analyzeMeasureStatus(byte[] commandData) {
        int status = commandData[0]&(0xff);

        JSONObject json = new JSONObject();
        try {
            // For status 7, byte 1 holds an error number that is reported through the same error
            // action as other failures.
            if (status == 0x07) { // receive an errorCode
                int errorCode = commandData[1] & 0xff;
                Log.e(TAG, "BG5A send an errorCode: " + errorCode);

                json.put("bg5a_error_id", errorCode);
                json.put("bg5a_error_message", getErrMessageFromErrNum(errorCode));
                mCommandCallback.onReceive(mBleDevice.getDeviceMac(), "bg5a_action_error", json.toString());
            } else if (status == 0 || status == 1) {
                int stripType = commandData[1] &0xff;
                Log.i(TAG, "BG5A status：" + status + ", strip type：" + stripType);

                json.put("bg5a_measureStatus",status);
                json.put("bg5a_measureStripType", stripType);
                json.put("bg5a_measureDescription", getMeasureMessageFromStatus(status));

                mCommandCallback.onReceive(mBleDevice.getDeviceMac(),"bg5a_action_measureStatusNotify", json.toString());
            } else {
                Log.i(TAG, "BG5A status：" + status);

                json.put("bg5a_measureStatus",status);
                json.put("bg5a_measureDescription", getMeasureMessageFromStatus(status));

                mCommandCallback.onReceive(mBleDevice.getDeviceMac(),"bg5a_action_measureStatusNotify", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getLength(byte[] buffer, int start) {
        int len = 0;
        // Counts bytes from start up to the first zero, stopping at 16 or at the array end. The
        // bytes A, B, 0 give 2, twenty non-zero bytes give 16, and a start at or past the end
        // gives 0.
        for (int i = start; i < buffer.length; i++) {
            if (buffer[i] != 0) {
                len++;
            } else {
                break;
            }
            // 最多读取 16 字节
            if (len > 15) {
                break;
            }
        }

        return len;
    }

    // 计算所给时间距 2023.1.1 的秒数
    private long getDistanceFromDate(long currentTime) {
        // Calendar.getInstance starts at the current moment, so milliseconds remain after the
        // fields are set; the later division by 1000 drops them. A currentTime 90 500 ms after the
        // epoch instant yields 90.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, 2023);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // 获取 2023.1.1 对应的秒数
        long sinceDateTime = calendar.getTimeInMillis() / 1000;

        // 所给时间的秒数与 2023.1.1 对应的秒数的差值
        long time = currentTime / 1000 - sinceDateTime;
        Log.e(TAG, "getDistanceFromDate()  currentTime: " + currentTime + ", time:" + time);
        return time;
    }

    // 获取 2023.1.1 对应的秒数
    private long getSinceTimeSec() {
        // Recomputed on every call; it turns device-relative seconds into Unix seconds in
        // analyzeDeviceInfo and analyzeHistoryData.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, 2023);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // 获取 2023.1.1 对应的秒数
        long sinceDateTime = calendar.getTimeInMillis() / 1000;

        return sinceDateTime;
    }

    public String getErrMessageFromErrNum(int errNum) {
        // Maps device error numbers, plus the 401 and 402 used for out-of-range results, to
        // display text. Several numbers share one text, and any other number gets the default.
        switch (errNum) {
            case 1:
               return "Strip removed during measurement,Start again using a new test strip.";

            case 2:
                return "There is unknown interference in the strip port, please clean and try again.  If the problem still cannot be resolved, please visit our support website for assistance  at:www.evbetec.com/support";

            case 3:
                return "Strip is used or unknown moisture detected, discard the test strip and repeat the test with a new strip.";

            case 4:
                return "EEPROM error. Please visit our support website for assistance  at:www.evbetec.com/support";

            case 5:
            case 6:
                return "The environmental temperature is beyond normal range(50~104℉), place the meter at room temperature for at least 30 minutes, then repeat the test.";

            case 7:
                return "Bluetooth module failure. Press and hold the M button for 7 seconds to reset and try again after charging. If the problem still cannot be resolved, please visit our support website for assistance  at:www.evbetec.com/support";

            case 10:
            case 11:
                return "Hardware device error. Please visit our support website for assistance  at:www.evbetec.com/support\n";

            case 12:
                return "Insufficient blood collection, replace the test strip, and re-measure.";

            case 13:
                return "Unknown interference detected, please repeat the test.";

            case 14:
                return "Unknown interference detected, please repeat the test. If the problem still cannot be resolved, please visit our support website for assistance  at:www.evbetec.com/support";

            case 15:
            case 16:
            case 17:
            case 18:
                return  "Strip is used or unknown moisture detected, discard the test strip and repeat the test with a new strip.";

            case 19:
                return "Long duration without obtain sample,please reinsert the test strip.";

            case 402:
                return "Measurement result is high.";
            case 401:
                return "Measurement result is low.";
            case 240:
                return "The user has been bleeding and refuses to change the measurement mode";
            default:
                return "unKnow error message";
        }
    }

    public String getMeasureMessageFromStatus(int status) {
        // Describes the status byte of notification 177; values above 6 get the default.
        switch (status) {
            case 0:
                return "Strip in.";
            case 1:
                return "Strip out.";
            case 2:
                return "Blood In.";
            case 3:
                return "The test paper did not absorb enough blood and did not react with the reagent.";
            case 4:
                return "The blood-sucking amount is less than 1 state for more than 5 seconds.";
            case 5:
                return "The test paper did not absorb enough blood and did not react with the reagent.";
            case 6:
                return "Blood Complete.";
            default:
                return "unKnow message";
        }
    }

    public String getChargeMessageFromStatus(int status) {
        // Describes the status of notification 179; 0 and values above 3 fall through to the
        // default.
        switch (status) {
            case 1:
                return "Enter charging.";
            case 2:
                return "Exit charging.";
            case 3:
                return "Full charge.";
            default:
                return "unKnow message";
        }
    }
}
