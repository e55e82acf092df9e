// Stand-in of the platform's serializer option.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
    /**
     * Does nothing in this stub; the platform's option decides whether complex properties are
     * serialized.
     */
    public void setIncludeComplexProperty(boolean includeComplexProperty) {
    }
}
