/*
 * Saves BatteryHistoryVO objects through ObjectBox. The store gets instances from the nested
 * factory, and put spreads the entity's fields over the native collect slots, using the property
 * IDs cached in static fields. Each put makes two collect calls on the same native cursor, and
 * they must run in FIRST then COMPLETE order.
 */
package com.dravodex.vo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class BatteryHistoryVOCursor extends Cursor<BatteryHistoryVO> {
  private final static BatteryHistoryVOInfo.BatteryHistoryVOBinder binder = BatteryHistoryVOInfo.INSTANCE;

  static final class BatteryHistoryVOCursorFactory implements io.objectbox.internal.CursorFactory<BatteryHistoryVO> {
    @Override
    public Cursor<BatteryHistoryVO> createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePtr) {
      return new BatteryHistoryVOCursor(tx, cursorHandle, boxStorePtr);
    }
  }

  /**
   * Property IDs are read once from the Info class. A collect slot passed with ID 0 is left
   * unused.
   */
  private static final int batteryLevelId = BatteryHistoryVOInfo.BATTERY_LEVEL.id;
  private static final int batteryStatusId = BatteryHistoryVOInfo.BATTERY_STATUS.id;
  private static final int voltageId = BatteryHistoryVOInfo.VOLTAGE.id;
  private static final int tempCId = BatteryHistoryVOInfo.TEMP_C.id;
  private static final int brightnessId = BatteryHistoryVOInfo.BRIGHTNESS.id;
  private static final int timeStampId = BatteryHistoryVOInfo.TIME_STAMP.id;

  public BatteryHistoryVOCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, BatteryHistoryVOInfo.ENTITY_ID, boxStore);
  }

  @Override
  public long getId(BatteryHistoryVO entity) {
    return binder.getId(entity);
  }

  /**
   * Writes the properties in two native calls; the second one completes the put.
   * @return The ID of the entity.
   */
  @Override
  public long put(BatteryHistoryVO entity) {
    // collect313311 has only one float slot, and both voltage and tempC need it, so voltage goes
    // in this call. timeStamp, batteryLevel and batteryStatus take the three long slots, and
    // brightness takes the first int slot. The key is 0 because only the completing call uses it.
    collect313311(cursor, 0, PUT_FLAG_FIRST,
                          0, null, 0, null, 0, null, 0, null,
                          timeStampId, entity.timeStamp,
                          batteryLevelId, entity.batteryLevel,
                          batteryStatusId, entity.batteryStatus,
                          brightnessId, entity.brightness,
                          0, 0, 0, 0,
                          voltageId, entity.voltage,
                          0, (double) 0);
    // tempC fills the float slot in the completing call, which uses entity.id as its key. The ID
    // this call returns is stored back on the entity.
    return entity.id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                          0, null, 0, null, 0, null, 0, null,
                          0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, tempCId, entity.tempC, 0, (double)0);
  }
}
