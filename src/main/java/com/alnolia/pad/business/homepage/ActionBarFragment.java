/*
 * Drives the top action bar of the main screen. It wires the bar's buttons to open the user
 * center, a play-history popup, or an inline search box, and it lets other screens switch between
 * the logo and a back button and show or hide a title. Views are bound in initViewProperty, and
 * the popup and search presenter are created in loadData, so the click handlers rely on both
 * having run. A searchMode flag, set by startSearch and cleared by exitSearch, decides whether
 * back presses and dismissSearch close the search box or pass on. Between onCreate and onDestroy
 * it also receives SearchClearEvent from the event bus.
 */
package com.alnolia.pad.business.homepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnolia.pad.business.record.view.PlayRecordPopup;
import com.alnolia.pad.business.search.event.SearchClearEvent;
import com.alnolia.pad.business.search.view.SearchPopupPresenter;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.usercenter.UserCenterFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.support.widget.vpi.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.kankan.pad.R;

public class ActionBarFragment extends BaseFragment {

    LinearLayout menuIcons;
    ImageView userButton;
    ImageView historyButton;
    ImageView searchButton;
    LinearLayout searchLayout;
    EditText searchEdit;
    ImageView clearButton;
    TabPageIndicator tabIndicator;
    ViewSwitcher logoSwitcher;
    ViewSwitcher titleSwitcher;
    ImageView backButton;
    TextView titleText;

    /**
     * One listener serves every action bar button and picks the action by view id; a click from
     * any id not listed here does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.logo:
                openNavigation();
                break;
            case R.id.actionbar_user:
                openUserCenter();
                break;
            case R.id.actionbar_history:
                showHistory();
                break;
            case R.id.actionbar_search:
                startSearch();
                break;
            case R.id.search_img_clear:
                clearSearchText();
                break;
            }

        }
    };

    /**
     * True while the search box replaces the menu icons; only startSearch sets it and only
     * exitSearch clears it.
     */
    private boolean searchMode;
    private PlayRecordPopup historyView;
    private SearchPopupPresenter searchWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_action_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEvent receive SearchClearEvent; onDestroy unregisters to match.
        EventBusHelper.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the user icon follows any login state change made while
        // another screen was on top.
        if (UserManager.getInstance().isLoggedIn()) {
            userButton.setImageResource(R.drawable.actionbar_user_online);
        } else {
            userButton.setImageResource(R.drawable.actionbar_user);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void initViewProperty(View rootView) {
        menuIcons = (LinearLayout) rootView.findViewById(R.id.menu_icons);
        userButton = (ImageView) rootView.findViewById(R.id.actionbar_user);
        historyButton = (ImageView) rootView.findViewById(R.id.actionbar_history);
        searchButton = (ImageView) rootView.findViewById(R.id.actionbar_search);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_lin);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edt);
        clearButton = (ImageView) rootView.findViewById(R.id.search_img_clear);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        logoSwitcher = (ViewSwitcher) rootView.findViewById(R.id.logo_switcher);
        titleSwitcher = (ViewSwitcher) rootView.findViewById(R.id.title_switcher);
        backButton = (ImageView) rootView.findViewById(R.id.actionbar_back);
        titleText = (TextView) rootView.findViewById(R.id.actionbar_title);
        // Back navigation is handed to the host, which is cast to MainActivity, so this fragment
        // must be attached to that activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });

        userButton.setOnClickListener(clickListener);
        historyButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        // The logo view may be absent from the layout, so it is wired only when found.
        View homeButton = rootView.findViewById(R.id.logo);
        if (homeButton != null) {
            homeButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public void loadData() {
        searchMode = false;
        // The popup is made once here, not per click; showHistory skips showing it if loadData has
        // not run yet.
        historyView = new PlayRecordPopup(getActivity());
        historyView.setDataSource(createBinder(null));
        // When the popup closes, the history icon is set back from the pressed image that
        // showHistory set.
        historyView.setDismissListener(new PlayRecordPopup.DismissListener() {

            @Override
            public void onDismiss2() {
                historyButton.setImageResource(R.drawable.actionbar_history);
            }
        });

        // The presenter watches every text change and the keyboard action of the search field, and
        // works on searchLayout.
        searchWatcher = new SearchPopupPresenter(getActivity(), searchLayout);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(searchWatcher);
    }

    void openUserCenter() {
        MobclickAgent.onEvent(getActivity(), "action_usercenter");
        TransparentActivity.start(getActivity(), UserCenterFragment.class, null);
    }

    void showHistory() {
        MobclickAgent.onEvent(getActivity(), "action_history");
        // The pressed icon stays until the popup's dismiss listener resets it.
        historyButton.setImageResource(R.drawable.actionbar_icon_history_pressed);
        if (historyView != null)
            historyView.showAt(historyButton);
    }

    void startSearch() {
        MobclickAgent.onEvent(getActivity(), "action_search");
        searchMode = true;
        // The menu icons and the search box share the bar, and only one of them is visible at a
        // time.
        menuIcons.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        // The presenter is activated 200 ms later, through the search layout's message queue,
        // after the layout has been made visible.
        searchLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                searchWatcher.activate();
            }
        }, 200);
    }

    void clearSearchText() {
        searchEdit.setText("");
    }

    void openNavigation() {
        // Looks up the navigation fragment by its container id; if that fragment is not in the
        // fragment manager, the tap does nothing.
        NavigationBarFragment navFragment = (NavigationBarFragment) getFragmentManager().findFragmentById(R.id.navigation_bar);
        if (navFragment != null)
            navFragment.selectHomeTab();
    }

    /** @return is handled */
    @Override
    public boolean handleBackPressed() {
        // While searching, back closes the search box and is reported as handled; otherwise the
        // base class decides.
        if (searchMode) {
            exitSearch();
            return true;
        }

        return super.handleBackPressed();
    }

    /**
     * Returns search to idle: clears the text and focus, hides the result popup, then swaps the
     * search box back out for the menu icons.
     */
    public void exitSearch() {
        searchMode = false;
        searchEdit.setText("");
        searchEdit.clearFocus();
        searchWatcher.hidePopup();
        searchLayout.setVisibility(View.GONE);
        menuIcons.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the event bus delivers SearchClearEvent; it leaves search mode and empties the
     * field.
     */
    public void onEvent(SearchClearEvent event) {
        exitSearch();
        clearSearchText();
    }

    /**
     * Same logic as the back-press path, but public: returns true only if a search box was open
     * and has now been closed.
     */
    public boolean dismissSearch() {
        if (searchMode) {
            exitSearch();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the text, flips the switcher to the title if the other child is showing, and resets the
     * title's X offset to 0. Unlike showTitle it has no null checks, so initViewProperty must have
     * run.
     */
    public ActionBarFragment setTitle2(String title) {
        titleText.setText(title);
        if (titleSwitcher.getCurrentView() != titleText)
            titleSwitcher.showNext();
        titleText.setX(0);
        return this;
    }

    /**
     * Makes the title a single line that scrolls without end (repeat limit -1); the marquee needs
     * focus, hence the two focusable flags.
     */
    public ActionBarFragment setTitleMarquee() {
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setFocusableInTouchMode(true);
        titleText.setFocusable(true);
        return this;
    }

    /**
     * The switcher holds two children, so showNext toggles between them. Checking the current
     * child first makes repeated calls harmless, and the null checks let this run before the views
     * are bound.
     */
    public ActionBarFragment showTitle() {
        if (titleSwitcher != null && titleSwitcher.getCurrentView() != titleText)
            titleSwitcher.showNext();
        if (titleText != null)
            titleText.setX(0);
        return this;
    }

    public ActionBarFragment hideTitle() {
        if (titleSwitcher != null && titleSwitcher.getCurrentView() == titleText)
            titleSwitcher.showNext();
        return this;
    }

    /**
     * Swaps the logo for the back button only while the logo is showing; showLogo does the
     * reverse.
     */
    public ActionBarFragment showBackButton() {
        if (logoSwitcher != null && logoSwitcher.getCurrentView() != backButton)
            logoSwitcher.showNext();
        return this;
    }

    public ActionBarFragment showLogo() {
        if (logoSwitcher != null && logoSwitcher.getCurrentView() == backButton)
            logoSwitcher.showNext();
        return this;
    }
}
