/*
 * Shows the logged-in user's avatar, user ID, nickname and VIP status, one row per storage volume,
 * and a logout button. loadData fills the views from UserManager's current user, and onUserUpdated
 * refreshes them while the fragment is resumed. Logout goes through UserManager; UserFragment
 * reacts to the logout by showing the login screen.
 */
package com.alnolia.pad.business.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.business.download.storage.StorageManager;
import com.alnolia.pad.business.download.storage.StorageVolume;
import com.alnolia.pad.business.download.view.StorageView;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.cyvolio.kankan.pad.R;

import java.util.List;

public class UserInfoFragment extends BaseFragment {

    ImageView avatarView;
    TextView nickNameView, userNameView, statusView, vipView;
    TextView logoutButton;
    ViewGroup storageListContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public void initViewProperty(View contentView) {
        avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
        nickNameView = (TextView) contentView.findViewById(R.id.tv_nick_name);
        userNameView = (TextView) contentView.findViewById(R.id.tv_user_name);
        statusView = (TextView) contentView.findViewById(R.id.tv_user_status);
        logoutButton = (TextView) contentView.findViewById(R.id.bt_logout);
        storageListContainer = (ViewGroup) contentView.findViewById(R.id.storage_list);
        vipView = (TextView) contentView.findViewById(R.id.iv_vip);

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Override
    public void loadData() {
        updateUserInfo(userManager.getUser());
        List<StorageVolume> storageList = StorageManager.getCurrent().getStorages();
        // Keeps the last divider added, so the trailing one can be removed after the loop. For
        // example, two volumes give view, divider, view, divider, and the final divider goes.
        View divider = null;

        for (StorageVolume v : storageList) {
            StorageView storageView = new StorageView(getActivity(), 1);
            storageView.setStorageInfo(v);
            storageListContainer.addView(storageView);

            divider = new View(getActivity());
            divider.setBackgroundColor(getResources().getColor(R.color.storage_divider));
            // Each divider is a full-width line one pixel high.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            storageListContainer.addView(divider);
        }

        // Remove last dividing line
        storageListContainer.removeView(divider);
    }

    private void updateUserInfo(UserPo userPo) {
        // A null user leaves the views as they are.
        if (userPo != null) {
            ImageLoaderHolder.getImageLoader().displayImage(userPo.imgURL, avatarView);
            // The concatenation hands setText a string form of userID.
            userNameView.setText(userPo.userID + "");
            nickNameView.setText(userPo.nickName);
            if (userPo.isVip) {
                statusView.setText(formatExpireDate(userPo.expireDate) + "到期");
            } else {
                statusView.setText("您还未开通会员");
            }
            vipView.setVisibility(userPo.isVip ? View.VISIBLE : View.GONE);
            if (userPo.isVip) {
                // A vipLevel of 0 is shown as VIP1.
                vipView.setText("VIP" + (userPo.vipLevel == 0 ? 1 : userPo.vipLevel));
            }
        }
    }

    /**
     * Reads digits at fixed positions 0-3, 5-6 and 8-9. Integer.valueOf drops leading zeros, so
     * "07" becomes 7. A string shorter than 10 characters throws StringIndexOutOfBoundsException,
     * and non-digits there throw NumberFormatException.
     */
    private String formatExpireDate(String date) {
        return Integer.valueOf(date.substring(0, 4)) + "年" + Integer.valueOf(date.substring(5, 7)) + "月"
                + Integer.valueOf(date.substring(8, 10)) + "日";
    }

    private UserManager userManager = UserManager.getInstance();

    void logout() {
        userManager.logout();
    }

    private final UserManager.UserStateListener userStateListener = new UserManager.UserStateListener() {

        @Override
        public void onLoginStart() {
        }

        @Override
        public void onLoginError(int statusCode) {
        }

        @Override
        public void onUserUpdated(UserPo user) {
            // Refreshes the shown info whenever UserManager reports a changed user while this
            // fragment is resumed.
            updateUserInfo(user);
        }

        @Override
        public void onLoggedIn(UserPo user) {
            // do nothing
        }

        @Override
        public void onLogout() {
            // do nothing
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        UserManager.getInstance().addListener(userStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserManager.getInstance().removeListener(userStateListener);
    }
}
