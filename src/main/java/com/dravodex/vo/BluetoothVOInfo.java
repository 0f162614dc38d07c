package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of BluetoothVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class BluetoothVOInfo implements EntityInfo<BluetoothVO> {
    public static final String ENTITY_NAME = "BluetoothVO";

    public static final int ENTITY_NUMBER = 2;
    public static final long ENTITY_UID = 2845149656415109274L;

    public static final BluetoothVOInfo ENTITY_ID = new BluetoothVOInfo();

    public static final Property<BluetoothVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<BluetoothVO> STATE = new Property<>(ENTITY_ID, 1, 2, int.class, "state");
    public static final Property<BluetoothVO> SCAN_STATE = new Property<>(ENTITY_ID, 2, 3, int.class, "scanState");
    public static final Property<BluetoothVO> ACL_CONNECTED_STATE = new Property<>(ENTITY_ID, 3, 4, int.class, "aclConnectedState");
    public static final Property<BluetoothVO> CONNECTED_DEVICE_COUNT = new Property<>(ENTITY_ID, 4, 5, int.class, "connectedDeviceCount");
    public static final Property<BluetoothVO> TIME_STAMP = new Property<>(ENTITY_ID, 5, 6, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<BluetoothVO>[] ALL_PROPERTIES = new Property[]{
            ID, STATE, SCAN_STATE, ACL_CONNECTED_STATE, CONNECTED_DEVICE_COUNT, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            8292026576722954952L, 8882237033937963564L, 8094627878503652191L, 5067915299075084801L, 1766778720437529177L, 1546095966654346524L};

    public static final BluetoothVOBinder INSTANCE = new BluetoothVOBinder();

    static final class BluetoothVOBinder implements IdGetter<BluetoothVO> {
        @Override
        public long getId(BluetoothVO object) {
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
    public Class<BluetoothVO> getEntityClass() {
        return BluetoothVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<BluetoothVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<BluetoothVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<BluetoothVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<BluetoothVO> getCursorFactory() {
        return new BluetoothVOCursor.BluetoothVOCursorFactory();
    }
}
