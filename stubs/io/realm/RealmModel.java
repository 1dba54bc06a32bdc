// Stand-in for Realm Java (io.realm, not served here; native-only): marker of a stored class.
package io.realm;

public interface RealmModel {
}
