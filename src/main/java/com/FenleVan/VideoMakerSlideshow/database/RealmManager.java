/*
 * Wraps one shared Realm for reads and upserts. getInstance creates the singleton and opens the
 * default Realm on its first call; find methods return detached copies, and saveObject runs each
 * upsert in its own transaction. Realm instances are tied to the thread that opened them, so all
 * calls must come from that thread.
 */
package com.FenleVan.VideoMakerSlideshow.database;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.List;

public class RealmManager {

    private static RealmManager instance;
    private static Realm realm;

    public static RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
            realm = Realm.getDefaultInstance();
        }
        return instance;
    }

    // --------------------------------------------------------------------------------------------
    // Function
    // --------------------------------------------------------------------------------------------

    public Realm getRealm() {
        return realm;
    }

    public <E extends RealmModel> List<E> findAll(Class<E> classes) {
        // copyFromRealm detaches the results, so the list stays usable and unchanged after later
        // writes.
        return copyFromRealm(classes, realm.where(classes).findAll());
    }

    public <E extends RealmModel> List<E> findAllWhereIntGreaterThan(Class<E> classes, String field, int id) {
        // Strictly greater: id 5 matches 6 and up, not 5.
        return copyFromRealm(classes, realm.where(classes).greaterThan(field, id).findAll());
    }

    /** Rows whose field equals id. */
    public <E extends RealmModel> List<E> findAllWhereIntegerEquals(Class<E> classes, String field, int id) {
        return copyFromRealm(classes, realm.where(classes).equalTo(field, Integer.valueOf(id)).findAll());
    }

    public <E extends RealmModel> void saveObject(E object) {
        // Cancels any transaction left open, such as by an earlier save that threw, discarding its
        // writes, then begins a fresh one.
        resetTransaction();
        realm.copyToRealmOrUpdate(object, new ImportFlag[0]);
        commitTransaction();
    }

    // --------------------------------------------------------------------------------------------
    // Other function
    // --------------------------------------------------------------------------------------------

    private <E extends RealmModel> List<E> copyFromRealm(Class<E> classes, List<E> list) {
        return realm.copyFromRealm(list);
    }

    public void resetTransaction() {
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.beginTransaction();
    }

    public void commitTransaction() {
        realm.commitTransaction();
    }
}
