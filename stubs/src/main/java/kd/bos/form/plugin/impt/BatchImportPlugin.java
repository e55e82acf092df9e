// Stand-in of the platform's batch import: runs the rows in batches through beforeSave and save; save turns each row into
// the import entity (a reference {importprop: P, P: value} is found by property P) and inserts it, or with the override-new
// import type overwrites the record whose key fields match.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Kind;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class BatchImportPlugin {
    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    protected int getBatchImportSize() {
        return 1000;
    }

    public String getDefaultImportType() {
        return "new";
    }

    public String getDefaultKeyFields() {
        return "";
    }

    /** The platform's part: the rows in batches of getBatchImportSize(), each through beforeSave and save. */
    public void importData(List<ImportBillData> rows, ImportLogger logger) {
        for (int from = 0; from < rows.size(); from += getBatchImportSize()) {
            List<ImportBillData> batch = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + getBatchImportSize())));
            beforeSave(batch, logger);
            save(batch, logger);
        }
    }

    protected void beforeSave(List<ImportBillData> rowdatas, ImportLogger logger) {
    }

    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ctx.getBillFormId());
        List<Map<String, Object>> results = new ArrayList<>();
        for (ImportBillData row : rowdatas) {
            Map<String, Object> result = new HashMap<>();
            try {
                DynamicObject obj = "overridenew".equals(getDefaultImportType()) ? findByKeyFields(row.getData()) : null;
                boolean existing = obj != null;
                if (obj == null) {
                    obj = DynamicObject.create(type);
                }
                for (Map.Entry<String, Object> e : row.getData().entrySet()) {
                    if (!(existing && "id".equals(e.getKey()))) {
                        obj.set(e.getKey(), toValue(type, e.getKey(), e.getValue()));
                    }
                }
                SaveServiceHelper.save(new DynamicObject[]{obj});
                result.put("success", true);
                result.put("id", obj.getPkValue());
            } catch (RuntimeException e) {
                logger.log(row.getStartIndex(), e.getMessage()).fail();
                result.put("success", false);
            }
            results.add(result);
        }
        return ApiResult.success(results);
    }

    private DynamicObject findByKeyFields(Map<String, Object> data) {
        List<QFilter> filters = new ArrayList<>();
        for (String key : getDefaultKeyFields().split(",")) {
            filters.add(new QFilter(key.trim(), "=", data.get(key.trim())));
        }
        return BusinessDataServiceHelper.loadSingle(ctx.getBillFormId(), "id", filters.toArray(new QFilter[0]));
    }

    private Object toValue(DynamicObjectType type, String name, Object value) {
        DynamicObjectType.Prop prop = type.prop(name);
        if (prop.kind != Kind.REF || !(value instanceof Map)) {
            return value;
        }
        Map<?, ?> ref = (Map<?, ?>) value;
        String by = String.valueOf(ref.get("importprop"));
        DynamicObject found = BusinessDataServiceHelper.loadSingle(prop.refEntity, "id", new QFilter[]{new QFilter(by, "=", ref.get(by))});
        if (found == null) {
            throw new KDBizException(name + ": no " + prop.refEntity + " with " + by + " " + ref.get(by));
        }
        return found.getPkValue();
    }
}
