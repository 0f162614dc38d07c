/*
 * Saves GpsVO objects through ObjectBox. The nested factory gives the store new cursors, and put
 * writes timeStamp, isEnabled and gpsStatus in a single native call using property IDs cached from
 * GpsVOInfo.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class GpsVOCursor extends Cursor<GpsVO> {
  private final static GpsVOInfo.GpsVOBinder binder = GpsVOInfo.INSTANCE;

  static final class GpsVOCursorFactory implements io.objectbox.internal.CursorFactory<GpsVO> {
    @Override
    public Cursor<GpsVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
      return new GpsVOCursor(tx, cursorHandle, boxStorePtr);
    }
  }

  private static final int isEnabledId = GpsVOInfo.IS_ENABLED.id;
  private static final int gpsStatusId = GpsVOInfo.GPS_STATUS.id;
  private static final int timeStampId = GpsVOInfo.TIME_STAMP.id;

  public GpsVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, GpsVOInfo.ENTITY_ID, boxStore);
  }

  @Override
  public long getId(GpsVO entity) {
    return binder.getId(entity);
  }

  /** @return The ID of the entity. */
  @Override
  public long put(GpsVO entity) {
    // Three of collect004000's four long slots are used, so isEnabled and gpsStatus are passed as
    // long values. The fourth slot has ID 0. The new or existing ID is written back to entity.id.
    return entity.id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
            timeStampId, entity.timeStamp, isEnabledId, entity.isEnabled,
            gpsStatusId, entity.gpsStatus, 0, 0);
  }
}
