/*
 * Describes the seven history entities to ObjectBox by hand and returns a BoxStoreBuilder that
 * uses that model. builder() serializes the model from getModel() and then registers the same
 * EntityInfo objects. getModel adds each entity through buildEntity, which takes property names,
 * ids and Java types from the EntityInfo. It pairs these by position with the uid arrays of the
 * Info classes.
 */
package database;

import com.dravodex.vo.BatteryHistoryVOInfo;
import com.dravodex.vo.BluetoothVOInfo;
import com.dravodex.vo.DeviceBootVOInfo;
import com.dravodex.vo.GpsVOInfo;
import com.dravodex.vo.NetworkTypeVOInfo;
import com.dravodex.vo.ScreenOnOffVOInfo;
import com.dravodex.vo.SignalTypeVOInfo;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.ModelBuilder;
import io.objectbox.Property;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Entry point of the history store: the model of the com.dravodex.vo entities and a
 * BoxStoreBuilder that knows them.
 */
public class DatabaseBuilder {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BatteryHistoryVOInfo.ENTITY_ID);
        builder.entity(BluetoothVOInfo.ENTITY_ID);
        builder.entity(DeviceBootVOInfo.ENTITY_ID);
        builder.entity(GpsVOInfo.ENTITY_ID);
        builder.entity(NetworkTypeVOInfo.ENTITY_ID);
        builder.entity(ScreenOnOffVOInfo.ENTITY_ID);
        builder.entity(SignalTypeVOInfo.ENTITY_ID);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // SignalTypeVOInfo is the last entity added here, and its number and uid are recorded as
        // the model's last entity id.
        modelBuilder.lastEntityId(SignalTypeVOInfo.ENTITY_NUMBER, SignalTypeVOInfo.ENTITY_UID);
        // buildEntity never declares indexes or relations, so neither gets a last id.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntity(modelBuilder, BatteryHistoryVOInfo.ENTITY_ID, BatteryHistoryVOInfo.ENTITY_UID, BatteryHistoryVOInfo.PROPERTY_UIDS);
        buildEntity(modelBuilder, BluetoothVOInfo.ENTITY_ID, BluetoothVOInfo.ENTITY_UID, BluetoothVOInfo.PROPERTY_UIDS);
        buildEntity(modelBuilder, DeviceBootVOInfo.ENTITY_ID, DeviceBootVOInfo.ENTITY_UID, DeviceBootVOInfo.PROPERTY_UIDS);
        buildEntity(modelBuilder, GpsVOInfo.ENTITY_ID, GpsVOInfo.ENTITY_UID, GpsVOInfo.PROPERTY_UIDS);
        buildEntity(modelBuilder, NetworkTypeVOInfo.ENTITY_ID, NetworkTypeVOInfo.ENTITY_UID, NetworkTypeVOInfo.PROPERTY_UIDS);
        buildEntity(modelBuilder, ScreenOnOffVOInfo.ENTITY_ID, ScreenOnOffVOInfo.ENTITY_UID, ScreenOnOffVOInfo.PROPERTY_UIDS);
        buildEntity(modelBuilder, SignalTypeVOInfo.ENTITY_ID, SignalTypeVOInfo.ENTITY_UID, SignalTypeVOInfo.PROPERTY_UIDS);

        return modelBuilder.build();
    }

    /**
     * Adds one entity with its properties in the order of the Info class. The ids are the ones the
     * cursors write under; the entities are read back through their no-arg constructors.
     */
    private static void buildEntity(ModelBuilder modelBuilder, EntityInfo<?> info, long entityUid, long[] propertyUids) {
        Property<?>[] properties = info.getAllProperties();
        // lastPropertyId is taken from the final element of getAllProperties, so that property is
        // treated as the highest one. With no properties, index -1 throws.
        int last = properties.length - 1;
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity(info.getDbName());
        entityBuilder.id(info.getEntityId(), entityUid).lastPropertyId(properties[last].id, propertyUids[last]);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        for (int i = 0; i < properties.length; i++) {
            Property<?> property = properties[i];
            // Only float and int map to their own types; every other Java type, such as long, is
            // declared as Long.
            int type = property.type == float.class ? PropertyType.Float
                    : property.type == int.class ? PropertyType.Int : PropertyType.Long;
            // propertyUids is read at the same index, so it has to follow the order of
            // getAllProperties. The id property is flagged ID, and all others are flagged
            // NOT_NULL.
            entityBuilder.property(property.name, type).id(property.id, propertyUids[i])
                    .flags(property.isId ? PropertyFlags.ID : PropertyFlags.NOT_NULL);
        }
        // Closes this entity before the next modelBuilder.entity call starts another.
        entityBuilder.entityDone();
    }
}
