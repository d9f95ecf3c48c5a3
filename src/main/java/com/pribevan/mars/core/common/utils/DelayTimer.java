/*
 * One-shot countdown in wall-clock milliseconds: start arms it, and the first query at or past the
 * deadline latches it as finished.
 */
package com.pribevan.mars.core.common.utils;

public class DelayTimer {
	private boolean finished = true;
	private long deadline = 0;
	
	public DelayTimer start(float deadline) {
		finished = false;
		// Fractional milliseconds are cut off, e.g. 1500.9 becomes 1500.
		this.deadline = System.currentTimeMillis() + (long) deadline;
		return this;
	}
	
	public boolean isExpired() {
		if (!finished) {
			remainingMillis();
		}
		return finished;
	}
	
	public float remainingMillis() {
		if (!finished) {
			float remaining = this.deadline - System.currentTimeMillis();
			
			if (remaining > 0) return remaining;
			
			finished = true;
		}
		
		return 0;
	}
}
