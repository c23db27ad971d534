package com.ellelor.communication.base.ble;

import android.util.SparseArray;

/**
 * An advertisement's AD structures (length, type, data); here the manufacturer-specific data, by
 * company id.
 */
public class ScanRecord {
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final SparseArray<byte[]> manufacturerSpecificData;

    private ScanRecord(SparseArray<byte[]> manufacturerSpecificData) {
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /** Reads structures until a zero length or the end; a structure running past the end stops it. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int pos = 0;
        while (scanRecord != null && pos < scanRecord.length) {
            int length = scanRecord[pos++] & 0xff;
            if (length == 0 || pos + length > scanRecord.length) break;
            int type = scanRecord[pos] & 0xff;
            if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                // The company id is little-endian and comes first.
                int companyId = ((scanRecord[pos + 2] & 0xff) << 8) | (scanRecord[pos + 1] & 0xff);
                byte[] data = new byte[length - 3];
                System.arraycopy(scanRecord, pos + 3, data, 0, data.length);
                manufacturerData.put(companyId, data);
            }
            pos += length;
        }
        return new ScanRecord(manufacturerData);
    }
}
