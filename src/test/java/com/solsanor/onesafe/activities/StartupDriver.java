package com.solsanor.onesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.PasswordView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the start screens the way a user does (taps, typing, dialog buttons) for the start and
 * security job tests, and waits for the work they run off the main thread.
 */
final class StartupDriver {

    /** Position of each password type in the type chooser. */
    static final int LONG_PASSWORD = 0, PIN = 1;

    private StartupDriver() {
    }

    /** Runs the main looper for the given time of the virtual clock. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The screens started here, with the application they belong to (a new one per test). */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();
    private static Application screensApplication;

    private static List<ActivityController<? extends Activity>> screens() {
        if (screensApplication != RuntimeEnvironment.getApplication()) {
            SCREENS.clear();
            screensApplication = RuntimeEnvironment.getApplication();
        }
        return SCREENS;
    }

    /** Creates, starts and resumes an activity with the given intent (null: a plain one). */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = (intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent)).setup();
        screens().add(screen);
        return screen;
    }

    /**
     * The user opens the app afresh: the launcher activity with the given intent (null: the plain
     * launch) comes to the front, over the screens still shown, which stop. The screens those
     * asked for (the launcher, when the app locked) are dropped first, as the started-activity
     * queue is shared by all activities.
     */
    static ActivityController<MainActivity> launchScreen(Intent intent) {
        List<ActivityController<? extends Activity>> behind = new ArrayList<>(screens());
        // a device's external storage holds its Download folder (Robolectric's starts empty)
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        ActivityController<MainActivity> main = start(MainActivity.class, intent);
        stop(behind);
        idle(100);
        return main;
    }

    /**
     * Stops every screen still shown, as when the app's process ends. The app's lifecycle handler
     * is a singleton that outlives a test: screens left shown would keep the next test's app in
     * the foreground.
     */
    static void closeScreens() {
        stop(new ArrayList<>(screens()));
    }

    private static void stop(List<ActivityController<? extends Activity>> screens) {
        for (ActivityController<? extends Activity> screen : screens) {
            Lifecycle.State state = ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                screen.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                screen.stop();
            }
        }
        SCREENS.removeAll(screens);
    }

    /** The screen goes behind the ones the user opens from it: it pauses and stops. */
    static void behind(Activity activity) {
        screen(activity).pause().stop();
    }

    /**
     * The user goes back to a screen behind: it comes to the front again, and the screens that
     * finished on the way close.
     */
    static void backTo(Activity activity) {
        List<ActivityController<? extends Activity>> closed = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens()) {
            if (screen.get() != activity && screen.get().isFinishing()) {
                closed.add(screen);
            }
        }
        screen(activity).restart().resume();
        stop(closed);
        idle(500);
    }

    private static ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens()) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new AssertionError("not a screen started here: " + activity.getClass().getSimpleName());
    }

    /** {@link #launchScreen(Intent)}, for the launcher activity itself. */
    static MainActivity launch(Intent intent) {
        return launchScreen(intent).get();
    }

    /** Starts the activity the given one asked for, after checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = start(expected, next).get();
        idle(500);
        return activity;
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle(100);
    }

    /** Taps the next button of a workflow screen once it shows. */
    static void next(Activity activity) {
        await("next button", () -> activity.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
        tap(activity, R.id.next_button);
        idle(1000);
    }

    /** Picks a password type in the type chooser step. */
    static void chooseType(Activity activity, int position) {
        ViewGroup types = activity.findViewById(R.id.typeContainer);
        types.getChildAt(position).performClick();
        idle(1000);
    }

    /** Enters a password in the password view on screen, as its type asks. */
    static void enter(Activity activity, PasswordType type, String password) {
        if (type == PasswordType.FourDigitController) {
            for (char c : password.toCharArray()) {
                tap(activity, activity.getResources().getIdentifier("number_" + c, "id", activity.getPackageName()));
            }
        } else {
            ((TextView) activity.findViewById(R.id.passwordInput)).setText(password);
            tap(activity, R.id.submitButton);
        }
        idle(1000);
    }

    /** Taps a button of the dialog on screen. */
    static void answerDialog(DialogAction button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog instanceof MaterialDialog && dialog.isShowing());
        ((MaterialDialog) dialog).getActionButton(button).performClick();
        idle(1000);
    }

    /**
     * In a password workflow at its type chooser: chooses the type, enters the password twice,
     * defines the secret questions (when given: question1, answer1, question2, answer2) or declines
     * them, and waits until the last step has stored it.
     */
    static void setPassword(Activity workflow, PasswordType type, String password, String... questions) {
        chooseType(workflow, type == PasswordType.FourDigitController ? PIN : LONG_PASSWORD);
        enter(workflow, type, password);
        enter(workflow, type, password);
        if (questions.length == 0) {
            answerDialog(DialogAction.NEGATIVE);
        } else {
            answerDialog(DialogAction.POSITIVE);
            int[] fields = {R.id.question1, R.id.answer1, R.id.question2, R.id.answer2};
            for (int i = 0; i < fields.length; i++) {
                ((TextView) workflow.findViewById(fields[i])).setText(questions[i]);
            }
            tap(workflow, R.id.submit);
        }
    }

    /** Runs the first-run setup from the launcher and returns the screen it opens at the end. */
    static Activity firstRun(PasswordType type, String password, String... questions) {
        InitPasswordWorkflowActivity setup = follow(launch(null), InitPasswordWorkflowActivity.class);
        next(setup);
        setPassword(setup, type, password, questions);
        next(setup);
        return setup;
    }

    /** The password view the unlock screen shows. */
    static PasswordView doorView(MainActivity main) {
        return (PasswordView) ((ViewGroup) main.findViewById(R.id.fragmentContainer)).getChildAt(0);
    }

    /** Types a password on the unlock screen and waits for its answer (a next screen, or input again). */
    static void unlockWith(MainActivity main, PasswordType type, String password) {
        enter(main, type, password);
        await("authentication ends", () -> shadowOf(main).peekNextStartedActivity() != null
                || doorView(main).isInputActive());
    }
}
