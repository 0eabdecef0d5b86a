/*
 * Builds a command-10 request that deletes the task ids queued by addTask, then reports a status
 * for each. m_delFlag is written in the byte after the VIP level. It also selects the listener
 * method in fireEvent: 2, the default, goes to OnDeleteTasksToTrash, and any other value to
 * OnDeleteTasksFromTrash. The reply is processed only when its cmdid is 138. Entries with status 0
 * are removed from XLLixianTaskManager before the overall error code is read and reported.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_TASKRESPSTATUS;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTaskManager;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

//删除任务cmdid=10
public class XLLixianDeleteTask extends XLLixianRequestBase {
	private List<Long>	m_taskids;
	private int 		m_delFlag;
	
	public XLLixianDeleteTask(){
		m_taskids = new LinkedList<Long>();
		m_delFlag = 2;
	}
	
	public void setDelFlag(int flag)
	{
		m_delFlag = flag;
	}
	
	public void addTask(long nTaskId){
		m_taskids.add(nTaskId);
	}

	/**
	 * Decodes one record: Int32 status, UTF-8 message, Int64 task id. On a short record the fields
	 * already read stay set and the rest are left as they were; the error is only printed, not
	 * reported.
	 */
	private void bytesToTaskStatus(byte[] bytes, XLLX_TASKRESPSTATUS status){
		XLInputStream xlInStream = new XLInputStream(bytes);
		try{
			status.status = xlInStream.readInt32();
			status.msg = readUTF8(xlInStream);
			status.taskid = xlInStream.readInt64();
		}
		catch (IOException e) {
			e.printStackTrace();	
		}
		finally{
			try {
				xlInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public boolean fireEvent(XLLixianListener mListener, Object... objects) {
		if (m_delFlag == 2)
			return mListener.OnDeleteTasksToTrash(
					(Integer)objects[0], (String)objects[1], 
					(Integer)objects[2], (XLLX_TASKRESPSTATUS[])objects[3],
					objects[4]);
		else
			return mListener.OnDeleteTasksFromTrash(
					(Integer)objects[0], (String)objects[1], 
					(Integer)objects[2], (XLLX_TASKRESPSTATUS[])objects[3],
					objects[4]);
	}
	
	/** 给离线任务发包 */
	@Override
	public boolean execute() 
	{
		XLBinaryPackage pck_tosend =  new XLBinaryPackage((short) 10);
		XLOutputStream outputStream = new XLOutputStream();
		XLLX_INITDATA data = super.getInitData();
		try {
			outputStream.writeString( data.userJumpKey );
			outputStream.writeInt64( data.userId );
			outputStream.writeByte( data.userVipLevel );
			outputStream.writeByte( m_delFlag );
			
			// Ids are sent as an Int32 count followed by one Int64 per id. An empty list sends
			// count 0.
			outputStream.writeInt32(m_taskids.size());
			for (long taskid : m_taskids){
				outputStream.writeInt64(taskid);
			}
			
			outputStream.flush();
			pck_tosend.putBody( outputStream.toByteArray() );
			
		} catch (IOException e) { 
			e.printStackTrace(); 
		}	
		finally{
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		XLLixianRequestHandler.getHandler().post(pck_tosend.encodeToBytes(), new BaseHttpClientListener(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				XLBinaryPackage xlpck_resp = new XLBinaryPackage();
				// A reply that fails to decode, or carries any cmdid other than 138, is dropped
				// without calling the listener.
				if (xlpck_resp.decodeFromBytes(responseBody)
						&& Integer.valueOf(xlpck_resp.getHeader().getHeader("header_cmdid").toString()).intValue() == 138){
					XLInputStream inputStream = new XLInputStream(xlpck_resp.getBody());
					try { 
						// Unlike the create replies, the status list comes first and the error
						// code and message follow it.
						List<XLInputStream> lis = inputStream.readList();
						XLLX_TASKRESPSTATUS[] taskStatusList = new XLLX_TASKRESPSTATUS[lis.size()];
						for (int i = 0; i < lis.size(); ++i){
							XLLX_TASKRESPSTATUS taskStatus = new XLLX_TASKRESPSTATUS();
							bytesToTaskStatus(lis.get(i).toByteArray(), taskStatus);
							taskStatusList[i] = taskStatus;
							// removeTask is called only for entries with status 0; ids with any
							// other status stay in the manager.
							if (taskStatus.status == 0)
							    XLLixianTaskManager.removeTask(taskStatus.taskid);
						}
						
						int errorcode = inputStream.readInt32();					
						String errormsg = readUTF8( inputStream );	
						fireListener( errorcode, errormsg, 
									  getId(), taskStatusList, 
									  getUserData() );					
					} catch (IOException e) {
						e.printStackTrace();	
						// Parse errors report -2, distinct from the -1 used for transport
						// failures.
						fireListener( -2, e.getMessage(), 
								getId(), null, getUserData() );
					}	
					finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				fireListener( -1, error.getMessage(), 
						      getId(), null, getUserData() );
			}});

		return true;
	}
}
