// Stand-in of the platform's entity serializer: JSON through fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class DataEntitySerializer {
    public static String serializerToString(Object entity, DataEntitySerializerOption option) {
        // The option is ignored here, unlike the platform's serializer, which follows it.
        return JSON.toJSONString(entity);
    }
}
