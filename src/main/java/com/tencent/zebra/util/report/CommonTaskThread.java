package com.tencent.zebra.util.report;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A named background thread that runs posted tasks one after another, in order. It starts with
 * the first post and then waits for more work for the life of the process.
 */
public class CommonTaskThread extends Thread {
	private final BlockingQueue<Runnable> mTasks = new LinkedBlockingQueue<Runnable>();

	public CommonTaskThread(String name) {
		super(name);
		setDaemon(true);
	}

	public synchronized void post(Runnable task) {
		mTasks.add(task);
		if (getState() == State.NEW) {
			start();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				mTasks.take().run();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				// one failing task must not stop the tasks that follow it
			}
		}
	}
}
