/*
 * Shows a list of video qualities in a focusable PopupWindow at a position and size the caller
 * chooses, highlights the current one, and reports taps to a listener. show() stores the list and
 * the current quality in fields that the adapter reads when it builds rows, so the rows reflect
 * the latest call. Tapping a row only reports the choice and leaves the popup open. Closing goes
 * through dismiss() or the popup's own dismissal, and either way the showing flag is cleared and
 * the listener is notified.
 */
package com.cyvolio.player.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.constant.VideoQuality;

import java.util.List;

public class QualitySelectionPopupView {

    private Context context;                            //The context.
    private PopupWindow popupWindow;                        //The popup window.

    private QualitySelectionListener listener;            //The content click listener.

    private ListView listView;
    private QualityAdapter adapter;

    private List<VideoQuality> qualities;
    private VideoQuality selectedQuality;
    /**
     * Row index of the current quality within qualities, or -1; getView highlights the row whose
     * position equals it.
     */
    private int selectedIndex = -1;

    /**
     * Set by show() and cleared only by the dismiss listener, so it follows this popup's own open
     * and close cycle.
     */
    private boolean showing = false;


    public interface QualitySelectionListener {
        public void onQualitySelected(VideoQuality quality);

        public void onPopupDismissed();
    }

    /**
     * Constructor
     *
     * @param context The context.
     */
    public QualitySelectionPopupView(Context context) {
        this.context = context;

        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.player_quality_selection_popup_view, null);

        listView = (ListView) view.findViewById(R.id.listview_quality_selection);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position maps straight to an index into
                // qualities.
                if (listener != null && qualities != null && qualities.size() > 0) {
                    VideoQuality selected = qualities.get(position);
                    listener.onQualitySelected(selected);
                }
            }
        });

        popupWindow = new PopupWindow(context);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.player_controller_bg_transparent));

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Returning true for ACTION_OUTSIDE consumes outside touches before the popup handles
        // them; every other event is passed on.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_OUTSIDE);
            }
        });

        // Runs both for dismiss() calls and for any other dismissal, which keeps showing in step
        // with the window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
                if (listener != null) {
                    listener.onPopupDismissed();
                }
            }
        });

        popupWindow.setContentView(view);
    }

    public void show(View parent, List<VideoQuality> qualities, VideoQuality selectedQuality, int x, int y, int width, int height) {
        this.qualities = qualities;
        this.selectedQuality = selectedQuality;

        // A fresh adapter on each call makes the list rebuild from the new qualities and
        // selectedIndex values.
        adapter = new QualityAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (qualities != null && selectedQuality != null) {
            // indexOf compares with equals: for qualities [A, B, C] with B selected this gives 1,
            // so row 1 is scrolled to the top and highlighted; a quality absent from the list
            // gives -1 and neither happens.
            selectedIndex = qualities.indexOf(selectedQuality);
        }
        if (selectedIndex >= 0) {
            listView.setSelectionFromTop(selectedIndex, 0);
        }

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // With Gravity.NO_GRAVITY, x and y are offsets from the top-left of the parent's window.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);

        this.showing = true;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setListener(QualitySelectionListener listener) {
        this.listener = listener;
    }

    /**
     * This abstract class define an interface which is used to set title and turn on/off title selected status.<br>
     */
    public abstract class AbstractQualityItemView extends RelativeLayout {
        public AbstractQualityItemView(Context context) {
            super(context);
            // initView runs inside this constructor, before a subclass's own field initializers;
            // fields it assigns must not have initializers, or they would be overwritten
            // afterwards.
            initView(context);
        }

        public abstract void initView(Context context);

        public abstract void setQualityTitle(String title);

        public abstract void setQualitySelected(boolean selected);
    }

    class QualityItemView extends AbstractQualityItemView {

        private TextView titleView;

        public QualityItemView(Context context) {
            super(context);
        }

        @Override
        public void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.player_quality_selection_item_view, this);
            titleView = (TextView) findViewById(R.id.tv_quality_title);
        }

        @Override
        public void setQualityTitle(String title) {
            // A null quality arrives here with a null title and is shown as a blank row.
            if (title == null) {
                title = "";
            }
            titleView.setText(title);
        }

        @Override
        public void setQualitySelected(boolean selected) {
            // Both branches set the text colour and the background, because a recycled row may
            // still carry the other state.
            if (selected) {
                titleView.setTextColor(getContext().getResources().getColor(R.color.player_controller_list_item_textcolor_selected_textcolor));
                setBackgroundResource(R.drawable.player_controller_bg_blue);
            } else {
                titleView.setTextColor(getContext().getResources().getColor(R.color.player_controller_list_item_textcolor_normal_textcolor));
                setBackgroundResource(R.drawable.player_controller_bg_transparent);
            }
        }
    }

    class QualityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return qualities != null ? qualities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the VideoQuality; the click handler reads qualities
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; only QualityItemView rows are created here, so
            // the cast holds.
            AbstractQualityItemView itemView = convertView == null ? new QualityItemView(context) : (AbstractQualityItemView) convertView;
            VideoQuality quality = qualities.get(position);

            String title = quality != null ? context.getString(quality.getNameResId()) : null;
            // Compared with the selectedIndex set by show().
            boolean selected = position == selectedIndex;

            itemView.setQualityTitle(title);
            itemView.setQualitySelected(selected);

            return itemView;
        }
    }
}
