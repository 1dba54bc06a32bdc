// Stand-in for Realm Java (io.realm, not served here; native-only): a small object store with copy
// semantics for the calls the app makes. Each class is kept as a JSON array (Gson) in
// <files dir>/<configuration name>/<class name>.json, so what was committed is there after a
// restart. A transaction works on a copy of the tables it touches and writes them on commit.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Gson GSON = new Gson();
    private static final Object FILES = new Object();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        filesDir = context.getApplicationContext().getFilesDir();
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call makes a new instance over the same files, unlike Realm, which hands back a
     * reference-counted instance cached per thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (filesDir == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm(defaultConfiguration);
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    // ---- transactions ---------------------------------------------------------------------------

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        tables.clear();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        File folder = folder();
        synchronized (FILES) {
            folder.mkdirs();
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                File file = new File(folder, table.getKey().getName() + ".json");
                try {
                    Files.write(file.toPath(), GSON.toJson(table.getValue()).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        tables.clear();
        inTransaction = false;
    }

    public void cancelTransaction() {
        checkInTransaction();
        tables.clear();
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
    }

    public void close() {
        if (inTransaction) cancelTransaction();
    }

    // ---- copies in and out ----------------------------------------------------------------------

    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        // When the class has a primary key and that value is already stored, this stub adds a
        // second object with the same key, unlike Realm, which throws
        // RealmPrimaryKeyConstraintException.
        E copy = copy(object);
        writableTable(object.getClass()).add(copy);
        return copy;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyToRealm(object, flags));
        return copies;
    }

    /** Replaces the stored object with the same @PrimaryKey value; adds it when there is none (or no key). */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        List<Object> table = writableTable(object.getClass());
        E copy = copy(object);
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = fieldValue(object, key.getName());
            for (int i = 0; i < table.size(); i++) {
                if (value != null && value.equals(fieldValue(table.get(i), key.getName()))) {
                    table.set(i, copy);
                    return copy;
                }
            }
        }
        table.add(copy);
        return copy;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyToRealmOrUpdate(object, flags));
        return copies;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) copyToRealmOrUpdate(object);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return object == null ? null : copy(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    // ---- store ----------------------------------------------------------------------------------

    /** Inside a transaction the transaction's working table; outside it a fresh read of the file. */
    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            synchronized (FILES) {
                File file = new File(folder(), clazz.getName() + ".json");
                if (file.exists()) {
                    try {
                        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
                        for (JsonElement element : array) table.add(GSON.fromJson(element, clazz));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Outside a transaction the read is not kept, so each query sees the file as last
            // committed and gives detached objects, unlike Realm, whose managed objects stay live.
            if (inTransaction) tables.put(clazz, table);
        }
        return (List<E>) table;
    }

    <E> void delete(Class<E> clazz, Collection<E> objects) {
        checkInTransaction();
        List<E> table = table(clazz);
        for (E object : objects) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) table.remove(i--);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> writableTable(Class<?> clazz) {
        checkInTransaction();
        return table((Class<Object>) clazz);
    }

    /** Under the files dir of the latest init, so an instance kept across app starts follows it. */
    private File folder() {
        synchronized (Realm.class) {
            return new File(filesDir, configuration.name);
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJson(object), object.getClass());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object fieldValue(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "'", e);
        }
    }
}
