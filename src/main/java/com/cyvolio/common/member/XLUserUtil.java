/*
 * Provides one entry point for account requests. Each public request method builds a specific
 * UserTask, fills in its inputs, listener and caller data, and passes it to commitTask. commitTask
 * runs the task at once on a Looper thread, or posts it through the Handler that Init creates.
 * Results return through notifyListener, which fires the task's own listener first; only if that
 * returns true does it queue a message that walks the global listeners in order. Init must run
 * first on a Looper thread: it stores the Context, creates the Handler and registers the receiver
 * for the repeating keep-alive alarm that setKeepAlive schedules and Uninit cancels. A
 * synchronized map keyed by remote app key holds login requests from other apps until a response
 * intent is sent back.
 */
package com.cyvolio.common.member;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.common.encrypt.MD5;
import com.cyvolio.common.httpclient.AsyncHttpClient;
import com.cyvolio.common.httpclient.BaseHttpClient;
import com.cyvolio.common.member.base.AsyncHttpProxy;
import com.cyvolio.common.member.task.UserGetUserInfoTask;
import com.cyvolio.common.member.task.UserLoginTask;
import com.cyvolio.common.member.task.UserLogoutTask;
import com.cyvolio.common.member.task.UserOAuthGetListTask;
import com.cyvolio.common.member.task.UserOAuthTask;
import com.cyvolio.common.member.task.UserPingTask;
import com.cyvolio.common.member.task.UserSessionidLoginTask;
import com.cyvolio.common.member.task.UserTask;
import com.cyvolio.common.member.task.UserVerifyCodeTask;
import com.cyvolio.common.member.task.user_get_high_speed_capacity;
import com.cyvolio.common.member.task.user_get_lixian_capacity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 账户管理功能类。此类是单例。 	<br/>
 * 使用流程： <br/>
 * 1、在应用启动时，调用<b>Init()</b>接口初始化SDK。 <br/>
 * 2、在进入登录页面时，调用<b>getVerifyCode()</b> 接口获取验证码。 <br/>
 * 3、用户输入完登录信息点确认时，调用<b>userLogin()</b> 接口登录。 <br/>
 * 4、登录成功之后，可以通过调用<b>getUserInfo()</b> 接口获取用户信息。 <br/>
 * 5、在整个SDK的主程序结束运行之前，请调用<b>Uninit()</b> 接口释放资源。 <br/>
 * 
 */
@SuppressLint("UseSparseArrays")
public class XLUserUtil {
	/**
	 * Created eagerly when the class loads; with the constructor private, getInstance is the only
	 * way to reach it.
	 */
	private static final XLUserUtil s_instance = new XLUserUtil();
	/**
	 * Values for Message.what, used only by handleMessage to choose between running a task and
	 * notifying global listeners.
	 */
	private final int COMMITTASK_MSG = 10;
	private final int NOTIGLOBALLISTENER_MSG = 11;

	public static final int LOGIN_REQUEST = 1; // 登录
	public static final int LOGIN_SESSIONID_REQUEST = 2; // 以sessionid的方式登录
	public static final int LOGINOUT_REQUEST = 3; // 退出登录
	public static final int KEEPLIVE_REQUEST = 4; // 保温
	public static final int VERIFYCODE_REQUEST = 5; // 获取验证码
	public static final int GETUSERINFO_REQUEST = 6; // 获取用户信息
	public static final int PORTAL_REQUEST = 7; // portal
	public static final int PINGLIVE_REQUEST = 8; // 登录后保温
	public static final int HSPEED_REQUEST = 9; // 获取高速通道信息
	public static final int LIXIAN_REQUEST = 10; // 获取离线下载信息

	/**
	 * Requests from other apps, keyed by the app key they sent. X3rdAcceptFromRemoteApplication
	 * adds entries, and X3rdRespToRemoteApplication removes them after replying; every access goes
	 * through synchronized methods.
	 */
	private Map<String, XLAppReq> m_appidToAction = new HashMap<String, XLAppReq>();

	private String verifyCodeUrl = "http://verify2.example/image?t=MDA";
	/**
	 * Kept in attach order, which is the order handleMessage visits them.
	 */
	private List<XLOnUserListener> listListener = new LinkedList<XLOnUserListener>();

	/**
	 * A single shared user object for the whole life of the singleton, returned by getCurrentUser.
	 */
	private XLUserInfo userCurUser = new XLUserInfo();
	/**
	 * One reusable ping task that the alarm receiver runs with work type 0; activateUser builds a
	 * fresh one with work type 1 instead.
	 */
	private UserPingTask taskKeepAlive = new UserPingTask(this);
	private AsyncHttpProxy mHttpProxy = AsyncHttpProxy.getInstance();

	/**
	 * In milliseconds: 300000 ms = 5 minutes. Only a positive interval passed to setKeepAlive
	 * replaces it, and the new value is kept for later calls.
	 */
	private int ikeepAlivePeriod = 300000; // 默认5分钟保活一次

	private PendingIntent pendingKeepLiveIntent = null;
	/**
	 * The business type is appended to form the real action, for example type 3 gives this string
	 * followed by "3", so alarms for different business types stay apart.
	 */
	final String KEEP_LIVE_ACTION ="com.cyvolio.downloadprovider.vip.keepLiveTimerAlarm";

	/**
	 * Rebuilds the action from the current iBusinessType, so it matches the PendingIntent created
	 * in Init for that same type, and runs the shared ping task on every alarm.
	 */
	private BroadcastReceiver timerRecever = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent)
		{

			String keepAlive_action = KEEP_LIVE_ACTION + String.valueOf(iBusinessType);			
			if (intent.getAction().equals(  keepAlive_action  ))
			{
				taskKeepAlive.putWorkType(0);
				taskKeepAlive.execute();
				XLLog.i("UserUtil", "guang bo");				
			}
		}
	};

	private Context mContext = null;
	private String sClientVersion = "1.0.0";
	private String sPeerid = "ABCDEFGHIJK";
	private int iBusinessType = 0;
	private String m_version = "${version}.${svntag}";

	private XLUserUtil() {
	}

	/**
	 * 获取账号管理接口类实例
	 * 
	 * @return 单例实例
	 */
	public static XLUserUtil getInstance() {
		return s_instance;
	}

	/**
	 * Bound to the Looper of the thread that called Init. While it is null, obtainMessage builds
	 * plain messages and sendMessage handles them at once on the calling thread.
	 */
	private Handler handler = null;

	/**
	 * Init refuses while isInit is set, and Uninit refuses while isUninit is set; each one clears
	 * the other's flag, so an Init/Uninit cycle can repeat.
	 */
	private boolean isInit = false;
	private boolean isUninit = false;

	/**
	 * 初始化账户SDK
	 * 
	 * @param context
	 * @param businessType
	 * @param clientVersion
	 * @param peerID
	 * @return 已初始化或当前线程没有Looper时返回false
	 */
	@SuppressLint("HandlerLeak")
	public boolean Init(final Context context, int businessType,
			String clientVersion, String peerID) {
		boolean bRet = false;
		// The no-argument Handler constructor needs a Looper on the current thread, so this check
		// comes before any state changes. A second Init returns false without registering the
		// receiver again.
		if (isInit || Looper.myLooper() == null) {
			return bRet;
		} else {
			bRet = true;
		}
		XLLog.i("UserUtil", "init");
		isInit = true;
		isUninit = false;
		this.iBusinessType = businessType;
		this.sClientVersion = clientVersion;
		this.sPeerid = peerID;

		mContext = context;
		// Posted tasks and global notifications therefore run on the thread that called Init.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				XLUserUtil.this.handleMessage(msg);
			}
		};
		mHttpProxy.init(context, businessType, clientVersion);

		IntentFilter localIntentFilter = new IntentFilter();
		String keepAlive_action = KEEP_LIVE_ACTION + String.valueOf(businessType);	
		Intent localIntent = new Intent(keepAlive_action);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent for the same
		// action, which setKeepAlive passes to both setRepeating and cancel.
		pendingKeepLiveIntent = PendingIntent.getBroadcast(mContext, 0, localIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		XLLog.i("TEST", "Init threadid = " + String.valueOf(Thread.currentThread().getId()) + " pendingKeepLiveIntent:" + pendingKeepLiveIntent.toString());

		localIntentFilter.addAction(keepAlive_action );
		localIntentFilter.setPriority(Integer.MAX_VALUE);
		this.mContext.registerReceiver(timerRecever, localIntentFilter);

		return bRet;
	}

	private BaseHttpClient m_httpclient = null;

	public void setHttpClient(BaseHttpClient httpClient) {
		m_httpclient = httpClient;
	}

	/**
	 * Creates an AsyncHttpClient on first use unless setHttpClient supplied a client earlier; a
	 * later setHttpClient replaces whichever is held.
	 */
	public BaseHttpClient getHttpClient() {
		if (m_httpclient == null) {
			m_httpclient = new AsyncHttpClient();
		}
		return m_httpclient;
	}

	/**
	 * 反初始化账户SDK
	 * 
	 * @return 已反初始化时返回false
	 */
	public boolean Uninit() {
		boolean bRet = false;
		if (!isUninit) {
			bRet = true;
		} else {
			return bRet;
		}
		XLLog.i("UserUtil", "uinit");
		isUninit = true;
		isInit = false;
		mHttpProxy.uinit();
		// Needs mContext and pendingKeepLiveIntent from Init. After the receiver is unregistered,
		// setKeepAlive(false, 0) also removes the repeating alarm.
		mContext.unregisterReceiver(timerRecever);
		pendingKeepLiveIntent.cancel();
		setKeepAlive(false, 0);
		return bRet;
	}

	//
	// 统一登录3rd组件的接口
	//

	/**
	 * 
	 * <pre>
	 * @param source    来源intent
	 * @param businessType  如果是通过exclude方式，远程调用xl登录，将发起端的bussinessType也传过来，xl按照sdk传来的这个进行初始化
	 * @param clientVersion 如果是通过exclude方式，远程调用xl登录，将发起端的clientVersion也传过来，xl按照sdk传来的这个进行初始化
	 * @param peerId 如果是通过exclude方式，远程调用xl登录，将发起端的peerId也传过来，xl按照sdk传来的这个进行初始化
	 * @return 返回remote app 的app key,该app key唯一标识一次调用，为返回做准备
	 * </pre>
	 */
	public String X3rdInitLoginEnv(Context context, Intent source,
			int businessType, String clientVersion, String peerId) {
		// Init's result is ignored. If the SDK is already initialized, the earlier business type,
		// client version and peer id stay in effect.
		Init(context, businessType, clientVersion, peerId);
		return X3rdAcceptFromRemoteApplication(source);
	}

	public int X3rdGetOAuthList(XLOnUserListener listener, String remoteAppKey,
			Object userData) {
		// Like every request method, returns whatever getSequenceNo reports for the committed
		// task.
		UserOAuthGetListTask taskGetListTask = new UserOAuthGetListTask(this);
		taskGetListTask.initTask();
		taskGetListTask.putUserData(userData);
		taskGetListTask.setAppKey(remoteAppKey);
		taskGetListTask.attachListener(listener);
		return commitTask(taskGetListTask);
	}

	public int X3rdUserOAuth(XLOnUserListener listener, String remoteAppKey,
			List<Integer> lstScopeType, Object userData) {
		UserOAuthTask taskUserOAuthTask = new UserOAuthTask(this);

		taskUserOAuthTask.initTask();
		taskUserOAuthTask.setAppKey(remoteAppKey);
		taskUserOAuthTask.setScopeList(lstScopeType);
		taskUserOAuthTask.putUserData(userData);
		taskUserOAuthTask.attachListener(listener);
		return commitTask(taskUserOAuthTask);
	}

	/**
	 * 
	 * <pre>
	 * app向remoteapp 发送附加错误号和错误信息; intent.put("xlk_error", erron);
	 *  @param remoteAppKey
	 *  @return 0成功，1029未找到该app key，1027未找到可启动的activity
	 * </pre>
	 */
	public int X3rdRespToRemoteApplication(String remoteAppKey) {
		// An empty, null or unregistered key yields 1029 before any intent is built.
		XLAppReq appReq = X3rdGetAppReq(remoteAppKey);
		if (appReq == null) {
			return 1029;
		}

		int iRet = 0;
		String errorKey = "xlk_error";
		int error = appReq.app_error;
		// 设置应用来返回数据
		Bundle bundle = new Bundle();

		bundle.putInt(errorKey, error);
		bundle.putString("xlk_flag", "xlk_resp_to_remote_app");
		bundle.putString("xlk_appid", remoteAppKey);
		bundle.putInt("xlk_cookie", appReq.app_cookie);
		bundle.putString("xlk_state", appReq.app_state);
		// Token, expiry and message are added only when the stored error is 0 and an OAuth result
		// exists; the username is always sent as an empty string.
		if (error == 0) {
			if (appReq.app_oau != null) {
				bundle.putString("xlk_token",
						appReq.app_oau.oau_token);
				bundle.putLong("xlk_expire",
						appReq.app_oau.oau_expires);
				bundle.putString("xlk_message",
						appReq.app_oau.oau_message);
				bundle
						.putString("xlk_username", "" );
			}
		}

		// intent传值
		Intent intent = new Intent(appReq.app_action);
		intent.putExtras(bundle);
		// Required because getContext() holds the Context given to Init, and starting an activity
		// from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException anf) {
			anf.getStackTrace();
			// With no matching activity the result is 1027. The entry is still removed below, so a
			// retry with the same key returns 1029.
			iRet = 1027;
		}
		remove3RDAppReq(remoteAppKey);

		return iRet;
	}

	synchronized public XLAppReq X3rdGetAppReq(String appKey) {
		// A null or empty key returns null without looking in the map.
		if (!TextUtils.isEmpty(appKey)) {
			return m_appidToAction.get(appKey);
		}
		return null;
	}

	public String getVersion() {
		return m_version;
	}

	public String getVerifyCodeUrl() {
		return verifyCodeUrl;
	}

	public void putVerifyCodeUrl(String codeUrl) {
		verifyCodeUrl = codeUrl;
	}

	public int getBusinessType() {
		return iBusinessType;
	}

	public String getClientVersion() {
		return sClientVersion;
	}

	public String getPeerId() {
		return sPeerid;
	}

	public Context getContext() {
		return mContext;
	}

	public XLUserInfo getCurrentUser() {
		return userCurUser;
	}

	public AsyncHttpProxy getHttpProxy() {
		return mHttpProxy;
	}

	public synchronized void attachListener(XLOnUserListener listener) {
		listListener.add(listener);
	}

	public synchronized void detachListener(XLOnUserListener listener) {
		listListener.remove(listener);
	}

	/**
	 * 用户登录
	 * 
	 * @param name
	 *            用户名: 可以是手机号，邮箱，用户名、QQ、新浪、人人、51注册的用户名 <br>
	 *            注意：手机号登录时isPhoneNumber传true
	 * @param isPhoneNumber
	 * @param pass
	 *            密 码
	 * @param passCheckNum
	 *            密码校验码
	 * @param password
	 *            验证码
	 * @param cookie
	 *            从服务器返回来的cookie
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int userLogin(String name, boolean isPhoneNumber, String pass,
			String passCheckNum, String password, String cookie,
			XLOnUserListener listener, Object userData) {
		// Every request method follows the same order: build the task bound to this instance,
		// initTask, set inputs and caller data, attach the listener, then commit.
		UserLoginTask task = new UserLoginTask(this);
		task.initTask();
		task.putUserName(name, isPhoneNumber);
		task.putPassword(pass, passCheckNum);
		task.putUserData(userData);
		task.putVerifyInfo(password, cookie);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 用户以sessionid方式登录（扫描二维码登录时使用）
	 * 
	 * @param field
	 *            登录数据字段
	 * @param appName
	 *            调用SDK应用的名能
	 * @param appVersion
	 *            调用SDK应用的版本号
	 * @param businessType
	 *            调用SDK应用的业务ID
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int userLoginWithSessionid(int field, String appName,
			int appVersion, int businessType, XLOnUserListener listener,
			Object userData) {
		UserSessionidLoginTask task = new UserSessionidLoginTask(this);
		task.putLoginData(field, appName, appVersion, businessType);
		task.putUserData(userData);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 取消登录过程，当前未实现，总是返回false
	 * 
	 * @param requestID
	 * @return false
	 */
	public boolean userCancelLogin(int requestID) {
		return false;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param listKey 键值列表
	 * @param listener    提供回调的监听器
	 * @param userData    监听器传进来的用户数据（如果有的话）
	 * @return {@link #commitTask(UserTask)}
	 */
	public int getUserInfo(List<XLUserInfo.USERINFOKEY> listKey,
			XLOnUserListener listener, Object userData) {
		UserGetUserInfoTask task = new UserGetUserInfoTask(this);
		task.initTask();
		task.putReqInfoKeyList(listKey);
		task.putUserData(userData);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 获取用户高速通道流量信息
	 * 
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int getHighSpeedCapacity(XLOnUserListener listener, Object userData) {
		user_get_high_speed_capacity task = new user_get_high_speed_capacity(
				this);
		task.initTask();
		task.putUserData(userData);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 获取用户离线下载流量信息
	 * 
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int getLixianCapacity(XLOnUserListener listener, Object userData) {
		user_get_lixian_capacity task = new user_get_lixian_capacity(this);
		task.initTask();
		task.putUserData(userData);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 用户退出登录
	 * 
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int userLogout(XLOnUserListener listener, Object userData) {
		UserLogoutTask task = new UserLogoutTask(this);
		task.initTask();
		task.putUserData(userData);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 获取验证码
	 * 
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int getVerifyCode(XLOnUserListener listener, Object userData) {
		UserVerifyCodeTask task = new UserVerifyCodeTask(this);
		task.initTask();
		task.putUserData(userData);
		task.attachListener(listener);
		return commitTask(task);
	}

	/**
	 * 激活（保活）用户
	 * 
	 * @param userinfo
	 *            登录用户信息
	 * 
	 * @param listener
	 *            提供回调的监听器
	 * @param userData
	 *            监听器传进来的用户数据（如果有的话）
	 * 
	 * @return {@link #commitTask(UserTask)}
	 */
	public int activateUser(XLUserInfo userinfo, XLOnUserListener listener,
			Object userData) {
		UserPingTask task = new UserPingTask(this);
		task.initTask();
		task.putUserData(userData);
		task.attachListener(listener);
		// Work type 1 pings for the user object passed in, unlike the alarm-driven ping, which
		// uses work type 0.
		task.putWorkType(1);
		task.putUserObject(userinfo);
		return commitTask(task);
	}

	public void setKeepAlive(boolean isStart, int TimeInterval)
	{
		// Needs mContext from Init.
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		if (isStart)
		{
			// A non-positive interval keeps the previous period. For example, setKeepAlive(true,
			// 60000) then setKeepAlive(true, 0) repeats every 60000 ms both times.
			if (TimeInterval > 0)
			{
				ikeepAlivePeriod = TimeInterval;
			}

			// The first alarm fires one period from now on the wall clock. RTC does not wake the
			// device, and setRepeating with the same PendingIntent replaces any earlier schedule.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + ikeepAlivePeriod, ikeepAlivePeriod, pendingKeepLiveIntent );
			
		}
		else
		{
			alarmManager.cancel(pendingKeepLiveIntent);
		}
	}

	public void addTask(UserTask xlTask) {
	}

	public void removeTask(UserTask xlTask) {
	}

	private int commitTask(UserTask task) {
		// 没有Looper的线程通过消息派发执行
		if (Looper.myLooper() == null)
			sendMessage(obtainMessage(COMMITTASK_MSG, task));
		else
			task.execute();
		// In the posted case the sequence number is read before the task has necessarily run.
		return task.getSequenceNo();
	}

	public void notifyListener(UserTask task, Bundle params) {
		// The task's fireListener result decides whether global listeners hear about this event at
		// all.
		if (task.fireListener(params)) {
			notifyGlobalListener(task, params);
		}
	}

	private void notifyGlobalListener(UserTask task, Bundle params) {
		// Goes through a message even on a Looper thread, so global listeners run later on the
		// Handler thread; with no Handler they run immediately.
		sendMessage(obtainMessage(NOTIGLOBALLISTENER_MSG, new Object[] { task,
				params }));
	}

	protected Message obtainMessage(int what, Object object) {
		// With a Handler the message is targeted at it; otherwise it is a bare pooled message that
		// sendMessage handles directly.
		if (handler != null)
			return handler.obtainMessage(what, object);
		else {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = object;
			return msg;
		}
	}

	protected void sendMessage(Message msg) {
		if (handler != null)
			handler.sendMessage(msg);
		else
			handleMessage(msg);
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case COMMITTASK_MSG:
			((UserTask) msg.obj).execute();
			break;
		case NOTIGLOBALLISTENER_MSG: {
			Object[] taskData = (Object[]) msg.obj;
			// Stops at the first listener whose fireEvent returns false. For example, with three
			// listeners where the second returns false, the third is never called.
			for (int i = 0; i < listListener.size(); i++) {
				XLOnUserListener listener = listListener.get(i);
				if (!((UserTask) taskData[0]).fireEvent(listener,
						(Bundle) taskData[1])) {
					break;
				}
			}
		}
			break;
		}
	}

	public String getPasswordCheckNum() {
		// MD5(peerId + "md51")
		return MD5.encrypt(getPeerId() + "md51");
	}

	private synchronized boolean add3RDAppReq(String remoteAppKey,
			XLAppReq remoteAppAction) {
		boolean bRet = false;
		// An empty key is rejected with false; an existing key is overwritten with the new
		// request.
		if (!TextUtils.isEmpty(remoteAppKey)) {
			m_appidToAction.put(remoteAppKey, remoteAppAction);
			bRet = true;
		}
		return bRet;
	}

	private synchronized boolean remove3RDAppReq(String remoteAppKey) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(remoteAppKey)) {
			// Returns true for any non-empty key, even one that was not present.
			m_appidToAction.remove(remoteAppKey);
			bRet = true;
		}
		return bRet;
	}

	private synchronized boolean find3RDAppReq(String remoteAppKey) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(remoteAppKey)) {
			bRet = m_appidToAction.containsKey(remoteAppKey);
		}
		return bRet;
	}

	private String X3rdAcceptFromRemoteApplication(Intent intent) {
		String result = null;
		// Returns null for a null intent, missing extras, a flag other than the request flag, or a
		// missing app id or action.
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				// get the intent flag then to check the flag
				String strFlag = bundle
						.getString("xlk_flag");
				if (!TextUtils.isEmpty(strFlag)) {
					if (strFlag
							.compareTo("xlk_req_from_remote_app") == 0) {
						// login from remote app
						String strRemoteAppAction = bundle
								.getString("xlk_action");
						String strRemoteAppKey = bundle
								.getString("xlk_appid");
						if (TextUtils.isEmpty(strRemoteAppKey)
								|| TextUtils.isEmpty(strRemoteAppAction)) {
							return null;
						}

						// A key already registered returns at once, and the stored entry is not
						// updated, so the action, cookie and state of a repeated request are
						// ignored.
						if (!find3RDAppReq(strRemoteAppKey)) {
							XLAppReq appReq = new XLAppReq();
							appReq.app_key = strRemoteAppKey;
							appReq.app_action = strRemoteAppAction;
							appReq.app_redirect = bundle
									.getString("xlk_redirect");
							appReq.app_name = bundle
									.getString("xlk_appname");
							appReq.app_ver = bundle
									.getString("xlk_appver");
							// Bundle.getInt gives 0 when the cookie extra is absent.
							appReq.app_cookie = bundle
									.getInt("xlk_cookie");
							appReq.app_state = bundle
									.getString("xlk_state");
							add3RDAppReq(strRemoteAppKey, appReq);
							result = appReq.app_key;
						} else {
							// 已登记过的请求直接返回其app key
							result = strRemoteAppKey;
						}
					}
				}
			}
		}

		return result;
	}
	
	public  String getCurServerAddr( int serviceID )
	{
		// Asks the proxy for the URL of serviceID at that service's current server index.
		return getHttpProxy().getSrvUrl(serviceID, getHttpProxy().getCurServerIndex(serviceID) );
	}

}
