// Stand-in for system_server's window manager as the policy's WindowManagerFuncs: it keeps the
// pointer event listeners registered per display and hands each input event of the default
// display to them, as the window manager's pointer event dispatcher does. Other calls do nothing.
package com.syteza.stubs;

import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManagerPolicyConstants.PointerEventListener;

import com.android.server.policy.WindowManagerPolicy.WindowManagerFuncs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PointerEventHost {
    private final List<PointerEventListener> mListeners = new ArrayList<>();

    public final WindowManagerFuncs funcs = (WindowManagerFuncs) Proxy.newProxyInstance(
            WindowManagerFuncs.class.getClassLoader(), new Class<?>[] {WindowManagerFuncs.class},
            (proxy, method, args) -> {
                String name = method.getName();
                // Only calls for the default display change the list: a registration for any other
                // display id is dropped here, while the window manager registers it with that
                // display's own pointer event dispatcher.
                boolean defaultDisplay = args != null && args.length == 2
                        && (Integer) args[1] == Display.DEFAULT_DISPLAY;
                if (name.equals("registerPointerEventListener") && defaultDisplay) {
                    mListeners.add((PointerEventListener) args[0]);
                } else if (name.equals("unregisterPointerEventListener") && defaultDisplay) {
                    mListeners.remove(args[0]);
                } else if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                } else if (name.equals("equals")) {
                    return proxy == args[0];
                } else if (name.equals("toString")) {
                    return "PointerEventHost";
                }
                Class<?> r = method.getReturnType();
                return r == boolean.class ? false : r == int.class ? 0 : null;
            });

    public List<PointerEventListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    public void dispatch(MotionEvent event) {
        for (PointerEventListener l : listeners()) l.onPointerEvent(event);
    }
}
