// Stand-in of the platform's form model: keeps the values set on the form's data entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class IDataModel {
    private final DynamicObject dataEntity = new DynamicObject(new DynamicObjectType("model", null));

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
