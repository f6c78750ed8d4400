package com.quavanor.facehelp.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's built-in ShadowTabHost (which only records TabSpecs and never
 * builds indicators or starts the tab's Intent) so that the real TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
