/*
 * Asks the server for one page of the sub-tasks under a BT main task and passes them to listeners.
 * Callers set the main task id and the paging fields, then call execute. execute writes the user's
 * init data and those fields into a binary package with command 24 and posts it without waiting.
 * The success callback accepts only response command 152, parses every list entry with
 * bytesToTaskInfo, wraps each in a new task object and reports everything through fireListener. A
 * transport failure reports -1 and the error message instead.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_DOWNLOADSTATUS;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_TASKDETAIL;
import com.cyvolio.common.lixian.XLLixianFileType;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianTaskManager;
import com.cyvolio.common.lixian.XLLixianUtil;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class XLLixianGetBtChildrenTask extends XLLixianRequestBase {

	// 请求必要字段
	private long m_maintaskid = 0;
	/**
	 * Written into the request as its status field; the three fields below give the starting file
	 * index, the page size (50 unless setRequestInfo changes it) and a file attribute filter.
	 */
	private int m_type = 0;
	private int m_offset = 0;
	private int m_maxCount = 50;
	private int m_fileattr = 0;

	/**
	 * The callback reads this field again when the response arrives to look up the main task, so
	 * changing it after execute changes which task is reported.
	 */
	public void setMainBtTaskId(long taskid) {
		m_maintaskid = taskid;
	}

	/**
	 * All four values are copied into the body when execute runs, so they must be set before that
	 * call.
	 */
	public void setRequestInfo(int type, int offset, int maxCount, int fileattr) {
		m_type = type;
		m_offset = offset;
		m_maxCount = maxCount;
		m_fileattr = fileattr;
	}

	/**
	 * Casts the varargs in the order fireListener is called below: error, message, request id,
	 * main task, sub-task array, offset, count, user data. Passing them in any other order throws
	 * ClassCastException.
	 */
	@Override
	public boolean fireEvent(XLLixianListener listener, Object... arg1) {
		return listener.OnObtainBtSubTasks((Integer) arg1[0], (String) arg1[1],
				(Integer) arg1[2], (XLLixianTask) arg1[3],
				(XLLixianTask[]) arg1[4], (Integer) arg1[5], (Integer) arg1[6],
				arg1[7]);
	}

	@Override
	public boolean execute() {
		boolean bRet = false;

		// A zero or negative id sends nothing, fires nothing and returns false.
		if (m_maintaskid > 0) {
			XLBinaryPackage package_ = new XLBinaryPackage((short) 24);

			XLOutputStream buffer = new XLOutputStream();
			try {

				XLLX_INITDATA userInfo = super.getInitData();

				buffer.writeString(userInfo.userJumpKey);
				buffer.writeInt64(userInfo.userId);
				buffer.writeByte(userInfo.userVipLevel);
				// 当前任务ID
				buffer.writeInt64(m_maintaskid);
				// The body has no field tags, so the order of these writes is its layout. That
				// includes this literal zero and the trailing one after the file attribute.
				buffer.writeInt32(0);
				// 请求状态
				buffer.writeInt32(m_type);

				// 下载的起始文件索引
				buffer.writeInt32(m_offset);

				// 取文件数量
				buffer.writeInt32(m_maxCount);

				buffer.writeInt32(m_fileattr);
				buffer.writeInt32(0);

				buffer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 设置Body
			package_.putBody(buffer.toByteArray());

			// 向服务器发送请求
			XLLixianRequestHandler.getHandler().post(package_.encodeToBytes(),
					new BaseHttpClientListener() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							// A body that fails to decode, or a command id other than 152, ends
							// the callback without notifying any listener.
							XLBinaryPackage package_ = new XLBinaryPackage();

							if (true == package_.decodeFromBytes(responseBody)) {

								String rmk = package_.getHeader().getHeader(
										"header_cmdid").toString();

								// 响应命令号
								if (Integer.valueOf(rmk) == 152) {

									XLLixianTask maintask = XLLixianUtil
											.getInstance().getLixianTask(
													m_maintaskid);

									int maxCount = 0, err = 0, offset = 0;
									String message = "";
									XLLixianTask subTasks[] = null;

									XLInputStream buffer = new XLInputStream(
											package_.getBody());
									try {
										// The reply body holds the error code and message, then
										// only when the error is 0: count, offset and the entry
										// list.
										err = buffer.readInt32();
										message = readUTF8(buffer);

										if (err == 0) {
											// The count is read before the offset, the reverse of
											// their order in the request.
											maxCount = buffer.readInt32();
											offset = buffer.readInt32();

											List<XLInputStream> listdatas = buffer
													.readList();

											subTasks = new XLLixianTask[listdatas
													.size()];

											for (int i = 0; i < listdatas
													.size(); ++i) {
												XLLX_TASKDETAIL taskinfo = new XLLX_TASKDETAIL();
												bytesToTaskInfo(listdatas.get(i)
														.toByteArray(), taskinfo);

												// Each entry gets a fresh task object of kind 6 that
												// holds the parsed detail. If an entry is cut short,
												// the fields read before the break keep their
												// values.
												subTasks[i] = XLLixianTaskManager
														.createTask(
																taskinfo.taskid,
																6);
												subTasks[i].setData(taskinfo);
											}
										} else {
											subTasks = null;
										}
									} catch (IOException e) {
										e.printStackTrace();
										// A non-zero server code is kept. Only a read failure
										// after a success code turns it into -1. For example, err
										// 0 and then a failed list read gives -1, a null array and
										// zero offset and count.
										if (err == 0) {
											err = -1;
										}
										subTasks = null;
										offset = maxCount = 0;
									}
									// This runs even after a read error; the listener then gets a
									// non-zero error code and no sub-task array.
									XLLixianGetBtChildrenTask.this
											.fireListener(err, message,
													getId(), maintask,
													subTasks, offset, maxCount,
													getUserData());
								}
							}
						}

						@Override
						public void onFailure(Throwable error,
								byte[] responseBody) {
							// No main task is looked up on this path, so listeners get null for
							// both tasks.
							XLLixianGetBtChildrenTask.this.fireListener(-1,
									error.getMessage(), getId(), null, null, 0,
									0, getUserData());
						}
					});
			// true means the request was posted, not that it succeeded.
			bRet = true;
		}

		return bRet;
	}

	// 转换数据流到任务信息结构
	private boolean bytesToTaskInfo(byte[] data_, XLLX_TASKDETAIL td) {
		// Fills td in place, in the fixed field order of one list entry. Returns true only when
		// every field, including the extra URL list, was read.
		boolean bRet = false;

		XLInputStream buffer = new XLInputStream(data_);

		try {
			td.taskid = buffer.readInt64();
			td.filesize = buffer.readInt64();
			td.filetype = new XLLixianFileType(buffer.readInt32());
			td.cid = buffer.readString();
			td.gcid = buffer.readString();
			td.taskname = readUTF8(buffer);
			td.download_status = XLLX_DOWNLOADSTATUS.get(buffer.readInt32());
			td.speed = buffer.readInt32();
			td.progress = buffer.readInt32();
			td.usedTime = buffer.readInt32();
			// The value arrives as Int64 and is narrowed to int, so values above Integer.MAX_VALUE
			// wrap.
			td.leftLiveTime = (int) buffer.readInt64();
			td.lixian_url = readUTF8(buffer);
			td.url = readUTF8(buffer);
			td.ref_url = readUTF8(buffer);
			td.cookies = buffer.readString("");
			td.file_attr = buffer.readInt32();
			td.status = buffer.readInt32();
			td.message = readUTF8(buffer);

			// 额外的离线地址列表
			int extsize = buffer.readInt32();
			// The count is checked against the entry's byte length before the array is allocated.
			// A 200-byte entry that claims 1000 URLs ends here, and the method returns false.
			if (extsize < 0 || extsize > data_.length) {
				throw new IOException("invalid url list size: " + extsize);
			}
			td.extLixianUrllist = new String[extsize];
			for (int i = 0; i < extsize; ++i) {
				td.extLixianUrllist[i] = new String();
				td.extLixianUrllist[i] = readUTF8(buffer);
			}

			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bRet;
	}
}
