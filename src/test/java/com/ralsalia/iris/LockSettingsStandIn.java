/*
 * register wraps one instance in a dynamic proxy of ILockSettings and adds it to
 * ShadowServiceManager. Every call on that proxy arrives at invoke, which dispatches on the method
 * name alone and keeps all values in one map.
 */
package com.ralsalia.iris;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system's lock settings service ("lock_settings"), which the host does not
 * have and LockPatternUtils asks (BaseService.onScreenOff). It keeps each boolean, long and
 * string set per user and key and answers the getters from them, else with the caller's default,
 * and the type of the lock credential set per user (none until one is set). Other calls answer
 * nothing.
 */
public final class LockSettingsStandIn implements InvocationHandler {
    /**
     * Keys are userId/key for the typed values and userId/credential for the credential type.
     */
    private final Map<String, Object> stored = new HashMap<>();

    /** Registers a new stand-in with the host's service manager. */
    public static void register() {
        ILockSettings service = (ILockSettings) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                new Class<?>[]{ILockSettings.class}, new LockSettingsStandIn());
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, service);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.matches("(get|set)(Boolean|Long|String)")) {
            // Arguments are read as key, then value or default, then user. setBoolean("a", true,
            // 0) stores under 0/a, so a later getBoolean("a", false, 0) returns true, while user
            // 10 still gets its default of false.
            String key = args[2] + "/" + args[0];
            if (name.startsWith("set")) {
                stored.put(key, args[1]);
                return null;
            }
            return stored.getOrDefault(key, args[1]);
        }
        if (name.equals("setLockCredential")) {
            stored.put(args[2] + "/credential", ((LockscreenCredential) args[0]).getType());
            return true;
        }
        if (name.equals("getCredentialType")) {
            return stored.getOrDefault(args[0] + "/credential", LockPatternUtils.CREDENTIAL_TYPE_NONE);
        }
        Class<?> type = method.getReturnType();
        // The fallback follows the return type: false, 0 or 0L, and null for void and object
        // results.
        return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
    }
}
