/*
 * Login screen. attemptLogin checks the account and password and calls UserManager.login, which
 * reports back through userStateListener. That listener shows the progress dialog on start, closes
 * it on success or error, and shows an inline password error for status 3. The listener is
 * registered only between onResume and onPause. loginDialog is created in loadData and must exist
 * before any callback arrives. A saved username is filled in, and when credentials are saved, an
 * empty password logs in with them.
 */
package com.alnolia.pad.business.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.account.UserSettings;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.BaseWebFragment;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.KeyboardUtils;
import com.alnolia.pad.support.network.NetworkUtils;
import com.cyvolio.kankan.pad.R;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    EditText accountInput;
    EditText passwordInput;
    Button loginButton;
    CheckBox autoLoginCheckBox;
    TextView forgetPasswordView;
    View accountClearView;
    View passwordToggleView;
    View passwordErrorView;

    private Dialog loginDialog;

    private final UserManager.UserStateListener userStateListener = new UserManager.UserStateListener() {

        @Override
        public void onLoginStart() {
            loginDialog.show();
        }

        @Override
        public void onLoginError(int statusCode) {
            loginDialog.dismiss();
            // Status 3 shows the inline error under the password field; every other code shows a
            // toast with UserManager's message for it.
            if (statusCode == 3) {
                passwordErrorView.setVisibility(View.VISIBLE);
            } else {
                showToast(UserManager.getInstance().getErrorMessage(statusCode));
            }
        }


        @Override
        public void onLoggedIn(UserPo user) {
            loginDialog.dismiss();
        }

        @Override
        public void onUserUpdated(UserPo user) {
            // do nothing
        }

        @Override
        public void onLogout() {
            // do nothing
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_login);
    }

    @Override
    public void initViewProperty(View contentView) {
        accountInput = (EditText) contentView.findViewById(R.id.login_fragment_tv_account);
        passwordInput = (EditText) contentView.findViewById(R.id.login_fragment_tv_psw);
        loginButton = (Button) contentView.findViewById(R.id.login_fragment_btn_login);
        autoLoginCheckBox = (CheckBox) contentView.findViewById(R.id.login_fragment_cb_autologin);
        forgetPasswordView = (TextView) contentView.findViewById(R.id.login_fragment_tv_forget_psw);
        accountClearView = contentView.findViewById(R.id.login_fragment_iv_account_delete);
        passwordToggleView = contentView.findViewById(R.id.login_fragment_iv_psw_delete);
        passwordErrorView = contentView.findViewById(R.id.tv_pwd_error);

        accountClearView.setOnClickListener(this);
        passwordToggleView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        passwordInput.setOnClickListener(this);

        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the account field has text.
                updateAccountClearButton();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hidePasswordError();
            }
        });
    }

    void updateAccountClearButton() {
        if (accountInput.length() > 0) {
            accountClearView.setVisibility(View.VISIBLE);
        } else {
            accountClearView.setVisibility(View.GONE);
        }
    }

    /**
     * The error is hidden only once the password has text; emptying the field leaves it as it is.
     */
    void hidePasswordError() {
        String password = passwordInput.getText().toString().toString();
        if (!TextUtils.isEmpty(password)) {
            passwordErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        fillSavedAccount();
        createLoginDialog();
    }

    private void fillSavedAccount() {
        String account = UserManager.getInstance().getCurrentUsername();
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);

            if (UserManager.getInstance().hasSavedCredentials()) {
                // The dots are only a hint that a password is stored; the field stays empty, which
                // attemptLogin treats as a token login.
                passwordInput.setHint("......");
            }
        }
        autoLoginCheckBox.setChecked(UserSettings.isAutoLogin());
    }

    @Override
    public void onResume() {
        super.onResume();

        // If already logged in, only a toast is shown. If a login is in progress, a toast is shown
        // and the screen is left through handleBackPressed.
        if (UserManager.getInstance().isLoggedIn()) {
            showToastById(R.string.login_notice_has_logined);
        } else if (UserManager.getInstance().isLoggingIn()) {
            showToastById(R.string.login_notice_is_logining);
            handleBackPressed();
        }

        // Removed again in onPause, so login events while paused don't reach this fragment.
        UserManager.getInstance().addListener(userStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(accountInput);
        KeyboardUtils.hideKeyboard(passwordInput);
        UserManager.getInstance().removeListener(userStateListener);
    }

    @Override
    public void onDestroy() {
        // A dialog still showing from a pending login is closed along with the fragment.
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_fragment_iv_account_delete:
                accountInput.setText("");

                // 让账号输入框重新获得焦点
                accountInput.setFocusable(true);
                accountInput.requestFocus();
                break;
            case R.id.login_fragment_iv_psw_delete:
                togglePasswordVisibility();
                break;
            case R.id.login_fragment_tv_forget_psw:
                KeyboardUtils.hideKeyboard(accountInput);
                KeyboardUtils.hideKeyboard(passwordInput);
                Bundle args = new Bundle();
                args.putString("fragment_title", getString(R.string.find_psw_fragment_title));
                args.putString("html_url", "http://account.example/password_find.html");
                openFragment(this, BaseWebFragment.class, args);
                break;
            case R.id.login_fragment_btn_login:
                KeyboardUtils.hideKeyboard(accountInput);
                KeyboardUtils.hideKeyboard(passwordInput);
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 切换密码显示
     */
    private void togglePasswordVisibility() {
        // Any transformation other than HideReturns, including the one the field starts with,
        // counts as hidden, so the first tap reveals the text. The toggle's selected state follows
        // visibility.
        if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleView.setSelected(false);
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleView.setSelected(true);
        }
        // The cursor is put back at the end of the text after the switch.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * 尝试登录
     */
    private void attemptLogin() {
        // The account is trimmed, but the password is used exactly as typed.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Example: with saved credentials for "abc", entering "abc" with an empty password is a
        // token login. Entering any other account makes the password required again.
        boolean isTokenLogin = UserManager.getInstance().hasSavedCredentials()
                && TextUtils.isEmpty(password)
                && account.equals(UserManager.getInstance().getCurrentUsername());

        if (TextUtils.isEmpty(account)) {
            accountInput.requestFocus();
            showToastById(R.string.login_notice_please_enter_account);
            return;
        }

        if (TextUtils.isEmpty(password) && !isTokenLogin) {
            passwordInput.requestFocus();
            showToastById(R.string.login_notice_please_enter_psw);
            return;
        }

        // The network is checked only after the input passes; a token login sends a null password.
        if (NetworkUtils.isNetworkAvailable()) {
            if (isTokenLogin) {
                password = null;
            }

            UserManager.getInstance().login(account, password, autoLoginCheckBox.isChecked());
        } else {
            showToastById(R.string.net_connect_error);
        }
    }

    private void createLoginDialog() {
        loginDialog = DialogUtils.createLoadingDialog(getActivity(), getString(R.string.login_notice_is_logining), null);
    }
}
