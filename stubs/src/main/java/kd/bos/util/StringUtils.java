// Stand-in of the platform's string helper: commons-lang3's.
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
