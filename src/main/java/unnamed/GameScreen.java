/*
 * Game canvas that builds one round and runs it on its own thread. The constructor announces the
 * nickname and stores the loaded road map in GameState. It then builds radar, players, cabs and
 * missions on that map, with only the host spawning cabs and missions, and finally starts run. run
 * waits for the start signal, then repaints about every 10 ms. Local input, hijack checks and cab
 * control run on 100 ms ticks. The same loop tracks mission start, completion and time-outs, the
 * round timer and the results screen, while commands switch between play, scores and exit.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
	private LayerManager layers;
	private Graphics graphics;
	private MapLayer roadmap;
	private CabManager cabs;
	private PlayerManager players;
	private RadarView radar;
	private MissionManager missions;
	private GameState game;
	private Command scoresCommand;
	private Command quitCommand;
	private Command backCommand;
	private Command resultsCommand;
	/**
	 * Ends the run loop. It is set by Quit and by the results Ok.
	 */
	private boolean finished;
	/**
	 * While true, input ticks are skipped and the score board is painted over the game.
	 */
	private boolean showingScores;
	private boolean paused;

	/**
	 * game.map must hold the map before the cars, cabs and waypoints that read it are built.
	 */
	public GameScreen(ClientConnection connection, boolean isHost) {
		super(true);
		this.roadmap = null;
		this.game = GameState.getInstance();
		this.finished = false;
		this.showingScores = false;
		this.paused = false;
		this.game.screen = this;
		if (!isHost) {
			// A client sends its nickname to the server, while the host broadcasts its own
			// directly.
			this.game.client.sendNickname(this.game.names.getName(this.game.playerId), 0);
		} else {
			this.game.server.broadcastNickname(this.game.playerId, this.game.names.getName(this.game.playerId), 0);
		}

		this.graphics = this.getGraphics();
		try {
			this.roadmap = new MapLayer(Image.createImage("/cynefen/roadmap.png"));
			this.game.map = this.roadmap;
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.layers = new LayerManager();
		this.radar = new RadarView(this, this.roadmap);
		this.players = new PlayerManager(this.roadmap, this, this.radar, this.layers);
		System.out.println("my id: " + connection.playerId + ", #players: " + connection.playerCount);
		this.players.createLocalPlayer();

		// Adds a remote player at 0,0 for every id below playerCount except the local one.
		for(int i = 0; i < connection.playerCount; ++i) {
			if (i != connection.playerId) {
				this.players.addPlayer(i, 0, 0);
			}
		}

		this.players.showAll();
		this.cabs = new CabManager(this, this.roadmap, this.radar, this.layers);
		if (isHost) {
			// Only the host spawns the 10 cabs and the missions.
			this.cabs.spawnCabs(10);
		}

		// The map is appended after the players and cabs, so it lies beneath them, because
		// LayerManager paints later-appended layers underneath.
		this.layers.append(this.roadmap);
		this.layers.setViewWindow(0, 0, this.getWidth(), this.getHeight());
		this.missions = new MissionManager();
		if (isHost) {
			this.missions.spawnMissions(20);
		}

		// The thread is started last so run sees every field set.
		this.createCommands();
		(new Thread(this)).start();
	}

	private void createCommands() {
		this.scoresCommand = new Command("Scores", Command.SCREEN, 1);
		this.quitCommand = new Command("Quit", Command.BACK, 1);
		this.backCommand = new Command("Ok", Command.CANCEL, 1);
		this.resultsCommand = new Command("Ok", Command.OK, 1);
		this.addCommand(this.scoresCommand);
		this.addCommand(this.quitCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Each command has its own type, so the type identifies which was pressed. CANCEL is the
		// scores "Ok" and OK is the results "Ok".
		switch(command.getCommandType()) {
		case Command.SCREEN:
			this.showingScores = true;
			this.removeCommand(this.scoresCommand);
			this.removeCommand(this.quitCommand);
			this.addCommand(this.backCommand);
			return;
		// Quit: the host first shuts its server down, then the client connection stops and the
		// application exits.
		case Command.BACK:
			this.finished = true;
			if (this.game.isServer) {
				this.game.server.shutdown();
			}

			this.game.client.requestStop();
			this.game.midlet.quit();
			return;
		case Command.CANCEL:
			this.removeCommand(this.backCommand);
			this.addCommand(this.scoresCommand);
			this.addCommand(this.quitCommand);
			this.showingScores = false;
			return;
		// Results Ok: stops the client and returns to the main menu.
		case Command.OK:
			this.finished = true;
			this.game.client.requestStop();
			this.removeCommand(this.resultsCommand);
			Display.getDisplay(this.game.midlet).setCurrent(new MainMenu(this.game.midlet));
			return;
		default:
		}
	}

	/**
	 * The host reuses the shared timer from GameState. A client makes a local 999 timer and sets
	 * roundTime to 999, so roundTime starts above zero.
	 */
	private GameTimer getTimer() {
		GameTimer timer;
		if (this.game.isServer) {
			timer = this.game.timer;
		} else {
			timer = new GameTimer(999);
			this.game.timer = timer;
			this.game.roundTime = 999;
		}

		return timer;
	}

	/**
	 * Only the host does anything here. It broadcasts the remaining time whenever a refresh is
	 * due, and broadcasts game over on every frame once the timer has expired.
	 */
	private void updateTimer(GameTimer timer) {
		if (this.game.isServer) {
			if (timer.isRefreshDue()) {
				this.game.server.broadcastTime(timer.remaining());
				timer.markRefresh();
			}

			if (this.game.timer.isExpired()) {
				this.game.server.broadcastGameOver();
			}
		}

	}

	public final void run() {
		Car localPlayer = this.players.localPlayer;
		Cab cab = null;
		long lastFrame = System.currentTimeMillis();
		long accumulated = 0;

		int missionId = -1;
		ScoreBoard scoreBoard = null;
		ResultsScreen resultsScreen = null;
		HudOverlay hudOverlay = HudOverlay.getInstance();
		final WaitingScreen waitingScreen = new WaitingScreen();
		TimerDisplay missionTimer = null;
		try {
			GameTimer timer = this.getTimer();
			SoundPlayer.getInstance().playStartup();

			while(!this.finished) {
				// Until the start signal arrives, only the waiting screen is drawn, every 10 ms.
				if (!this.game.startSignal) {
					waitingScreen.paint(this.graphics);
					this.flushGraphics();

					try {
						Thread.sleep(10);
					} catch (InterruptedException ignore) {

					}
					continue;
				}

				long currentTime = System.currentTimeMillis();
				this.updateTimer(timer);
				this.graphics.setColor(0xFFFFFF);
				this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
				// Elapsed time is summed and input runs once per 100 ms, with the remainder
				// carried over: 130 ms gives one tick and keeps 30. lastFrame does not advance
				// while scores are shown, so that time is added on return and triggers a tick at
				// once.
				if (!this.showingScores && !this.paused) {
					accumulated += currentTime - lastFrame;
					lastFrame = currentTime;
					if (accumulated >= 100) {
						accumulated %= 100;
						int keyStates = this.getKeyStates();
						if (localPlayer.running) {
							localPlayer.handleInput(keyStates);
							this.cabs.checkHijack(localPlayer);
						}

						// cab keeps the hijacked cab found at the last input tick, and the mission
						// checks below use it.
						if ((cab = this.cabs.getHijackedCab()) != null) {
							cab.onControl(keyStates);
						}
					}
				}

				this.players.refreshAll();
				this.cabs.refreshAll();
				this.cabs.moveAll();
				this.roadmap.animate();
				this.layers.paint(this.graphics, 0, 0);
				// Missions are checked only while a cab is hijacked. Both lookups return -1 when
				// there is nothing to start or complete, and completing a mission drops its timer.
				if (this.cabs.getHijackedCab() != null) {
					int startedId;
					if ((startedId = this.missions.findMissionFor(cab)) != -1) {
						this.missions.startMission(startedId);
					}

					int completedId;
					if ((completedId = this.missions.findCompletionFor(cab)) != -1) {
						this.missions.completeMission(completedId);
						missionTimer = null;
					}
				}

				// The host calls spawnMissions on every frame, with the same count as at
				// construction.
				if (this.game.isServer) {
					this.missions.spawnMissions(20);
				}

				this.missions.draw(this.graphics);
				hudOverlay.paint(this.graphics);
				this.radar.paint(this.graphics);
				GameTimer.drawTimer(this.graphics);
				// When round time runs out, the results screen, its command and the sound are set
				// up once. The results are then painted on every frame.
				if (this.game.roundTime <= 0) {
					if (resultsScreen == null) {
						resultsScreen = new ResultsScreen();
						this.removeCommand(this.scoresCommand);
						this.removeCommand(this.quitCommand);
						this.addCommand(this.resultsCommand);
						SoundPlayer.getInstance().playTimesUp();
					}

					resultsScreen.paintResults(this.graphics);
				}

				// game.missionId is the active mission, -1 for none. The local missionId records
				// which mission the current timer belongs to.
				if (this.game.missionId != -1) {
					// The timer is created once per mission, seeded with the waypoint's time limit.
					if (missionId == -1) {
						missionId = this.game.missionId;
						Waypoint waypoint = this.game.missions.getMission(missionId);
						missionTimer = new TimerDisplay(waypoint.timeLimit);
					}

					missionTimer.update(currentTime);
					missionTimer.paint(this.graphics);
					// On time-out the mission is cancelled locally and reported: the host
					// broadcasts it, a client tells the server.
					if (missionTimer.isTimeUp()) {
						this.game.missions.cancelMission(missionId);
						if (this.game.isServer) {
							this.game.server.broadcastMissionCancel(missionId);
						} else {
							this.game.client.sendMissionCancel(missionId);
						}
					}
				} else {
					// With no active mission, the last timer keeps painting while it reports a
					// penalty. Otherwise the timer and local id are reset for the next mission.
					if (missionTimer != null && missionTimer.isPenalized()) {
						missionTimer.update(currentTime);
						missionTimer.paint(this.graphics);
					} else {
						missionTimer = null;
						missionId = -1;
					}
				}

				// The board is created on the first frame it shows and dropped when hidden, so
				// each opening builds a fresh one.
				if (this.showingScores) {
					if (scoreBoard == null) {
						scoreBoard = new ScoreBoard();
					}

					scoreBoard.paint(this.graphics);
				} else {
					scoreBoard = null;
				}

				this.flushGraphics();

				try {
					Thread.sleep(10);
				} catch (InterruptedException ignore) {

				}
			}
		} catch (Exception e) {
			// Any exception ends the loop and the thread after being printed.
			e.printStackTrace();
		}
	}

}
