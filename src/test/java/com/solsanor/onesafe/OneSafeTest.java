package com.solsanor.onesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object the manifest names tells its registered lifecycle listeners of login and
 * logout: each listener once, also when a listener removes itself while being told, and on the
 * main thread when a background job closes the session.
 */
@RunWith(RobolectricTestRunner.class)
public class OneSafeTest {

    /** Records the calls it gets, with the thread they came on. */
    private static class Recorder implements OneSafe.ApplicationLifecycleListener {
        final List<String> calls = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void logout(Context context) {
            calls.add("logout");
            threads.add(Thread.currentThread());
        }

        @Override
        public void login(Context context) {
            calls.add("login");
        }
    }

    @Test
    public void loginAndLogoutReachEachRegisteredListenerOnce() {
        OneSafe app = (OneSafe) RuntimeEnvironment.getApplication();
        assertSame(app, OneSafe.INSTANCE);

        Recorder screen = new Recorder();
        final Recorder leaving = new Recorder() {
            @Override
            public void logout(Context context) {
                super.logout(context);
                OneSafe.INSTANCE.removeApplicationLifecycleListener(this);
            }
        };
        app.addApplicationLifecycleListener(screen);
        app.addApplicationLifecycleListener(screen);
        app.addApplicationLifecycleListener(leaving);

        app.login();
        app.logout();
        app.logout();

        assertEquals(List.of("login", "logout", "logout"), screen.calls);
        assertEquals(List.of("login", "logout"), leaving.calls);
    }

    @Test
    public void logoutFromABackgroundJobRunsTheListenersOnTheMainThread() throws Exception {
        OneSafe app = (OneSafe) RuntimeEnvironment.getApplication();
        Recorder screen = new Recorder();
        app.addApplicationLifecycleListener(screen);

        Thread job = new Thread(app::logout);
        job.start();
        job.join();
        assertEquals(List.of(), screen.calls);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("logout"), screen.calls);
        assertSame(Looper.getMainLooper().getThread(), screen.threads.get(0));
    }
}
