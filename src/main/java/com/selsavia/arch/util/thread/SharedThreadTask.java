/*
 * Holds one periodic action registered with a SharedThread, together with its interval, status and
 * the time of its last run. The runner reads these values to decide which tasks are due and writes
 * back the run time. Building a task can also lower the shared thread's minimum sleep interval.
 */
package com.selsavia.arch.util.thread;

class SharedThreadTask {
	private SharedThreadProcessInterface action;

	private String name;

	private long interval;

	private long lastExecutionTime;

	private int status;

	/**
	 * The runner shown here executes only tasks whose status equals STATUS_RUNNING and skips every
	 * other value.
	 */
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_STOPPED = 2;

	private final SharedThread thread;

	protected SharedThreadTask(SharedThread thread, String name, long interval, SharedThreadProcessInterface toBeExecuted) {
		this.thread = thread;
		this.lastExecutionTime = 0;
		this.status = STATUS_RUNNING;

		this.action = toBeExecuted;
		this.name = name;
		this.interval = interval;

		// Shorten the shared thread's sleep so this task's interval can be honoured.
		if (SharedThread.getMinInterval(this.thread) > this.interval) {
			SharedThread.setMinInterval(this.thread, this.interval);
			// A zero or negative interval would leave a sleep time that Object.wait treats as
			// forever or rejects, so it is raised to 1 ms; an interval of 0, for example, ends as
			// 1.
			if (SharedThread.getMinInterval(this.thread) <= 0) {
				SharedThread.setMinInterval(this.thread, 1);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public SharedThreadProcessInterface getObject() {
		return action;
	}

	public String getName() {
		return name;
	}

	public long getInterval() {
		return interval;
	}

	public long getLastExecutionTime() {
		return lastExecutionTime;
	}

	public void setLastExecutionTime(long lastExecutionTime) {
		this.lastExecutionTime = lastExecutionTime;
	}
}
