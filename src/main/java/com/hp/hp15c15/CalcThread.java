/*
 * Keeps keypad codes in a 16-slot ring buffer and runs a worker thread that calls the native
 * ExecuteCalcHP15c on the owning calculator while keys are waiting. When the buffer is empty the
 * thread waits on its own monitor until notified. It keeps running while owner.calcRunning stays
 * true. The running flag is true only during a native call, so other threads can tell whether a
 * calculation is in progress.
 */
package com.hp.hp15c15;

import android.util.Log;

class CalcThread extends Thread {
	/**
	 * Slot of the next key to read; when it equals writeIndex the buffer is empty.
	 */
	private volatile char readIndex;
	private volatile int[] keyBuffer;
	/**
	 * Slot that the next pushed key goes into; it wraps from 16 back to 0.
	 */
	private volatile char writeIndex;
	protected calculator owner;
	public volatile boolean running;

	CalcThread(calculator owner) {
		keyBuffer = new int[16];
		this.owner = owner;
		writeIndex = 0;
		readIndex = 0;
		Log.d("HPCalculator12C.CalculationThread", "Initializing Calculation Thread.");
	}

	void push(int keyCode) {
		Log.d("HPCalculator12C.CalculationThread", "Adding KeyCode To Buffer:" + keyCode);
		// One slot always stays unused so that a full buffer can be told apart from an empty one,
		// so at most 15 keys are held and a key pushed when full is dropped. Because readIndex is
		// a char, readIndex - 1 is -1 when it is 0, so the next test handles that wrap: writeIndex
		// 15 with readIndex 0 counts as full.
		if (writeIndex != (readIndex - 1)) {
			if (!((writeIndex == 15 && readIndex == 0))) {
				keyBuffer[writeIndex] = keyCode;
				writeIndex++;
				if (writeIndex == 16)
					writeIndex = 0;
			}
		}
	}

	boolean isBufferEmpty() {
		return readIndex == writeIndex;
	}

	int pop() {
		int result = -1;
		int cBuffer_idx = readIndex;
		if (cBuffer_idx == writeIndex) {
			result = -1;
		} else {
			// The index is copied to a local and stored back only after wrapping, so readIndex is
			// never seen as 16.
			result = keyBuffer[cBuffer_idx++];
			if (cBuffer_idx == 16) {
				cBuffer_idx = 0;
			}
			readIndex = (char) cBuffer_idx;
		}
		return result;
	}

	int peek() {
		int result = -1;
		if (!isBufferEmpty())
			result = keyBuffer[readIndex];
		return result;
	}

	void clearBuffer() {
		writeIndex = 0;
		readIndex = 0;
	}

	@Override
	public void run() {
		while (owner.calcRunning) {
			synchronized (this) {
				try {
					// Woken by notify. Checked under the lock that each notify takes, so a key or a
					// stop that came before the wait is not missed. onPause clears calcRunning first,
					// which makes this exit.
					if (owner.calcRunning && isBufferEmpty())
						wait();
					if (!owner.calcRunning)
						break;
				} catch (InterruptedException e) {
					Log.w("HPCalculator15C.hp15cthread", "Error in Thread", e);
				}
			}
			// This loop only peeks, so the buffer shrinks only when something else calls pop or
			// clearBuffer; until then ExecuteCalcHP15c is called again on each pass.
			while (!isBufferEmpty()) {
				int keyCode = peek();
				if (keyCode != -1) {
					running = true;
					owner.ExecuteCalcHP15c();
					running = false;
				}
			}
		}
		super.run();
	}
}
