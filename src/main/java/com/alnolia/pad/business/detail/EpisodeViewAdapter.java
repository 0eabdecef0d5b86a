/*
 * Adapts episodes for a multi-choice list and marks each holder view as played in one of two
 * modes. In record mode, an episode is marked when its first part's id appears among the record
 * ids. In index mode, only the episode whose index equals the selected index is marked. Calling
 * setRecordIds switches the adapter to record mode for good.
 */
package com.alnolia.pad.business.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.detail.view.EpisodeHolderView;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.view.MultiChoiceHolderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class EpisodeViewAdapter extends MultiChoiceHolderViewAdapter {

    /**
     * Starts at -1, and in index mode only an episode whose index equals this value is marked.
     */
    private int selectedIndex = -1;

    private boolean useRecordFilter;
    private List<String> recordIds = new ArrayList<String>();

    public EpisodeViewAdapter(Context context) {
        super(context);
    }

    public void setRecordIds(List<String> recordIds) {
        this.recordIds = recordIds;
        // The flag is never cleared, so later setSelectedIndex calls stop affecting the marking.
        useRecordFilter = true;
    }

    public void setSelectedIndex(int index) {
        // An unchanged index skips the redraw.
        if (selectedIndex != index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeHolderView view = (EpisodeHolderView) super.getView(position, convertView, parent);
        EpisodePo po = (EpisodePo) getPo(position);
        if (useRecordFilter) {
            view.handlePlayRecord(isPlayed(po));
        } else {
            view.handlePlayRecord(po.index == selectedIndex);
        }
        return view;
    }

    private boolean isPlayed(EpisodePo po) {
        for (String id : recordIds) {
            // Ids compare as strings, so a first part with id 42 matches the record "42"; later
            // parts are ignored.
            if (id.equals("" + po.parts[0].id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkAll() {
        for (SelectableItem po : items) {
            EpisodePo episodePo = (EpisodePo) po;
            // Episodes already in the records are left unchecked and the rest checked; records
            // ["7"] with first-part ids 7 and 8 check only the second.
            po.setChecked(!recordIds.contains("" + episodePo.parts[0].id));
        }
        notifyDataSetChanged();
    }
}
