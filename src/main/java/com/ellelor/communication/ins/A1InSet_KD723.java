/*
 * Drives a blood-pressure device over BaseComm. Each public request method builds a short frame
 * that starts with 0xA1 and the command code. It starts a timeout under that code through
 * identifyInterface, then passes the frame to btcm.packageData for the device at mac. Replies
 * arrive in haveNewData, which stops the matching timeout and hands the payload to a parser here;
 * codes it does not handle go to A1InsSetCommon. The parsers turn fixed byte layouts into JSON and
 * report them through mInsCallback.onNotify with an action string. History download takes several
 * packets: analyzeMemoryData gathers records in offlineData and asks again until a final packet
 * comes, and then convertOffline reports every buffered record in one message.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds time, device-info and history commands on top of A1InsSetCommon. Every frame it sends
 * begins with the byte 0xA1, then the command code masked to one byte, then any arguments.
 */
public class A1InSet_KD723 extends A1InsSetCommon {

    private static final String TAG = A1InSet_KD723.class.getSimpleName();

    public A1InSet_KD723(Context ct, BaseComm btcm, String mac, String mType, String mUserName, InsCallback insCallback,
                         BaseCommCallback baseCommCallback, boolean ADVReport, IdentifyInterface identifyInterface) {
        super(ct, btcm, mac, mType, mUserName, insCallback, baseCommCallback, ADVReport, identifyInterface);
        // The constructor hands every argument to the parent first, so the parent's fields such as
        // btcm, mac, mType and mInsCallback are set before this class uses them.
        Log.p(TAG, Log.Level.INFO, "A1InSet_KD723——Constructor", mac, mType, mUserName);

        // Keeps a reference to identifyInterface because each request method calls startTimeout
        // through it and haveNewData calls stopTimeout.
        this.identifyInterface = identifyInterface;
    }

    /**
     * Each command code is also a timeout key: a request starts a timeout under its code, and
     * haveNewData stops the timeout under the code that the reply carries.
     */
    public static final int COMMAND_SET_TIME = 0x23;
    public static final int COMMAND_GET_FUNCTION_INFORMATION = 0x24;
    public static final int COMMAND_GET_HISTORY_COUNT = 0x40;
    public static final int COMMAND_GET_HISTORY_DATA = 0x41;
    public static final int COMMAND_DELETE_HISTORY_DATA = 0x42;

    /**
     * Holds record bytes gathered across the packets of one history download. It is null between
     * downloads and is set back to null right after convertOffline runs on the final packet.
     */
    private byte[] offlineData;
    private IdentifyInterface identifyInterface;

    @Override
    public void destroy() {
        Log.p(TAG, Log.Level.INFO, "destroy");
        super.destroy();
    }

    /**
     * Sends the phone's local clock to the device as year, month, day, hour, minute and second. A
     * last byte gives the display mode: 0 when is24Hour is true, 1 otherwise. The reply comes back
     * as COMMAND_SET_TIME, and haveNewData reports it as action_set_time with no payload.
     */
    public void setTime(boolean is24Hour) {
        Log.p(TAG, Log.Level.INFO, "setTime");

        // 获取系统时间
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());

        // The year goes as an offset from 2000 in one byte, so 2024 is sent as 24. A clock set
        // before 2000 sends 0.
        int year = cal.get(Calendar.YEAR) < 2000 ? 0 : cal.get(Calendar.YEAR) - 2000;
        // Calendar counts months from 0, so adding 1 sends January as 1 and December as 12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        Log.d(TAG, "setTime year:" + year + ", month:" + month + ", day:" + day + ", hour:" + hour + ", min:" + min + ", sec:" + sec + ", is24Hour:" + is24Hour);
        byte[] content = new byte[]{
                (byte) 0xA1,
                COMMAND_SET_TIME & 0x0ff,
                (byte) year,//year
                (byte) month,
                (byte) day,
                (byte) hour,
                (byte) min,
                (byte) sec,
                (byte) (is24Hour ? 0 : 1),
        };
        // 启动超时计时器
        identifyInterface.startTimeout(COMMAND_SET_TIME, 4 * 1000, COMMAND_SET_TIME);
        // The frame is sent only once the timeout under the same code is running; haveNewData
        // stops it when the device answers.
        btcm.packageData(mac, content);
    }

    @Override
    public void getFunctionInfo() {
        // Sends a two-byte frame with no arguments. analyzeFunctionInfo parses the reply into a
        // function_info_bp message.
        Log.p(TAG, Log.Level.INFO, "getFunctionInformation");

        byte[] content = new byte[]{(byte) 0xA1, COMMAND_GET_FUNCTION_INFORMATION & 0x0ff};
        // 启动超时计时器
        identifyInterface.startTimeout(COMMAND_GET_FUNCTION_INFORMATION, 4 * 1000, COMMAND_GET_FUNCTION_INFORMATION);
        btcm.packageData(mac, content);
    }

    public void getMemoryCountWithUserID(int UserID) {
        // Asks for the number of stored records for UserID. Only the low byte of the id is sent,
        // so 256 would go out as 0. analyzeMemoryCount handles the reply.
        Log.p(TAG, Log.Level.INFO, "getHistoryCountWithUserID", UserID);

        byte[] content = new byte[]{
                (byte) 0xA1,
                COMMAND_GET_HISTORY_COUNT & 0x0ff,
                (byte) UserID,
        };
        // 启动超时计时器
        identifyInterface.startTimeout(COMMAND_GET_HISTORY_COUNT, 4 * 1000, COMMAND_GET_HISTORY_COUNT);
        btcm.packageData(mac, content);
    }

    public void getMemoryDataWithUserID(int UserID) {
        // Asks for one packet of stored records. analyzeMemoryData calls this again with the user
        // byte from each reply until the final packet arrives, so one outside call can lead to
        // several frames and timeouts.
        Log.p(TAG, Log.Level.INFO, "getHistoryDataWithUserID", UserID);

        byte[] content = new byte[]{
                (byte) 0xA1,
                COMMAND_GET_HISTORY_DATA & 0x0ff,
                (byte) UserID,
        };
        // 启动超时计时器
        identifyInterface.startTimeout(COMMAND_GET_HISTORY_DATA, 4 * 1000, COMMAND_GET_HISTORY_DATA);
        btcm.packageData(mac, content);
    }

    public void deleteMemoryData(int UserID) {
        // The device's answer is reported as action_delete_memory_data with no payload. Nothing in
        // this method clears offlineData.
        Log.p(TAG, Log.Level.INFO, "deleteHistoryData");

        byte[] content = new byte[]{
                (byte) 0xA1,
                COMMAND_DELETE_HISTORY_DATA & 0x0ff,
                (byte) UserID,
        };
        // 启动超时计时器
        identifyInterface.startTimeout(COMMAND_DELETE_HISTORY_DATA, 4 * 1000, COMMAND_DELETE_HISTORY_DATA);
        btcm.packageData(mac, content);
    }

    @Override
    public String getCommandDescription(int command) {
        // Gives labels only for 0x60 and 0x61. Every other code, including this class's own
        // commands, gets the parent's description.
        switch (command) {
            case 0x60:
                return "getStatusOfDisplay()";
            case 0x61:
                return "setStatusOfDisplay()";
            default:
                return super.getCommandDescription(command);
        }

    }

    @Override
    public void haveNewData(int command, int whichFunction, byte[] content) {
        // The content is logged as hex before any length check, so short or malformed replies
        // still show up in the debug log.
        Log.p(TAG, Log.Level.DEBUG, "haveNewData", String.format("0x%02X", command), whichFunction, ByteBufferUtil.Bytes2HexString(content));

        // The timeout for the incoming command is stopped before dispatch, even for codes that are
        // then passed to super.haveNewData.
        identifyInterface.stopTimeout(command);
        switch (command) {
            case COMMAND_SET_TIME:
                mInsCallback.onNotify(mac, mType, "action_set_time", null);
                break;

            case COMMAND_GET_FUNCTION_INFORMATION:
                analyzeFunctionInfo(content);

                break;

            case COMMAND_GET_HISTORY_COUNT:
                analyzeMemoryCount(content);
                break;

            case COMMAND_GET_HISTORY_DATA:
                analyzeMemoryData(content);
                break;

            case COMMAND_DELETE_HISTORY_DATA:
                mInsCallback.onNotify(mac, mType, "action_delete_memory_data", null);
                break;
            default:
                super.haveNewData(command, whichFunction, content);
        }
    }

    /**
     * 解析 COMMAND_GET_FUNCTION_INFORMATION
     *
     * @param data 原始数据
     */
    private void analyzeFunctionInfo(byte[] data) {
        // The minimum length is 91 bytes: a 21-byte header, four 16-byte text fields and 6 version
        // bytes. That reaches the start of the serial-number slot at offset 91, and with exactly
        // 91 bytes getLength finds nothing there, so the serial number comes out empty. A shorter
        // reply is dropped with a warning, and no function_info_bp is sent.
        if (data == null || data.length < 21 + 16 * 4 + 6) {
            Log.p(TAG, Log.Level.WARN, "analyzeFunctionInfo", "invalid data length");
            return;
        }
        /**
         * 上次所处的状态
         */
        int lastOperatingState = 0xff & data[0];
        /**
         * 扩展功能支持有无的Flg
         */
        byte byteFlg = data[1];
        /**
         * 上气袖带型设备的标志(Bit0)
         */
        boolean upAirMeasureFlg = (byteFlg & 0x01) != 0;
        /**
         * 手臂型设备的标志(Bit1)
         */
        boolean armMeasureFlg = (byteFlg & 0x02) != 0;
        /**
         * 支持角度传感器标志(Bit2)
         */
        boolean haveAngleSensor = (byteFlg & 0x04) != 0;
        /**
         * 支持反复测量标志(Bit3)
         */
        boolean haveRepeatedlyMeasure = (byteFlg & 0x08) != 0;
        /**
         * 支持离线数据标志(Bit4)
         */
        boolean haveOffline = (byteFlg & 0x10) != 0;
        /**
         * 支持HRSD设置标志(Bit6)
         */
        boolean haveHSD = (byteFlg & 0x40) != 0;
        /**
         * 存储群组数
         */
        int memoryGroup = 0xff & data[2];
        /**
         * 存储容量
         */
        int maxMemoryCapacity = (0xff & data[3]) + data[7] * 256;
        /**
         * 拓展功能的有效标志（预留）
         */
        byteFlg = data[4];
        /**
         * 支持单位设置标志(Bit4)
         */
        boolean haveShowUnitSetting = (byteFlg & 0x10) != 0;
        /**
         * 单位设置值标志(Bit5)
         * 0：unit = mmHg  1:unit = KPa
         */
        int showUnit = (byteFlg & 0x20) >> 5;
        /**
         * 拓展功能的有效标志
         */
        byteFlg = data[6];
        /**
         * 支持角度设置标志(Bit0)
         */
        boolean haveAngleSet = (byteFlg & 0x01) != 0;
        /**
         * 支持可变量上载标志(Bit1)
         */
        boolean mutableUpload = (byteFlg & 0x02) != 0;
        /**
         * 支持自我更新标志(Bit2)
         */
        boolean selfUpdate = (byteFlg & 0x04) != 0;
        /**
         * 支持Display ON/OFF设置标志
         */
        byteFlg = data[8];
        /**
         * 支持背光设置标志(Bit0)
         */
        boolean haveBackLightSetting = (byteFlg & 0x01) != 0;
        /**
         * 支持时钟显示设置标志(Bit1)
         */
        boolean haveClockShowSetting = (byteFlg & 0x02) != 0;

        /**
         * 当前时间
         */
        int year = 0xff & data[11];
        // Bytes 11 to 16 hold year since 2000, month, day, hour, minute and second, in the same
        // order that setTime writes them.
        int month = 0xff & data[12];
        int day = 0xff & data[13];
        int hour = 0xff & data[14];
        int minute = 0xff & data[15];
        int sec = 0xff & data[16];

        // Each of bytes 18 to 20 is printed as a character and the three are joined with dots. The
        // result is only logged and is not put into the JSON.
        String testVersion = String.format("%c.%c.%c",
                (0xff & data[18]),
                (0xff & data[19]),
                (0xff & data[20]));
        Log.d(TAG, "--analyzeFunctionInfo--testVersion:" + testVersion);

        // The "20" prefix with a two-digit year puts back the century that setTime removed, so a
        // year byte of 24 and a month of 3 give "2024-03-…".
        String deviceTime = "20" + String.format(Locale.US, "%02d", year) + "-" +
                String.format(Locale.US, "%02d", month) + "-" +
                String.format(Locale.US, "%02d", day) + " " +
                String.format(Locale.US, "%02d", hour) + ":" +
                String.format(Locale.US, "%02d", minute) + ":" +
                String.format(Locale.US, "%02d", sec);

        // 箇所通讯协议
        int protocol_len = getLength(data, 21);
        // Each text field sits in a 16-byte slot, and getLength counts the text up to the first
        // zero byte so only that part is copied. The slots start at 21 for protocol, 37 for
        // accessory, 59 for manufacturer, 75 for model and 91 for serial number.
        byte[] bytesOfProtocol = new byte[protocol_len];
        System.arraycopy(data, 21, bytesOfProtocol, 0, protocol_len);
        // 附属设备名
        int accessoryName_len = getLength(data, 21 + 16);
        byte[] bytesOfAccessory = new byte[accessoryName_len];
        System.arraycopy(data, 21 + 16, bytesOfAccessory, 0, accessoryName_len);
        // 固件版本号（箇所长度：3个字节）
        byte[] bytesOfFirmwareVersion = new byte[3];
        // Firmware and hardware versions are three bytes each, at 53 and 56. They are copied at
        // fixed size with no length scan.
        System.arraycopy(data, 21 + 16 * 2, bytesOfFirmwareVersion, 0, 3);
        // 硬件版本号（箇所长度：3个字节）
        byte[] bytesOfHardwareVersion = new byte[3];
        System.arraycopy(data, 21 + 16 * 2 + 3, bytesOfHardwareVersion, 0, 3);
        // 製造商名
        int manufacture_len = getLength(data, 21 + 16 * 2 + 6);
        byte[] bytesOfManufacture = new byte[manufacture_len];
        System.arraycopy(data, 21 + 16 * 2 + 6, bytesOfManufacture, 0, manufacture_len);
        // 型號名
        int modelNumber_len = getLength(data, 21 + 16 * 3 + 6);
        byte[] bytesOfModelNumber = new byte[modelNumber_len];
        System.arraycopy(data, 21 + 16 * 3 + 6, bytesOfModelNumber, 0, modelNumber_len);
        // 序列号
        int serialNumber_len = getLength(data, 21 + 16 * 4 + 6);
        byte[] bytesOfSerialNumber = new byte[serialNumber_len];
        System.arraycopy(data, 21 + 16 * 4 + 6, bytesOfSerialNumber, 0, serialNumber_len);

        JSONObject objDeviceInfo = new JSONObject();
        try {
            /**
             * 上次所处的状态
             */
            objDeviceInfo.put("lastOperatingState", lastOperatingState);
            /**
             * 上气袖带型设备的标志(Bit0)
             */
            objDeviceInfo.put("upAirMeasureFlg", upAirMeasureFlg);
            /**
             * 手臂型设备的标志(Bit1)
             */
            objDeviceInfo.put("armMeasureFlg", armMeasureFlg);
            /**
             * 支持角度传感器标志(Bit2)
             */
            objDeviceInfo.put("haveAngleSensor", haveAngleSensor);
            /**
             * 支持反复测量标志(Bit3)
             */
            objDeviceInfo.put("haveRepeatedlyMeasure", haveRepeatedlyMeasure);
            /**
             * 支持离线数据标志(Bit4)
             */
            objDeviceInfo.put("haveOffline", haveOffline);
            /**
             * 支持HRSD设置标志(Bit6)
             */
            objDeviceInfo.put("haveHSD", haveHSD);
            /**
             * 存储最大群组
             */
            objDeviceInfo.put("memoryGroup", memoryGroup);//maxGroup
            /**
             * 存储最大容量
             */
            objDeviceInfo.put("maxMemoryCapacity", maxMemoryCapacity);//maxUserStorage
            /**
             * 支持单位设置标志(Bit4)
             */
            objDeviceInfo.put("haveShowUnitSetting", haveShowUnitSetting);
            /**
             * 单位设置值标志(Bit5)
             * 0：unit = mmHg  1:unit = KPa
             */
            objDeviceInfo.put("showUnit", showUnit);
            /**
             * 支持角度设置标志(Bit0)
             */
            objDeviceInfo.put("haveAngleSet", haveAngleSet);
            /**
             * 支持可变量上载标志(Bit1)
             */
            objDeviceInfo.put("mutableUpload", mutableUpload);
            /**
             * 支持自我更新标志(Bit2)
             */
            objDeviceInfo.put("selfUpdate", selfUpdate);
            /**
             * 支持背光设置标志(Bit0)
             */
            objDeviceInfo.put("haveBackLightSetting", haveBackLightSetting);
            /**
             * 支持时钟显示设置标志(Bit1)
             */
            objDeviceInfo.put("haveClockShowSetting", haveClockShowSetting);
            /**
             * 当前时间
             */
            objDeviceInfo.put("deviceTime", deviceTime);
            /**
             * 只阅读标志
             * 0：20xx/11/12   1:11/Nov/12
             */
            objDeviceInfo.put("is24Hour", data[17] == 0);

            // All text fields are decoded as UTF-8, which every Java platform must support, so the
            // UnsupportedEncodingException branch is not reached in practice.
            String protocol = new String(bytesOfProtocol, "UTF-8");//箇所通讯协议
            String accessoryName = new String(bytesOfAccessory, "UTF-8");//附属设备名
            // Each version byte is printed as a character, so the bytes '1', '0', '2' become
            // "1.0.2", the x.x.x form that checkFirmware accepts.
            String firmwareVersion = String.format("%c.%c.%c",
                    bytesOfFirmwareVersion[0],
                    bytesOfFirmwareVersion[1], bytesOfFirmwareVersion[2]);//固件版本号（箇所长度：3个字节）
            String hardwareVersion = String.format("%c.%c.%c",
                    bytesOfHardwareVersion[0],
                    bytesOfHardwareVersion[1], bytesOfHardwareVersion[2]);
            String manufacture = new String(bytesOfManufacture, "UTF-8");//製造商名
            String modelNumber = new String(bytesOfModelNumber, "UTF-8");//型號名
            String serialNumber = new String(bytesOfSerialNumber, "UTF-8");//序列号

            objDeviceInfo.put("protocol", protocol);
            objDeviceInfo.put("accessoryName", accessoryName);
            objDeviceInfo.put("firmwareVersion", firmwareVersion);
            objDeviceInfo.put("hardwareVersion", hardwareVersion);
            objDeviceInfo.put("manufacture", manufacture);
            objDeviceInfo.put("modelNumber", modelNumber);
            objDeviceInfo.put("serialNumber", serialNumber);

            // The report goes out only if every put succeeds. A JSONException skips onNotify and
            // is only logged.
            mInsCallback.onNotify(mac, mType, "function_info_bp", objDeviceInfo.toString());
        } catch (JSONException e) {
            Log.p(TAG, Log.Level.WARN, "Exception", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断箇所的长度
     *
     * @param data   原始数据
     * @param offset 该箇所的偏移量
     * @return 箇所长度
     */
    private int getLength(byte[] data, int offset) {

        // Counts the non-zero bytes in a row starting at offset. It stops at a zero byte, at the
        // end of data, or once the count reaches 16. For example, 'A', 'B', 0 gives 2, and an
        // offset at or past data.length gives 0.
        int len = 0;
        for (int i = offset; i < data.length; i++) {
            if (data[i] != 0x00) {
                len++;
                // The check comes after the increment, so a slot with no zero byte gives 16, the
                // full slot width, even if more non-zero bytes follow.
                if (len > 15) {
                    break;
                }
            } else {
                break;
            }
        }

        return len;
    }

    /**
     * 判断Firmware的版本
     *
     * @param version 版本字符串（x.x.x）
     * @param v       要比较的版本数值
     *
     * @return -1：低于v或格式不符  0：等于v  1：高于v
     */
    private int checkFirmware(String version, int v) {
        // If the pattern digit.digit.digit appears in version, the first three dot-separated parts
        // are weighted as hundreds, tens and units, so "1.0.2" becomes 102 and is compared with v.
        // A version without the pattern returns -1, the same result as an older version.
        Pattern pattern = Pattern.compile("\\d\\.\\d\\.\\d");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            String[] item = version.split("\\.");

            int iVersion = Integer.parseInt(item[0]) * 100 + Integer.parseInt(item[1]) * 10 + Integer.parseInt(item[2]);

            if (iVersion < v) {
                return -1;
            } else if (iVersion == v) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 解析 COMMAND_GET_HISTORY_COUNT
     *
     * @param data 原始数据
     */
    private void analyzeMemoryCount(byte[] data) {
        // A null reply or one shorter than two bytes is dropped with a warning, and no count is
        // reported.
        if (data == null || data.length < 2) {
            Log.p(TAG, Log.Level.WARN, "analyzeMemoryCount", "invalid data length");
            return;
        }

        // The count is a big-endian 16-bit value from 0 to 65535; the bytes 0x01, 0x2C give 300.
        int memoryCount = (0xff & data[0]) * 256 + (0xff & data[1]);

        JSONObject objMemoryCount = new JSONObject();
        try {
            objMemoryCount.put("memoryCount", memoryCount);

            mInsCallback.onNotify(mac, mType, "action_get_memory_count", objMemoryCount.toString());
        } catch (JSONException e) {
            Log.p(TAG, Log.Level.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * 解析 COMMAND_GET_HISTORY_DATA
     *
     * @param data 原始数据
     */
    private void analyzeMemoryData(byte[] data) {
        // Byte 0 of each packet carries the user id and byte 1 marks whether more packets follow.
        // The rest holds record bytes.
        if (data == null || data.length < 2) {
            Log.p(TAG, Log.Level.WARN, "analyzeMemoryData", "invalid data length");
            return;
        }
        // Merges the part of data from index 2 to data.length - 1, as cut by bytesCutt, onto the
        // bytes already buffered from earlier packets of this download.
        offlineData = ByteBufferUtil.BufferMerger(offlineData, ByteBufferUtil.bytesCutt(2, data.length - 1, data));
        //结束包
        if (data[1] == 0x00) {
            if (offlineData != null){
                convertOffline(offlineData);
                // The next download then starts from an empty buffer.
                offlineData = null;
            }
        } else {
            // Any other value in byte 1 asks for the next packet for the user id in byte 0, which
            // also starts a fresh timeout.
            getMemoryDataWithUserID(0xff & data[0]);
        }
    }

    private void convertOffline(byte[] data) {

        JSONArray jsArrMemoryData = new JSONArray();

        // Each record is 12 bytes. Bytes past the last full record are ignored, so 30 bytes give 2
        // records.
        int dataLen = data.length / 12;
        for (int j = 0; j < dataLen; j++) {
            // Bytes 0 to 5 of a record are year since 2000, month, day, hour, minute and second.
            // They are rebuilt into the form "20yy-MM-dd HH:mm:ss".
            int year = 0xff & (data[j * 12]);
            int month = 0xff & (data[j * 12 + 1]);
            int day = 0xff & (data[j * 12 + 2]);
            int hour = 0xff & (data[j * 12 + 3]);
            int minute = 0xff & (data[j * 12 + 4]);
            int sec = 0xff & (data[j * 12 + 5]);
            String time = "20" + String.format(Locale.US, "%02d", year) + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day) + " " + String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute) + ":" + String.format(Locale.US, "%02d", sec);

            // 收缩压 = 舒张压 + 差值
            int sysDiff = 0xff & data[j * 12 + 6];
            int dia = 0xff & data[j * 12 + 7];
            // Systolic pressure is not stored directly: byte 6 is its difference above diastolic,
            // so a diastolic of 80 and a difference of 40 give 120. Both bytes are unsigned, so
            // sys can range from 0 to 510.
            int sys = dia + sysDiff;
            int pulse = 0xff & data[j * 12 + 8];
            // Byte 9 is the schemeID and byte 10 holds flag bits: bit 0 is isRightTime, bit 7 is
            // irregular heartbeat and bit 6 is body movement. Byte 11 of a record is not read.
            int schemeID = 0xff & data[j * 12 + 9];
            int ahrFlg = 0xff & data[j * 12 + 10];
            boolean isRightTime = (ahrFlg & 0x01) != 0;
            boolean ihb = (ahrFlg & 0x80) != 0;
            boolean bm = (ahrFlg & 0x40) != 0;

            // Java adds the three ints before appending the empty string, so 40, 70 and 80 give
            // "190". That text, the mac and the timestamp of time go to getBPDataID, and the
            // result is hashed with MD5.
            String dataID = MD5.md5String(ByteBufferUtil.getBPDataID(mac, sysDiff + pulse + dia + "", ByteBufferUtil.String2TS(time)));

            // Records one statistics point for each decoded record, with its time, the device type
            // and the mac.
            StatisticalManager.getInstance().statisticalPoint(2, time,mType, mac);

            JSONObject jsObjMemoryData = new JSONObject();
            try {
                jsObjMemoryData.put("time", time);
                jsObjMemoryData.put("sys", sys);
                jsObjMemoryData.put("dia", dia);
                jsObjMemoryData.put("heartRate", pulse);
                jsObjMemoryData.put("schemeID", schemeID);
                jsObjMemoryData.put("irregular", ihb);
                jsObjMemoryData.put("bodyMovement", bm);
                jsObjMemoryData.put("dataID", dataID);
                // 判断时间是否正确
                jsObjMemoryData.put("isRightTime", isRightTime);
            } catch (JSONException e) {
                // A failing put leaves a partly filled object, and that object is still added to
                // the array.
                e.printStackTrace();
            }
            jsArrMemoryData.put(jsObjMemoryData);
        }

        JSONObject jsObjContainer = new JSONObject();
        try {
            jsObjContainer.put("memoryData", jsArrMemoryData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The message is sent even when no full record was decoded; memoryData is then an empty
        // array.
        mInsCallback.onNotify(mac, mType, "action_get_memory_data", jsObjContainer.toString());
    }

    /**
     * 解析设备返回的错误码
     *
     * @param content 原始数据
     */
    private void analyzeErrorNum(byte[] content) {
        // Reads one unsigned error byte from 0 to 255. It adds the device type and the text from
        // descriptionOfError, then reports error_bp. A null or empty content only logs a warning.
        if (content == null || content.length < 1) {
            Log.p(TAG, Log.Level.WARN, "analyzeErrorNum", "invalid data length");
            return;
        }
        int error = 0xff & content[0];

        JSONObject objError = new JSONObject();
        try {
            objError.put("type", mType);
            objError.put("error", error);
            objError.put("description", descriptionOfError(error));

            mInsCallback.onNotify(mac, mType, "error_bp", objError.toString());
        } catch (JSONException e) {
            Log.p(TAG, Log.Level.WARN, "Exception", e.getMessage());
        }
    }

}
