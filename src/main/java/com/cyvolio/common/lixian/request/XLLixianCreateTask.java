/*
 * Builds a command-12 request that creates offline tasks from the XLLX_NEWTASK entries queued by
 * AddTask, posts it, and turns the reply into task objects. execute writes the getInitData fields,
 * then serializes each queued task into its own stream and packs them with writeList. The success
 * callback reads one record per task and creates a task through XLLixianTaskManager for each. It
 * passes at most the first task to fireListener, whose five values fireEvent casts in the same
 * order.
 */
package com.cyvolio.common.lixian.request;

import android.os.Bundle;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_DOWNLOADSTATUS;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_NEWTASK;
import com.cyvolio.common.lixian.XLLX_TASKBASIC;
import com.cyvolio.common.lixian.XLLX_TASKDETAIL;
import com.cyvolio.common.lixian.XLLixianFileType;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianLog;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianTaskManager;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/// 创建离线任务cmd=12
public class XLLixianCreateTask extends XLLixianRequestBase {
	
	/**
	 * Nothing clears this list, so each execute on the same object sends every task added so far.
	 */
	private List<XLLX_NEWTASK>	m_listTaskInfo; 	// 需要创建的任务结构信息
	
	public XLLixianCreateTask()
	{
		m_listTaskInfo = new LinkedList<XLLX_NEWTASK>();
	}
	
	/** 添加任务信息 */
	public void AddTask( XLLX_NEWTASK taskInfo )
	{
		// The entry is stored by reference, so field changes made after adding and before execute
		// are what get sent.
		m_listTaskInfo.add( taskInfo );
	}

	@Override
	public boolean fireEvent(XLLixianListener mListener, Object... objects) {
		return mListener.OnCreateLixianTask( 
				(Integer)objects[0], (String)objects[1], 
				(Integer)objects[2], (XLLixianTask)objects[3],
				objects[4]);
	}
	
	/** 给离线任务发包 */
	@Override
	public boolean execute()
	{
		XLBinaryPackage pck_tosend =  new XLBinaryPackage((short) 12);
		XLOutputStream outputStream = new XLOutputStream();

		try {
			XLLX_INITDATA data = super.getInitData();
			outputStream.writeString( data.userJumpKey );
			outputStream.writeInt64( data.userId );
			outputStream.writeByte( data.userVipLevel );
			outputStream.writeByte( 0 );

			List<XLOutputStream> listXLStream = new LinkedList<XLOutputStream>();
			for ( int i = 0; i < m_listTaskInfo.size(); ++i )
			{
				// Each task gets its own stream so writeList can frame it as one list element.
				XLOutputStream tempXLStream = new XLOutputStream();
				XLLX_NEWTASK taskitem = m_listTaskInfo.get(i);
				tempXLStream.writeString( taskitem.url );
				tempXLStream.writeString( taskitem.ref_url );
				tempXLStream.writeString( taskitem.cookies );
				// Only the task name is written in GB18030; the other strings use writeString's
				// default encoding.
				tempXLStream.writeString( taskitem.taskname, "GB18030" );
				tempXLStream.writeString( taskitem.cid );
				tempXLStream.writeString( taskitem.gcid );
				tempXLStream.writeInt64( taskitem.filesize );
				tempXLStream.writeInt32( taskitem.filetype );
				tempXLStream.writeInt32( taskitem.groupid );
				
				tempXLStream.flush();
				listXLStream.add(tempXLStream);
			}
			outputStream.writeList(listXLStream);

			outputStream.flush();

		} catch (IOException e) { 
			e.printStackTrace(); 
		}			
		pck_tosend.putBody( outputStream.toByteArray() );
		
		XLLixianRequestHandler.getHandler().post(pck_tosend.encodeToBytes(), new BaseHttpClientListener(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				XLBinaryPackage xlpck_resp = new XLBinaryPackage();
				if (xlpck_resp.decodeFromBytes(responseBody)){
					Object obj = xlpck_resp.getHeader().getHeader("header_cmdid");
					String cmdid = obj.toString();
					// A cmdid other than 140 is only logged, and parsing continues either way.
					if (Integer.valueOf(cmdid).intValue() != 140){
						XLLixianLog.i("XLLixianRequestTaskIdList", "responsed cmdid is "+cmdid);
					}
					
					XLInputStream inputStream = new XLInputStream(xlpck_resp.getBody());
					try {
						Bundle bundle = new Bundle();
						int errorcode = inputStream.readInt32();					
						String errormsg = readUTF8(inputStream);
						
						// A nonzero code skips the rest of the body and reports a null task.
						if ( errorcode == 0 )
						{
							// Ten fixed fields are skipped: four Int64, one Int32, five Int64.
							inputStream.readInt64();
							inputStream.readInt64();
							inputStream.readInt64();
							inputStream.readInt64();
							inputStream.readInt32();
							inputStream.readInt64();
							inputStream.readInt64();
							inputStream.readInt64();
							inputStream.readInt64();
							inputStream.readInt64();
							
							List<XLInputStream> lis = inputStream.readList();
							
							XLLixianTask[] taskArr = new XLLixianTask[lis.size()];
							for( int i=0; i < lis.size(); ++i )
							{
								XLInputStream in = lis.get(i);
								XLLX_TASKBASIC taskbasic = new XLLX_TASKBASIC();
								XLLX_TASKDETAIL task = new XLLX_TASKDETAIL();
								// Each record is its own stream and must be read in exactly this
								// order. The message and task name are read with readUTF8, the
								// other strings with readString. A read past a record's end
								// throws, and the whole reply is then reported as -1.
								taskbasic.status = in.readInt32();
								task.message = readUTF8(in);
								long task_id = in.readInt64();  
								taskbasic.taskid = task_id;
								task.taskid = task_id;
								task.url = in.readString();
								task.taskname = readUTF8(in);
								task.cid = in.readString();
								task.gcid = in.readString();
								task.filesize = in.readInt64();
								task.filetype = new XLLixianFileType(in.readInt32());
								task.download_status = XLLX_DOWNLOADSTATUS.get(in.readInt32());
								task.progress = in.readInt32();
								task.lixian_url = in.readString();
								task.ref_url = in.readString();
								task.cookies = in.readString();
								task.classvalue = in.readInt64();
								task.leftLiveTime = in.readInt32();
								task.suffix_type = in.readInt32();
								task.commit_time = in.readInt64();
								
								// The basic status record and the detail are both attached to the
								// same task object.
								taskArr[i] = XLLixianTaskManager.createTask(task_id, 0);
								taskArr[i].setData(taskbasic);
								taskArr[i].setData(task);
							}						
							// Only the first task is reported. With several queued tasks the
							// others are still created in the manager but are not passed to the
							// listener. An empty reply list reports null.
							fireListener( errorcode, errormsg,
									getId(),
									taskArr.length > 0 ? taskArr[0] : null, 
								    getUserData());		
						}
						else {
							fireListener(errorcode, errormsg,
									getId(), 
									null, 
									getUserData());
						}
						
					} catch (IOException e) {
						e.printStackTrace();	
						fireListener( -1, e.getMessage(),
								getId(), null, getUserData() );
					}
				}
			}

			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				// Transport failures report -1, the same code used for parse errors.
				fireListener( -1, error.getMessage(),
						XLLixianCreateTask.this.getId(), null, 
						XLLixianCreateTask.this.getUserData() );
			}});
		
		return true;
	}
}
