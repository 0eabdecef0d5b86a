/*
 * Displays timed subtitle text by polling: a runnable reads the player's position every 200 ms,
 * adds the chosen offset and shows, as HTML, the stored line that spans that time. setCaption
 * loads the lines from the database. The dialog callbacks change which lines are shown, the
 * offset, the text size and the bottom padding.
 */
package com.cyvolio.player.caption.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyvolio.player.caption.data.CaptionPo;
import com.cyvolio.player.caption.manager.CaptionPreferenceManager;
import com.cyvolio.player.widget.SubtitleSelectionAndSettingDialog;
import com.cyvolio.player.widget.SubtitleSelectionAndSettingDialog.SubtitleItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;

/**
 * Shows the line of the chosen subtitle that belongs to the player's position, and takes the
 * subtitle dialog's choices: the subtitle, its time offset (half a second a step), its font size
 * (kept) and its distance from the bottom.
 */
public class CaptionView extends TextView implements SubtitleSelectionAndSettingDialog.SubtitleActionListener {

    private static final int TIME_STEP = 500;
    private static final int DEFAULT_TEXT_SIZE = 24;

    private CaptionMediaPlayerListener player;
    private List<CaptionPo> lines = new ArrayList<CaptionPo>();
    private int timeOffset;
    private int position;

    /**
     * The polling loop starts only when setMediaPlayerListener posts it.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            CaptionPo line = null;
            if (player != null && player.isCaptionShowing()) {
                // The offset is added to the player's time, so with +2 steps (1000 ms) the line
                // due one second later is shown now. Nothing is shown when the player hides
                // captions or no player is set.
                line = findLine(lines, player.getCurrentPosition() + timeOffset);
            }
            setText(line == null ? "" : Html.fromHtml(line.content));
            // Reposts itself in every case, so the loop runs until onDetachedFromWindow or the
            // next setMediaPlayerListener removes it.
            postDelayed(this, 200);
        }
    };

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, CaptionPreferenceManager.getCaptionTextSize(DEFAULT_TEXT_SIZE));
        // Applies the saved bottom position at creation, because a reset reads the stored value.
        onPositionChanged(0, true);
    }

    public void setMediaPlayerListener(CaptionMediaPlayerListener player) {
        this.player = player;
        // Removing the runnable first keeps a single polling loop when the player is set more than
        // once.
        removeCallbacks(updater);
        post(updater);
    }

    /** The stored lines of the subtitle, in time order; none for null. */
    public void setCaption(String scid) {
        // Assigns a fresh list rather than clearing, so a null scid leaves nothing to show.
        lines = new ArrayList<CaptionPo>();
        if (scid != null) {
            CursorList<CaptionPo> rows = Query.many(CaptionPo.class,
                    "select * from caption where scid = ? order by start_time", scid).get();
            // The query's order by start_time keeps the list in time order, and the cursor is
            // closed once the rows are taken.
            lines = rows.asList();
            rows.close();
        }
    }

    /** The line shown at the time (ms): the first that has begun and not yet ended, or null. */
    public static CaptionPo findLine(List<CaptionPo> lines, int time) {
        // A linear scan that returns the first match, so if lines overlap the earlier start wins.
        // The end is exclusive: a line from 1000 to 2000 shows at 1999 but not at 2000.
        for (CaptionPo line : lines) {
            if (line.startTime <= time && time < line.endTime) {
                return line;
            }
        }
        return null;
    }

    @Override
    public void onSubtitleSelected(SubtitleItem item) {
        setCaption(item.caption.scid);
    }

    @Override
    public void onSubtitleDeselected(SubtitleItem item, boolean unselectAll) {
        setCaption(null);
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onSubtitleLoading(SubtitleItem item) {
    }

    @Override
    public void onSubtitleLoaded(SubtitleItem item) {
    }

    @Override
    public void onSubtitleLoadFailed(SubtitleItem item) {
    }

    @Override
    public void onPositionChanged(int offset, boolean reset) {
        // A reset reads the stored position; otherwise the change is added to the current value
        // and is not stored. The value is in dp, so 40 on a density-2 screen gives 80 px of bottom
        // padding.
        position = reset ? CaptionPreferenceManager.getCaptionTextPosition() : position + offset;
        setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, position,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void onFontSizeChanged(int change, boolean reset) {
        // The change is added to the stored size, not the one shown, and the result is stored.
        // With 24 stored, +2 gives 26 sp, and a reset stores 24.
        int size = reset ? DEFAULT_TEXT_SIZE : CaptionPreferenceManager.getCaptionTextSize(DEFAULT_TEXT_SIZE) + change;
        CaptionPreferenceManager.setCaptionTextSize(size);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void onTimeOffsetChanged(int offset) {
        // The count replaces the previous offset instead of adding to it: -3 gives -1500 ms.
        timeOffset = offset * TIME_STEP;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the polling loop so a detached view does not keep posting.
        removeCallbacks(updater);
    }
}
