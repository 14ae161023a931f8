/*
 * Keeps one open RecordStore and works in two-step calls: readRecord then readValue, or
 * prepareWrite then writeValue. value and record carry the state between each pair of calls. Each
 * int is stored as four bytes, high byte first.
 */
package jalrania;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * What must survive a restart, one int a record in the phone's record store: 1-3 best score for
 * difficulty 1-3, 5 difficulty, 6 sound, 7 vibration, 8 the stage to continue from. A failure of
 * the store is caught here, so no call throws.
 */
class SaveStore {

    private RecordStore store;
    private int value;
    private int record;

    /** Opens the store, creating it the first time. */
    void open() {
        try {
            store = RecordStore.openRecordStore("jalrania", true);
        } catch (RecordStoreException e) {
            store = null;
        }
    }

    /**
     * Loads record n. Returns false when it is missing or empty; readValue then gives 0.
     */
    boolean readRecord(int n) {
        // Cleared first, so any failed read leaves readValue at 0.
        value = 0;
        if (store == null)
            return false;
        try {
            byte[] data = store.getRecord(n);
            if (data == null || data.length < 4)
                return false;
            // High byte first: the bytes 0, 0, 1, 44 give 256 + 44 = 300.
            value = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /** The int held by the record last read. */
    int readValue() {
        return value;
    }

    /**
     * Makes record n the one writeValue stores. The store numbers records 1, 2, 3 ... as they are
     * added, so empty ones are added up to n.
     */
    void prepareWrite(int n) {
        record = n;
        if (store == null)
            return;
        try {
            // With records 1 and 2 present, the next ID is 3, so prepareWrite(5) adds empty
            // records 3, 4 and 5.
            while (store.getNextRecordID() <= n)
                store.addRecord(null, 0, 0);
        } catch (RecordStoreException e) {
        }
    }

    /** Stores value as the int at byte position of the record that prepareWrite chose. */
    void writeValue(int value, int position) {
        // The whole record is replaced by position + 4 bytes, with the bytes before position left
        // 0; readRecord reads only bytes 0 to 3.
        byte[] data = new byte[position + 4];
        data[position] = (byte) (value >> 24);
        data[position + 1] = (byte) (value >> 16);
        data[position + 2] = (byte) (value >> 8);
        data[position + 3] = (byte) value;
        if (store == null)
            return;
        try {
            store.setRecord(record, data, 0, data.length);
        } catch (RecordStoreException e) {
        }
    }
}
