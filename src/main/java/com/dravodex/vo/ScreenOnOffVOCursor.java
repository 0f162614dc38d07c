/*
 * Saves ScreenOnOffVO objects through ObjectBox. The nested factory gives the store new cursors,
 * and put writes timeStamp and screenOn with one native call using property IDs cached from
 * ScreenOnOffVOInfo.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class ScreenOnOffVOCursor extends Cursor<ScreenOnOffVO> {
    private final static ScreenOnOffVOInfo.ScreenOnOffVOBinder binder = ScreenOnOffVOInfo.INSTANCE;

    static final class ScreenOnOffVOCursorFactory implements io.objectbox.internal.CursorFactory<ScreenOnOffVO> {
        @Override
        public Cursor<ScreenOnOffVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
            return new ScreenOnOffVOCursor(tx, cursorHandle, boxStorePtr);
        }
    }

    private static final int screenOnId = ScreenOnOffVOInfo.SCREEN_ON.id;
    private static final int timeStampId = ScreenOnOffVOInfo.TIME_STAMP.id;

    public ScreenOnOffVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ScreenOnOffVOInfo.ENTITY_ID, boxStore);
    }

    @Override
    public long getId(ScreenOnOffVO entity) {
        return binder.getId(entity);
    }

    /** @return The ID of the entity. */
    @Override
    public long put(ScreenOnOffVO entity) {
        // timeStamp and screenOn take the first two long slots, and the remaining two slots carry
        // ID 0 so they are ignored. One call with both flags finishes the put, and its returned ID
        // is stored back on the entity.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                            timeStampId, entity.timeStamp, screenOnId,
                            entity.screenOn, 0, 0, 0, 0);
    }
}
