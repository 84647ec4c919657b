/*
 * Stand-in for frankiesardo:icepick's runtime (the artifact is not served here). Saving and
 * restoring go to the target's generated "<class>$$Icepick" injector, looked up by name for the
 * class and its superclasses; a class without one is skipped.
 */
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();
    private static final Injector.Object<Object> NONE = new Injector.Object<>();

    private Icepick() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> cls) {
        if (cls == null || cls == Object.class) {
            return NONE;
        }
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            try {
                injector = (Injector.Object<Object>) Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                injector = injectorFor(cls.getSuperclass());
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state != null) {
            injectorFor(target.getClass()).restore(target, state);
        }
    }
}
