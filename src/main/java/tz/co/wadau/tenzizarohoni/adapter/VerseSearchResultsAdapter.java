/*
 * Lists the verses found by a verse search and hands the tapped one to the host Context, which the
 * constructor requires to be an OnVerseResultClickListener. Binding shows "number title" for the
 * song, renders the stored verse as HTML, and passes the result to highlightQuery. highlightQuery
 * puts the accent-coloured spans on the rendered characters, so match offsets count visible text
 * and never land inside tags.
 */
package tz.co.wadau.tenzizarohoni.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.models.Verse;

/**
 * Shows verses found by a verse search: the song number and title, then the verse text with its
 * markup rendered and every occurrence of the query, in any case, in the accent colour. The hosting
 * Context must implement OnVerseResultClickListener.
 */
public class VerseSearchResultsAdapter extends RecyclerView.Adapter<VerseSearchResultsAdapter.VerseResultViewHolder> {

  private List<Verse> verses;
  private String query;
  private Context mContext;
  private OnVerseResultClickListener verseResultClickListener;

  /**
   * The query is fixed for the adapter's life; nothing here changes it. Throws RuntimeException
   * when the Context does not implement the listener.
   */
  public VerseSearchResultsAdapter(List<Verse> verses, String query, Context mContext) {
    this.verses = verses;
    this.query = query;
    this.mContext = mContext;

    if(this.mContext instanceof OnVerseResultClickListener){
      verseResultClickListener = (OnVerseResultClickListener) this.mContext;
    }else{
      throw new RuntimeException(this.mContext.toString() + " must implement OnVerseResultClickListener");
    }
  }

  @Override
  public VerseResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(mContext).inflate(
        R.layout.list_item_verse_result, parent, false);

    return new VerseResultViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final VerseResultViewHolder holder, int position) {
    Verse verse = verses.get(position);

    holder.songTitle.setText(verse.getTitleNo() + " " + verse.getSongTitle());
    // The verse is rendered before highlighting so that the spans index the displayed text.
    holder.verseText.setText(highlightQuery(Html.fromHtml(verse.getVerseText())));

    holder.itemView.setOnClickListener(v -> {
      // A negative position means the row is leaving the list, and the tap is ignored.
      int adapterPosition = holder.getAdapterPosition();
      if (adapterPosition >= 0) {
        verseResultClickListener.onVerseResultClicked(verses.get(adapterPosition));
      }
    });
  }

  @Override
  public int getItemCount() {
    return verses.size();
  }

  /**
   * Colours the query in the rendered text, so markup in the stored verse is never touched.
   */
  private Spannable highlightQuery(CharSequence verseText) {
    SpannableString highlighted = new SpannableString(verseText);
    // Both the text and the query are lower-cased, which makes matching ignore case, while the
    // spans go on the original characters at the same offsets.
    String text = verseText.toString().toLowerCase();
    String lowerQuery = query.toLowerCase();
    int accentColor = ContextCompat.getColor(mContext, R.color.colorAccent);

    // Each search resumes after the end of the previous match, so matches never overlap: the query
    // "aa" in "aaaa" gets spans at 0 to 2 and 2 to 4.
    for (int start = text.indexOf(lowerQuery); start >= 0; start = text.indexOf(lowerQuery, start + lowerQuery.length())) {
      highlighted.setSpan(new ForegroundColorSpan(accentColor), start, start + lowerQuery.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return highlighted;
  }

  public class VerseResultViewHolder extends RecyclerView.ViewHolder {

    public TextView songTitle;
    public TextView verseText;

    VerseResultViewHolder(View view) {
      super(view);
      songTitle = view.findViewById(R.id.verse_result_song);
      verseText = view.findViewById(R.id.verse_result_text);
    }
  }

  public interface OnVerseResultClickListener {

    void onVerseResultClicked(Verse verse);

  }
}
