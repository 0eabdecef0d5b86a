/*
 * Shows any Fragment class in a pop-over window. start puts the class name and arguments in the
 * intent, and onCreate instantiates the fragment from them. Hosted fragments adjust the title and
 * back button through the static helpers, and can register touch interceptors that see each touch
 * before the window does.
 */
package com.alnolia.pad.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.support.TouchInterceptor;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮层页面: a window over the main screen holding one page fragment, with a title, a back button
 * and a close button.
 */
public class TransparentActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String EXTRA_ARGS = "fragment_args";

    private TextView titleView;
    private View backButton;
    private final List<TouchInterceptor> touchInterceptors = new ArrayList<TouchInterceptor>();

    /** Opens the fragment class, with the arguments, in a new pop-over window. */
    public static void start(Context context, Class<? extends Fragment> cls, Bundle args) {
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, cls.getName());
        intent.putExtra(EXTRA_ARGS, args);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setFragmentTitle(Fragment fragment, String title) {
        // A fragment that is detached or hosted by another activity gets no change, since
        // getActivity is then null or of another class.
        if (fragment.getActivity() instanceof TransparentActivity) {
            ((TransparentActivity) fragment.getActivity()).titleView.setText(title);
        }
    }

    public static void setBackVisible(Fragment fragment, boolean visible) {
        if (fragment.getActivity() instanceof TransparentActivity) {
            ((TransparentActivity) fragment.getActivity()).backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAnimationDisabled(true);
        setGestureDisabled(true);
        initContent(savedInstanceState, R.layout.transparent_content_frame);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would show two copies.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Fragment.instantiate builds the class by reflection, so the class needs a public
            // no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT),
                    intent.getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void initViewProperty(View rootView) {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = findViewById(R.id.layout_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so a fragment back stack pops before the window
                // closes; the close button finishes the window at once.
                onBackPressed();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {
    }

    /** A page's title (BaseFragment.setPageTitle) shows in the pop-over's title bar. */
    @Override
    public void setTitle(CharSequence title) {
        // Relies on initViewProperty having set titleView before any title is set.
        super.setTitle(title);
        titleView.setText(title);
    }

    public void addTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptors.add(interceptor);
    }

    public void removeTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptors.remove(interceptor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy, so an interceptor may remove itself or others mid-loop. The first
        // interceptor that returns true consumes the event, and nothing after it, the window
        // included, sees that event.
        for (TouchInterceptor interceptor : new ArrayList<TouchInterceptor>(touchInterceptors)) {
            if (interceptor.intercept(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
