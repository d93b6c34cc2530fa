package com.braveto.helolx;

/**
 * Waits for a process on its own thread so the caller can give up after a join timeout. exit stays
 * null until the process has ended (or when the wait was interrupted).
 */
public class Worker extends Thread {
	private final Process process;
	public volatile Integer exit;

	public Worker(Process process) {
		this.process = process;
	}

	@Override
	public void run() {
		try {
			exit = process.waitFor();
		} catch (InterruptedException ignore) {
		}
	}
}
