package reflect;

import java.lang.reflect.Method;

/**
 * Calls a method by name, public or not, found on the target's class or a superclass. A missing
 * method or a failing call gives null.
 */
public class ReflectUtils {

    public static class ReflectParam {
        private final Object value;
        private final Class<?> type;

        public ReflectParam(Object value, Class<?> type) {
            this.value = value;
            this.type = type;
        }
    }

    public static Object invokeMethod(Object target, String name, ReflectParam... params) {
        if (target == null) {
            return null;
        }
        Class<?>[] types = new Class<?>[params.length];
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = params[i].type;
            values[i] = params[i].value;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, values);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
