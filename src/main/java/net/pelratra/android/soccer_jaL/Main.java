/*
 * Runs the app: the constructor makes this instance the current screen, then mainLoop loads
 * softkey and text tables from a zipped resource into Localization, sets the controller's first
 * form as the FrameLimiter root, and runs forms until its stack is empty. A static idle counter is
 * reset on each screen change. It counts down on loop passes where the current screen reports
 * state 3 or 0, and at zero the screen is cleared, which sets channel 0's volume from saved state.
 * A Throwable escaping the loop shows a dialog, may append to the saved error text, and may run a
 * SaveTransferForm before the app exits.
 */
package net.pelratra.android.soccer_jaL;

import android.os.Bundle;

import app.form.FrameLimiter;
import app.form.SaveTransferForm;

import game.GameController;

import kairo.android.display.Projector;
import kairo.android.resource.Resources;
import kairo.android.util.TextUtil;
import kairo.android.util.Localization;
import kairo.android.util.ZipLoader;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.InputState;
import kairo.android.ui.MessageDialog;
import kairo.android.ui.Screen;
import kairo.android.ui.SoundPlayer;
import kairo.android.ui.TransitionException;

public class Main extends IApplication {
	public static int idleCounter;
	public static Screen currentScreen;
	/**
	 * Volume is nonzero only when no screen is set: values[3] of 2 gives 102, while any screen
	 * mutes channel 0.
	 */
	public static void setCurrentScreen(Screen newScreen) {
		GameController gameController = GameController.getInstance();
		SoundPlayer sound = SoundPlayer.getInstance();
		currentScreen = newScreen;
		idleCounter = 20;
		if (currentScreen == null) {
			sound.setVolume(0, gameController.currentState.values[3] * 51);
		} else {
			sound.setVolume(0, 0);
		}
	}
	public Main() {
		super();
		// Starting with a screen set keeps channel 0 at volume 0 until the idle countdown clears
		// it.
		setCurrentScreen(this);
	}
	@Override
	protected final void mainLoop() {
		GameController controller = GameController.getInstance();
		InputState inputState = InputState.getInstance();
		inputState.setClearColor(Graphics.rgb(70, 28, 142));

		FrameLimiter formStack = FrameLimiter.getInstance();

		inputState.attach(this);
		formStack.setRoot(controller.firstForm);

		ZipLoader loader = null;
		try {
			loader = new ZipLoader(Resources.load(1, 6));
			String[] lines;
			String[][] columns;
			// Each line becomes one row of tab-separated cells; a null result skips that table.
			if ((lines = TextUtil.readLines(loader, "softkey.txt")) != null) {
				columns = new String[lines.length][];
				for (int i = 0; i < columns.length; i++) {
					columns[i] = TextUtil.split(lines[i], "\t", false, false);
				}
				Localization.setSoftkeyLabels(columns);
			}
			if ((lines = TextUtil.readLines(loader, "text.txt")) != null) {
				columns = new String[lines.length][];
				for (int i = 0; i < columns.length; i++) {
					// Turns the two-character sequence backslash n into a real line break before
					// splitting.
					lines[i] = TextUtil.replace(lines[i], "\\n", "\n");
					columns[i] = TextUtil.split(lines[i], "\t", false, false);
				}
				Localization.setTexts(columns);
			}
		} catch (Exception e) {
		} finally {
			if (loader != null) {
				loader.close();
			}
		}
		// When Localization reports itself localized, the fixed controller messages are replaced
		// with these English strings.
		if (Localization.isLocalized()) {
			GameController.resourceNames = new String[]{"A server error has occurred.", "Authentication failed. Please use the account you used to purchase the app and check your signal.", "Enable wireless connections and check your signal.", "Authentication failed. Please use the account you used to purchase the app and check your signal.", "Authentication failed.", "Please use the account you used to purchase the app and check your signal.", "Authenticating...", "Error"};
		}
		try {
			while (formStack.size() > 0) {
				try {
					// The speed is saved before runNext and restored after it, so a change made
					// inside one form does not carry into the next.
					int speed = formStack.getSpeed();
					formStack.runNext();
					formStack.setSpeed(speed);
				} catch (TransitionException e) {
				}
				// Postfix decrement tests the old value, and only on qualifying passes: from 20,
				// the screen is cleared on the 21st.
				if (currentScreen != null && (currentScreen.getState() == 3 || currentScreen.getState() == 0) && idleCounter-- <= 0) {
					setCurrentScreen(null);
				}
			}
		} catch (Throwable e) {
			boolean recover = false;
			if (controller.currentState == null) {
				MessageDialog dialog = new MessageDialog(0, "\uff74\uff97\uff70");
				dialog.setMessage("\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002");
				dialog.show();
				// Recovery runs only when the # key (KEY_POUND) is down as the dialog returns.
				if ((inputState.getKeyState() & InputState.KEY_POUND) != 0) {
					recover = true;
				}
			} else {
				// Builds a newline-separated list of the forms still on the stack, appended after
				// the exception text.
				String formNames = "";
				for (int i = 0; i < formStack.size(); i++) {
					formNames = formNames + formStack.getFormName(i) + "\n";
				}
				String[] notes = controller.currentState.texts;
				notes[10] = notes[10] + e.toString() + ":" + formNames;
				// Keep only the last 1024 characters of the error log
				if (controller.currentState.texts[10].length() > 1024) {
					controller.currentState.texts[10] = controller.currentState.texts[10].substring(controller.currentState.texts[10].length() - 1024);
				}
				// A failed save is ignored so the dialog still appears.
				try {
					controller.save();
				} catch (Exception saveError) {
				}
				MessageDialog dialog = new MessageDialog(0, "\uff74\uff97\uff70");
				dialog.setMessage("\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002");
				dialog.show();
				if ((inputState.getKeyState() & InputState.KEY_POUND) != 0) {
					recover = true;
				}
			}
			if (recover) {
				// Clearing first leaves only the transfer form, which receives the exception; its
				// errors are ignored and the loop runs until the stack empties.
				formStack.clear();
				formStack.push(new SaveTransferForm(e));
				while (formStack.size() > 0) {
					try {
						formStack.runNext();
					} catch (Exception runError) {
					}
				}
			}
		}
		// Reached after a normal end, after the error dialog, or after the recovery loop.
		exitApplication();
	}
	@Override
	public final Projector getProjector() {
		// The same FrameLimiter singleton that runs the forms serves as the projector and also
		// receives stop requests.
		return FrameLimiter.getInstance();
	}
	@Override
	public final void requestStop() {
		FrameLimiter.getInstance().requestStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
