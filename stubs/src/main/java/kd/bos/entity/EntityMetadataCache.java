// Stand-in of the platform's metadata cache: entities come from META-INF/kd-entities.properties and their tables' columns.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Kind;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Prop;
import kd.bos.db.DB;

/**
 * Each line of the entities file: {@code entity=TABLE}, {@code entity=like:other} (a form over another entity's table),
 * {@code entity.prop=ref:entity} (column F + prop + Id), {@code entity.prop=list:TABLE} (child rows with FEntryId, FId of
 * the parent and FSeq), and {@code entity.prop.childprop=ref:entity} for a reference inside such a list.
 */
public class EntityMetadataCache {
    private static Properties entities;
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    public static synchronized DynamicObjectType getDataEntityType(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            String table = entities().getProperty(entity);
            if (table == null) {
                throw new IllegalArgumentException("unknown entity " + entity);
            }
            type = table.startsWith("like:") ? copy(entity, getDataEntityType(table.substring(5)))
                    : build(entity, table.startsWith("list:") ? table.substring(5) : table);
            TYPES.put(entity, type);
        }
        return type;
    }

    private static DynamicObjectType copy(String entity, DynamicObjectType of) {
        DynamicObjectType type = new DynamicObjectType(entity, of.getAlias());
        type.props.putAll(of.props);
        return type;
    }

    private static DynamicObjectType build(String entity, String table) {
        DynamicObjectType type = new DynamicObjectType(entity, table);
        Map<String, String> refs = new HashMap<>();
        for (String key : entities().stringPropertyNames()) {
            String rest = key.startsWith(entity + ".") ? key.substring(entity.length() + 1) : null;
            if (rest != null && !rest.contains(".")) {
                refs.put(rest.toLowerCase(), entities().getProperty(key));
            }
        }
        boolean child = entity.contains(".");
        try {
            DatabaseMetaData md = DB.connection().getMetaData();
            try (ResultSet rs = md.getColumns(null, null, table.toUpperCase(), null)) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    String name = column.substring(1).toLowerCase();
                    if (child && name.equals("id")) {
                        continue;
                    }
                    if (child && name.equals("entryid")) {
                        name = "id";
                    }
                    // A reference's column is F + property + Id; a property whose own name ends in id may be one too.
                    String refName = refs.containsKey(name) ? name : name.endsWith("id") ? name.substring(0, name.length() - 2) : name;
                    String ref = refs.get(refName);
                    if (ref != null && ref.startsWith("ref:")) {
                        Prop p = new Prop(refName, column, Kind.REF);
                        p.refEntity = ref.substring(4);
                        type.props.put(p.name, p);
                    } else {
                        type.props.put(name, new Prop(name, column, kind(rs.getInt("DATA_TYPE"))));
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        if (type.props.isEmpty()) {
            throw new IllegalStateException("no table " + table + " for entity " + entity);
        }
        refs.forEach((name, value) -> {
            if (value.startsWith("list:")) {
                Prop p = new Prop(name, null, Kind.LIST);
                p.childType = getDataEntityType(entity + "." + name);
                type.props.put(name, p);
            }
        });
        return type;
    }

    private static Kind kind(int sqlType) {
        switch (sqlType) {
            case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: return Kind.DECIMAL;
            case Types.BIGINT: return Kind.LONG;
            case Types.INTEGER: case Types.SMALLINT: return Kind.INT;
            case Types.BOOLEAN: case Types.BIT: return Kind.BOOL;
            case Types.DATE: case Types.TIMESTAMP: return Kind.DATE;
            default: return Kind.STRING;
        }
    }

    private static Properties entities() {
        if (entities == null) {
            Properties all = new Properties();
            try {
                Enumeration<URL> files = EntityMetadataCache.class.getClassLoader().getResources("META-INF/kd-entities.properties");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        all.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            entities = all;
        }
        return entities;
    }
}
