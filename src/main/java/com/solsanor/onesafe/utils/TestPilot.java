/*
 * Forwards checkpoint names to a TestFlight passCheckpoint method through reflection, via one
 * instance created on first use through a holder class. Calls do nothing while enabled is false,
 * and invocation errors are logged instead of thrown.
 */
package com.solsanor.onesafe.utils;

import java.lang.reflect.Method;

public class TestPilot {

    private static final String TESTFLIGHT_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";

    private static final String LOG_TAG = TestPilot.class.getSimpleName();

    private Class<?> reference;
    private Method takeOffMethod;
    private Method passCheckpointMethod;
    private boolean enabled;

    /**
     * The JVM initializes this holder only when passCheckpoint first touches it, so INSTANCE is
     * built once and lazily.
     */
    private static class SingletonHolder {
        private static final TestPilot INSTANCE = new TestPilot();
    }

    private TestPilot() {
        super();
    }

    public static void passCheckpoint(String checkpointName) {
        SingletonHolder.INSTANCE._passCheckpoint(checkpointName);
    }

    private void _passCheckpoint(String checkpointName) {
        if(isEnabled()) {
            try {
                passCheckpointMethod.invoke(reference, checkpointName);
                OSLog.d(LOG_TAG, "TestFlight : passCheckpoint [" + checkpointName + "]");
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "_passCheckpoint", e);
            }
        }
    }

    private boolean isEnabled() {
        return enabled;
    }
}
