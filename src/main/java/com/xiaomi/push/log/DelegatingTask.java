/*
 * Scheduler entry that runs the head of the owner's queue only when that head's canRun allows it,
 * removing the head before processing it, and then forwards postProcess to it.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.misc.TaskScheduler;

class DelegatingTask extends TaskScheduler.Task {

	final LogUploadManager owner;
	TaskScheduler.Task delegate;

	DelegatingTask(LogUploadManager manager) {
		owner = manager;
	}

	@Override
	public void process() {
		LogUploadManager.TimedTask task = owner.taskQueue.peek();
		if (task != null && task.canRun()) {
			delegate = owner.taskQueue.remove();
			delegate.process();
		}
	}

	@Override
	public void postProcess() {
		// delegate stays null when the head could not run, so nothing follows up and the queue
		// waits for a later schedule call.
		if (delegate != null) delegate.postProcess();
	}

}
