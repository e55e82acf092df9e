// Stand-in of the platform's value converters.
package kd.bos.dataentity.entity;

import java.text.ParseException;
import java.util.Date;

public class ObjectConverter {
    public static class DateConverter {
        public Date convert(Object value) {
            try {
                return value instanceof Date ? (Date) value : org.apache.commons.lang3.time.DateUtils.parseDateStrictly(
                        String.valueOf(value), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd");
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
