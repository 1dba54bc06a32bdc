// Stand-in for Realm Java (io.realm, not served here; native-only): copy flags (accepted, not used).
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
