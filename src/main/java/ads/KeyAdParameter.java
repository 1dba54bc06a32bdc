/*
 * Pairs an AdMob key set with a Facebook key set; AdManager reads the per-format keys through
 * these getters. toString needs both sets to be non-null.
 */
package ads;

import java.io.Serializable;

public class KeyAdParameter implements Serializable {

    public KeyAdParameter() {
    }

    @Override
    public String toString() {
        return "KeyAdParameter\n" + admobKeys.toString() + facebookKeys.toString() + "\n";
    }

    public KeyAdParameter(AdmobKeys admobKeys, FacebookKeys facebookKeys) {
        this.admobKeys = admobKeys;
        this.facebookKeys = facebookKeys;
    }

    public AdmobKeys admobKeys;
    public FacebookKeys facebookKeys;

    public AdmobKeys getAdmobKeys() {
        return admobKeys;
    }

    public FacebookKeys getFacebookKeys() {
        return facebookKeys;
    }
}
