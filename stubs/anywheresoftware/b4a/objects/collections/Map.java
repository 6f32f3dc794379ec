// Stand-in for the B4A runtime's Map.
package anywheresoftware.b4a.objects.collections;

import java.util.LinkedHashMap;

public class Map {
    /** The entries; null until the map is initialised. */
    public LinkedHashMap<Object, Object> map;

    public void Initialize() {
        map = new LinkedHashMap<>();
    }

    public boolean IsInitialized() {
        return map != null;
    }

    /** The value of key, or null. */
    public Object Get(Object key) {
        return map.get(key);
    }

    public Object Put(Object key, Object value) {
        return map.put(key, value);
    }
}
