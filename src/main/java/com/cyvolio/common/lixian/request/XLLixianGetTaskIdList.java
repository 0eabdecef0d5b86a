/*
 * Requests one page of task ids as a binary package of type 15 and turns the reply into task
 * objects. The setters fill four fields: start id, direction, task type and maximum count. execute
 * writes these after the user jump key, user id and VIP level. A reply with command id 143 holds
 * an error code, a message and, when the code is 0, a list of basic task records plus the total
 * task count. Each record becomes a task through XLLixianTaskManager.createTask, and listeners
 * receive OnObtainLixianTasks.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_TASKBASIC;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianTaskManager;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

/**
 * <ul>
 * 请求获取任务id列表及完整任务删除\添加时间 的数据类
 * </ul>
 * <p>
 * <b>使用说明</b>
 * </p>
 * <p>
 * <code>
 * <br/>XLLixianGetTaskIdList req = new XLLixianGetTaskIdList();<p/>
 * <br/>req.attachListener(Listener);<p/> 
 * <br/>req.setBeginTaskId(0, true);<p/>
 * <br/>req.setTaskType(XLLixianGetTaskIdList.TT_ALL);<p/>
 * <br/>req.setMaxReqNum(50);<p/>
 * <br/>if (req.commitTask() == 0) {<p/>
 * 	/<br/>..... //提交失败<p/>
 * <br/>}<p/>
 * </code>
 * </p>
 */
public class XLLixianGetTaskIdList extends XLLixianRequestBase{
    
    /**
     * Type codes are written unchanged as the last int32 of the request body.
     */
    public static final int TT_ALL = 0;
    public static final int TT_DOWNLAODING = 1;
    public static final int TT_FINISHED = 2;
    
    /**
     * Defaults used when a setter is not called: 50 tasks, starting at id 0, forward, all task
     * types.
     */
    private int m_maxtasknum = 50;
    private long m_begintaskid = 0;
    private boolean m_bforward = true;
    private int m_tasktype = TT_ALL;
    
    /**
     * <ul>
     * 设置请求task列表的第一个任务id和方向
     * </ul>
     * @param taskid 第一个任务id
     * @param bforward true向前，false向后
     */
    public void setBeginTaskId(long taskid, boolean bforward){
        this.m_begintaskid = taskid;
        this.m_bforward = bforward;
    }
    
    /**
     * <ul>
     * 设置请求的类型 eg:TT_ALL(全部)\TT_DOWNLAODING(正在下载)\TT_FINISHED(已经完成)
     * </ul>
     * @param tasktype
     */
    public void setTaskType(int tasktype){
        this.m_tasktype = tasktype;
    }
    
    /**
     * <ul>
     * 设置最大请求任务的数量
     * </ul>
     * @param reqnum 最大请求任务的数量
     */
    public void setMaxReqNum(int reqnum){
        this.m_maxtasknum = reqnum;
    }
    
    /**
     * Decodes one basic task record in fixed field order; download_status is a single byte, not an
     * int. Returns false on a read failure, with the earlier fields already set.
     */
    private boolean byteToTaskID(byte[] stream, XLLX_TASKBASIC info){
        try {
            XLInputStream in = new XLInputStream(stream);
            info.status = in.readInt32();
            info.taskid = in.readInt64();
            info.download_status = in.readByte();  // /< 任务状态：(0：任务下载成功；1：任务下载失败；2：任务下载中；3：等待分配资源)
            info.commit_time = in.readInt64();  // /< 任务提交时间
            info.res_type = in.readInt32();    // /< 资源类型0：bt_1：emule_2:httpftp_3:m3u8
            info.classvalue = in.readInt64(); // /< 用户分类
            info.database = in.readInt32();
            info.delete_time = in.readInt64();
            info.flag = in.readInt32();
            info.suffix_type = in.readInt32();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
	public boolean fireEvent(XLLixianListener l, Object... args) {
		return l.OnObtainLixianTasks((Integer) args[0], (String) args[1], (Integer) args[2], (XLLixianTask[]) args[3], (Integer) args[4], args[5]);
	}

	@Override
	public boolean execute() {
		
		XLBinaryPackage sndPack = new XLBinaryPackage((short) 15);//获取任务id列表
        XLOutputStream output = new XLOutputStream();
        
        try {
            XLLX_INITDATA init = super.getInitData();   // 用户登陆信息
            output.writeString(init.userJumpKey);
            output.writeInt64(init.userId);
            output.writeByte(init.userVipLevel);
            // A zero int64 sits before the start id; it must stay so the following fields keep
            // their positions.
            output.writeInt64(0);
            output.writeInt64(this.m_begintaskid);
            output.writeInt32(this.m_maxtasknum);
            // Direction is inverted on the wire: forward sends 0 and backward sends 1.
            output.writeInt32(!this.m_bforward ? 1 : 0);
            output.writeInt32(0);
            output.writeInt32(this.m_tasktype);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sndPack.putBody(output.toByteArray());
        
        XLLixianRequestHandler.getHandler().post(sndPack.encodeToBytes(), new BaseHttpClientListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				XLBinaryPackage rspPack = new XLBinaryPackage();
				if (!rspPack.decodeFromBytes(responseBody)) {
				} else {
					int cmdid = Integer.valueOf(rspPack.getHeader().getHeader("header_cmdid").toString());
					if (cmdid == 143) {
						XLInputStream input = new XLInputStream(rspPack.getBody()); // 响应包体
						// Defaults to -1, but the first successful read replaces it; these
						// defaults are what gets reported if reading fails early.
						int error_code = -1;
						String message = null;
						int total_task_num = 0;
						XLLixianTask[] result = null;
						
						try {
							error_code = input.readInt32();
							message = readUTF8(input);
							// On a non-zero error the list and total are not read, so result stays
							// null and the total stays 0, while the server message is still passed
							// on.
							if (error_code == 0) {
                                List<XLInputStream> streams = input.readList();
                                result = new XLLixianTask[streams.size()];
                                for (int i = 0; i < streams.size(); i++) {
                                	XLLX_TASKBASIC info = new XLLX_TASKBASIC();
                                    byte[] stream = streams.get(i).toByteArray();
                                    byteToTaskID(stream, info);
                                    // The task object is built from the id and resource type, then
                                    // filled with the full basic record.
                                    result[i] = XLLixianTaskManager.createTask(info.taskid, info.res_type);
                                    result[i].setData(info);
                                }
                                
                                total_task_num = input.readInt32();
                            }
						} catch (IOException e) {
							e.printStackTrace();
							// A read failure is reported once with -1, and the return skips the
							// normal report below; the finally block still closes the input.
							fireListener(-1, e.getMessage(), getId(), null, 0, getUserData());
							return;
						} finally {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						fireListener(error_code, message, getId(), result, total_task_num, getUserData());
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				fireListener(-1, error.getMessage(), getId(), null, 0, getUserData());
			}
		});
		
		// Always true, because posting is asynchronous and failures are delivered only through the
		// listeners.
		return true;
	}
}
