package com.velletra.game;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for simple parameter persistence into files.
 */
public class PersistManager {
    /**
     * Uses prefix in files.
     */
    private final static String PERSIST_PREFIX = "";

    /***
     * Loads the params map from the data file. If the file does not exist yet,
     * it is created empty and null is returned.
     */
    public static Map<String, Object> loadParams(Context ctx, String fileName) {
        Map<String, Object> map = null;

        // The path is the app's files directory plus the file name with a ".dat" suffix;
        // saveParams builds the same path, so both must change together.
        File f = new File(ctx.getFilesDir() + "/" + PERSIST_PREFIX + fileName + ".dat");
        if (!f.exists()) {
            // A missing file is created holding an empty map, but this call still returns null, so
            // callers must handle null on first load.
            PersistManager.saveParams(ctx, fileName, new HashMap<String, Object>());
        } else {
            map = getMapFromFile(f);
        }

        return map;
    }

    /**
     * Saves the params for fileName, merged into the params already stored in
     * the file.
     * <p>
     * This will also recreate the file if it has been deleted in between save
     * operations.
     * </p>
     */
    public static void saveParams(Context ctx, String fileName, Map<String, Object> params) {

        // Saving merges into what is already stored; keys are only ever added or overwritten,
        // never removed.
        File f = new File(ctx.getFilesDir() + "/" + PERSIST_PREFIX + fileName + ".dat");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(PersistManager.class.getSimpleName(), "Failed to create new file for file:" + fileName, e);
                return;
            }
        }

        // An unreadable or empty file yields null here, and the save then starts from an empty
        // map, discarding whatever the file held.
        Map<String, Object> map = getMapFromFile(f);
        if (map == null) {
            map = new HashMap<String, Object>();
        }

        // Entries in params win over stored entries with the same key; a null value is stored as a
        // key mapped to null.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            map.put(e.getKey(), e.getValue());
        }

        ObjectOutputStream oos = null;

        try {
            // Opening the output stream truncates the file, so a failure during writeObject can
            // leave it empty.
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(map);
            oos.flush();

            Log.i(PersistManager.class.getSimpleName(), "Params for saved : " + params + " for file:" + fileName);
        } catch (IOException e) {
            Log.e(PersistManager.class.getSimpleName(), "Failed to save params for file:" + fileName, e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                Log.e(PersistManager.class.getSimpleName(), "Failed to close stream file:" + fileName, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMapFromFile(File f) {
        try (FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            // Not sure if the read is always a Map!
            Object o = null;
            // Objects are read until one is a Map; reaching the end of the stream first throws an
            // IOException, which returns null.
            do {
                o = ois.readObject();
            } while (o != null && !(o instanceof Map));

            if (o != null) {
                Log.i(PersistManager.class.getSimpleName(), "getMapFromFile:" + o);
                // Only the outer type is checked, so keys and values are not verified to be String
                // and Object entries.
                return (Map<String, Object>) o;
            }
        } catch (IOException e) {
            Log.e(PersistManager.class.getSimpleName(), "Failed to get file param map", e);
        } catch (ClassNotFoundException e) {
            Log.e(PersistManager.class.getSimpleName(), "Failed to get file param map", e);
        }
        return null;
    }
}
