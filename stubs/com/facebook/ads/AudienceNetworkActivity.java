// Stand-in for Facebook Audience Network's AudienceNetworkActivity (6.x API; not served here): the screen
// a full-screen ad shows in; the stand-in ads never start it.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
