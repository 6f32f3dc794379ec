// Stand-in for the B4A runtime's keywords. Every member is static: generated code reaches them
// through a field that stays null.
package anywheresoftware.b4a.keywords;

import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double Abs(double a) {
        return Math.abs(a);
    }

    public static double Floor(double a) {
        return Math.floor(a);
    }

    public static long Round(double a) {
        return Math.round(a);
    }

    public static double Round2(double a, int decimalPlaces) {
        double shift = Math.pow(10, decimalPlaces);
        return Math.round(a * shift) / shift;
    }

    public static double Power(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double Logarithm(double number, double base) {
        return Math.log(number) / Math.log(base);
    }

    public static int Asc(char c) {
        return c;
    }

    /**
     * The id and color arguments are ignored here; the B4A runtime uses them to mark and colour
     * the line in the IDE's log.
     */
    public static void LogImpl(String id, String message, int color) {
        Log.i("B4A", message);
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.Initialize();
        for (Object o : array)
            list.Add(o);
        return list;
    }

    /** The module's sub of that name (a class instance's, or a code module's static one), or null. */
    private static Method findSub(Object module, String sub) {
        Class<?> c = module instanceof Class ? (Class<?>) module : module.getClass();
        for (Method m : c.getMethods())
            if (m.getName().equalsIgnoreCase("_" + sub) && (module != c || Modifier.isStatic(m.getModifiers())))
                return m;
        return null;
    }

    public static boolean SubExists(BA ba, Object module, String sub) {
        return findSub(module, sub) != null;
    }

    public static Object CallSubNew3(BA ba, Object module, String sub, Object argument1, Object argument2)
            throws Exception {
        return findSub(module, sub).invoke(module instanceof Class ? null : module, argument1, argument2);
    }
}
