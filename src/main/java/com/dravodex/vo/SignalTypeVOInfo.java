package com.dravodex.vo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata of SignalTypeVO: its properties with the ids of the model that
 * database.DatabaseBuilder builds, the id getter and the cursor factory.
 */
public final class SignalTypeVOInfo implements EntityInfo<SignalTypeVO> {
    public static final String ENTITY_NAME = "SignalTypeVO";

    public static final int ENTITY_NUMBER = 7;
    public static final long ENTITY_UID = 7608837984925513466L;

    public static final SignalTypeVOInfo ENTITY_ID = new SignalTypeVOInfo();

    public static final Property<SignalTypeVO> ID = new Property<>(ENTITY_ID, 0, 1, long.class, "id", true, "id");
    public static final Property<SignalTypeVO> GENERATION = new Property<>(ENTITY_ID, 1, 2, int.class, "generation");
    public static final Property<SignalTypeVO> SIGNAL_STRENGTH_RATING = new Property<>(ENTITY_ID, 2, 3, int.class, "signalStrengthRating");
    public static final Property<SignalTypeVO> SIGNAL_STATUS = new Property<>(ENTITY_ID, 3, 4, int.class, "signalStatus");
    public static final Property<SignalTypeVO> TIME_STAMP = new Property<>(ENTITY_ID, 4, 5, long.class, "timeStamp");

    @SuppressWarnings("unchecked")
    public static final Property<SignalTypeVO>[] ALL_PROPERTIES = new Property[]{
            ID, GENERATION, SIGNAL_STRENGTH_RATING, SIGNAL_STATUS, TIME_STAMP};

    /** Uids of the properties, in the order of ALL_PROPERTIES. */
    public static final long[] PROPERTY_UIDS = {
            1010706515729339484L, 1294144517931662080L, 2241497151737345540L, 1021982918350831979L, 5430940373142556393L};

    public static final SignalTypeVOBinder INSTANCE = new SignalTypeVOBinder();

    static final class SignalTypeVOBinder implements IdGetter<SignalTypeVO> {
        @Override
        public long getId(SignalTypeVO object) {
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
    public Class<SignalTypeVO> getEntityClass() {
        return SignalTypeVO.class;
    }

    @Override
    public int getEntityId() {
        return ENTITY_NUMBER;
    }

    @Override
    public Property<SignalTypeVO>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public Property<SignalTypeVO> getIdProperty() {
        return ID;
    }

    @Override
    public IdGetter<SignalTypeVO> getIdGetter() {
        return INSTANCE;
    }

    @Override
    public CursorFactory<SignalTypeVO> getCursorFactory() {
        return new SignalTypeVOCursor.SignalTypeVOCursorFactory();
    }
}
