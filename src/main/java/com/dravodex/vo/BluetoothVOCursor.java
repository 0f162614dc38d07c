/*
 * Saves BluetoothVO objects through ObjectBox. The store creates instances via the nested factory,
 * and put maps all five fields onto one collect313311 call, using property IDs cached from
 * BluetoothVOInfo. ID reads go through the shared binder.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class BluetoothVOCursor extends Cursor<BluetoothVO> {
    private final static BluetoothVOInfo.BluetoothVOBinder binder = BluetoothVOInfo.INSTANCE;

    static final class BluetoothVOCursorFactory implements io.objectbox.internal.CursorFactory<BluetoothVO> {
        @Override
        public Cursor<BluetoothVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
            return new BluetoothVOCursor(tx, cursorHandle, boxStorePtr);
        }
    }

    /**
     * IDs are fixed when the class loads. A slot passed with ID 0 is ignored by the collect call.
     */
    private static final int stateId = BluetoothVOInfo.STATE.id;
    private static final int scanStateId = BluetoothVOInfo.SCAN_STATE.id;
    private static final int aclConnectedStateId = BluetoothVOInfo.ACL_CONNECTED_STATE.id;
    private static final int connectedDeviceCountId = BluetoothVOInfo.CONNECTED_DEVICE_COUNT.id;
    private static final int timeStampId = BluetoothVOInfo.TIME_STAMP.id;

    public BluetoothVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BluetoothVOInfo.ENTITY_ID, boxStore);
    }

    @Override
    public long getId(BluetoothVO entity) {
        return binder.getId(entity);
    }

    /** @return The ID of the entity. */
    @Override
    public long put(BluetoothVO entity) {
        // Every field fits in a single call, so FIRST and COMPLETE are combined. The four string
        // and byte-array slots are unused. timeStamp, state and scanState take the three long
        // slots. aclConnectedState and connectedDeviceCount take two of the three int slots, and
        // the float and double slots stay empty. The returned ID is assigned to entity.id.
        return entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                                0, null, 0, null, 0, null, 0, null,
                                timeStampId, entity.timeStamp, stateId,
                                entity.state, scanStateId, entity.scanState,
                                aclConnectedStateId, entity.aclConnectedState,
                                connectedDeviceCountId, entity.connectedDeviceCount,
                                0, 0, 0, 0, 0, 0);
    }
}
