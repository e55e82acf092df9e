// Stand-in of the platform's save: inserts or updates each entity by id (a new id from the one generator), list rows included.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Kind;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Prop;
import kd.bos.db.DB;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            save(obj, null, 0);
        }
        return dataEntities;
    }

    private static void save(DynamicObject obj, Object parentId, int seq) {
        DynamicObjectType type = obj.getDynamicObjectType();
        Object pk = obj.getPkValue();
        if (pk == null || "".equals(pk) || "0".equals(pk.toString())) {
            pk = DB.genGlobalLongId();
            obj.set("id", pk);
        }
        if (parentId != null && type.props.containsKey("seq")) {
            obj.set("seq", seq);
        }
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            Prop p = type.prop(e.getKey());
            if (p.kind != Kind.LIST && !"id".equals(p.name)) {
                columns.add(p.column);
                params.add(toColumn(p, e.getValue()));
            }
        }
        String pkColumn = parentId == null ? "FId" : "FEntryId";
        if (parentId != null) {
            columns.add("FId");
            params.add(parentId);
        }
        params.add(pk);
        String sets = columns.isEmpty() ? pkColumn + " = " + pkColumn : String.join(" = ?, ", columns) + " = ?";
        if (DB.execute("UPDATE " + type.getAlias() + " SET " + sets + " WHERE " + pkColumn + " = ?", params.toArray()) == 0) {
            columns.add(pkColumn);
            DB.execute("INSERT INTO " + type.getAlias() + " (" + String.join(", ", columns) + ") VALUES ("
                    + "?,".repeat(columns.size() - 1) + "?)", params.toArray());
        }
        for (Prop p : type.props.values()) {
            if (p.kind == Kind.LIST && obj.values().get(p.name) != null) {
                DB.execute("DELETE FROM " + p.childType.getAlias() + " WHERE FId = ?", pk);
                DynamicObjectCollection rows = (DynamicObjectCollection) obj.values().get(p.name);
                for (int i = 0; i < rows.size(); i++) {
                    save(rows.get(i), pk, i + 1);
                }
            }
        }
    }

    private static Object toColumn(Prop p, Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (p.kind == Kind.REF && "".equals(value)) {
            return null;
        }
        if (p.kind == Kind.BOOL && value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return value;
    }
}
