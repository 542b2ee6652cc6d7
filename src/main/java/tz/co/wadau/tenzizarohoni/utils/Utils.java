/*
 * Static helpers shared by the app's screens: a tablet check, color-to-hex formatting, share and
 * store-opening intents, a keep-screen-on switch, snackbars whose action calls
 * openProVersionPlayStore, and sharing a song's verses as text. Two start-up prompts, the rate
 * dialog and the BibliaTakatifu dialog, are timed by the RUN_TIMES counter in a private
 * preferences file. setUpRateUsDialog increments that counter while setupBibliaTakatifuAd only
 * reads it, so their call order decides which count the second one sees. Each prompt keeps
 * appearing until its own flag in that file is set to false.
 */
package tz.co.wadau.tenzizarohoni.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.models.Verse;

public class Utils {

    /**
     * The result comes from the boolean resource isTablet, so it follows whichever value the
     * resource system selects for the current configuration.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Masks off the alpha byte and pads to six uppercase hex digits; for example 0xFF3366CC gives
     * #3366CC and 0x000000FF gives #0000FF.
     */
    public static String formatColorToHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /*
     * Starts a new activity for sharing this app.
     *
     * @param context The activity context
     * */
    public static void startShareActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Mimi natumia 'Tenzi za Rohoni app', ni nzuri sana na wewe ipakue Google Play bofya kiungo hiki https://goo.gl/9HNM1M");
        intent.setType("text/plain");

        String chooserTitle = context.getResources().getString(R.string.chooser_title);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // NEW_TASK lets the chooser start even when context is not an Activity.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Verify if the intent will resolve to an activity
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Reached only when some app resolves the plain send intent; otherwise the method
            // returns with no message to the user.
            context.startActivity(chooser);
        }
    }

    /**
     * Context must be an AppCompatActivity or the casts throw ClassCastException. The preference
     * defaults to true, so the screen stays on unless the user turned this off.
     */
    public static void setupScreenBrightness(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean keepAwake = prefs.getBoolean("prefs_stay_awake", true);
        // The else branch clears the flag so that switching the preference off takes effect on a
        // window that already holds it.
        if (keepAwake) {
            ((AppCompatActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((AppCompatActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /*
     * Counts the running times of the app and on every third run shows an [AlertDialog]
     * requesting the user to rate the app. If the user rates or declines, the
     * [SharedPreferences] property 'SHOW_RATE_US' is set to false.
     *
     * @param context: The activity context
     * */
    public static void setUpRateUsDialog(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tz.co.wadau.tenzizarohoni_preferences", Context.MODE_PRIVATE);

        int runTime = sharedPreferences.getInt("RUN_TIMES", 0);
        boolean showRateUs = sharedPreferences.getBoolean("SHOW_RATE_US", true);
        // This editor is kept for the negative button's listener, which writes SHOW_RATE_US
        // through it later.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Counts every call, even after SHOW_RATE_US is false; a stored 5 becomes 6 and is saved
        // before the check below.
        editor.putInt("RUN_TIMES", ++runTime);
        editor.apply();

        // Shows on counts 3, 6, 9 and so on while SHOW_RATE_US is true; with a count of 6, 6 % 3
        // == 0, so the dialog appears.
        if (runTime % 3 == 0 && showRateUs) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

            builder.setView(R.layout.dialog_rate_us)
                    .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rating turns the prompt off inside launchMarket, not here.
                            launchMarket(context);
                        }
                    })
                    .setNegativeButton(R.string.not_interested, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean("SHOW_RATE_US", false);
                            editor.apply();
                        }
                    })
                    .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                        // Does nothing, so the prompt returns on the next multiple of three.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public static void setupBibliaTakatifuAd(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tz.co.wadau.tenzizarohoni_preferences", Context.MODE_PRIVATE);

        // Read but never incremented here; if this runs before setUpRateUsDialog in a launch it
        // sees the previous count. At a count of 6 both this dialog and the rate dialog qualify.
        int runTime = sharedPreferences.getInt("RUN_TIMES", 0);
        boolean showAd = sharedPreferences.getBoolean("SHOW_BIBLIA_AD", true);

        if (runTime % 2 == 0 && showAd) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            final AlertDialog alert = builder.setView(R.layout.dialog_biblia_ad).create();
            alert.show();

            // The buttons are looked up after show(), once the dialog's content view is in place;
            // the null checks skip wiring any button the layout lacks.
            Button btnInstall = alert.findViewById(R.id.btn_install);
            Button btnCancel = alert.findViewById(R.id.btn_cancel);

            if (btnInstall != null) {
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons set SHOW_BIBLIA_AD to false, so either choice ends the
                        // prompt; closing the dialog another way, such as with the back button,
                        // leaves it on.
                        editor.putBoolean("SHOW_BIBLIA_AD", false);
                        editor.apply();
                        alert.dismiss();
                        // The dialog is dismissed first, so it is gone when the user comes back
                        // from the store.
                        openBibliaTakatifuPlayStore(context);
                    }
                });
            }

            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editor.putBoolean("SHOW_BIBLIA_AD", false);
                        editor.apply();
                        alert.dismiss();
                    }
                });
            }
        }
    }

    public static void launchMarket(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tz.co.wadau.tenzizarohoni_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // User has chosen to navigate to play,
        // so the rate dialog is no longer shown
        editor.putBoolean("SHOW_RATE_US", false);
        editor.apply();

        // If no app handles this market URI, startActivity throws ActivityNotFoundException; only
        // that case is caught, and it shows a toast with no web fallback.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.unable_to_find_play_store, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries the market URI first, then the same listing over https, and shows a toast only when
     * both fail; any Exception, not only ActivityNotFoundException, triggers the fallback.
     */
    public static void openProVersionPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=tz.co.wadau.tenzizarohonipro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent playStore = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=tz.co.wadau.tenzizarohonipro"));
                playStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playStore);
            } catch (Exception e1) {
                Toast.makeText(context, R.string.unable_to_find_play_store, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Same two-step fallback as openProVersionPlayStore, aimed at a different package id.
     */
    public static void openBibliaTakatifuPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=tz.co.wadau.bibiliatakatifu");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent playStore = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=tz.co.wadau.bibiliatakatifu"));
                playStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playStore);
            } catch (Exception e1) {
                Toast.makeText(context, R.string.unable_to_find_play_store, Toast.LENGTH_LONG).show();
            }

        }
    }

    public static void showRemoveAdsSnackbar(Context context, ConstraintLayout constraintLayout) {
        // Snackbar.make accepts a custom duration in milliseconds, so the bar stays for ten
        // seconds unless it is dismissed.
        Snackbar snackbar = Snackbar.make(constraintLayout, R.string.dont_like_ads, 10000);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.colorAccent))
                .setAction(R.string.remove_ads, view -> Utils.openProVersionPlayStore(context));
        snackbar.show();
    }

    /**
     * Same as the ConstraintLayout overload and differs only in the parent type passed to
     * Snackbar.make.
     */
    public static void showRemoveAdsSnackbar(Context context, CoordinatorLayout coordinatorLayout) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.dont_like_ads, 10000);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.colorAccent))
                .setAction(R.string.remove_ads, view -> Utils.openProVersionPlayStore(context));
        snackbar.show();
    }

    public static void shareTenzi(Context context, int titleNo, String songTitle) {
        // Fetches the verses for titleNo; with an empty list the shared text holds only the title
        // and the footer.
        List<Verse> verses = new DbFileHelper(context).getVerses(titleNo);
        StringBuilder builder = new StringBuilder();

        // Every block ends with newline, space, newline, which puts a near-blank line between
        // parts; title T with verses A and B gives T, A and B, each followed by that separator,
        // and then the footer.
        builder.append(songTitle).append("\n").append(" ").append("\n");

        for (Verse verse : verses) {
            // Html.fromHtml turns the stored markup into styled text; appending it to the
            // StringBuilder keeps only its characters.
            builder.append(Html.fromHtml(verse.getVerseText())).append("\n").append(" ").append("\n");
        }

        builder.append("Shared from Tenzi za Rohoni app.").append("\n").append("Click this link to download https://goo.gl/9HNM1M");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        sendIntent.setType("text/plain");

        String chooserTitle = context.getResources().getString(R.string.share_tenzi);
        Intent chooser = Intent.createChooser(sendIntent, chooserTitle);
        // NEW_TASK lets this start from a non-Activity context as well.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike startShareActivity it does not check first that an app can take the intent.
        context.startActivity(chooser);
    }
}
