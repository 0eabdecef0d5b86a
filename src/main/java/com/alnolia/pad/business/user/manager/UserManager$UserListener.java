package com.alnolia.pad.business.user.manager;

import com.alnolia.pad.business.user.data.UserPo;

public abstract interface UserManager$UserListener
{
  public abstract void onLoginStarted();

  public abstract void onLoginError(int errorCode);

  public abstract void onLoginSuccess(UserPo user);

  public abstract void onAccountActivated(UserPo user);

  public abstract void onLogout();
}
