/*
 * Saves NetworkTypeVO objects through ObjectBox. The store creates instances through the nested
 * factory, and put writes all four persisted fields in one native collect call, using property IDs
 * cached from NetworkTypeVOInfo.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class NetworkTypeVOCursor extends Cursor<NetworkTypeVO> {
    private final static NetworkTypeVOInfo.NetworkTypeVOBinder binder = NetworkTypeVOInfo.INSTANCE;

    static final class NetworkTypeVOCursorFactory implements io.objectbox.internal.CursorFactory<NetworkTypeVO> {
        @Override
        public Cursor<NetworkTypeVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
            return new NetworkTypeVOCursor(tx, cursorHandle, boxStorePtr);
        }
    }

    /**
     * Each ID is read from the Info class once, when the class loads, and then reused on every
     * put.
     */
    private static final int wifiEnabledId = NetworkTypeVOInfo.WIFI_ENABLED.id;
    private static final int wifiConnectedId = NetworkTypeVOInfo.WIFI_CONNECTED.id;
    private static final int mobileConnectedId = NetworkTypeVOInfo.MOBILE_CONNECTED.id;
    private static final int timeStampId = NetworkTypeVOInfo.TIME_STAMP.id;

    public NetworkTypeVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, NetworkTypeVOInfo.ENTITY_ID, boxStore);
    }

    @Override
    public long getId(NetworkTypeVO entity) {
        return binder.getId(entity);
    }

    /** @return The ID of the entity. */
    @Override
    public long put(NetworkTypeVO entity) {
        // The four fields fill all four long slots of collect004000, so the int fields are widened
        // to long. An unset field keeps its Integer.MIN_VALUE value. Both flags are given in one
        // call, and the returned ID is assigned to entity.id.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                            timeStampId, entity.timeStamp, wifiEnabledId,
                            entity.wifiEnabled,
                            wifiConnectedId, entity.wifiConnected,
                            mobileConnectedId, entity.mobileConnected);
    }
}
