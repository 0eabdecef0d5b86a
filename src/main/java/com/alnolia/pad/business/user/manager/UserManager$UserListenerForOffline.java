package com.alnolia.pad.business.user.manager;

public abstract interface UserManager$UserListenerForOffline
  extends UserManager$UserListener
{
}
