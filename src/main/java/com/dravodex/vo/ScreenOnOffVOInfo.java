package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of ScreenOnOffVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class ScreenOnOffVOInfo implements EntityInfo<ScreenOnOffVO> {
    public static final String ENTITY_NAME = "ScreenOnOffVO";

    public static final int ENTITY_NUMBER = 6;
    public static final long ENTITY_UID = 4470998335929849277L;

    public static final ScreenOnOffVOInfo ENTITY_ID = new ScreenOnOffVOInfo();

    public static final Property<ScreenOnOffVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<ScreenOnOffVO> SCREEN_ON = new Property<>(ENTITY_ID, 1, 2, int.class, "screenOn");
    public static final Property<ScreenOnOffVO> TIME_STAMP = new Property<>(ENTITY_ID, 2, 3, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<ScreenOnOffVO>[] ALL_PROPERTIES = new Property[]{
            ID, SCREEN_ON, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            3994545471329384237L, 1303465575448244735L, 5114730933339483909L};

    public static final ScreenOnOffVOBinder INSTANCE = new ScreenOnOffVOBinder();

    static final class ScreenOnOffVOBinder implements IdGetter<ScreenOnOffVO> {
        @Override
        public long getId(ScreenOnOffVO object) {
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
    public Class<ScreenOnOffVO> getEntityClass() {
        return ScreenOnOffVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<ScreenOnOffVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<ScreenOnOffVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<ScreenOnOffVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<ScreenOnOffVO> getCursorFactory() {
        return new ScreenOnOffVOCursor.ScreenOnOffVOCursorFactory();
    }
}
