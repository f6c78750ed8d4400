package com.quavanor.facehelp.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces Robolectric's built-in ShadowActivityGroup, whose getCurrentActivity() returns
 * a field that only tests set, instead of asking the LocalActivityManager.
 */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
