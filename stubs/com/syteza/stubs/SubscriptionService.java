// Stands in for the host's telephony subscription service ("isub", ISub), which this machine's
// Robolectric does not register: answers getPhoneId from the subscription-to-slot map it is given.
// Other calls give their type's empty value.
package com.syteza.stubs;

import android.os.Binder;

import com.android.internal.telephony.ISub;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class SubscriptionService {
    private SubscriptionService() {
    }

    /** Registers an "isub" service that puts each subscription id of the map in its slot. */
    public static void install(Map<Integer, Integer> slotBySubId) {
        Map<Integer, Integer> slots = new HashMap<>(slotBySubId);
        Binder binder = new Binder();
        ISub service = (ISub) Proxy.newProxyInstance(ISub.class.getClassLoader(),
                new Class<?>[] {ISub.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("getPhoneId")) {
                        return slots.getOrDefault((Integer) args[0], -1);
                    } else if (method.getName().equals("asBinder")) {
                        return binder;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == int.class) {
                        return 0;
                    } else if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService("isub", ISub.class, service);
    }
}
