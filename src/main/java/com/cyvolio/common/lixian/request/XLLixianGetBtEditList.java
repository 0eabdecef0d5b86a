/*
 * Fetches the list of files inside a BT torrent, chosen by info hash and main task id, and passes
 * it to listeners. execute posts a command 22 package holding the user's init data, the hash, an
 * empty string and the main id. The success callback accepts only response command 150. It reads
 * the error, the message and a failed URL, then turns each list entry into an XLLX_BTFILE through
 * bytesToBtFile and calls fireListener. A transport failure reports -1, a null array and an empty
 * failed URL.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.encrypt.CharsetConvert;
import com.cyvolio.common.encrypt.URLCoder;
import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_BTFILE;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class XLLixianGetBtEditList extends XLLixianRequestBase {

	/**
	 * Both this id and the hash below must be set. execute sends nothing while the hash is empty
	 * or the id is 0.
	 */
	private long mMainID = 0;
	private String mInfoHash = "";

	public void setMainID(long mainid) {
		mMainID = mainid;
	}

	/**
	 * Must not be given null, because execute calls isEmpty on it.
	 */
	public void putInfoHash(String infohash) {
		mInfoHash = infohash;
	}

	/**
	 * Reads the index, name, size and selection flag from one entry's sub-stream and closes that
	 * stream in every case. After a read error, the later fields keep their defaults.
	 */
	private void bytesToBtFile(XLInputStream buffer, XLLX_BTFILE btfile) {
		try {
			btfile.fileindex = buffer.readInt32();
			String temp = buffer.readString("UTF-8");
			// The name is fixed up by CharsetConvert and then URL-decoded as GB18030, so it
			// arrives percent-encoded in GB18030 bytes.
			temp = CharsetConvert.correctGBUrlCodeString(temp);
			temp = URLCoder.decode(temp, "GB18030");
			btfile.filename = new String(temp.getBytes("UTF-8"), "UTF-8");
			btfile.filesize = buffer.readInt64();
			btfile.pitchon = buffer.readInt32();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean fireEvent(XLLixianListener listener, Object... arg1) {
		return listener.OnObtainBtFileList((Integer) arg1[0],
				(String) arg1[1], (Integer) arg1[2], (XLLX_BTFILE[]) arg1[3],
				(String) arg1[4], arg1[5]);
	}

	@Override
	public boolean execute() {
		boolean bRet = false;
		if (!mInfoHash.isEmpty() && mMainID != 0) {
			XLBinaryPackage package_ = new XLBinaryPackage((short) 22);

			XLOutputStream buffer = new XLOutputStream();

			// 用户数据（判断VIP权限、身份等）
			XLLX_INITDATA userInfo = super.getInitData();
			try {
				buffer.writeString(userInfo.userJumpKey);
				buffer.writeInt64(userInfo.userId);
				buffer.writeByte(userInfo.userVipLevel);

				buffer.writeString(mInfoHash); // info hash
				// An empty string sits between the hash and the main id; the field order is the
				// body layout.
				buffer.writeString(""); // 空
				buffer.writeInt64(mMainID); // main id

				buffer.flush();
				package_.putBody(buffer.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			XLLixianRequestHandler.getHandler().post(package_.encodeToBytes(),
					new BaseHttpClientListener() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							XLBinaryPackage package_ = new XLBinaryPackage();
							// Undecodable bodies and other command ids end the callback without
							// any listener call.
							if (package_.decodeFromBytes(responseBody)) {
								String rmCmdid = package_.getHeader()
										.getHeader("header_cmdid").toString();
								// 响应命令号
								if (Integer.valueOf(rmCmdid) == 150) {
									XLInputStream buffer = new XLInputStream(
											package_.getBody());

									int err = 0;
									String message = "";
									String failedURL = "";
									XLLX_BTFILE btfiles[] = null;

									try {
										err = buffer.readInt32();
										message = readUTF8(buffer);

										// The task id, action id and edit flag are read only to
										// move the stream past them to the failed URL.
										long taskid = buffer.readInt64();
										int actionID = buffer.readInt32();
										int can_edit = buffer.readInt32();
										failedURL = buffer.readString();
										// One more UTF-8 string is skipped for the same reason.
										readUTF8(buffer);
										List<XLInputStream> listdata = buffer
												.readList();

										btfiles = new XLLX_BTFILE[listdata
												.size()];

										for (int i = 0; i < listdata.size(); ++i) {
											XLLX_BTFILE btfile = new XLLX_BTFILE();
											// bytesToBtFile catches its own read errors, so every
											// slot of the array is filled even when an entry is
											// short.
											bytesToBtFile(
													listdata
															.get(i), btfile);
											btfiles[i] = btfile;
										}
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											buffer.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

									// Runs after a read error too, and reports whatever was parsed
									// before the exception.
									XLLixianGetBtEditList.this.fireListener(
											err, message, getId(), btfiles,
											failedURL, XLLixianGetBtEditList.this
													.getUserData());

								}
							}
						}

						@Override
						public void onFailure(Throwable error,
								byte[] responseBody) {
							// Listeners get a typed null array so that fireEvent's casts still
							// succeed.
							XLLixianGetBtEditList.this.fireListener(-1,
									error.getMessage(), getId(),
									(XLLX_BTFILE[]) null, "",
									XLLixianGetBtEditList.this.getUserData());
						}
					});
			bRet = true;
		}

		return bRet;
	}
}
