/*
 * Empty checks that hand off to EmptyUtil; isNotEmpty is just the negation of isEmpty.
 */
package kd.tmc.bei.common.helper;

import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 空值判断，同 EmptyUtil
 */
public class BeiHelper {
    public static boolean isEmpty(Object obj) {
        return EmptyUtil.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
