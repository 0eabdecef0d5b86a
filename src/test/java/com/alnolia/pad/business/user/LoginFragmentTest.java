/*
 * Exercises the user center opened from MainActivity's action bar: login, remembered credentials,
 * logout, error handling, feedback and the settings tab. openUserCenter launches the main screen,
 * taps the user button and builds the TransparentActivity from the intent that tap started. login
 * fills the form and waits for the answer. Each test goes through openUserCenter except the one on
 * stored credentials, which calls UserSettings and Prefs directly. Accounts, passwords and VIP
 * state come from StandInServer.
 */
package com.alnolia.pad.business.user;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.settings.SettingsPrefs;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.account.UserSettings;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.support.config.Prefs;
import com.cyvolio.kankan.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LoginFragmentTest {

    @Test
    public void loginShowsTheAccountAsNotVipLogoutReturnsToTheFormAndTheNextStartLogsInAgain() throws Exception {
        // With auto login checked, the account is remembered for the next start.
        TransparentActivity center = openUserCenter();
        login(center, "reader", "chunfeng123", true);
        List<String> page = texts(center.findViewById(R.id.user_center_content));
        assertTrue(page.toString(), page.contains("读书人"));
        assertTrue(page.toString(), page.contains("您还未开通会员"));

        // The next start logs in with the remembered account.
        AppTestRunner.newProcess();
        // Launching again in the fresh process lets the remembered account log in on its own, and
        // five seconds covers that request.
        launch();
        idle(5000);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("读书人", UserManager.getInstance().getUser().nickName);

        center = openUserCenter();
        // Logging out swaps the user center back to the login form, so its login button is visible
        // again.
        center.findViewById(R.id.bt_logout).performClick();
        idle(1000);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, center.findViewById(R.id.login_fragment_btn_login).getVisibility());
    }

    @Test
    public void aRememberedPasswordIsKeptUnderAKeyOfItsOwnInstall() throws Exception {
        UserSettings.saveCredentials("reader", "chunfeng123", true);
        // Reads the password value as it is kept in preferences, not as UserSettings returns it.
        String first = Prefs.getString("PASSWORD_MD5", null);
        // Another install starts with empty preferences.
        ReflectionHelpers.<SharedPreferences>getStaticField(Prefs.class, "prefs").edit().clear().commit();
        UserSettings.saveCredentials("reader", "chunfeng123", true);
        // The same password saved after the clear is stored as a different value, yet it still
        // reads back as the plain password.
        assertNotEquals(first, Prefs.getString("PASSWORD_MD5", null));
        assertEquals("chunfeng123", UserSettings.getPassword());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndAnEmptyNameIsRefusedBeforeAnyRequest() throws Exception {
        TransparentActivity center = openUserCenter();
        ((EditText) center.findViewById(R.id.login_fragment_tv_account)).setText("");
        // An empty account is refused on the spot: a toast appears and no login starts, as
        // isLoggingIn stays false.
        center.findViewById(R.id.login_fragment_btn_login).performClick();
        assertEquals(center.getString(R.string.login_notice_please_enter_account), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggingIn());

        // A wrong password makes the error label visible and leaves the user logged out.
        login(center, "reader", "wrong", false);
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_pwd_error).getVisibility());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // A member's VIP state and its end date come from the VIP service.
        StandInServer.makeVip("30018");
        // After 30018 is marked as VIP, logging in as walker shows the nickname, the VIP level and
        // the end date on the page.
        login(center, "walker", "qiuyu456", false);
        List<String> page = texts(center.findViewById(R.id.user_center_content));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("行者", "VIP1", "2027年12月31日到期")));
    }

    @Test
    public void feedbackIsSubmittedOnlyWithText() throws Exception {
        TransparentActivity center = openUserCenter();
        center.findViewById(R.id.tab_feedback).performClick();
        idle(200);
        View submit = find(center.findViewById(R.id.user_center_content), "提交");
        // Submitting with an empty field shows no toast at all.
        submit.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        EditText content = (EditText) center.findViewById(R.id.feedback_content);
        content.setText("字幕偏早一秒");
        submit.performClick();
        // With text entered, the success toast appears and the field is emptied.
        assertEquals(center.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
    }

    @Test
    public void aSettingChangedInTheSettingsTabIsWhatItsReaderGets() throws Exception {
        TransparentActivity center = openUserCenter();
        center.findViewById(R.id.tab_settings).performClick();
        idle(200);
        CheckBox autoNext = (CheckBox) find(center.findViewById(R.id.user_center_content), "自动播放下一集");
        boolean before = SettingsPrefs.isAutoNext();
        // The box starts in the state SettingsPrefs reports, and one click flips the stored value
        // at once, with no idle needed.
        assertEquals(before, autoNext.isChecked());
        autoNext.performClick();
        assertEquals(!before, SettingsPrefs.isAutoNext());
    }

    private static TransparentActivity openUserCenter() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.actionbar_user).performClick();
        // The user button only records an intent, so the activity it names is built and set up
        // here from that intent.
        TransparentActivity center = AppTestRunner.opened(Robolectric.buildActivity(TransparentActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get());
        // Leaves time for the user center's content to load.
        idle(500);
        return center;
    }

    /**
     * Fills both fields, sets the auto login box, taps login and idles five seconds so the request
     * can finish before the caller checks the page.
     */
    private static void login(TransparentActivity center, String name, String password, boolean autoLogin)
            throws Exception {
        ((EditText) center.findViewById(R.id.login_fragment_tv_account)).setText(name);
        ((EditText) center.findViewById(R.id.login_fragment_tv_psw)).setText(password);
        ((CheckBox) center.findViewById(R.id.login_fragment_cb_autologin)).setChecked(autoLogin);
        center.findViewById(R.id.login_fragment_btn_login).performClick();
        idle(5000);
    }
}
