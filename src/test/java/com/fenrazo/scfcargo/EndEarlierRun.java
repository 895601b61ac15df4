package com.fenrazo.scfcargo;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs all test classes in one sandbox and keeps the app's static state between
 * tests. Before each test's application is made, this ends what the earlier test left of the app
 * (AppDriver.endEarlierRun); Robolectric then drops what was posted to the main thread. Named in
 * META-INF/services, so it holds for every test class, whatever order they run in.
 */
public class EndEarlierRun implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AppDriver.endEarlierRun();
    }
}
