package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of DeviceBootVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class DeviceBootVOInfo implements EntityInfo<DeviceBootVO> {
    public static final String ENTITY_NAME = "DeviceBootVO";

    public static final int ENTITY_NUMBER = 3;
    public static final long ENTITY_UID = 5076257445557040457L;

    public static final DeviceBootVOInfo ENTITY_ID = new DeviceBootVOInfo();

    public static final Property<DeviceBootVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<DeviceBootVO> BOOT_TIME = new Property<>(ENTITY_ID, 1, 2, long.class, "bootTime");
    public static final Property<DeviceBootVO> TIME_STAMP = new Property<>(ENTITY_ID, 2, 3, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<DeviceBootVO>[] ALL_PROPERTIES = new Property[]{
            ID, BOOT_TIME, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            7759221805630890571L, 3549375154840789078L, 4125089573596940805L};

    public static final DeviceBootVOBinder INSTANCE = new DeviceBootVOBinder();

    static final class DeviceBootVOBinder implements IdGetter<DeviceBootVO> {
        @Override
        public long getId(DeviceBootVO object) {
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
    public Class<DeviceBootVO> getEntityClass() {
        return DeviceBootVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<DeviceBootVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceBootVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<DeviceBootVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<DeviceBootVO> getCursorFactory() {
        return new DeviceBootVOCursor.DeviceBootVOCursorFactory();
    }
}
