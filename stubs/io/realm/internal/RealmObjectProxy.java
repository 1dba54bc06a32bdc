// Stand-in for Realm Java (io.realm, not served here; native-only): the generated proxies'
// interface. No object of this stand-in is ever a proxy.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
