/*
 * Saves SignalTypeVO objects through ObjectBox. The store creates instances through the nested
 * factory, and put writes the four persisted fields in one native call using property IDs cached
 * from SignalTypeVOInfo.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class SignalTypeVOCursor extends Cursor<SignalTypeVO> {
    private final static SignalTypeVOInfo.SignalTypeVOBinder binder = SignalTypeVOInfo.INSTANCE;

    static final class SignalTypeVOCursorFactory implements io.objectbox.internal.CursorFactory<SignalTypeVO> {
        @Override
        public Cursor<SignalTypeVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
            return new SignalTypeVOCursor(tx, cursorHandle, boxStorePtr);
        }
    }

    /**
     * These are read once from the Info class and are the only per-property values that put needs.
     */
    private static final int generationId = SignalTypeVOInfo.GENERATION.id;
    private static final int signalStrengthRatingId = SignalTypeVOInfo.SIGNAL_STRENGTH_RATING.id;
    private static final int signalStatusId = SignalTypeVOInfo.SIGNAL_STATUS.id;
    private static final int timeStampId = SignalTypeVOInfo.TIME_STAMP.id;

    public SignalTypeVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SignalTypeVOInfo.ENTITY_ID, boxStore);
    }

    @Override
    public long getId(SignalTypeVO entity) {
        return binder.getId(entity);
    }

    /** @return The ID of the entity. */
    @Override
    public long put(SignalTypeVO entity) {
        // The four fields fill every long slot of collect004000, so the int fields are widened to
        // long. Sentinel values such as Integer.MIN_VALUE are stored as they are. Both flags go in
        // one call, and the returned ID becomes entity.id.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                                timeStampId, entity.timeStamp, generationId,
                                entity.generation, signalStrengthRatingId,
                                entity.signalStrengthRating, signalStatusId,
                                entity.signalStatus);
    }
}
