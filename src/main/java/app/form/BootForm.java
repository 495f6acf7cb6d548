package app.form;

import app.formation.Ball;
import app.formation.BattleManager;
import app.formation.BattleUnit;
import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.GameCamera;
import app.formation.Geometry;
import app.formation.Level;
import app.formation.Piece;
import app.formation.SavedState;
import app.formation.ShotController;
import app.formation.StageMap;
import app.formation.Track;
import app.formation.UnitAi;
import app.model.Charm;
import app.model.Event;
import app.model.Facility;
import app.model.FoodRecord;
import app.model.Item;
import app.model.ItemBase;
import app.model.Member;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Player;
import app.model.Reward;
import app.model.Stage;
import app.model.Stage2;
import app.model.Trainee;
import app.model.TrainingRecord;
import app.model.Unit;
import app.model.Upgrade;
import game.GameController;
import kairo.android.data.Assets;
import kairo.android.resource.Resources;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;
import kairo.android.ui.InputState;
import kairo.android.ui.MessageDialog;
import kairo.android.ui.TextureSet;
import kairo.android.util.DataIO;
import kairo.android.util.Localization;
import kairo.android.util.TextUtil;
import kairo.android.util.ZipLoader;
import kairo.app.common.AppGlobals;

import java.io.IOException;
import java.io.InputStream;

/**
 * The boot form.
 *
 * <p>Shows the loading screen while a worker thread loads the game data,
 * then compares the version and moves on to the next form.
 */
public final class BootForm
                    extends      BaseForm
                    implements   Runnable {

	/** Initial state. */
	private static final int SPLASH = 0;


	/** Loading the game data. */
	private static final int LOADING = 1;


	/** Fetching the version information. */
	private static final int CHK_VERSION = 2;


	/** Showing a load error. */
	private static final int ERROR = 3;


	/** Loading is done; the version is compared and the next form is shown. */
	private static final int COMPLETE = 4;


	/** A newer version is required. */
	private static final int FATAL = 5;


	/** Button label indices for each state. */
	private static final int[][] stepPairs = {
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
	};


	/** The current state. */
	private int state;


	/** Frame counter of the current state. */
	private int animFrame;


	/** Number of resources to load. */
	private int totalResources;


	/** Number of resources loaded so far. */
	private int loadedResources;


	/** Frame counter. */
	private int tickCount;


	/** Remaining wait steps after loading. */
	private int waitCounter;


	/** Limit for the dots drawn after the message. */
	private int dots;


	/** Reset on initialization. */
	private int bootPhase;


	/** The loading screen textures. */
	private TextureSet sprites;


	/** The background image. */
	private ImageBuffer backImage;


	/** The loading thread. */
	private Thread worker;


	/** The exception of a failed load. */
	private Exception exception;


	/** The error message. */
	private String message;


	/** The version information response. */
	private byte[] response;


	/** The form showing the error message. */
	private SubForm pile;


	/** Ball path: 0 straight, 1 arc. */
	private int tweenDirection = 0;


	/** Start value of the ball arc. */
	private int tweenY = 0;


	/** Animation counter of the loading screen. */
	private int tweenOffset = 0;


	/** Left end of the ball path. */
	private final int itemIconX0 = 66;


	/** Right end of the ball path. */
	private final int itemIconX1 = 174;


	/** Half of the animation cycle. */
	private final int itemIconHalf = 20;


	/** Length of a kick frame. */
	private final int itemIconRows = 5;


	/**
	 * Constructs a new BootForm instance.
	 */
	public BootForm() {
		super(0);
	}


	/**
	 * Sets the state and its button labels.
	 *
	 * @param state the new state
	 */
	private void setState(final int state) {
		// The state must index the six-row stepPairs table; anything outside 0..5 throws.
		final int[] pair = stepPairs[state];
		setButtonLabels(GameController.buttonLabels[pair[0]],
				GameController.buttonLabels[pair[1]]);

		this.state = state;
		this.animFrame = 0;
	}


	/** Draws the loading screen with a message and a progress gauge. */
	private void drawLoading(final Graphics g, final String msg,
								final int dbBit, final int total) {
		// Draw the fixed parts of the screen.
		g.drawImage(sprites.images[0], 43.0F, 90.0F);

		sprites.sprites[0].draw(g,
				120.0F,
				236.0F,
				sprites.images,
				5);

		// Advance the animation.
		tweenOffset = (tweenOffset + 1) % 2147483647;
		// t cycles 0..39; the left player kicks for t 0..4 and the right for t 20..24.
		final int t = tweenOffset % (itemIconHalf * 2);

		// Pick a new ball path every half cycle.
		if ((t % itemIconHalf) == 0 && tweenOffset != 0) {
			// Runs at t 0 and 20, when the ball reaches either end, but not on the very first
			// frame.
			tweenDirection = Geometry.randomBelow(2);
			// The arc start value is in -29..-5, negative so the ball rises above the baseline 91.
			tweenY = -(Geometry.randomBelow(25) + 5);
		}

		// Left player
		if (t < itemIconRows) {
			// Kick frame
			sprites.sprites[0].draw(g,
					58.0F,
					91.0F,
					sprites.images,
					1);
		} else {
			// Normal frame
			sprites.sprites[0].draw(g,
					58.0F,
					91.0F,
					sprites.images,
					0);
		}

		// Right player
		if (t >= itemIconHalf && t < itemIconHalf + itemIconRows) {
			// Kick frame
			sprites.sprites[0].draw(g,
					182.0F,
					91.0F,
					sprites.images,
					3);
		} else {
			// Normal frame
			sprites.sprites[0].draw(g,
					182.0F,
					91.0F,
					sprites.images,
					2);
		}

		// Determine position of the ball
		int x = Geometry.interpolate(Math.abs(t - itemIconHalf),
										itemIconHalf,
										0,
										itemIconX0,
										itemIconX1,
										true);
		int y = 91;

		if (tweenDirection == 1) {
			// Arc: height from the initial step and its change.
			final float v = Geometry.linearStep(tweenY, 10);
			final float a = Geometry.secondDifference(tweenY, 10);
			final int dt = Math.abs(t - itemIconHalf);
			y = (int) (v * dt + a * dt * (dt + 1) / 2.0F) + 91;

			// The arc is clamped so the ball never drops below the players' line.
			if (y > 91) {
				y = 91;
			}
		}

		sprites.sprites[0].draw(g, x, y, sprites.images, 4);

		// A zero total skips the gauge, which also avoids dividing by zero on the version screen.
		if (total > 0) {
			g.setColor(Graphics.rgb(169, 33, 0));
			g.fillRect(85.0F, 130.0F,
							dbBit * 60 / total, 4.0F);

			g.setColor(Graphics.rgb(255, 104, 122));
			g.fillRect(85.0F, 129.0F,
			 				dbBit * 60 / total, 1.0F);

			g.setColor(Graphics.rgb(255, 25, 51));
			g.fillRect(85.0F, 130.0F,
							dbBit * 60 / total, 1.0F);

			g.setColor(Graphics.rgb(255, 7, 37));
			g.fillRect(85.0F, 131.0F,
							dbBit * 60 / total, 1.0F);

			g.setColor(Graphics.rgb(246, 0, 29));
			g.fillRect(85.0F, 132.0F,
			 				dbBit * 60 / total, 1.0F);
		}

		g.setColor(Graphics.rgb(55, 51, 35));
		g.drawString(msg, 83.0F, 112.0F);

		g.setColor(Graphics.rgb(221, 221, 221));
		g.drawString(msg, 83.0F, 111.0F);
	}


	/**
	 * Instantiates each data, form and match class once.
	 */
	private static void registerClasses() {
		// app.model classes
		new ItemBase();
		new Item();
		new Unit();
		new Upgrade();
		new Stage();
		new Mission();
		new Reward();
		new Charm();
		new Player();
		new Stage2();
		new Facility();
		new Event();
		new Trainee();
		new Member();
		new PetRecord();
		new FoodRecord();
		new TrainingRecord();

		// app.form classes
		new BootForm();
		new SaveTransferForm();
		new FrameLimiter();
		new GameForm();
		new RankForm();
		new MatchForm();
		new SubForm();
		new PlainForm();

		// app.formation classes
		new ShotController();
		GameCamera.getInstance();
		new SavedState();
		new BattleManager();
		new Geometry();
		new StageMap();
		new Level();
		new Piece();
		new app.formation.Unit(0);
		new Track();
		new Ball(0);
		new UnitAi();
		new BuildingSlot(0);
		new app.formation.Stage(0, null);
		new BattleUnit(1);
		BoardLayout.getInstance();
	}


	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Measures no text on this form.
	 *
	 * @param pos a pos parameter
	 * @param total a total parameter
	 * @return always 0.
	 */
	@Override
	public final int measureWidth(final int pos, final int total) {
		return 0;
	}


	/**
	 * Draws the BootForm instance.
	 *
	 * @param g the Graphics instance.
	 */
	@Override
	public final void draw(final Graphics g) {
		super.draw(g);

		// The background is filled with purple.
		g.setColor(Graphics.rgb(70, 28, 142));
		g.fillRect(0, 0, renderer.getWidth(), renderer.getHeight());

		// Stretch the 240x240 background image over the screen.
		final ImageBuffer tmp = backImage;
		g.drawRegion(tmp, 0, 0,
					renderer.getWidth(), renderer.getHeight(),
					0, 0, 240, 240);

		// Center the 240x240 loading screen.
		g.setTranslate((renderer.getWidth() - 240) / 2,
				(renderer.getHeight() - 240) / 2);

		// Drawing the status of each loading.
		if (state != SPLASH) {
			if (state == LOADING) {
				String msg = Localization.translate(
						"\uff71\uff8c\uff9f\uff98\u8d77\u52d5\u4e2d");

				// Adds one dot per 4 units of dots beyond 4, and none while the post-load wait
				// runs.
				for (int i = 4; i < dots
								&& waitCounter == 0; i += 4) {
					msg += ".";
				}

				drawLoading(g, msg, loadedResources, totalResources);
			} else if (state == CHK_VERSION) {
				// Display verification screen
				String msg;
				if (Localization.isJapanese()) {
					msg = Localization.translate("認証中");
				} else {
					msg = GameController.resourceNames[6];
				}

				for (int i = 4; i < dots && waitCounter == 0; i += 4) {
					msg += ".";
				}

				drawLoading(g, msg, 0, 0);
			}
		}

		// Resets only if translate is absolute; a relative translate would leave the centring
		// offset in place.
		g.setTranslate(0, 0);
	}


	/**
	 * Initializes the BootForm instance and starts the loading thread.
	 *
	 * @throws IOException an I/O exception occurred.
	 */
	@Override
	public final boolean initialize()
			throws IOException {

		super.initialize();

		// Reads resource pack 0 before the data is created.
		if (!game.hasSaveData()) {
			Resources.open();
			Resources res = null;
			try {
				res = Resources.open(0);
				res.next();
				res.next();
				res.next();
				res.next();
				res.next();
			} finally {
				// Closes only when get() returned an entry, so a failed get leaves the pack open.
				if (res != null) {
					Resources.close();
				}
			}

			game.createSaveData();
			game.save();
		}

		input.clearKeys();
		input.clearPointers();

		// Load the loading screen textures.
		try {
			sprites = new TextureSet();
			sprites.load(
					Assets.load("load.dat"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		bootPhase = 0;
		waitCounter = 0;

		// Draw the background image here.
		backImage = ImageBuffer.create(240, 240);
		final Graphics g = backImage.getGraphics();
		// Tiles image 1 every 5 pixels across the 240-wide buffer, 48 copies on row 0; a failed
		// texture load above leaves sprites null and this throws.
		for (int i = 0; i < (240 / 5); i++) {
			g.drawImage(sprites.images[1],
								i * 5 + 0,
								0.0F);
		}

		// initialize the state.
		setState(SPLASH);

		// initialize the settings.
		message = null;
		response = null;

		// The worker starts after state, message and response are reset, because it reads them
		// straight away.
		worker = new Thread(this);
		worker.start();

		application.notifyStarted();

		return true;
	}


	/**
	 * Pointer input is not used.
	 *
	 * @param id a id parameter
	 * @param pID a pID parameter
	 */
	@Override
	public final void onEvent(final int id, final int pID) {
	}


	/**
	 * Updates state of the form.
	 *
	 * @throws IOException an I/O exception occurred.
	 * @throws InterruptedException a interrupted exception occurred.
	 */
	@Override
	public final boolean update()
			throws IOException, InterruptedException {

		boolean started = true;

		super.update();

		if (sprites != null) {
			// Animation advances only after textures loaded; draw still dereferences sprites
			// unguarded.
			sprites.sprites[0].update();
		}
		// Key 2 toggles the shared flag.
		if (input.isPressed(2)) {
			AppGlobals.toggled = !AppGlobals.toggled;
		}

		animFrame = (animFrame + 1) % 16;
		tickCount = (tickCount + 1) % (Integer.MAX_VALUE);

		if (state == ERROR) {
			// Display the error screen.
			if (pile != null) {
				frameLimiter.quit();

				// The # key (KEY_POUND) pushes a Cell for the stored exception.
				if ((input.getKeyState() & InputState.KEY_POUND) != 0) {

					frameLimiter.push(new SaveTransferForm(exception));
				}
			} else if (game.pack1Textures == null) {
				final String msg = message;

				if (Localization.isJapanese()) {
					final MessageDialog d = new MessageDialog(
							0, "\uff74\uff97\uff70");
					d.setMessage(msg);
					d.show();
				} else {
					final MessageDialog d = new MessageDialog(0,
							GameController.resourceNames[7]);
					d.setMessage(msg);
					d.show();
				}

				frameLimiter.quit();
				if ((input.getKeyState() & InputState.KEY_POUND) != 0) {
					frameLimiter.push(new SaveTransferForm(exception));
				}
			} else {
				// With textures loaded, the message form is created once and pushed; later updates
				// only step it.
				this.pile = SubForm.createForText(message);
				started = frameLimiter.push(pile);
			}
		} else if (state == FATAL) {
			// A newer version is required; start the update.

			final String msg = AppGlobals.message;

			InputState.startUpdate();
			started = frameLimiter.quit();
		} else {
			if (state == COMPLETE) {
				// A null response means no version was fetched, so the next form is shown without
				// any comparison.
				if (response == null) {
					frameLimiter.open(game.titleForm);
				} else {
					final String[] datas = TextUtil.split(
							new String(response), "\n");

					// Expects at least two newline-separated lines; a missing line or non-numeric
					// text throws here on the update thread rather than in the worker.
					final int newVersion = Integer.parseInt(datas[1]);
					// 117 is the same bound the worker stores as the minimum saved version and
					// uses to decide whether to wait.
					if (newVersion > 117) {
						// Stores 1 in slot 5 before saving; the worker decrements this slot on
						// each SPLASH pass and sets it to 30 after a version fetch.
						game.currentState.values[5] = 1;
						game.save();

						frameLimiter.push(SubForm.createForText(
								"\uff71\uff8c\uff9f\uff98\u306e\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d\uff71\uff6f\uff8c\uff9f\u3092\u884c\u3044\u307e\u3059"));
						// FATAL only steps the frame limiter and starts the update, so this form
						// never reaches the next form after this point.
						setState(FATAL);
					} else {
						frameLimiter.open(game.titleForm);
					}
				}
			}

			// Throttles the update loop to roughly 20 steps per second while loading or in SPLASH.
			Thread.sleep(50L);
		}

		return started;
	}


	/**
	 * Checks whether the BootForm instance is opaque.
	 *
	 * @return {@code true} if the BootForm instance is opaque.
	 */
	@Override
	public final boolean isOpaque() {
		return true;
	}


	/**
	 * Releases the resources of the BootForm instance.
	 *
	 * @return always {@code true}.
	 */
	@Override
	public final boolean release() {
		super.release();

		// Releases the resources.
		if (sprites != null) {
			sprites.release();
		}
		sprites = null;

		if (backImage != null) {
			backImage.dispose();
		}
		backImage = null;

		return true;
	}


	/**
	 * Loading thread.
	 *
	 * Fetches the version information if needed, loads the game data and
	 * images, then waits briefly and sets {@code COMPLETE}. In the event of
	 * an error, the next state is {@code ERROR}.
	 */
	@Override
	public final void run() {
		try {
			totalResources = 0;
			loadedResources = 0;

			// run() reads state set by the UI thread's initialize(); the first pass always sees
			// SPLASH because setState(SPLASH) runs before the thread starts.
			if (state == SPLASH) {
				System.gc();

				try {
					// Stored version is at least 117.
					if (game.currentState.values[0] < 117) {
						game.currentState.values[0] = 117;
						game.save();
					}

					setState(LOADING);

					// Decrements slot 5 on every boot through SPLASH.
					game.currentState.values[5]--;
					game.save();

					setState(LOADING);
				} catch (Exception ex) {
					exception = ex;
					message = "読み込みに失敗しました。";

					setState(ERROR);
					return;
				}
			}

			// Only reached if state is CHK_VERSION here; the SPLASH branch above always moves to
			// LOADING, so this block does not run on that path.
			if (state == CHK_VERSION) {
				try {
					response = GameController.fetchVersion();
					game.currentState.values[5] = 30;
					game.save();

					setState(LOADING);
				} catch (Exception ex) {
					exception = ex;
					message = GameController.getErrorMessage();

					setState(ERROR);
					return;
				}
			}

			// Load the game data.
			if (state == LOADING) {
				try {
					// Called before and after loading; each call only constructs throwaway
					// instances of every class.
					registerClasses();
					// Gauge maximum; the steps below add one each, and the gauge width is
					// loadedResources * 60 / 30 pixels, for example 15 loaded gives 30 pixels.
					totalResources = 30;
					loadedResources = 0;

					if (game.pack1Textures != null) {
						game.pack1Textures.release();
					}

					loadedResources++;

					ZipLoader resData = null;
					try {
						// Archive 6 of pack 1 is read whole into memory and the pack is closed
						// before parsing, so later Resources.load calls reopen it.
						final byte[] bytes =
								Resources.open(1)
									.read(6);
						Resources.close();

						resData = new ZipLoader(bytes);

						// Load the players.
						String[] lines;
						lines = TextUtil.readLines(resData, "player.txt");
						game.players = new Player[lines.length];
						for (int i = 0; i < game.players.length; i++) {
							game.players[i] = new Player(lines[i]);
						}

						loadedResources++;

						// Load the teams.
						lines = TextUtil.readLines(resData, "team.txt");
						game.teams = new Member[lines.length];
						for (int i = 0; i < game.teams.length; i++) {
							game.teams[i] = new Member(lines[i]);
						}

						loadedResources++;

						// Load the supervisors.
						lines = TextUtil.readLines(resData, "supervisor.txt");
						game.supervisors = new Trainee[lines.length];
						for (int i = 0; i < game.supervisors.length; i++) {
							game.supervisors[i] = new Trainee(lines[i]);
						}

						loadedResources++;

						// Load the formations.
						lines = TextUtil.readLines(resData, "formation.txt");
						game.formations = new Stage[lines.length];
						for (int i = 0; i < game.formations.length; i++) {
							game.formations[i] = new Stage(lines[i]);
						}

						loadedResources++;

						// Load the match map chips.
						lines = TextUtil.readLines(resData, "mapchip_match.txt");
						game.matchMapChips = new Charm[lines.length];
						for (int i = 0; i < game.matchMapChips.length; i++) {
							game.matchMapChips[i] = new Charm(lines[i]);
						}

						loadedResources++;

						// Load the main map chips.
						lines = TextUtil.readLines(resData, "mapchip_main.txt");
						game.mainMapChips = new Reward[lines.length];
						for (int i = 0; i < game.mainMapChips.length; i++) {
							game.mainMapChips[i] = new Reward(lines[i]);
						}

						loadedResources++;

						// Load the stadiums.
						lines = TextUtil.readLines(resData, "stadium.txt");
						game.stadiums = new Event[lines.length];
						for (int i = 0; i < game.stadiums.length; i++) {
							game.stadiums[i] = new Event(lines[i]);
						}

						loadedResources++;

						// Load the fan actions.
						lines = TextUtil.readLines(resData, "fanActData.txt");
						game.fanActs = new Unit[lines.length];
						for (int i = 0; i < game.fanActs.length; i++) {
							game.fanActs[i] = new Unit(lines[i]);
						}

						loadedResources++;

						// Load the sponsors.
						lines = TextUtil.readLines(resData, "sponsorData.txt");
						game.sponsors = new Facility[lines.length];
						for (int i = 0; i < game.sponsors.length; i++) {
							game.sponsors[i] = new Facility(lines[i]);
						}

						loadedResources++;

						// Load the fan bonuses.
						lines = TextUtil.readLines(resData, "fanBonus.txt");
						game.fanBonuses = new Upgrade[lines.length];
						for (int i = 0; i < game.fanBonuses.length; i++) {
							game.fanBonuses[i] = new Upgrade(lines[i]);
						}

						loadedResources++;

						// Load the quest matches.
						lines = TextUtil.readLines(resData, "questMatch.txt");
						game.questMatches = new Stage2[lines.length];
						for (int i = 0; i < game.questMatches.length; i++) {
							game.questMatches[i] = new Stage2(lines[i]);
						}

						loadedResources++;

						// Load the tenants.
						lines = TextUtil.readLines(resData, "tenantData.txt");
						game.tenants = new PetRecord[lines.length];
						for (int i = 0; i < game.tenants.length; i++) {
							game.tenants[i] = new PetRecord(lines[i]);
						}

						loadedResources++;

						// Load the trade players.
						lines = TextUtil.readLines(resData, "tradePlayer.txt");
						game.tradePlayers = new FoodRecord[lines.length];
						for (int i = 0; i < game.tradePlayers.length; i++) {
							game.tradePlayers[i] = new FoodRecord(lines[i]);
						}

						loadedResources++;

						// Load the training data.
						lines = TextUtil.readLines(resData, "trainingData.txt");
						game.trainings = new TrainingRecord[lines.length];
						for (int i = 0; i < game.trainings.length; i++) {
							game.trainings[i] = new TrainingRecord(lines[i]);
						}

						loadedResources++;

						// Load the leagues.
						lines = TextUtil.readLines(resData, "leagueData.txt");
						game.leagues = new Mission[lines.length];
						for (int i = 0; i < game.leagues.length; i++) {
							game.leagues[i] = new Mission(lines[i]);
						}

						loadedResources++;

						// Load the manual.
						InputStream is = null;

						try {
							is = resData.open("manual.txt");
							final byte[] bytes2 =
									DataIO.readAll(is);

							game.manual = TextUtil.split(
									new String(bytes2), "|");
						} finally {
							if (is != null) {
								is.close();
							}
						}

						loadedResources++;

						// Load the talk texts.
						is = null;
						try {
							is = resData.open("talk.txt");
							final byte[] bytes2 =
									DataIO.readAll(is);

							GameController.stringTable = TextUtil.split(
									new String(bytes2), "|");
						} finally {
							if (is != null) {
								is.close();
							}
						}

						loadedResources++;

						// Load the news.
						is = null;
						try {
							is = resData.open("news.txt");
							final byte[] bytes2 =
									DataIO.readAll(is);

							final String[] cols = TextUtil.split(
									new String(bytes2), "|");

							game.newsIds = new int[cols.length];
							game.newsTitles = new String[cols.length];
							game.newsTexts = new String[cols.length];

							for (int i = 0; i < cols.length; i++) {
								final String[] cols2 =
										TextUtil.split(
											cols[i], "\t");
								game.newsIds[i] = Integer.parseInt(cols2[0]);
								game.newsTitles[i] = cols2[1];
								game.newsTexts[i] = cols2[2];
							}
						} finally {
							if (is != null) {
								is.close();
							}
						}

						loadedResources++;

						// Load the event messages.
						is = null;
						try {
							is = resData.open("evtmsgs.txt");
							final byte[] bytes2 =
									DataIO.readAll(is);
							game.eventMessages = TextUtil.split(
									new String(bytes2), "|");
						} finally {
							if (is != null) {
								is.close();
							}
						}

						loadedResources++;

						// Load the events.
						lines = TextUtil.readLines(resData, "events.txt");
						game.eventRows = new Item[lines.length];
						for (int i = 0; i < lines.length; i++) {
							game.eventRows[i] = new Item(lines[i]);
						}

						// Replaces the list with the version re-indexed by id; code using events
						// by position sees that indexed order.
						game.eventRows = (Item[]) GameController.indexById(game.eventRows);

						loadedResources++;

						// Load text for characters with special calls.
						is = null;
						try {
							is = resData.open("talk_specialChara.txt");
							final byte[] bytes2 =
									DataIO.readAll(is);
							final String[] cols = TextUtil.split(
									new String(bytes2), "\n");

							final BoardLayout layout = BoardLayout.getInstance();
							layout.bannerIds = new int[cols.length];
							layout.bannerTexts = new String[cols.length];
							layout.bannerTimes = new int[cols.length];

							for (int i = 0; i < cols.length; i++) {
								final String[] cols2 =
										TextUtil.split(cols[i], "\t");
								layout.bannerIds[i] = Integer.parseInt(cols2[0]);
								layout.bannerTexts[i] = cols2[1];
								layout.bannerTimes[i] = Integer.parseInt(cols2[2]);
							}
						} finally {
							if (is != null) {
								is.close();
							}
						}

						loadedResources++;
					} catch (Exception ex) {
						exception = ex;
						message = "読み込みに失敗しました。";

						setState(ERROR);
						return;
					} finally {
						if (resData != null) {
							resData.close();
						}
					}

					// Load screen images.
					try {
						if (game.pack1Textures != null) {
							game.pack1Textures.release();
						}

						game.pack1Textures = new TextureSet();
						game.pack1Textures.load(
								Resources.load(1, 1));
						loadedResources++;

						if (game.pack9Textures != null) {
							game.pack9Textures.release();
						}

						game.pack9Textures = new TextureSet();
						game.pack9Textures.load(
								Resources.load(1, 9));
						loadedResources++;

						if (game.pack10Textures != null) {
							game.pack10Textures.release();
						}

						game.pack10Textures = new TextureSet();
						game.pack10Textures.load(
								Resources.load(1, 10));
						loadedResources++;

						if (game.pack3Textures != null) {
							game.pack3Textures.release();
						}
						game.pack3Textures = new TextureSet();
						game.pack3Textures.load(
								Resources.load(1, 3));
						loadedResources++;

						game.layeredTextures = new TextureSet();
						game.layeredTextures.load(GameController.resourceGroups[1][11]);

						// Layers listed in sequenceZeroToFour start at frame 0, then layers in
						// idRange are set to frame 1, overwriting any shared entries.
						for (int i = 0; i < GameController.sequenceZeroToFour.length; i++) {
							game.layeredTextures.sprites[GameController.sequenceZeroToFour[i]].update();
							game.layeredTextures.sprites[GameController.sequenceZeroToFour[i]].setFrame(0);
						}

						for (int i = 0; i < GameController.idRange.length; i++) {
							game.layeredTextures.sprites[GameController.idRange[i]].setFrame(1);
						}
					} catch (Exception ex) {
						// A failed image load does not stop booting.
						ex.printStackTrace();
					}

					// Post-process the loaded tables.
					PetRecord.initialize();
					Upgrade.initialize();
					StageMap.selectTileTypes();
					Level.findSpecialTiles();
					TrainingRecord.initialize();
					Level.loadTestLevel();
					BoardLayout.getInstance().indexSlots();

					registerClasses();

					game.save();
				} catch (Exception ex) {
					exception = ex;
					message = "読み込みに失敗しました。";

					setState(ERROR);
					return;
				}
			}

			// Wait a little unless a newer version is known.
			try {
				waitCounter = 5;
				// Skips the wait when the second line of the version response is a number above
				// 117, so the update prompt appears without the loading delay.
				if (response != null &&
							Integer.parseInt(TextUtil.split(
									new String(response), "\n")[1])
									>
								117) {

					waitCounter = 0;
				}
			} catch (Exception ex) {
				// On an unreadable response, continue without waiting.
				waitCounter = 0;
			}

			// Each step sleeps 50 ms, so the initial 5 steps hold the finished screen for about
			// 250 ms before COMPLETE.
			while (waitCounter > 0) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException ex) {
					// do nothing.
				}

				waitCounter--;

				// Skip if the key is pressed.
				if (input.isPressed(InputState.KEY_SELECT)) {
					// This ends the wait loop at once.
					waitCounter = 0;
				}
			}

			// Reached after a normal load or a skipped or interrupted wait; every failure path
			// above returns early in ERROR instead, so COMPLETE is never set after an error.
			setState(COMPLETE);
		} finally {
			// Cleared on every exit, including the early returns in the error paths.
			this.worker = null;
		}
	}


	/**
	 * Returns a string representation of the BootForm object.
	 * @return A string representation of the BootForm object.
	 */
	@Override
	public final String toString() {
		return "BootForm:" + state;
	}
}
