package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts screens the way the app starts them and waits for the app's filters. */
final class Screens {

    private Screens() {
    }

    /** The launcher's start: SplashScreenActivity, then the song list it starts. */
    static ActivityController<SongTitlesActivity> songList() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash's own intent is passed on, so the song list starts with whatever the splash
        // put in it.
        return Robolectric.buildActivity(SongTitlesActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Picks a drawer item on the song list and follows the screen it opens after its delay. */
    static <T extends Activity> ActivityController<T> fromDrawer(int item, Class<T> screen) {
        SongTitlesActivity songList = songList().get();
        ((NavigationView) songList.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer starts its screen only after a delay, so the looper clock is moved past it.
        // Without this, getNextStartedActivity would still be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return follow(songList, screen);
    }

    /** Follows the next intent that the activity started, which must be for the given screen. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if a different screen was started. A null intent, meaning nothing was started,
        // throws here instead.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Runs the main looper until the condition holds; DataHelper filters on a worker thread. */
    static void idleUntil(BooleanSupplier condition) {
        // A 5 s deadline (5_000_000_000 ns) on the wall clock, because the worker thread runs in
        // real time.
        long end = System.nanoTime() + 5_000_000_000L;
        do {
            // Runs the results the worker thread has posted before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the worker thread real time to finish; idling alone does not advance it.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.nanoTime() < end);
        fail("condition not reached");
    }

    /** The text of the snackbar on the screen. */
    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar is found through the decor view, not the content view.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    /** The row at the position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not lay the list out on its own. Without measure and layout, no holder
        // is bound and the next call returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
