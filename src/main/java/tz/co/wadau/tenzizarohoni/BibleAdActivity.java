/*
 * Shows a promotion screen with two ways out, and both end the activity. The close icon first
 * notifies an OnBibleAdClosedListener if one is set. The open button calls
 * Utils.openBibliaTakatifuPlayStore before finishing.
 */
package tz.co.wadau.tenzizarohoni;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;

import tz.co.wadau.tenzizarohoni.utils.Utils;

public class BibleAdActivity extends AppCompatActivity {

    MaterialButton openBiblePage;
    AppCompatImageView closeAd;
    BibleAdActivity.OnBibleAdClosedListener onBibleAdClosedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_ad);

        openBiblePage = findViewById(R.id.button_open_bible_page);
        closeAd = findViewById(R.id.close_ad);

        // The listener can only ever be this activity, and only when it implements the interface;
        // otherwise the field stays null and closing just finishes.
        if (this instanceof BibleAdActivity.OnBibleAdClosedListener) {
            onBibleAdClosedListener = (BibleAdActivity.OnBibleAdClosedListener) this;
        }

        closeAd.setOnClickListener(v -> {
            if (onBibleAdClosedListener != null) {
                onBibleAdClosedListener.onBibleClosed();
            }
            finish();
        });

        openBiblePage.setOnClickListener(v -> {
            Utils.openBibliaTakatifuPlayStore(BibleAdActivity.this);
            finish();
        });

    }

    public interface OnBibleAdClosedListener {
        void onBibleClosed();
    }
}
