// Stand-in of the platform's data entity base: an entity with a primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
