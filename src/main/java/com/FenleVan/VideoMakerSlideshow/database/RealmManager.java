package com.FenleVan.VideoMakerSlideshow.database;

import io.realm.ac;
import io.realm.j;
import io.realm.t;

import java.util.List;

public class RealmManager {

    private static RealmManager instance;
    private static t realm;

    /**
     * Lazy and unsynchronized, so first use should come from one thread; the realm is opened once
     * and shared by every caller.
     */
    public static RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
            realm = t.m();
        }
        return instance;
    }

    // --------------------------------------------------------------------------------------------
    // Function
    // --------------------------------------------------------------------------------------------

    public t getRealm() {
        return realm;
    }

    public <E extends ac> List<E> findAll(Class<E> classes) {
        // Results are passed through copyFromRealm, so callers get a list that stays usable after
        // the realm changes.
        return copyFromRealm(classes, realm.a(classes).a());
    }

    public <E extends ac> List<E> findAllWhereIntEquals(Class<E> classes, String field, int id) {
        return copyFromRealm(classes, realm.a(classes).a(field, id).a());
    }

    /**
     * Same as findAllWhereIntEquals but boxes the id, which picks the Integer overload of the
     * query.
     */
    public <E extends ac> List<E> findAllWhereIntegerEquals(Class<E> classes, String field, int id) {
        return copyFromRealm(classes, realm.a(classes).a(field, Integer.valueOf(id)).a());
    }

    public <E extends ac> void saveObject(E object) {
        // Any transaction already open is dropped before a new one starts, so a pending unsaved
        // write is lost.
        resetTransaction();
        realm.b(object, new j[0]);
        commitTransaction();
    }

    // --------------------------------------------------------------------------------------------
    // Other function
    // --------------------------------------------------------------------------------------------

    private <E extends ac> List<E> copyFromRealm(Class<E> classes, List<E> list) {
        return realm.a(list);
    }

    /**
     * Ends an open transaction if there is one, then always begins a new one; callers must pair it
     * with commitTransaction.
     */
    public void resetTransaction() {
        if (realm.a()) {
            realm.d();
        }
        realm.b();
    }

    public void commitTransaction() {
        realm.c();
    }
}
