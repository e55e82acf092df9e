// Replacement of the treasury framework's emptiness check: null, empty text, collection, map or array.
package kd.tmc.fbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class EmptyUtil {
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
