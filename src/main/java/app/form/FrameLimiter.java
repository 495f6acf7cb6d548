/*
 * Scene manager singleton that paces frames and measures frame rate. endFrame spins, processing
 * input events, until 1000/targetFps ms have passed since the previous frame. It then updates fps
 * once a second, runs the input-flush phase and defers to SceneManager.endFrame. step puts a
 * 5-frame delay on a type-4 SubForm whose itemIndex changed while its mode stayed 0 across
 * consecutive steps.
 */
package app.form;

import game.GameController;

import kairo.android.input.EventQueue;
import kairo.android.scene.Scene;
import kairo.android.scene.SceneManager;
import kairo.android.ui.InputState;

public final class FrameLimiter extends SceneManager {

	private static FrameLimiter instance = null;
	
	private int delayBudget;
	private int phase;
	private boolean noWait;
	private long lastFrameTime = System.currentTimeMillis();
	private int targetFps = 21;
	public int frameCount;
	private int framesThisSecond;
	private int fps = 1;
	private long lastFpsTime;
	private int lastState = -1;
	private int lastMode = -1;
	private int lastSubValue;

	public static FrameLimiter getInstance() {
		if (instance == null) {
			instance = new FrameLimiter();
		}
		return instance;
	}

	protected FrameLimiter() {
	}

	/**
	 * Stored as speed plus one, so speed 0 still gives 1 fps and a nonzero divisor in endFrame.
	 * The default 21 means speed 20 and a 47 ms frame (1000/21).
	 */
	public final void setSpeed(int speed) {
		this.targetFps = speed + 1;
	}

	@Override
	public final void run() {
		super.run();
	}

	@Override
	protected final void step() {
		super.step();
		Scene currentForm = this.getCurrentScene();
		
		if (currentForm.getType() == 4) {
			SubForm subForm = (SubForm)currentForm;
			
			if (currentForm.getType() == lastState && subForm.mode == 0 && subForm.mode == lastMode && subForm.itemIndex != lastSubValue) {
				subForm.delayFrames = 5;
			}
			
			lastMode = subForm.mode;
			lastSubValue = subForm.itemIndex;
		}
		lastState = currentForm.getType();
	}

	@Override
	protected final void endFrame() {
		GameController.getInstance();
		int waitTime = 1000 / this.targetFps;
		if (!this.noWait) {
			try {
				EventQueue screenInput = InputState.getInstance().getEventQueue();
				// Thread.sleep(0) yields between checks while queued input keeps being processed;
				// any exception ends the wait early.
				while (System.currentTimeMillis() - this.lastFrameTime < waitTime) {
					Thread.sleep(0L);
					screenInput.processEvents();
				}
			} catch (Exception e) {
			}
		}
		this.lastFrameTime = System.currentTimeMillis();
		long elapsed = System.currentTimeMillis() - this.lastFrameTime;
		if (elapsed < 0) {
			elapsed = waitTime;
		}

		// framesThisSecond becomes fps once 1000 ms have passed, with 0 raised to 1.
		if (System.currentTimeMillis() - this.lastFpsTime >= 1000L) {
			this.fps = this.framesThisSecond;
			if (this.fps <= 0) {
				this.fps = 1;
			}
			this.framesThisSecond = 0;
			this.lastFpsTime = System.currentTimeMillis();
		} else {
			this.framesThisSecond += 1;
		}
		// phase 1 flushes input once, phase 2 flushes it again when the delay budget runs out
		switch (this.phase) {
		case 1: {
			InputState.flush();
			this.phase = 2;
			break;
		}
		case 2: {
			this.delayBudget = (int) (this.delayBudget - elapsed);
			if (this.delayBudget <= 0) {
				InputState.flush();
				this.phase = 0;
				this.delayBudget = 0;
			}
			break;
		}
		default:
		}

		this.frameCount = ((this.frameCount + 1) % Integer.MAX_VALUE);

		super.endFrame();

	}

	public final int getSpeed() {
		return this.targetFps - 1;
	}

}
