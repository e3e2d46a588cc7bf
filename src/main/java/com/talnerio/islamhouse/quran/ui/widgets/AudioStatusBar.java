/*
 * Draws the audio controls for whatever state the caller sets and forwards each tap to an optional
 * listener. setState records the state, removes every child view and builds the buttons for that
 * state. The progress bar and message text therefore last only until the next setState, and
 * setProgress and showMessage re-create them on demand. The repeat count survives these rebuilds,
 * and every tap handler checks the listener for null, so taps made before a listener is set do
 * nothing.
 */
package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.R;

/**
 * The reader's audio bar. Its buttons follow the state: -1, 0 and 1 idle (1 = stopped), 2
 * downloading, 3 playing, 4 paused, 5 asking whether to download, 6 preparing playback
 * (showProgress adds a spinner).
 */
public class AudioStatusBar extends LinearLayout {
    /**
     * Holds the last value given to setState, returned as is by getCurrentMode, including values
     * that have no case of their own.
     */
    private int currentMode;
    /**
     * 0 means no repeat and -1 endless. It starts at 0 and setState does not reset it.
     */
    private int repeatCount;
    private AudioBarListener listener;
    /**
     * Created lazily and set back to null by setState, since removeAllViews detaches the old
     * instance.
     */
    private ProgressBar progressBar;
    private TextView messageView;

    public interface AudioBarListener {
        void onPlayPressed();

        void onPausePressed();

        void onStopPressed();

        void onSkipPressed();

        void onRewindPressed();

        void setRepeatCount(int repeatCount);

        void onAcceptPressed();

        void onCancelPressed(boolean canceled);

        void onHidePressed();
    }

    public AudioStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The bar starts with the single play button of the idle states.
        setState(1);
    }

    public void setAudioBarListener(AudioBarListener listener) {
        this.listener = listener;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setState(int state) {
        setState(state, false);
    }

    public void setState(int state, boolean showProgress) {
        currentMode = state;
        // Old views go first, so calling setState again with the same state rebuilds the bar
        // instead of adding a second set of buttons.
        removeAllViews();
        progressBar = null;
        messageView = null;
        switch (state) {
            case 2:
                addButton(R.drawable.audiobar_cancel, R.string.audiobar_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel during a download passes true, while the cancel on the download
                        // prompt passes false, so the listener can tell the two apart.
                        if (listener != null) listener.onCancelPressed(true);
                    }
                });
                // -1 starts an indeterminate bar; a later setProgress with a percentage makes it
                // determinate.
                setProgress(-1);
                showMessage(getContext().getString(R.string.downloading_title), false);
                break;
            case 3:
            case 4:
                addButton(R.drawable.audiobar_previous, R.string.audiobar_previous, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onRewindPressed();
                    }
                });
                // Captured as final so the click handler keeps the state the bar was drawn in: 3
                // shows pause and calls onPausePressed, 4 shows play and calls onPlayPressed.
                final boolean playing = state == 3;
                addButton(playing ? R.mipmap.pause : R.mipmap.play,
                        playing ? R.string.audiobar_pause : R.string.audiobar_play, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) return;
                        if (playing) listener.onPausePressed();
                        else listener.onPlayPressed();
                    }
                });
                addButton(R.drawable.audiobar_next, R.string.audiobar_next, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onSkipPressed();
                    }
                });
                addButton(R.drawable.audiobar_stop, R.string.audiobar_stop, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onStopPressed();
                    }
                });
                // Repeat comes after stop and is followed by its count label.
                addRepeatButton();
                break;
            case 5:
                showMessage(getContext().getString(R.string.audiobar_download_prompt), false);
                addButton(R.drawable.audiobar_accept, R.string.audiobar_accept, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAcceptPressed();
                    }
                });
                addButton(R.drawable.audiobar_cancel, R.string.audiobar_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onCancelPressed(false);
                    }
                });
                break;
            case 6:
                // Without showProgress, state 6 shows only the stop button.
                if (showProgress) {
                    setProgress(-1);
                }
                addButton(R.drawable.audiobar_stop, R.string.audiobar_stop, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onStopPressed();
                    }
                });
                break;
            // Covers -1, 0 and 1, and also any value not handled above.
            default:
                addButton(R.mipmap.play, R.string.audiobar_play, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onPlayPressed();
                    }
                });
                break;
        }
    }

    /**
     * A 32 dp button, so that the bar's five fit beside the reciter on a phone.
     */
    private void addButton(int iconId, int descriptionId, OnClickListener onClick) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Converts 32 dp to pixels; at density 2.0 the button is 64 px square with 4 px of padding
        // on each side.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        button.setPadding(size / 16, size / 16, size / 16, size / 16);
        button.setContentDescription(getContext().getString(descriptionId));
        button.setOnClickListener(onClick);
        addView(button, new LayoutParams(size, size));
    }

    /**
     * Each tap moves the repeat count on: none, 1, 2, 3, endless (-1), none again.
     */
    private void addRepeatButton() {
        final TextView count = new TextView(getContext());
        count.setTextColor(Color.WHITE);
        count.setText(repeatLabel());
        addButton(R.drawable.audiobar_repeat, R.string.audiobar_repeat, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through 0, 1, 2, 3 and then -1 for endless; from -1, adding 1 gives 0
                // again.
                repeatCount = repeatCount == 3 ? -1 : repeatCount + 1;
                // The captured label is the one built beside this button, so only that label is
                // updated.
                count.setText(repeatLabel());
                if (listener != null) listener.setRepeatCount(repeatCount);
            }
        });
        // The count label sits right after its button and takes only the width of its text.
        addView(count, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private String repeatLabel() {
        return repeatCount == -1 ? "\u221E" : String.valueOf(repeatCount);
    }

    /**
     * Shows the text in the bar; an error shows in red and stops the progress.
     */
    public void showMessage(String message, boolean isError) {
        // Created on first use after a setState, with weight 1 so it shares the leftover width
        // with any progress bar.
        if (messageView == null) {
            messageView = new TextView(getContext());
            messageView.setPadding(8, 0, 8, 0);
            addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Error text gets its own colour; normal text is white.
        messageView.setTextColor(isError ? 0xFFFF8A80 : Color.WHITE);
        messageView.setText(message);
        // An error hides the progress bar rather than removing it, and a later setProgress shows
        // it again.
        if (isError && progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * A percentage, or -1 for a spinner of unknown length.
     */
    public void setProgress(int progress) {
        // Created once per setState with a maximum of 100, so progress is a percentage from 0 to
        // 100.
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Set visible on every call because showMessage may have hidden the bar after an error.
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(progress == -1);
        // For -1 the previous value is left in place; it shows again only once the bar is
        // determinate.
        if (progress != -1) {
            progressBar.setProgress(progress);
        }
    }
}
