/*
 * Shows the about screen. It sets up a toolbar with an up arrow, makes the privacy policy text's
 * links respond to taps, and shows the installed version name read from the package manager.
 */
package tz.co.wadau.tenzizarohoni;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar_about);
        TextView versionNumber = findViewById(R.id.app_version);
        TextView privacyPolicyLink = findViewById(R.id.privacy_policy);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a LinkMovementMethod, link spans in the policy text would be drawn but would not
        // react to taps.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());


        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber.setText(getString(R.string.version) + " "  + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version field shows the unknown string instead of
            // staying blank.
            versionNumber.setText(R.string.unknown);
            e.printStackTrace();
        }
    }
}
