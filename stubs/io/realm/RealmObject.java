// Stand-in for Realm Java (io.realm, not served here; native-only): base of the stored classes.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
