/*
 * Downloads the raw torrent bytes for an info hash and passes them to listeners. execute posts a
 * command 21 package with the user's init data and the hash. The success callback accepts only
 * response command 149. It reads an error code, a message and a data block, and calls fireListener
 * with those bytes. A transport failure reports -1 and null data.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.base.XLBinaryPackage;
import com.cyvolio.common.lixian.base.XLInputStream;
import com.cyvolio.common.lixian.base.XLLixianRequestHandler;
import com.cyvolio.common.lixian.base.XLOutputStream;

import java.io.IOException;

import org.apache.http.Header;

public class XLLixianGetBtSeedFile extends XLLixianRequestBase {

	/**
	 * An empty hash makes execute return false with no request and no listener call.
	 */
	private String mInfoHash = "";

	public void putInfoHash(String infohash) {
		mInfoHash = infohash;
	}

	@Override
	public boolean fireEvent(XLLixianListener listener, Object... arg1) {
		return listener.OnObtainBtSeedFileContent((Integer) arg1[0],
				(String) arg1[1], (Integer) arg1[2], (byte[]) arg1[3], arg1[4]);
	}

	@Override
	public boolean execute() {
		boolean bRet = false;
		// A null hash here throws NullPointerException rather than skipping the request.
		if (!mInfoHash.isEmpty()) {
			XLBinaryPackage package_ = new XLBinaryPackage((short) 21);

			XLOutputStream buffer = new XLOutputStream();

			// 用户数据（判断VIP权限、身份等）
			XLLX_INITDATA userInfo = super.getInitData();
			try {
				buffer.writeString(userInfo.userJumpKey);
				buffer.writeInt64(userInfo.userId);
				buffer.writeByte(userInfo.userVipLevel);
				buffer.writeString(mInfoHash);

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
							if (package_.decodeFromBytes(responseBody)) {
								String rmCmdid = package_.getHeader()
										.getHeader("header_cmdid").toString();
								// 响应命令号
								if (Integer.valueOf(rmCmdid) == 149) {
									XLInputStream buffer = new XLInputStream(
											package_.getBody());

									int err = 0;
									String message = "";
									byte[] torrent_data = null;
									try {
										err = buffer.readInt32();
										message = readUTF8(buffer);
										// The bytes of the data block are copied out of its
										// sub-stream. If any read fails, torrent_data stays null,
										// but listeners still receive the error code that was
										// already read.
										torrent_data = buffer.readData()
												.toByteArray();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											buffer.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

									// Reached only for command 149. Other commands and undecodable
									// bodies fire nothing.
									XLLixianGetBtSeedFile.this.fireListener(err,
											message, getId(), torrent_data,
											XLLixianGetBtSeedFile.this
													.getUserData());

								}
							}
						}

						@Override
						public void onFailure(Throwable error,
								byte[] responseBody) {
							XLLixianGetBtSeedFile.this.fireListener(-1,
									error.getMessage(), getId(),
									(byte[]) null,
									XLLixianGetBtSeedFile.this.getUserData());
						}
					});
			// true means the request was posted, not that the torrent was returned.
			bRet = true;
		}

		return bRet;
	}
}
