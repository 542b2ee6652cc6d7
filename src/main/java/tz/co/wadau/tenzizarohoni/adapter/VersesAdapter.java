/*
 * Shows a list of verses, each rendered from HTML. Text size and typeface are read once from the
 * default shared preferences when the adapter is built, and applied to each holder as it is
 * created. Preference changes therefore take effect only in a new adapter.
 */
package tz.co.wadau.tenzizarohoni.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.models.Verse;

public class VersesAdapter extends RecyclerView.Adapter<VersesAdapter.VerseViewHolder> {

  private final String TAG = VersesAdapter.class.getSimpleName();

  /**
   * Base size in sp, which is the unit TextView.setTextSize uses by default; the stored preference
   * is added on top of it.
   */
  public static final int MIN_VERSE_TEXT_SIZE = 15;
  private List<Verse> verses;
  private Context context;
  private int textSize;
  private String typeFace;

  public VersesAdapter(List<Verse> verses, Context context) {
    this.verses = verses;
    this.context = context;

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    typeFace = preferences.getString("prefs_typeface", "Default");

    int textSizePref = preferences.getInt("prefs_text_size", 4);
    // For example, when no size has been stored the default of 4 gives 15 + 4 = 19.
    textSize = MIN_VERSE_TEXT_SIZE + textSizePref;
}

  @Override
  public VerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.list_item_verse, parent, false);
    return new VerseViewHolder(v);
  }

  @Override
  public void onBindViewHolder(VerseViewHolder holder, int position) {

    Verse verse = verses.get(position);
    // The verse text is parsed as HTML, so any markup it contains shows as styled text rather than
    // raw tags.
    holder.verseText.setText(Html.fromHtml(verse.getVerseText()));

  }

  @Override
  public int getItemCount() {
    return verses.size();
  }

  public class VerseViewHolder extends RecyclerView.ViewHolder{

    public TextView verseText;

    VerseViewHolder(View view) {
      super(view);

      verseText = view.findViewById(R.id.verse_text);
      // Applied once per holder rather than on every bind, since every row shares the same size
      // and font.
      verseText.setTextSize(textSize);

      if(!typeFace.equals("Default")){
        Typeface font = Typeface.createFromAsset(context.getAssets(),
            "fonts/"+ typeFace.replaceAll(" ", "_").toLowerCase() +".ttf");
        verseText.setTypeface(font);
        Log.d(TAG, "Setting custom type face " + typeFace);
      }

    }
  }

}
