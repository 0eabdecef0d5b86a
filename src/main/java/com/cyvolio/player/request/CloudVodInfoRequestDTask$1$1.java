package com.cyvolio.player.request;

class CloudVodInfoRequestDTask$1$1 implements Runnable {
	final CloudVodInfoRequestDTask$1 request;

	CloudVodInfoRequestDTask$1$1(
			final CloudVodInfoRequestDTask$1 request) {
		this.request = request;
	}

	/**
	 * Runs on the main thread; nothing is delivered if the owner is cancelled or there is no
	 * callback.
	 */
	public void run() {
		if (request.owner.isCancelled() || request.callback == null) {
			return;
		} else {
			request.callback.onRequestFailed(request.resultCode,
					request.vodInfo, request.bundle);
		}
		return;
	}
}
