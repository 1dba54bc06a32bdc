// Stand-in for Realm Java (io.realm, not served here; native-only): equality / greater-than filters
// over one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        conditions.add(new Object[]{field, value, false});
        return this;
    }

    public RealmQuery<E> greaterThan(String field, int value) {
        conditions.add(new Object[]{field, value, true});
        return this;
    }

    /**
     * The results are a fixed list taken now, unlike Realm, whose RealmResults update live as the
     * store changes.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : realm.table(clazz)) {
            if (matches(object)) found.add(object);
        }
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(E object) {
        for (Object[] condition : conditions) {
            Object value = Realm.fieldValue(object, (String) condition[0]);
            if ((Boolean) condition[2]) {
                if (((Number) value).longValue() <= (Integer) condition[1]) return false;
            } else if (value == null ? condition[1] != null : !value.equals(condition[1])) return false;
        }
        return true;
    }
}
