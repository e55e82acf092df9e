// Stand-in of the platform's entity loading: reads an entity's rows from its table (every property is loaded).
package kd.bos.servicehelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Kind;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Prop;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> params = new ArrayList<>();
        String where = filters == null || filters.length == 0 ? "1=1" : Arrays.stream(filters)
                .map(f -> f.toSql(type, params)).collect(Collectors.joining(" AND "));
        return query(type, "SELECT * FROM " + type.getAlias() + " WHERE " + where + " ORDER BY FId", params.toArray())
                .toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return load(type.getName(), "", new QFilter[]{new QFilter("id", "in", pks)});
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = load(new Object[]{pk}, EntityMetadataCache.getDataEntityType(entityName));
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return DynamicObject.create(EntityMetadataCache.getDataEntityType(entityName));
    }

    private static List<DynamicObject> query(DynamicObjectType type, String sql, Object[] params) {
        List<DynamicObject> rows = new ArrayList<>();
        try (PreparedStatement ps = DB.connection().prepareStatement(sql)) {
            DB.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DynamicObject row = new DynamicObject(type);
                    for (Prop p : type.props.values()) {
                        if (p.kind != Kind.LIST) {
                            row.values().put(p.name, read(p, rs.getObject(p.column)));
                        }
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        for (Prop p : type.props.values()) {
            if (p.kind == Kind.LIST) {
                for (DynamicObject row : rows) {
                    row.values().put(p.name, new DynamicObjectCollection(p.childType, query(p.childType,
                            "SELECT * FROM " + p.childType.getAlias() + " WHERE FId = ? ORDER BY FSeq", new Object[]{row.getPkValue()})));
                }
            }
        }
        return rows;
    }

    private static Object read(Prop p, Object value) {
        // A reference property comes back as the referenced row's Long id (0 becomes null) rather
        // than as the referenced DynamicObject that the platform's load gives.
        if (p.kind == Kind.REF) {
            return value == null || ((Number) value).longValue() == 0 ? null : ((Number) value).longValue();
        }
        return value == null ? p.defaultValue() : value;
    }
}
