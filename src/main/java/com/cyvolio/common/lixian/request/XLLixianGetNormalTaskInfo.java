/*
 * Requests details for a set of task ids in one binary package of type 3 and applies the reply to
 * tasks already registered with XLLixianUtil. execute writes the user jump key, user id, id count,
 * each id, the peer id and a trailing zero int32, then posts asynchronously. A reply with command
 * id 131 is read as a list of task-detail records, an int16 error code, a count-prefixed list of
 * int64 ids, and a list of index records. Detail and index records are decoded by bytesToTaskInfo
 * and bytesToIndexInfo and stored on the matching normal tasks. Listeners then receive
 * OnUpdateLixianTasksDetail with the task array.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_DOWNLOADSTATUS;
import com.cyvolio.common.lixian.XLLX_INDEXINFO;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_PEERINFO;
import com.cyvolio.common.lixian.XLLX_TASKDETAIL;
import com.cyvolio.common.lixian.XLLixianFileType;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianNormalTask;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianUtil;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * <ul>
 * 请求普通任务详细信息的实现类
 * </ul>
 * <p>
 * <b>使用说明</b>
 * </p>
 * <p>
 * <code>
 * <br/>XLLixianGetNormalTaskInfo req = new XLLixianGetNormalTaskInfo();<p />
 * <br/>req.attachListener(Listener);<p />
 * <br/>req.addTaskid(Taskid);<br />
 * <br/>req.addTaskid(Taskid);<br />
 * <br/>req.commitTask();<p />
 * </code>
 * </p>
 */
public class XLLixianGetNormalTaskInfo extends XLLixianRequestBase{

	/**
	 * Ids in the order added; duplicates are kept and written twice.
	 */
	private List<Long> m_taskids = new LinkedList<Long>();

 	public XLLixianGetNormalTaskInfo()
    {
    }
 	
 	/**
 	 * 添加请求任务详细信息的id
 	 * @param taskid
 	 */
 	public void addTaskid(long taskid)
 	{
 		this.m_taskids.add(taskid);
 	}

	@Override
	public boolean fireEvent(XLLixianListener l, Object... args) {
		return l.OnUpdateLixianTasksDetail((Integer) args[0], (String) args[1], (Integer) args[2], (XLLixianTask[]) args[3], args[4]);
	}

	@Override
	public boolean execute() {
		boolean bRet = false;
		
		// With no ids nothing is posted and execute returns false, which the caller sees as a
		// failed submit.
		if(this.m_taskids.size() > 0)
        {
            XLBinaryPackage binPack = new XLBinaryPackage((short) 3);
            XLOutputStream output = new XLOutputStream();
            try {
            	
                XLLX_INITDATA init = super.getInitData();
                output.writeString(init.userJumpKey);
                output.writeInt64(init.userId);
                
                // The count comes before the ids so the reader knows how many int64 values follow.
                output.writeInt32(this.m_taskids.size());

                for(int i=0;i<this.m_taskids.size();++i)
                {
                    output.writeInt64(this.m_taskids.get(i));
                }
                output.writeString(init.peerId);
                output.writeInt32(0);
                output.flush();
            }catch(IOException e) {
                e.printStackTrace();
            }
                
            binPack.putBody(output.toByteArray());
            
            // The post is asynchronous: execute returns true before any reply, and results arrive
            // only through fireListener in the callbacks below.
            XLLixianRequestHandler.getHandler().post(binPack.encodeToBytes(), new BaseHttpClientListener() {
        		
    			@Override
    			public void onSuccess(int statusCode, Header[] headers,
    					byte[] responseBody) {
    				XLBinaryPackage rspPack = new XLBinaryPackage();

        			// When the body fails to decode, or at 213 carries a command id other than
        			// 131, no listener is notified.
        			if (!rspPack.decodeFromBytes(responseBody)) {
        				
            		} else {
            			
            			int cmdid = Integer.valueOf(rspPack.getHeader().getHeader("header_cmdid").toString());
                        if (cmdid != 131){
                        } else {

                        	XLInputStream input = new XLInputStream(rspPack.getBody());
                        	XLLixianTask[] result = null;
                        	int error_code = 0;
                        	
                        	try {
                        		List<XLInputStream> streams = input.readList();
								// Sized to the number of detail records; an entry stays null when
								// XLLixianUtil has no task with that id.
								result = new XLLixianTask[streams.size()];
								for (int i = 0; i < streams.size(); i++) {
									XLLX_TASKDETAIL detail = new XLLX_TASKDETAIL();
                                    byte[] stream = streams.get(i).toByteArray();
                                    // detail keeps whatever fields were read before any read
                                    // failure inside bytesToTaskInfo.
                                    bytesToTaskInfo(stream, detail);

                                    result[i] = XLLixianUtil.getInstance().getLixianTask(detail.taskid);
                                    // Only normal tasks receive the detail record; other task
                                    // kinds are returned as they were.
                                    if (result[i] != null && result[i].isNormalTask()) {
                                    	((XLLixianNormalTask) result[i]).setData(detail);
                                    }
                                }

                                // The error code follows the detail list in the body, so it is
                                // only known after every record has been read.
                                error_code = input.readInt16();
                                
                                //似乎无用的字段 =.=
                                int len = input.readInt32();
                                // A negative count is rejected before the loop; the IOException is
                                // caught below and reported as error -1.
                                if (len < 0) {
                                    throw new IOException("invalid task count: " + len);
                                }
                                List<Long> tasks = new ArrayList<Long>();
                                // These ids are read to move past this section, so that the
                                // index-record list after it starts at the right position.
                                for(int i = 0; i < len; i++) {
                                    tasks.add(input.readInt64());
                                }
                                
                                List<XLInputStream> streams2 = input.readList();
                                for (int i = 0; i < streams2.size(); i++) {
                                	XLLX_INDEXINFO info = new XLLX_INDEXINFO();
                                	byte[] stream = streams2.get(i).toByteArray();
                                	bytesToIndexInfo(stream, info);
                                	
                                	// Index records are matched to tasks by their own taskid, not
                                	// by position; unknown ids and non-normal tasks are skipped.
                                	XLLixianTask task = XLLixianUtil.getInstance().getLixianTask(info.taskid);
                                	if (task != null && task.isNormalTask()) {
                                		((XLLixianNormalTask) task).setData(info);
                                	}
                                }
							} catch (IOException e) {
								e.printStackTrace();
								// On any read failure the error becomes -1, but result still holds
								// the entries filled so far and is reported.
								error_code = -1;
							}
                        	
                        	// The message is always a single space on this path.
                        	fireListener(error_code, " ", getId(), result, getUserData());  
                        }
            		}
    			}
    			
    			@Override
    			public void onFailure(Throwable error, byte[] responseBody) {
    				// On transport failure the task array is null and the message comes from the
    				// throwable.
    				fireListener(-1, error.getMessage(), getId(), null, getUserData());
    			}
    		});
            
            bRet = true;
        }
		
		return bRet;
	}
	
    /**
     * Reads one task-detail record field by field in the exact order the server writes it. Some
     * strings go through readUTF8 and others through readString, so the two must not be swapped.
     * The method returns false on the first read failure, leaving fields read before it already
     * set on detail.
     */
    private boolean bytesToTaskInfo(byte[] stream, XLLX_TASKDETAIL detail){
        XLInputStream in = new XLInputStream(stream);
        try {
            detail.status = in.readInt32();
            detail.message = readUTF8(in);
            detail.taskid = in.readInt64();
            detail.taskname = readUTF8(in);
            detail.download_status = XLLX_DOWNLOADSTATUS.get(in.readInt32());
            detail.filesize = in.readInt64();
            detail.filetype = new XLLixianFileType(in.readInt32());
            detail.speed = in.readInt32();
            detail.progress = in.readInt32(); // /< 任务进度
            detail.usedTime = in.readInt32();
            detail.lixian_url = readUTF8(in);
            detail.ref_url = readUTF8(in);
            detail.cookies = in.readString();
            detail.cid = in.readString();
            detail.gcid = in.readString();
            detail.leftLiveTime = in.readInt32();
            // Count of extra offline URLs; a negative value stops decoding of this record with a
            // false result.
            int len = in.readInt32();
            if (len < 0) {
                throw new IOException("invalid url count: " + len);
            }
            List<String> extUrls = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                extUrls.add(readUTF8(in));
            }
            detail.extLixianUrllist = extUrls.toArray(new String[extUrls.size()]);
            // Each peer entry is its own sub-stream, so its bytes are copied out and decoded
            // separately into a new XLLX_PEERINFO.
            List<XLInputStream> streams = in.readList();
            detail.peerList = new XLLX_PEERINFO[streams.size()];
            for (int i = 0; i < streams.size(); i++) {
                detail.peerList[i] = new XLLX_PEERINFO();
                byte[] stream2 = streams.get(i).toByteArray();
                bytesToPeerInfo(stream2, detail.peerList[i]);
            }
            detail.url = readUTF8(in);
            detail.commit_time = in.readInt64();
            detail.classvalue = in.readInt64();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    /**
     * Reads one index record in the fixed field order of the reply and returns false on the first
     * read failure, leaving the fields read before it in place.
     */
    private boolean bytesToIndexInfo(byte[] stream, XLLX_INDEXINFO info){
        XLInputStream in = new XLInputStream(stream);
        try {
            info.result = in.readInt32();
            info.taskid = in.readInt64();
            info.gcid = in.readString();	// /< 返回的gcid(20字节)
            info.res_type = in.readInt32(); // /< 资源类型0：bt_1：emule_2:httpftp
            info.cid = in.readString(); // /< cid (20字节)
            info.filesize = in.readInt64(); // /< 文件大小
            info.emule_hash = in.readString();  // /< emule hash
            info.bt_info_hash = in.readString(); //info hash
            info.fileindex = in.readInt32();    // /< bt文件索引
            info.bcid = in.readString();    // /< bt下子文件的gcid和cid
            info.parthash = in.readString();    // /< 返回的parthash
            info.aichhash = in.readString();    // /< 返回的aichhash
            info.query_seed_svr_threshold = in.readInt32(); // /< 如果下载速度达不到这个值，就向索引服务器请求种子
            info.pub_filesize_threshold = in.readInt32();   // /< 大于这个值的资源需要发布
            info.link_rank = in.readInt32();    // /< link的等级
            info.dspider_ctrl_flag = in.readInt32();    // /< 查询dspider控制位
            info.file_suffix = readUTF8(in);    // /< 实际文件的后缀名
            info.gcid_part_size = in.readInt32();   // /< 子任务大小
            info.gcid_level = in.readInt32(); // /< 返回gcid层数
            info.control_flag = in.readInt32();   //  /< 获取任务信息的时候查询WPMR返回的控制位
            info.download_strategy = in.readInt32(); //  /< 下载策略
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
	
    private boolean bytesToPeerInfo(byte[] stream, XLLX_PEERINFO info){return false;}
}
