/*
 * Opens SongTitlesActivity as soon as it is created, without a layout of its own.
 */
package tz.co.wadau.tenzizarohoni;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SongTitlesActivity.class);
        startActivity(intent);
    }
}
