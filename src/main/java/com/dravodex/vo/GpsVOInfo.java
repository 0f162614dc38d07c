package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of GpsVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class GpsVOInfo implements EntityInfo<GpsVO> {
    public static final String ENTITY_NAME = "GpsVO";

    public static final int ENTITY_NUMBER = 4;
    public static final long ENTITY_UID = 1043563983565757784L;

    public static final GpsVOInfo ENTITY_ID = new GpsVOInfo();

    public static final Property<GpsVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<GpsVO> IS_ENABLED = new Property<>(ENTITY_ID, 1, 2, int.class, "isEnabled");
    public static final Property<GpsVO> GPS_STATUS = new Property<>(ENTITY_ID, 2, 3, int.class, "gpsStatus");
    public static final Property<GpsVO> TIME_STAMP = new Property<>(ENTITY_ID, 3, 4, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<GpsVO>[] ALL_PROPERTIES = new Property[]{
            ID, IS_ENABLED, GPS_STATUS, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            2636908922118229768L, 8000897098206601001L, 247533582402279483L, 1368190269734428141L};

    public static final GpsVOBinder INSTANCE = new GpsVOBinder();

    static final class GpsVOBinder implements IdGetter<GpsVO> {
        @Override
        public long getId(GpsVO object) {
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
    public Class<GpsVO> getEntityClass() {
        return GpsVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<GpsVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<GpsVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<GpsVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<GpsVO> getCursorFactory() {
        return new GpsVOCursor.GpsVOCursorFactory();
    }
}
