// Stand-in of the platform's query filter: property op value (=, in, not in, ...), joined with or; becomes SQL with parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public Object getValue() {
        return value;
    }

    /** The condition on the entity's table, its values added to params. */
    public String toSql(DynamicObjectType type, List<Object> params) {
        String column = type.prop(property).column;
        String sql;
        if (cp.endsWith("in")) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
            params.addAll(values);
            sql = values.isEmpty() ? ("in".equals(cp) ? "1=0" : "1=1")
                    : column + " " + cp.toUpperCase() + " (" + values.stream().map(v -> "?").collect(Collectors.joining(",")) + ")";
        } else {
            params.add(value);
            sql = column + " " + cp + " ?";
        }
        for (QFilter or : ors) {
            sql += " OR " + or.toSql(type, params);
        }
        return ors.isEmpty() ? sql : "(" + sql + ")";
    }

    @Override
    public String toString() {
        String s = property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        for (QFilter or : ors) {
            s += " or " + or;
        }
        return s;
    }
}
