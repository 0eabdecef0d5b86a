/*
 * Builds and posts a command-13 request that creates an offline task from a BitTorrent seed, then
 * parses the reply into child tasks and reports them. setBTInfo and setBTTaskId fill the fields
 * and clear the resubmit flag. execute writes the getInitData fields, then the seed hash, the
 * title, optional Base64 seed content, the file indexes and the target task id. On a first code 11
 * the reply handler sets m_bReCommite and calls execute again so the new request carries the seed
 * file body. Otherwise it calls fireListener with eight values in the order fireEvent casts them.
 */
package com.cyvolio.common.lixian.request;

import android.os.Bundle;
import android.util.Base64;

import com.cyvolio.common.btorrent.Torrent;
import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_DOWNLOADSTATUS;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_TASKDETAIL;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianLog;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianTaskManager;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class XLLixianCreateBTTask extends XLLixianRequestBase {
	
	private long		m_targettaskid;		// 目标任务id
	private String		m_bt_info_hash;		// bt种子的infohash
	private String		m_bt_title;			// bt种子标题
	private String		m_btfilePath;		// bt本地种子文件路径
	private int[]		m_fileindex;		// bt文件列表索引
	/**
	 * Stays true after a resend until setBTInfo or setBTTaskId is called, so a later execute on
	 * the same object sends the seed content again.
	 */
	private boolean		m_bReCommite;		// 是否需要再次提交bt文件内容的标识
	
	/**
	 * With these defaults an unconfigured request serializes as empty strings, a zero-length index
	 * list and target id 0.
	 */
	public XLLixianCreateBTTask()
	{
		m_targettaskid = 0;
		m_bt_info_hash = "";
		m_bt_title = "";
		m_btfilePath = "";
		m_fileindex = new int[0];
		m_bReCommite = false;
	}
	
	/**
	 * Reads the whole file in 1024-byte chunks and returns it Base64-encoded with Android's
	 * DEFAULT flags, which wrap lines. A missing file or any read error yields "", the same value
	 * execute sends when no content is needed.
	 */
	private String getBtFileContent()
	{
		try {
			File file = new File(m_btfilePath);
			if(!file.exists() )
				return "";
			
			FileInputStream fileStream;
			fileStream = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 byte[] buf = new byte[1024];
			 // read returns -1 at end of file, so the loop stops on any len of 0 or less.
			 int len = fileStream.read(buf, 0, 1024);
			  while(len > 0) {
			         baos.write(buf, 0, len);
			         len = fileStream.read(buf, 0, 1024);
			  }
			  baos.flush();
			  fileStream.close();
			  return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	// 设置bt种子资料信息
	public void setBTInfo( String btfilePath, String bt_title, String bt_info_hash, int[] fileIndex )
	{
		m_btfilePath = btfilePath;
		m_bt_info_hash = bt_info_hash;
		m_bt_title = bt_title;
		// A null fileIndex keeps the previous array. A non-null one is copied, so later changes to
		// the caller's array do not affect what is sent.
		if ( fileIndex != null )
		{
			m_fileindex = new int[fileIndex.length];
			for ( int i = 0; i < fileIndex.length; ++i )
			{
				m_fileindex[i] = fileIndex[i];
			}
		}
		
		// If any one of hash, title or index list is empty, the torrent is parsed. The hash is
		// then always replaced by the torrent's hex info hash: a caller passing a hash and title
		// but an empty fileIndex still gets the hash overwritten.
		if ( m_bt_info_hash.isEmpty() || m_bt_title.isEmpty()
			|| m_fileindex.length == 0 )
		{
			try {
				File file = new File(m_btfilePath);
				// Returning here skips the reset of m_bReCommite at the end of the method.
				if(!file.exists() )
					return;
				
				Torrent torrent = Torrent.load(file);
				m_bt_info_hash = torrent.getHexInfoHash();
				if (m_bt_title.isEmpty() )
				{
					m_bt_title = torrent.getName();
				}
				if ( m_fileindex.length == 0 )
				{
					// Defaults to every file in the torrent: one listing 3 files gives {0, 1, 2}.
					int size = torrent.getFilenames().size();
					m_fileindex = new int[size];
					for ( int i = 0; i < size; ++i )
					{
						m_fileindex[i] = i;
					}
				}
			} catch (IOException e) {
				// On a parse error the fields keep whatever was assigned before the failure.
				e.printStackTrace();
			}
		}
		
		m_bReCommite = false;
	}
	
	// 设置目标任务ID
	public void setBTTaskId( long targetId )
	{
		m_targettaskid = targetId;
		m_bReCommite = false;
	}

	/**
	 * objects holds, in order: error code, message, the getId() value, task id, the reply's user
	 * id string, file indexes, child tasks and user data. A mismatch with the fireListener calls
	 * below fails with a ClassCastException.
	 */
	@Override
	public boolean fireEvent(XLLixianListener mListener, Object... objects) {
		return mListener.OnCreateLixianBtTask(
				(Integer)objects[0], (String)objects[1], 
				(Integer)objects[2], (Long)objects[3],
				(String)objects[4], (int[])objects[5], 
				(XLLixianTask[])objects[6], objects[7] );
	}
	
	/** 给离线任务发包 */
	@Override
	public boolean execute()
	{
		// The body starts with userJumpKey, userId, userVipLevel and a zero byte, then the seed
		// fields. The title is written twice, both times in GB18030.
		XLBinaryPackage pck_tosend =  new XLBinaryPackage((short) 13);
		XLOutputStream outputStream = new XLOutputStream();

		try {
			XLLX_INITDATA data = super.getInitData();
			outputStream.writeString( data.userJumpKey );
			outputStream.writeInt64( data.userId );
			outputStream.writeByte( data.userVipLevel );
			outputStream.writeByte( 0 );

			outputStream.writeString( m_bt_info_hash );
			outputStream.writeString( m_bt_title, "GB18030" );
			outputStream.writeString( m_bt_title, "GB18030" );
			// Only a resend after code 11 carries the seed content. The first attempt writes an
			// empty string in its place so the field layout stays the same.
			if ( m_bReCommite )
			{
				String content = getBtFileContent();
				outputStream.writeString( content );
			}
			else
			{
				outputStream.writeString( "" );
			}

			
			// The index list is length-prefixed and is followed by a zero Int32 and the target
			// task id.
			outputStream.writeInt32( m_fileindex.length );
			for ( int i = 0; i < m_fileindex.length; ++i )
			{
				outputStream.writeInt32( m_fileindex[i] );
			}
			outputStream.writeInt32( 0 );
			outputStream.writeInt64( m_targettaskid );

			outputStream.flush();

		} catch (IOException e) { 
			e.printStackTrace(); 
		}			
		pck_tosend.putBody( outputStream.toByteArray() );
		
		// execute returns true whatever happens next. Results reach the caller only through
		// fireListener in these callbacks.
		XLLixianRequestHandler.getHandler().post(pck_tosend.encodeToBytes(), new BaseHttpClientListener(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				XLBinaryPackage xlpck_resp = new XLBinaryPackage();
				// A reply that cannot be decoded fires no listener at all.
				if (xlpck_resp.decodeFromBytes(responseBody)){
					Object obj = xlpck_resp.getHeader().getHeader("header_cmdid");
					String cmdid = obj.toString();
					// A cmdid other than 141 is only logged, and parsing continues either way.
					if (Integer.valueOf(cmdid).intValue() != 141){
						XLLixianLog.i("XLLixianRequestTaskIdList", "responsed cmdid is "+cmdid);
					}
					
					XLInputStream inputStream = new XLInputStream(xlpck_resp.getBody());
					try {
						Bundle bundle = new Bundle();
						int errorcode = inputStream.readInt32();
						String errormsg = readUTF8(inputStream);
						// The first code 11 fires no listener. The whole request is rebuilt and posted
						// again from inside this callback; a repeated code 11 is reported as an error.
						if ( errorcode == 11 && !m_bReCommite )
						{
							// 需要再次提交种子文件内容
							m_bReCommite = true;
							execute();
						}
						else if ( errorcode == 0 )
						{	
							String lixian_userid = inputStream.readString();	// 用户的userid
							// Eleven fixed fields are read and discarded: five Int64, one Int32,
							// five Int64. Their count and widths must match the reply layout, or
							// every later field shifts.
							inputStream.readInt64();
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
							long task_id = inputStream.readInt64();				// 任务ID
							int childCount = inputStream.readInt32();
							// Each child id takes 8 bytes, so a count above responseBody.length /
							// 8 cannot fit in the reply. For example, a 400-byte body allows at
							// most 50. A corrupt count is rejected before the array is allocated.
							if ( childCount < 0 || childCount > responseBody.length / 8 )
								throw new IOException("invalid child task count: " + childCount);
							long[] childId = new long[childCount];
							for (int i = 0; i < childCount; ++i )
								childId[i] = inputStream.readInt64();
							
							List<XLInputStream> lis = inputStream.readList();
							// Detail entries are matched to childId by position. More entries than
							// ids would index past the array. Fewer is accepted, and the trailing
							// ids then get no task object.
							if ( lis.size() > childCount )
								throw new IOException("task list size " + lis.size() + " exceeds child task count " + childCount);
							
							XLLixianTask[] taskArr = new XLLixianTask[lis.size()];
							for ( int i = 0; i < lis.size(); ++i )
							{
								XLInputStream in = lis.get(i);
								XLLX_TASKDETAIL detail = new XLLX_TASKDETAIL();
								detail.download_status = XLLX_DOWNLOADSTATUS.get(in.readInt32());
								detail.progress = in.readInt32();
								detail.lixian_url = readUTF8(in);
								detail.ref_url = readUTF8(in);
								detail.cookies = in.readString();
								// The detail's taskid comes from the id list, not from the entry
								// itself.
								detail.taskid = childId[i];
								
								taskArr[i] = XLLixianTaskManager.createTask(childId[i], 6);
								taskArr[i].setData(detail);
							}
							
							// These trailing fields are read but not used. A read failure here
							// still discards the parsed tasks and reports -1.
							inputStream.readInt64();
							inputStream.readInt32();
							inputStream.readInt64();
							inputStream.readInt32();
							inputStream.readInt32();
							
							fireListener( errorcode, errormsg,
										getId(),
										task_id, 
										lixian_userid, 
										m_fileindex, 
										taskArr, 
										getUserData());		
						}
						else {
							// Other codes report task id 0, an empty user id string and null index
							// and task arrays.
							fireListener(errorcode, errormsg,
									getId(), 
									0L, "", 
									null, 
									null, 
									getUserData());
						}
						
					} catch (IOException e) {
						e.printStackTrace();	
						// A read past the end of the body, or a rejected count, surfaces as code
						// -1 with the exception's message.
						fireListener( -1, e.getMessage(),
								getId(), 0L, "", null, null, getUserData() );
					}
				}
			}

			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				// Transport failures also report -1, so the code alone cannot tell them apart from
				// parse errors.
				fireListener( -1, error.getMessage(),
						XLLixianCreateBTTask.this.getId(), 0L, "", null, null, 
						XLLixianCreateBTTask.this.getUserData() );
			}});
		
		return true;
	}
}
