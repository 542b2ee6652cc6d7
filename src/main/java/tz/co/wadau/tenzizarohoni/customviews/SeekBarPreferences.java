/*
 * A settings row that shows a seek bar with a title, an optional summary and a number equal to the
 * progress plus VersesAdapter.MIN_VERSE_TEXT_SIZE. The constructor reads max, title and summary
 * from XML attributes, and onBindViewHolder copies the stored progress and max into the views.
 * User drags come back through onProgressChanged or onStopTrackingTouch into syncProgress, which
 * asks the change listener and then stores the value with setProgress. Progress and max are kept
 * in SavedState across restarts only when the preference is not persistent.
 */
package tz.co.wadau.tenzizarohoni.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.adapter.VersesAdapter;

public class SeekBarPreferences extends Preference implements SeekBar.OnSeekBarChangeListener {

    private int mProgress;
    private int mMax;

    private String mTitle;
    private String mSummary;
    private TextView seekBarProgressText;

    private boolean mTrackingTouch;

    public SeekBarPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SeekBarPreference, defStyleAttr, 0);
        // mMax is still 0 here, so a missing seekBarMax attribute leaves the max at 0.
        setMax(a.getInt(R.styleable.SeekBarPreference_seekBarMax, mMax));
        setTitle(a.getString(R.styleable.SeekBarPreference_seekBarTitle));
        setSummary(a.getString(R.styleable.SeekBarPreference_seekBarSummary));

        // Recycling the TypedArray
        a.recycle();
        // onBindViewHolder looks up seekbar, title, summary and seekbar_progress_text in this
        // layout and uses them without null checks, so the layout must contain all four ids.
        setLayoutResource(R.layout.seek_bar_preference);
    }

    public SeekBarPreferences(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreferences(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        TextView sTitle = (TextView) view.findViewById(R.id.title);
        TextView sSummary = (TextView) view.findViewById(R.id.summary);
        seekBarProgressText = (TextView) view.findViewById(R.id.seekbar_progress_text);

        sTitle.setText(mTitle);
        showSummary(sSummary, mSummary);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mProgress);
        mSeekBar.setEnabled(isEnabled());

        // The shown number is offset from the raw progress, so progress 0 shows
        // MIN_VERSE_TEXT_SIZE itself.
        seekBarProgressText.setText(String.valueOf(mProgress + VersesAdapter.MIN_VERSE_TEXT_SIZE));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current mProgress is the fallback if nothing was persisted;
        // otherwise the default comes from onGetDefaultValue, which returns 0 when the attribute
        // has no value.
        setProgress(restorePersistedValue ? getPersistedInt(mProgress) : (Integer) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    private void setTitle(String title){
        this.mTitle = title;
    }

    private void showSummary(TextView sSummary, String summary) {
        // The summary view is hidden whenever mSummary is null or empty.
        if(! TextUtils.isEmpty(mSummary)){
            sSummary.setText(mSummary);
            sSummary.setVisibility(View.VISIBLE);
        }else {
            sSummary.setVisibility((View.GONE));
        }
    }

    private void setSummary(String summary){
        this.mSummary = summary;
    }


    private void setMax(int max) {
        if (max != mMax) {
            mMax = max;
            notifyChanged();
        }
    }

    private void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * Clamps the value to the range 0 to mMax, so with mMax 20 an input of 25 becomes 20 and -3
     * becomes 0. Nothing is persisted or notified when the clamped value equals mProgress.
     */
    private void setProgress(int progress, boolean notifyChanged){
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress < 0) {
            progress = 0;
        }
        if (progress != mProgress) {
            mProgress = progress;
            persistInt(progress);
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }
    // Returns currentProgress value
    public int getProgress() {return mProgress;}

    // If the seekBarChangedListener is true we need to update the progress text.
    // and persist the latest value in sharedPreference by calling  the method setProgress.
    private void syncProgress(SeekBar seekBar) {

        int progress = seekBar.getProgress();
        if (progress != mProgress) {

            // callChangeListener returns false when a listener rejects the value; the bar then
            // snaps back to mProgress. Syncing passes notifyChanged false so the row is not
            // rebound while the user is still dragging.
            if (callChangeListener(progress)) {
                setProgress(progress, false);
                seekBarProgressText.setText(String.valueOf(progress + VersesAdapter.MIN_VERSE_TEXT_SIZE));
            } else {
                seekBar.setProgress(mProgress);
                seekBarProgressText.setText(String.valueOf(mProgress + VersesAdapter.MIN_VERSE_TEXT_SIZE));
            }
        }
    }

    // Handling when user changes seekBar progress
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // During a touch drag, syncing waits for onStopTrackingTouch, so only the final position
        // is persisted; user changes made without a touch, such as key presses, sync at once.
        if (fromUser && !mTrackingTouch) {
            syncProgress(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTrackingTouch = true;
    }

    // Sync the progress when we stop to track the touch of the mSeekBar.
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTrackingTouch = false;
        if (seekBar.getProgress() != mProgress) {
            syncProgress(seekBar);
        }
    }

    // If persistent it count not change, on the other hand we have to
    // customize the state with the desired number.
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its value back from storage through onSetInitialValue, so
        // only the base state is needed.
        if (isPersistent()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.progress = mProgress;
        myState.max = mMax;
        return myState;
    }

    // Synchronize the data with the UI
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; any other state goes straight to the base class.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        mProgress = myState.progress;
        mMax = myState.max;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return null;
    }

    // All the customization happen here, we save the latest progress, max value.
    private static class SavedState extends BaseSavedState {
        int progress;
        int max;

        /**
         * Fields must be read in the same order writeToParcel writes them: the base state first,
         * then progress, then max.
         */
        public SavedState(Parcel source) {
            super(source);
            progress = source.readInt();
            max = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeInt(max);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Parcelable needs this CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
