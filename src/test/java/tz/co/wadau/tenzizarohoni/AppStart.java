package tz.co.wadau.tenzizarohoni;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as the launcher does, follows the intent that
 * SplashScreenActivity starts and prints what the song list shows. Not part of the test run: the
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Robolectric does not start the next activity itself. The intent is taken here and handed
        // to buildActivity, so the song list gets its extras. It is null if the splash started
        // nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreenActivity started " + next.getComponent().getShortClassName());

        SongTitlesActivity songList = Robolectric.buildActivity(SongTitlesActivity.class, next).setup().get();
        RecyclerView list = songList.findViewById(R.id.song_titles_recycler_view);
        System.out.println("Song list: " + list.getAdapter().getItemCount() + " songs");
        // getChildCount counts only the rows laid out, which can be fewer than the item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.song_number)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.song_title)).getText() + "  ("
                    + ((TextView) row.findViewById(R.id.song_title_english)).getText() + ")");
        }
    }
}
