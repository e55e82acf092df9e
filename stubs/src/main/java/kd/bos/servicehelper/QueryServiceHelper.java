// Stand-in of the platform's query service: the first matching row.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        // Gives the whole loaded entity here, while the platform gives a row of only the selected
        // fields.
        return BusinessDataServiceHelper.loadSingle(entityName, selectFields, filters);
    }
}
