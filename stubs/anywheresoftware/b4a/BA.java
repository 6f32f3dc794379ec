// Stand-in for the B4A runtime's BA: the process and module context, sub tables and conversions.
package anywheresoftware.b4a;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BA {
    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String method, Object sender, Object[] args) throws Exception;
    }

    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();
    /** The application context of the process BA, through which File reaches the app's folders. */
    public static Context applicationContext;
    public final Object target;
    public final String className;
    public HashMap<String, Method> htSubs;

    /** The process BA, made by the app's start. */
    public BA(Context context, Object target, String className) {
        applicationContext = context;
        this.target = target;
        this.className = className;
    }

    /** A class instance's BA; it shares the process's context, applicationContext. */
    public BA(BA parent, Object target, HashMap<String, Method> htSubs, String className) {
        this.target = target;
        this.htSubs = htSubs;
        this.className = className;
    }

    /** The subs of a generated class: its methods named "_sub", under "sub". */
    public void loadHtSubs(Class<?> c) {
        htSubs = new HashMap<>();
        for (Method m : c.getMethods())
            if (m.getName().startsWith("_"))
                htSubs.put(m.getName().substring(1).toLowerCase(), m);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing,
            Object... params) throws Exception {
        Method m = htSubs.get(event.toLowerCase());
        if (m == null) {
            if (throwErrorIfMissing)
                throw new RuntimeException("Sub " + event + " was not found in " + className);
            return null;
        }
        senderHolder.set(sender);
        return m.invoke(target, params);
    }

    /** Shell mode calls subs by reflection; a BA without a sub table cannot raise them as events. */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return ba.htSubs == null;
    }

    public static String TypeToString(Object o, boolean isClass) {
        StringBuilder sb = new StringBuilder("[");
        try {
            for (Field f : o.getClass().getFields()) {
                if (sb.length() > 1)
                    sb.append(", ");
                sb.append(f.getName()).append('=').append(f.get(o));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return sb.append(']').toString();
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    /** A whole number shows no decimals. */
    public static String NumberToString(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }

    /** The index of the first value equal to test, or -1. */
    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++)
            if (values[i].equals(test))
                return i;
        return -1;
    }
}
