// Stand-in of the platform's entity object: values by property name, without regard to case; references load on first read.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Kind;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Prop;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A new entity with each property's default value. */
    public static DynamicObject create(DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        type.props.values().forEach(p -> obj.values.put(p.name, p.kind == Kind.LIST ? new DynamicObjectCollection(p.childType, List.of()) : p.defaultValue()));
        return obj;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The values set so far, by lower-case property name. */
    public Map<String, Object> values() {
        return values;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        Prop p = type.prop(name);
        Object value = values.get(p.name);
        if (p.kind == Kind.REF && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, p.refEntity);
            values.put(p.name, value);
        }
        if (p.kind == Kind.LIST && value == null) {
            value = new DynamicObjectCollection(p.childType, List.of());
            values.put(p.name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(type.prop(name).name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = get(name);
        return v == null || "".equals(v) ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        values.forEach((k, v) -> shown.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
        return type.getName() + shown;
    }
}
