// Stand-in of the platform's selected list rows: their primary keys.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSelectedRowCollection {
    private final List<Object> pks;

    public ListSelectedRowCollection(Object... pks) {
        this.pks = new ArrayList<>(Arrays.asList(pks));
    }

    public int size() {
        return pks.size();
    }

    public boolean isEmpty() {
        return pks.isEmpty();
    }

    public Object[] getPrimaryKeyValues() {
        return pks.toArray();
    }

    public void clear() {
        pks.clear();
    }
}
