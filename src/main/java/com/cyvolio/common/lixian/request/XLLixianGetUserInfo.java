/*
 * Requests the signed-in user's offline account information with a type 16 package containing the
 * user jump key, user id and VIP level. A reply with command id 144 gives an error code and a
 * message. When the code is 0, the remaining body is decoded by byteToUserInfo into an
 * XLLX_USERINFO, and listeners receive OnObtainLixianUserInfo.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_USERINFO;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;

import org.apache.http.Header;

/**
 * <ul>
 * 请求用户信息的数据类
 * </ul>
 * <p>
 * <b>使用说明</b>
 * </p>
 * <p>
 * <code>
 * <br/>XLLixianGetUserInfo req = new XLLixianGetUserInfo();<p/>
 * <br/>req.attachListener(Listener);<p/> 
 * <br/>if (req.commitTask() == 0) {<p/>
 * 	/<br/> //提交失败 <p/>
 * <br/>}<p/>
 * </code>
 * </p>
 */
public class XLLixianGetUserInfo extends XLLixianRequestBase{
    
	public XLLixianGetUserInfo()
    {
    }

	@Override
	public boolean fireEvent(XLLixianListener l, Object... args) {
		return l.OnObtainLixianUserInfo((Integer) args[0], (String) args[1], (Integer) args[2], (XLLX_USERINFO) args[3], args[4]);
	}

	@Override
	public boolean execute() {

		XLBinaryPackage binPack = new XLBinaryPackage((short) 16);
        // The body is set only if every write succeeds; after an IOException the package is posted
        // without a body set by this method.
        try {
            XLOutputStream output = new XLOutputStream();
            XLLX_INITDATA init = this.getInitData();
            
            output.writeString(init.userJumpKey);
            output.writeInt64(init.userId);
            output.writeByte(init.userVipLevel);
            
            output.flush();
            binPack.putBody(output.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } 
        
        XLLixianRequestHandler.getHandler().post(binPack.encodeToBytes(), new BaseHttpClientListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				XLBinaryPackage rspPack = new XLBinaryPackage();

    			// A body that fails to decode is reported as error -1 with an empty message, while
    			// other command ids are dropped without any report.
    			if (!rspPack.decodeFromBytes(responseBody)) {
    				fireListener(-1, "", getId(), null, getUserData());
    			} else {
    				
    				int cmdid = Integer.valueOf(rspPack.getHeader().getHeader("header_cmdid").toString());
                    if (cmdid != 144){
                    } else {
                    	
                    	XLInputStream input = new XLInputStream(rspPack.getBody());
                    	try {
                    		int error_code = input.readInt32();
							String message = readUTF8(input);
							XLLX_USERINFO info = null;
							
							if (error_code == 0) {
								info = new XLLX_USERINFO();
								// Every byte after the message is taken in one piece, so
								// byteToUserInfo decodes from the start of its own stream.
								byte[] stream = input.readRemaining();
	                        	byteToUserInfo(info, stream);
							}
							
							// info is null when the error code is non-zero; the server message is
							// reported either way.
							fireListener(error_code, message, getId(), info, getUserData());
						} catch (IOException e) {
							e.printStackTrace();
							fireListener(-1, e.getMessage(), getId(), null, getUserData());
						}
                    }
    			}
			}
			
			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				fireListener(-1, error.getMessage(), getId(), null, getUserData());
			}
		});
        
        return true;
	}
	
	/**
	 * Reads the account fields in the fixed order of the reply. Task-count and connection limits
	 * are single bytes, and storage sizes are int64. Returns false on the first read failure, with
	 * earlier fields already set; the caller reports info either way.
	 */
	protected boolean byteToUserInfo(XLLX_USERINFO info, byte[] stream){
        try {
            XLInputStream in = new XLInputStream(stream);
            info.Max_task_num = in.readInt32(); // /< 用户允许添加的最大任务数量
            info.Max_store = in.readInt64();    // /< 用户存贮总空间 Byte单位
            info.Vip_store = in.readInt64();    // /< VIP存贮总空间
            info.Buy_store = in.readInt64();
            info.Buy_num_task = in.readByte();    // /< 用户任务最大并发数量
            info.Buy_num_connection = in.readByte();
            info.Buy_bandwidth = in.readInt32();   // /< 用户带宽
            info.Buy_task_live_time = in.readInt32();  // /< 任务存活时间（死任务）
            info.Expire_date = in.readString();      // /< 过期日期
            info.Available_sapce = in.readInt64();   // /< 用户可用空间//最大存储-已用
            info.Total_num = in.readInt32();    // /< 在线任务总数
            info.History_task_total_num = in.readInt32();
            info.Suspending_num = in.readInt32();    // /< 暂停中任务数量
            info.Downloading_num = in.readInt32();    // /< 下载中任务数量
            info.Waiting_num = in.readInt32();    // /< 等待中任务数量
            info.Complete_num = in.readInt32();    // /< 已完成任务数量
            info.Store_period = in.readInt64();
            info.Cookie = in.readString();    // /< 离线异步响应cookie
            info.Vip_level = in.readByte();    // /< VIP等级
            info.User_type = in.readByte();   // /< 用户类型
            info.Goldbean_num = in.readInt64();   // /< 金豆
            info.Silverbean_num = in.readInt64();   // /< 银豆
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
           
        return true;
    }
}
