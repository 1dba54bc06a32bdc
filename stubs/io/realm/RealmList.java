// Stand-in for Realm Java (io.realm, not served here; native-only): an unmanaged list field.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
