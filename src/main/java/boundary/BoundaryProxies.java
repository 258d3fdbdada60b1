/*
 * Thin static wrapper over the support library's boundary reflection helper, returning an object
 * of type whose calls go to handler.
 */
package boundary;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class BoundaryProxies {
    private BoundaryProxies() {
    }

    public static <T> T castTo(Class<T> type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }
}
