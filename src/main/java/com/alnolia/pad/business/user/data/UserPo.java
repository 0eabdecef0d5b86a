/*
 * Builds the user model from an XLUserInfo snapshot and answers login and display-name questions
 * about it. The constructor reads each keyed value once, turns 0/1 ints into booleans and maps
 * vasType onto a MemberType. VipInfo.fillUser can later overwrite the VIP fields. expDaysPo stays
 * null until experience days are assigned, which hasLoadedExpericeDays reports. All fields are
 * public and mutable, so any holder can change them after construction.
 */
package com.alnolia.pad.business.user.data;

import android.text.TextUtils;

import com.alnolia.pad.framework.data.SelectableItem;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserInfo.USERINFOKEY;

public class UserPo extends SelectableItem {
    /**
     * The tier is derived only from vasType in the constructor: 2, 3 and 4 map to the first three
     * values, and any other value maps to NOT_VIP.
     */
    public static enum MemberType {
        PU_TONG, BAI_JIN, ZUAN_SHI, NOT_VIP
    }

    public long userID;
    public String userName;
    public long userNewNo;
    public int account;
    public int allowScore;
    public String city;
    public String country;
    public String encryptedPassword;
    public String expireDate;
    public String imgURL;
    public MemberType memberType = MemberType.NOT_VIP;
    public boolean isAutoDeduct;
    public boolean isExpVip;
    public boolean isRemind;
    public boolean isSpecialNum;
    public boolean isSubAccount;
    public boolean isVip;
    public String jumpKey;
    public String nickName;
    public long order;
    public String passwordCheckNum;
    public int payId;
    public String payName;
    public long rank;
    public int role;
    public String sessionID;
    public int todayScore;
    public int vasType;
    public long vipDayGrow;
    public long vipGrow;
    public int vipLevel;
    //用户签名
    public String personalSign;	

    // 0:未登录, 1：非vip，2：普通vip，3：白金vip，4：钻石
    

    public ExpericeDaysPo expDaysPo = null;
    
    /**
     * Not read from XLUserInfo; it keeps its default false until VipInfo.fillUser sets it.
     */
    public boolean isXLVip;
    
    public String province;

    public UserPo(XLUserInfo xlUserInfo) {

        userID = xlUserInfo.getLongValue(USERINFOKEY.UserID);
        userName = xlUserInfo.getStringValue(USERINFOKEY.UserName);
        userNewNo = xlUserInfo.getLongValue(USERINFOKEY.UserNewNo);
        account = xlUserInfo.getIntValue(USERINFOKEY.Account);
        allowScore = xlUserInfo.getIntValue(USERINFOKEY.AllowScore);
        city = xlUserInfo.getStringValue(USERINFOKEY.City);
        country = xlUserInfo.getStringValue(USERINFOKEY.Country);
        encryptedPassword = xlUserInfo.getStringValue(USERINFOKEY.EncryptedPassword);
        expireDate = xlUserInfo.getStringValue(USERINFOKEY.ExpireDate);
        imgURL = xlUserInfo.getStringValue(USERINFOKEY.ImgURL);
        // An empty or null stored image URL falls back to a per-user avatar address built from
        // userID; for example, userID 42 fills the %s slot with 42.
        imgURL = TextUtils.isEmpty(imgURL) ? String.format("http://img.usercenter.example/usrimg/%s/100x100", userID) : imgURL;
        // These flags are stored as ints, and only exactly 1 counts as true, so 0 or 2 both give
        // false.
        isAutoDeduct = xlUserInfo.getIntValue(USERINFOKEY.IsAutoDeduct) == 1;
        isExpVip = xlUserInfo.getIntValue(USERINFOKEY.isExpVip) == 1;
        isRemind = xlUserInfo.getIntValue(USERINFOKEY.IsRemind) == 1;
        isSpecialNum = xlUserInfo.getIntValue(USERINFOKEY.IsSpecialNum) == 1;
        isSubAccount = xlUserInfo.getIntValue(USERINFOKEY.IsSubAccount) == 1;
        isVip = xlUserInfo.getIntValue(USERINFOKEY.IsVip) == 1;
        jumpKey = xlUserInfo.getStringValue(USERINFOKEY.JumpKey);
        nickName = xlUserInfo.getStringValue(USERINFOKEY.NickName);
        // order, rank, vipDayGrow and vipGrow are longs but are read through getIntValue, so they
        // only ever hold int-range values.
        order = xlUserInfo.getIntValue(USERINFOKEY.Order);
        passwordCheckNum = xlUserInfo.getStringValue(USERINFOKEY.PasswordCheckNum);
        payId = xlUserInfo.getIntValue(USERINFOKEY.PayId);
        payName = xlUserInfo.getStringValue(USERINFOKEY.PayName);
        rank = xlUserInfo.getIntValue(USERINFOKEY.Rank);
        role = xlUserInfo.getIntValue(USERINFOKEY.Role);
        sessionID = xlUserInfo.getStringValue(USERINFOKEY.SessionID);
        todayScore = xlUserInfo.getIntValue(USERINFOKEY.TodayScore);
        vasType = xlUserInfo.getIntValue(USERINFOKEY.VasType);
        vipDayGrow = xlUserInfo.getIntValue(USERINFOKEY.VipDayGrow);
        vipGrow = xlUserInfo.getIntValue(USERINFOKEY.VipGrow);
        vipLevel = xlUserInfo.getIntValue(USERINFOKEY.vip_level);
        // For example, vasType 3 gives BAI_JIN, while 0 or 1 fall through to NOT_VIP.
        switch (vasType) {
        case 2:
            memberType = MemberType.PU_TONG;
            break;
        case 3:
            memberType = MemberType.BAI_JIN;
            break;
        case 4:
            memberType = MemberType.ZUAN_SHI;
            break;
        default:
            memberType = MemberType.NOT_VIP;
            break;
        }

        // A null value marks the experience days as not yet loaded; hasLoadedExpericeDays tests
        // exactly this.
        expDaysPo = null;
    }

    public boolean hasLoadedExpericeDays() {
        return expDaysPo != null;
    }
    
    public String getUserName(){
    	// Falls back to nickName when userName is null or empty, so it returns null if nickName is
    	// null too.
    	return TextUtils.isEmpty(userName) ? nickName : userName;
    }
    
    public boolean userIsLogined(){
    	// Being logged in needs both a non-empty sessionID and a non-zero userID; if either is
    	// missing the result is false.
    	return !(TextUtils.isEmpty(sessionID) || userID == 0);
    }
}
