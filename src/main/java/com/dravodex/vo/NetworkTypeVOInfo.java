package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of NetworkTypeVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class NetworkTypeVOInfo implements EntityInfo<NetworkTypeVO> {
    public static final String ENTITY_NAME = "NetworkTypeVO";

    public static final int ENTITY_NUMBER = 5;
    public static final long ENTITY_UID = 1000720540203976643L;

    public static final NetworkTypeVOInfo ENTITY_ID = new NetworkTypeVOInfo();

    public static final Property<NetworkTypeVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<NetworkTypeVO> WIFI_ENABLED = new Property<>(ENTITY_ID, 1, 2, int.class, "wifiEnabled");
    public static final Property<NetworkTypeVO> WIFI_CONNECTED = new Property<>(ENTITY_ID, 2, 3, int.class, "wifiConnected");
    public static final Property<NetworkTypeVO> MOBILE_CONNECTED = new Property<>(ENTITY_ID, 3, 4, int.class, "mobileConnected");
    public static final Property<NetworkTypeVO> TIME_STAMP = new Property<>(ENTITY_ID, 4, 5, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<NetworkTypeVO>[] ALL_PROPERTIES = new Property[]{
            ID, WIFI_ENABLED, WIFI_CONNECTED, MOBILE_CONNECTED, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            142545738399455358L, 162813492822345301L, 1230274559710614443L, 4463568266652379764L, 2650209404581585989L};

    public static final NetworkTypeVOBinder INSTANCE = new NetworkTypeVOBinder();

    static final class NetworkTypeVOBinder implements IdGetter<NetworkTypeVO> {
        @Override
        public long getId(NetworkTypeVO object) {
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
    public Class<NetworkTypeVO> getEntityClass() {
        return NetworkTypeVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<NetworkTypeVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<NetworkTypeVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<NetworkTypeVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<NetworkTypeVO> getCursorFactory() {
        return new NetworkTypeVOCursor.NetworkTypeVOCursorFactory();
    }
}
