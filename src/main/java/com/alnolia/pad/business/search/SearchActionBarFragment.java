/*
 * Search title bar, made of an input box, clear and back icons, and a title showing the keyword
 * and result count; a SearchPopupPresenter handles the input's focus, text and editor actions.
 * updateTitle may run before the views exist, so it stores the keyword and total, and
 * initViewProperty replays them unless a title was already drawn. The host screen reaches this
 * fragment through updateTitle and handleBack, and a posted SearchClearEvent resets the input.
 */
package com.alnolia.pad.business.search;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolia.pad.business.search.event.SearchClearEvent;
import com.alnolia.pad.business.search.view.SearchPopupPresenter;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.cyvolio.kankan.pad.R;

/**
 * 搜索标题栏
 */
public class SearchActionBarFragment extends BaseFragment {
    LinearLayout searchLayout;

    EditText searchEdit;

    ImageView clearImage;

    ImageView backImage;

    TextView titleText;

    private SearchPopupPresenter inputHandler;
    /**
     * Becomes true only after updateTitle has actually rendered a title; until then
     * initViewProperty re-renders from the stored keyword and total.
     */
    private boolean titleSet = false;
    private String keyword;
    private int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState,
                R.layout.search_action_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void initViewProperty(View root) {
        searchLayout = (LinearLayout) root.findViewById(R.id.search_lin);
        searchEdit = (EditText) root.findViewById(R.id.search_edt);
        clearImage = (ImageView) root.findViewById(R.id.search_img_clear);
        backImage = (ImageView) root.findViewById(R.id.search_img_back);
        titleText = (TextView) root.findViewById(R.id.search_txt_title);
        if (!titleSet) {
            updateTitle(keyword, total);
        }
        backImage.setOnClickListener(clickListener);
        root.findViewById(R.id.search_img_back_layout).setOnClickListener(clickListener);
        clearImage.setOnClickListener(clickListener);
    }

    @Override
    public void loadData() {
        // The presenter is anchored to the search layout and receives all three input callbacks
        // from the edit box, so it is created here, after the views are bound and before any
        // listener can fire.
        inputHandler = new SearchPopupPresenter(getActivity(), searchLayout);
        inputHandler.setDirectSearch(false);
        searchEdit.setOnFocusChangeListener(inputHandler);
        searchEdit.addTextChangedListener(inputHandler);
        searchEdit.setOnEditorActionListener(inputHandler);
    }

    void clearInput() {
        searchEdit.setText("");
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    void closeActivity() {
        getActivity().finish();
    }

    /**
     * Registered on the event bus in onCreate, so this runs for every SearchClearEvent posted
     * until onDestroy; focus is dropped and the popup hidden before the text is emptied.
     */
    public void onEvent(SearchClearEvent event) {
        searchEdit.clearFocus();
        inputHandler.hidePopup();
        clearInput();
    }

    public void updateTitle(String key, int result) {
        keyword = key;
        total = result;
        // When the fragment is detached or given no keyword, only the values are stored, and a
        // later call or initViewProperty does the rendering.
        if (getActivity() == null || keyword == null) {
            return;
        }
        String title = String
                .format(getActivity().getResources().getString(
                        R.string.search_bar_txt_title), key, result);
        SpannableString sp = new SpannableString(title);
        // The colored span starts at character 2 of the formatted title; the format string is
        // assumed to put the keyword there.
        int start = 2;
        // For key "abc" the span covers characters 2 to 5 of the formatted title.
        int end = key.length() + start;

        // With EXCLUSIVE_INCLUSIVE, text inserted right after the keyword also takes its color.
        sp.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(
                        R.color.search_left_title_key)), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        titleText.setText(sp);
        titleSet = true;
    }

    /**
     * Lets back or a touch elsewhere close the suggestion popup first. True means the popup was
     * open and has been closed with the input cleared and unfocused; false means the caller should
     * go on with its own handling.
     */
    public boolean handleBack() {
        if (inputHandler.isPopupShowing()) {
            inputHandler.hidePopup();
            searchEdit.setText("");
            searchEdit.clearFocus();
            return true;
        }
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Both the back icon and its surrounding layout finish the activity, while the clear
            // icon only empties the input.
            switch (view.getId()) {
                case R.id.search_img_clear:
                    clearInput();
                    break;
                case R.id.search_img_back_layout:
                case R.id.search_img_back:
                    closeActivity();
                    break;
            }
        }

    };

}
