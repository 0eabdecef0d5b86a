package com.cyvolio.player.request;

class P2SVodInfoRequestDTask$1$1 implements Runnable {
	final P2SVodInfoRequestDTask$1 request;

	P2SVodInfoRequestDTask$1$1(
			final P2SVodInfoRequestDTask$1 request) {
		this.request = request;
	}

	/**
	 * Runs on the main thread; skipped when cancelled or there is no callback.
	 */
	public void run() {
		if (request.owner.isCancelled() || request.callback == null) {
			return;
		} else {
			// Used for every outcome: resultCode 0 means a play URL was found; -1 or 1000..1006
			// means failure.
			request.callback.onRequestSucceeded(request.resultCode,
					request.vodInfo, request.bundle);
		}
		return;
	}
}
