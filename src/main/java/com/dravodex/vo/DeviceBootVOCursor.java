/*
 * Saves DeviceBootVO objects through ObjectBox. The store creates instances via the nested
 * factory, and put writes the two persisted fields in one native collect call using property IDs
 * cached from DeviceBootVOInfo.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class DeviceBootVOCursor extends Cursor<DeviceBootVO> {
    private final static DeviceBootVOInfo.DeviceBootVOBinder binder = DeviceBootVOInfo.INSTANCE;

    static final class DeviceBootVOCursorFactory implements io.objectbox.internal.CursorFactory<DeviceBootVO> {
        @Override
        public Cursor<DeviceBootVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
            return new DeviceBootVOCursor(tx, cursorHandle, boxStorePtr);
        }
    }

    private static final int bootTimeId = DeviceBootVOInfo.BOOT_TIME.id;
    private static final int timeStampId = DeviceBootVOInfo.TIME_STAMP.id;

    public DeviceBootVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceBootVOInfo.ENTITY_ID, boxStore);
    }

    @Override
    public long getId(DeviceBootVO entity) {
        return binder.getId(entity);
    }

    /** @return The ID of the entity. */
    @Override
    public long put(DeviceBootVO entity) {
        // collect004000 takes four long slots. bootTime and timeStamp fill the first two, and the
        // last two are passed with ID 0 and so stay unused. One call carries both flags, and its
        // returned ID is stored on the entity.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                        bootTimeId, entity.bootTime, timeStampId, entity.timeStamp,
                        0, 0, 0, 0);
    }
}
