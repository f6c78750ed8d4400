package com.quavanor.facehelp.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces Robolectric's built-in ShadowTabActivity, whose getTabHost() returns a new,
 * detached TabHost instead of the one in the content view.
 */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
