// Stand-in of the platform's entity type: the properties of an entity, read from its table's columns.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    public enum Kind { STRING, DECIMAL, LONG, INT, BOOL, DATE, REF, LIST, ANY }

    /** One property: its column (for a reference, F + name + Id), kind, and the entity or child type it refers to. */
    public static class Prop {
        public final String name;
        public final String column;
        public final Kind kind;
        public String refEntity;
        public DynamicObjectType childType;

        public Prop(String name, String column, Kind kind) {
            this.name = name;
            this.column = column;
            this.kind = kind;
        }

        public Object defaultValue() {
            switch (kind) {
                case STRING: return "";
                case DECIMAL: return java.math.BigDecimal.ZERO;
                case LONG: return 0L;
                case INT: return 0;
                case BOOL: return Boolean.FALSE;
                default: return null;
            }
        }
    }

    private final String name;
    private final String table;
    /** Properties by lower-case name; a type without a table (a form's model) takes any property. */
    public final Map<String, Prop> props = new LinkedHashMap<>();

    public DynamicObjectType(String name, String table) {
        this.name = name;
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return table;
    }

    public Prop prop(String propName) {
        Prop p = props.get(propName.toLowerCase());
        if (p == null && table != null) {
            throw new IllegalArgumentException("entity " + name + " has no property " + propName);
        }
        return p != null ? p : new Prop(propName.toLowerCase(), null, Kind.ANY);
    }
}
