// Stand-in for the B4A runtime's File keyword: the app's internal folder, its assets, and files.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class File {
    /** The folder name under which the app's assets are read through the AssetManager. */
    private static final String ASSETS = "AssetsDir";

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    private static InputStream open(String dir, String file) throws IOException {
        return dir.equals(ASSETS) ? BA.applicationContext.getAssets().open(file)
                : new FileInputStream(new java.io.File(dir, file));
    }

    public static List ListFiles(String dir) throws IOException {
        String[] names = dir.equals(ASSETS) ? BA.applicationContext.getAssets().list("") : new java.io.File(dir).list();
        return Common.ArrayToList(names);
    }

    /**
     * Exists looks only in the file system here, so with getDirAssets it looks for a folder named
     * AssetsDir, unlike B4A, where File.Exists with DirAssets looks among the app's assets.
     */
    public static boolean Exists(String dir, String file) {
        return new java.io.File(dir, file).exists();
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget)
            throws IOException {
        try (InputStream in = open(dirSource, fileSource);
                OutputStream out = new FileOutputStream(new java.io.File(dirTarget, fileTarget))) {
            in.transferTo(out);
        }
    }

    public static String ReadString(String dir, String file) throws IOException {
        try (InputStream in = open(dir, file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes the map as a properties text, keys and values as strings. */
    public static void WriteMap(String dir, String file, Map map) throws IOException {
        Properties properties = new Properties();
        for (java.util.Map.Entry<Object, Object> e : map.map.entrySet())
            properties.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        try (OutputStream out = new FileOutputStream(new java.io.File(dir, file))) {
            properties.store(out, null);
        }
    }

    public static Map ReadMap(String dir, String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = open(dir, file)) {
            properties.load(in);
        }
        Map map = new Map();
        map.Initialize();
        map.map.putAll(properties);
        return map;
    }
}
