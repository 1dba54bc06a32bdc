// Stand-in for Realm Java (io.realm, not served here; native-only): the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, List<E> found) {
        super(found);
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Removes these objects from the store (inside a transaction). */
    public boolean deleteAllFromRealm() {
        realm.delete(clazz, this);
        clear();
        // Returns true even when empty; Realm returns false then.
        return true;
    }
}
