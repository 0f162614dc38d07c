package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of BatteryHistoryVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class BatteryHistoryVOInfo implements EntityInfo<BatteryHistoryVO> {
    public static final String ENTITY_NAME = "BatteryHistoryVO";

    public static final int ENTITY_NUMBER = 1;
    public static final long ENTITY_UID = 8141481742924647959L;

    public static final BatteryHistoryVOInfo ENTITY_ID = new BatteryHistoryVOInfo();

    public static final Property<BatteryHistoryVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<BatteryHistoryVO> BATTERY_LEVEL = new Property<>(ENTITY_ID, 1, 2, int.class, "batteryLevel");
    public static final Property<BatteryHistoryVO> BATTERY_STATUS = new Property<>(ENTITY_ID, 2, 3, int.class, "batteryStatus");
    public static final Property<BatteryHistoryVO> VOLTAGE = new Property<>(ENTITY_ID, 3, 4, float.class, "voltage");
    public static final Property<BatteryHistoryVO> TEMP_C = new Property<>(ENTITY_ID, 4, 5, float.class, "tempC");
    public static final Property<BatteryHistoryVO> BRIGHTNESS = new Property<>(ENTITY_ID, 5, 6, int.class, "brightness");
    public static final Property<BatteryHistoryVO> TIME_STAMP = new Property<>(ENTITY_ID, 6, 7, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<BatteryHistoryVO>[] ALL_PROPERTIES = new Property[]{
            ID, BATTERY_LEVEL, BATTERY_STATUS, VOLTAGE, TEMP_C, BRIGHTNESS, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            6505680025982834044L, 357447372947522779L, 3404513511506903387L, 3270496573559822736L, 7543888826096541794L, 547855398833874345L, 298626875631030589L};

    public static final BatteryHistoryVOBinder INSTANCE = new BatteryHistoryVOBinder();

    static final class BatteryHistoryVOBinder implements IdGetter<BatteryHistoryVO> {
        @Override
        public long getId(BatteryHistoryVO object) {
            return object.id;
        }
    }

    @Override
    public String getEntityName() {
        return ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return ENTITY_NAME;
    }

    @Override
    public Class<BatteryHistoryVO> getEntityClass() {
        return BatteryHistoryVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<BatteryHistoryVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<BatteryHistoryVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<BatteryHistoryVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<BatteryHistoryVO> getCursorFactory() {
        return new BatteryHistoryVOCursor.BatteryHistoryVOCursorFactory();
    }
}
