/*
 * Refreshes the details of a batch of known tasks by id. Callers add ids with addTaskid and then
 * call execute, which posts command 7 with the jump key, the user id and the id list; unlike the
 * other requests, no VIP byte is sent. The reply, command 135, is a list of per-task entries
 * followed by an Int16 error code. Each entry is parsed by bytesToTaskInfo and applied to the
 * matching task held by XLLixianUtil, but only when that task is a BT task.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_DOWNLOADSTATUS;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLX_TASKDETAIL;
import com.cyvolio.common.lixian.XLLixianBtTask;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianUtil;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class XLLixianGetBtTaskInfo extends XLLixianRequestBase {

	// 请求必要字段
	private List<Long> m_taskids = new LinkedList<Long>();

	/**
	 * Ids stay in insertion order, duplicates included, and the private list is never cleared.
	 * Later execute calls therefore resend every id added so far.
	 */
	public void addTaskid(long taskid) {
		m_taskids.add(Long.valueOf(taskid));
	}

	@Override
	public boolean fireEvent(XLLixianListener listener, Object... arg1) {
		return listener.OnUpdateLixianTasksDetail((Integer) arg1[0],
				(String) arg1[1], (Integer) arg1[2],
				(XLLixianTask[]) arg1[3], arg1[4]);
	}

	@Override
	public boolean execute() {
		boolean bRet = false;

		if (m_taskids.size() > 0) {
			XLBinaryPackage package_ = new XLBinaryPackage((short) 7);

			XLOutputStream buffer = new XLOutputStream();
			try {

				XLLX_INITDATA userInfo = super.getInitData();

				buffer.writeString(userInfo.userJumpKey);
				buffer.writeInt64(userInfo.userId);

				// 当前任务ID列表
				buffer.writeInt32(m_taskids.size());
				// get(i) on a LinkedList walks from the head each time, so this loop grows
				// quadratically with the number of ids.
				for (int i = 0; i < m_taskids.size(); ++i)
					buffer.writeInt64(m_taskids.get(i));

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
							XLBinaryPackage package_ = new XLBinaryPackage();

							if (true == package_.decodeFromBytes(responseBody)) {

								String rmk = package_.getHeader().getHeader(
										"header_cmdid").toString();

								// 响应命令号
								if (Integer.valueOf(rmk) == 135) {
									XLInputStream buffer = new XLInputStream(
											package_.getBody());

									int errCode = 0;
									XLLixianTask subTasks[] = null;

									try {
										List<XLInputStream> listdatas = buffer
												.readList();

										subTasks = new XLLixianTask[listdatas
												.size()];

										for (int i = 0; i < listdatas.size(); ++i) {
											XLLX_TASKDETAIL taskinfo = new XLLX_TASKDETAIL();
											bytesToTaskInfo(listdatas.get(i)
													.toByteArray(), taskinfo);

											// An id unknown to XLLixianUtil leaves a null slot. A
											// known task that is not a BT task is placed in the
											// array but gets none of the new data.
											subTasks[i] = XLLixianUtil
													.getInstance().getLixianTask(
															taskinfo.taskid);
											if(null != subTasks[i] && subTasks[i].isBtTask())
												((XLLixianBtTask)subTasks[i]).setData(taskinfo);
										}
										// The error code comes after the list and is read as
										// Int16, unlike the Int32 codes at the head of other
										// replies. Listeners always get an empty message here.
										errCode = buffer.readInt16();
									} catch (IOException e) {
										e.printStackTrace();
									}
									XLLixianGetBtTaskInfo.this.fireListener(
											errCode, "", getId(), subTasks,
											getUserData());
								}
							}
						}

						@Override
						public void onFailure(Throwable error,
								byte[] responseBody) {
							XLLixianGetBtTaskInfo.this.fireListener(-1,
									error.getMessage(), getId(), null,
									getUserData());
						}
					});
			bRet = true;
		}

		return bRet;
	}

	// 转换数据流到任务信息结构
	private boolean bytesToTaskInfo(byte[] data_, XLLX_TASKDETAIL td) {
		// Entries have a different field order from the sub-task reply parsed in
		// XLLixianGetBtChildrenTask. Only the id, status and message are always present.
		boolean bRet = false;

		XLInputStream buffer = new XLInputStream(data_);

		try {
			td.taskid = buffer.readInt64();
			td.status = buffer.readInt32();
			td.message = readUTF8(buffer);

			// For a non-zero status, for example 3, the remaining fields are absent and keep the
			// defaults of the fresh XLLX_TASKDETAIL.
			if (td.status == 0) {
				td.download_status = XLLX_DOWNLOADSTATUS.get(buffer
						.readInt32());
				td.speed = buffer.readInt32();
				td.progress = buffer.readInt32();
				td.usedTime = buffer.readInt32();
				td.commit_time = buffer.readInt64();
				td.taskname = readUTF8(buffer);
				td.filesize = buffer.readInt64();
				// Read as Int32 here, while the sub-task reply sends this value as Int64.
				td.leftLiveTime = buffer.readInt32();
				td.url = readUTF8(buffer);
				td.classvalue = buffer.readInt64();
				td.file_attr = buffer.readInt32();
			}

			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}
}
