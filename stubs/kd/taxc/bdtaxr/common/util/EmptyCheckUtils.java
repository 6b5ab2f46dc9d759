// Stand-in for the tax base module's empty checks.
package kd.taxc.bdtaxr.common.util;

import java.util.Collection;

public class EmptyCheckUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
