/*
 * Runs the menu screens for spending points on three stats, picking challenges and timed runs, and
 * browsing unlock and text pages, and also holds static state shared by the whole game. That
 * shared state covers the active screen and its soft keys, the StateNode command chain (root,
 * turn, frame, lag, match), a 55-entry table of shot events, saved settings and table data, and an
 * aim solver. Keys enter through dispatchKey, which routes them to an open message or to the
 * current screen's handleCommand and turns the returned code into a screen switch, a game load or
 * a confirmation. Shot events are recorded by addContactSlot, addCollisionSlot, refreshTarget and
 * addPottedSlot and read by the find and count helpers. initSlots, resetUnlocks and setupPockets
 * create the arrays the slot, unlock and solver methods use, so they must run first.
 */
package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen for player stats, challenges, time attack, trophies and tips, plus the shared screen
 * switching, event slot table, save data and aim solver state.
 */
public final class CharacterScreen extends SceneBase {

	// Splash screen durations, indexed by splashIndex
	private static final int[] splashDurations = {2000, 2000, 10000};
	// Cushions a ball may touch on its way into each pocket; its contacts with other cushions are
	// dropped when it is potted
	public static final int[][] pocketCushions = {
		{3, 2, 1}, {2, 1, -1}, {0, 2, 1},
		{3, 4, 5}, {4, 5, -1}, {0, 4, 5}
	};
	/**
	 * Fourteen flags created by resetUnlocks and persisted by saveUnlocks and loadUnlocks; scene
	 * 28 picks its icon frame from them. The array is null until resetUnlocks runs, so
	 * markUnlocked, isUnlocked, unlockAll and loadUnlocks need that call first.
	 */
	private static boolean[] unlockedFlags;
	/**
	 * Event table of 55 reused StateNode entries allocated by initSlots. Only the first slotCount
	 * are live, in the order they were added; removeSlot keeps that order by shifting later
	 * entries down.
	 */
	private static StateNode[] slots;
	/**
	 * Node the rule queries start from: the flag tests search its whole chain and the ancestor
	 * lookups walk up from it. Most accessors dereference it without a null check, so a command
	 * must be set through setCurrentCommand first.
	 */
	static StateNode currentCommand;
	/**
	 * Pocket positions given to setupPockets. solveAngles reads pockets 0 and 5 as the x and y
	 * lines the ball images are mirrored across for the cushion views.
	 */
	private static Vec3[] solverPockets;
	/**
	 * Directions matched by dot product against the pocket-to-ball direction, to reject balls that
	 * approach a pocket at too steep an angle.
	 */
	private static Vec3[] solverPocketDirections;
	/**
	 * Balls the solver reads and moves. Index 0 is the cue ball: solveBallInHand places it on each
	 * start site, and solveAngles puts it back where it found it. Any ball with a bit of 0xE set
	 * in its state is skipped.
	 */
	private static BilliardBall[] solverBalls;
	private static float clearance;
	/**
	 * Icon strip for the current screen. paint shows one square frame of it by clipping and
	 * shifting the strip left by iconOffset.
	 */
	private static Image statusIcon;
	// Tick counter for selection blink
	private static int tick;
	/**
	 * Ten reusable vectors made by setupPockets. Entry 9 holds the chosen aim, with the power in
	 * its length field, entry 8 keeps the cue ball position during a solve, and entry 0 is the
	 * first direction handed out by copyAimVectors.
	 */
	private static Vec3[] scratchVectors;
	/**
	 * x,y pairs for cueSiteCount cue ball start sites, filled three per row by setupPockets.
	 */
	private static float[] sitePositions;
	// Whether wrapped text is shown below the content
	private static boolean showWrappedText;
	/**
	 * For each of five views (0 direct, 1 to 4 mirrored in a cushion) and each ball: the low edge
	 * of the angle window that the ball's clearance covers as seen from the cue ball. maxAngles
	 * holds the high edge and distances the range.
	 */
	private static float[][] minAngles;
	// Pending stat increases before confirming
	private static int[] pendingCounts = {0, 0, 0};
	private static float[][] maxAngles;
	/**
	 * Two thirds of centerX, set by the constructor; a stat bar fills barWidth * level / 100
	 * pixels.
	 */
	private static int barWidth;
	private static float[][] distances;
	/**
	 * Widest of the stat labels 118 to 120, plus 10 pixels, plus barWidth. paint centres every
	 * stat row on this width.
	 */
	private static int rowWidth;
	/**
	 * Score of the last solveAngles call: negative once an aim was found, lower is better, and 0
	 * when no aim was found.
	 */
	private static float lastError;
	/**
	 * Byte size of the game-state record, as counted by measureGameState.
	 */
	private static int saveSize = 11;
	private static int solverBallCount;
	/**
	 * Count of live entries at the front of slots. clearSlots and initSlots zero it and leave the
	 * node objects in place for reuse.
	 */
	private static int slotCount;
	/**
	 * Saved byte counts returned by resetSettings and resetUnlocks.
	 */
	private static int settingsSize;
	private static int unlocksSize;
	private static int solverPocketCount;
	// Stat levels (0-100)
	public static int[] statLevels = {10, 10, 10};
	/**
	 * Saved with the settings. When scene 13 finishes, updateState presses the left soft key if
	 * this is set and the right one if not.
	 */
	public static boolean soundEnabled;
	public static int screenWidth;
	/**
	 * Set by every saveTableState call. Cleared by resetGameState and by the confirmation with
	 * text 157, and cleared by loadSettings when WCP20083D reports resetPending with continueState
	 * 0.
	 */
	public static boolean tournamentInProgress;
	// Stat progress within current level (0-100)
	public static int[] statProgress = {0, 0, 0};
	public static int screenHeight;
	public static int centerX;
	public static boolean skipLoadingHints;
	/**
	 * Index into splashDurations for the next splash screen.
	 */
	public static int splashIndex;
	public static boolean guidesOn = true;
	/**
	 * State code that updateState returns each frame. Value 1 schedules gameLoadTasks, while 2, 17
	 * and 31 are passed to GameCanvas2.setGameState. dispatchKey makes no screen switch while it
	 * is 17 or 31.
	 */
	public static int nextState;
	public static boolean assistOn = true;
	/**
	 * Scene id of the screen on display; switchScreen copies the old value into previousState
	 * before replacing it.
	 */
	public static int currentState;
	public static boolean hintsOn;
	public static boolean keyRepeat = true;
	/**
	 * Task bits passed to ScoreManager.scheduleTasks when nextState becomes 1. Every path that
	 * starts a game here puts back 0x01010400.
	 */
	public static int gameLoadTasks = 0x01010400;
	/**
	 * Set by solveAngles when it had to fall back to the angle-window aim, and by solveBallInHand
	 * when a start site overlaps a ball.
	 */
	public static boolean blocked;
	/**
	 * Eleven flags that resetSettings sets true and that are saved after the other settings.
	 */
	public static boolean[] hintsPending = new boolean[11];
	/**
	 * Both players' scores, copied from the score counters by saveTableState; savedFrameScores
	 * holds the frame scores the same way.
	 */
	public static int[] savedScores = new int[2];
	/**
	 * Holds 3 after a language change schedules a reload through the confirmation with text 324.
	 */
	public static int screenAfterLoad;
	public static int[] savedFrameScores = new int[2];
	public static int previousState;
	/**
	 * Text id of the right soft key, or -1 when it has none; dispatchKey drops key -7 in that
	 * case. Handlers compare it with 9 and 15 to choose the action.
	 */
	public static int rightSoftKey;
	/**
	 * Saved x of each of the 17 balls, written by saveTableState and persisted by saveGameState;
	 * posY holds the y values.
	 */
	public static int[] posX = new int[17];
	/**
	 * Four image cache entries; only index 0, the menu background, is loaded here.
	 */
	public static Image[] menuImages = new Image[4];
	public static int[] posY = new int[17];
	public static int centerY;
	/**
	 * Whether each of the 17 balls was off the table when saved; the reset methods set every entry
	 * to true.
	 */
	public static boolean[] savedOffTable = new boolean[17];
	/**
	 * Text id of the left soft key, or -1 when it has none; dispatchKey drops key -6 in that case,
	 * and handleCommand treats id 8 as a confirm.
	 */
	public static int leftSoftKey;
	public static boolean active = true;
	public static int faceHeight = 45;
	public static int pendingLanguageId;
	/**
	 * Screen that receives paint, update, handleCommand and setSoftKeys. Only switchScreen
	 * replaces it, and dispatchKey does nothing while it is null.
	 */
	public static SceneBase currentScreen;
	/**
	 * Zero when fewer than ten text lines fit the screen height, one line height otherwise (see
	 * setScreenSize).
	 */
	public static int topMargin;
	/**
	 * Text id of the pending confirmation. Result 15 opens a type-25 message with this text, and
	 * that message's left key runs the action matched to the same id.
	 */
	public static int confirmTextId = -1;
	public static int savedGameType;
	/**
	 * Number of cue ball start sites. It must be a multiple of three, because each pass of the
	 * loop in setupPockets writes three sites into an array sized for cueSiteCount.
	 */
	public static int cueSiteCount = 9;
	public static int savedGroups;
	public static int languageId;
	public static int savedSpareInt;
	public static int savedBallInHand = 2;
	public static int savedSpareByte;
	/**
	 * Points the player can spend on stats; confirming on the stats screen subtracts the pending
	 * total.
	 */
	public static int gold;
	public static int cameraShot;
	/**
	 * Flags of the command at save time, with the lag or break bit added. measureGameState sets it
	 * back to -1.
	 */
	public static int savedShotFlags = -1;
	public static int savedPlayer;

	static {
		int[] scoreDefaults = {123, 122, 123, 122, 123, 122, 123};
	}

	/**
	 * This method and the nine that follow each test one bit anywhere on the current command's
	 * chain through hasFlagAnywhere, so they need currentCommand to be set.
	 */
	public static boolean isBreak() {
		return currentCommand.hasFlagAnywhere(0x40000);
	}

	public static boolean isCueBallPotted() {
		return currentCommand.hasFlagAnywhere(0x20000);
	}

	public static boolean isEightPotted() {
		return currentCommand.hasFlagAnywhere(0x10000);
	}

	public static boolean isBadContact() {
		return currentCommand.hasFlagAnywhere(0x8000);
	}

	public static boolean passesTurn() {
		return currentCommand.hasFlagAnywhere(0x80000);
	}

	public static boolean isLag() {
		return currentCommand.hasFlagAnywhere(0x8000000);
	}

	public static boolean isFoul() {
		return currentCommand.hasFlagAnywhere(0x40);
	}

	public static boolean isPushOut() {
		return currentCommand.hasFlagAnywhere(0x1000);
	}

	public static boolean isNinePotted() {
		return currentCommand.hasFlagAnywhere(0x2000);
	}

	public static boolean isNoCushion() {
		return currentCommand.hasFlagAnywhere(0x4000);
	}

	/**
	 * Value 1 of a slot. For a cushion contact this is the cushion number, which is how
	 * addPottedSlot reads it.
	 */
	public static final int getSlotPartner(int index) {
		return slots[index].getValue(1);
	}

	/**
	 * Lays the screen out from top to bottom, moving currentY down: the title, one icon frame, a
	 * hint line, then on the stats scene the three bars with pending counts and arrows, and last
	 * the wrapped text sized to the rows left. Half-line gaps are added only when hasExtraSpace
	 * reports that the content fits.
	 */
	public final void paint(Graphics g, int screenW, int screenH) {
		tick += GameCanvas2.frameDelta;
		String hintText = null;
		boolean showBars = false;

		// Total points moved onto the bars but not yet confirmed
		int totalPending = pendingCounts[0] + pendingCounts[1] + pendingCounts[2];
		// Pixels to shift the icon strip left so that the wanted frame sits in the clip window.
		int iconOffset = 0;

		// Spending is allowed only with nonzero gold and no more points pending than gold. For
		// example, gold 3 with 2 pending allows it; gold 0 never does.
		boolean canSpendPoints = totalPending <= gold && gold != 0;

		int contentHeight = 0;
		// Scene 43 loads no icon, so it is the only scene that keeps contentHeight 0.
		if ((currentSceneId == 31 || currentSceneId != 31) && currentSceneId != 43) {
			contentHeight = statusIcon.getHeight();
		}

		// Check if content fits on screen
		int availableHeight = screenH - (topMargin + TextRenderer.lineHeight * 2)
			- TextRenderer.lineHeight * 3;
		// The icon plus five text lines must fit. With lineHeight 13, topMargin 13 and screenH
		// 208, available is 208 - 39 - 39 = 130, and a 45 pixel icon needs 45 + 65 = 110, so the
		// gaps are added.
		int totalSpace = contentHeight + TextRenderer.lineHeight * 5;
		boolean hasExtraSpace = availableHeight >= totalSpace;

		int screenCenterY = screenH / 2;
		int currentY = topMargin;
		int screenCenterX = screenW / 2;

		String titleText;
		switch(currentSceneId) {
		case 12:
		case 32:
			// The best score is shown only for entries from 6 upward that are not locked at tier
			// -2.
			if (selectedIndex >= 6 && ScoreManager.progressTier(selectedIndex) != -2) {
				hintText = TextRenderer.getChunkText(30) + ": "
					+ Integer.toString(ScoreManager.getModeScore(selectedIndex));
			}
			// Frames in the strip start two before tier 0, so tier -2 picks frame 0 and tier 2
			// picks frame 4. With a 45 pixel icon, tier 1 shifts the strip left by 90 + 45 = 135.
			iconOffset = 2 * contentHeight + contentHeight * ScoreManager.progressTier(selectedIndex);
			titleText = TextRenderer.getChunkText(268 + selectedIndex);
			break;

		case 25:
			titleText = TextRenderer.getChunkText(176);
			// A locked timed run shows chunk 183 in place of a best score.
			if (ScoreManager.survivalTier() != -2) {
				hintText = TextRenderer.getChunkText(30) + ": " + Integer.toString(ScoreManager.getSurvivalBest());
			} else {
				hintText = TextRenderer.getChunkText(183);
			}
			iconOffset = 2 * contentHeight + contentHeight * ScoreManager.survivalTier();
			break;

		case 28:
			// An unlocked entry shows frame 4 (tier 2) and a locked one shows frame 0 (tier -2).
			int tier = -2;
			titleText = TextRenderer.getChunkText(289 + selectedIndex);
			if (unlockedFlags[selectedIndex]) {
				tier = 2;
			}
			iconOffset = 2 * contentHeight + contentHeight * tier;
			break;

		case 43:
			titleText = TextRenderer.getChunkText(186);
			break;

		// Stats scene: shows the bars, and a hint with the gold left after the pending points.
		default:
			showBars = true;
			titleText = GameCanvas2.getCharacterName(31);
			hintText = TextRenderer.formatText(238,
					new int[]{gold - totalPending});
			break;
		}

		// drawStringAt returns the number of lines it drew, so the title moves currentY by its
		// wrapped height plus one blank line.
		if (TextRenderer.showHeader) {
			currentY = currentY + TextRenderer.lineHeight * TextRenderer.drawStringAt(g, titleText, screenCenterX, currentY,
					Graphics.HCENTER) + TextRenderer.lineHeight;
		}

		if (statusIcon != null) {
			// The clip is a contentHeight square centred across the screen, so only the frame at
			// iconOffset shows; the clip goes back to the full screen right after.
			g.setClip(screenCenterX - (contentHeight >> 1), currentY, contentHeight, contentHeight);
			g.drawImage(statusIcon, screenCenterX - (contentHeight >> 1) - iconOffset,
					currentY, Graphics.LEFT | Graphics.TOP);
			currentY += contentHeight;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (hasExtraSpace) {
				currentY += TextRenderer.lineHeight >> 1;
			}
		}

		if (hintText != null) {
			currentY += TextRenderer.lineHeight * TextRenderer.drawStringAt(g, hintText, screenCenterX, currentY,
					Graphics.HCENTER);
			if (hasExtraSpace) {
				currentY += TextRenderer.lineHeight >> 1;
			}
		}

		if (showBars) {
			// Without extra space, the half-line gaps were skipped after the icon and the hint, so
			// a single gap is added here.
			if (!hasExtraSpace) {
				currentY += TextRenderer.lineHeight >> 1;
			}

			// A wedge with direction code 2 sits above the first bar, and a wedge with code 4 sits
			// below the last bar, while points can be spent.
			if (currentSceneId == 31 && canSpendPoints) {
				GameCanvas2.drawWedge(g, screenCenterX,
						currentY - GameCanvas2.getArrowOffset(), 2,
						GameCanvas2.arrowSize, 0xFFFFFF);
			}

			for (int i = 0; i < 3; i++) {
				// Each bar ends at the right edge of a row centred on screen, leaving the left
				// part of the row for the label.
				int barStartX = screenCenterX + (rowWidth >> 1) - barWidth;
				int statValue = GameCanvas2.getStat(31, i);
				g.setColor(0);
				// A black frame two pixels wider than the bar on each side.
				g.fillRect(barStartX - 2, currentY, barWidth + 4, TextRenderer.lineHeight);

				int barColor = 0x0C6352;

				if (canSpendPoints && i == selectedIndex) {
					TextRenderer.setHighlight(true);
					// Bit 9 of the tick counter blinks the selected bar; the tick advances by
					// the frame time each paint.
					if ((tick & 0x200) != 0) {
						barColor = 0xFFFFFF;
					}
				}

				// A red track the full bar width, then the fill scaled to the stat out of 100. For
				// example, barWidth 80 and stat 25 fill 20 pixels.
				g.setColor(0x9B2A2A);
				g.fillRect(barStartX, currentY + 2, barWidth, TextRenderer.lineHeight - 4);
				g.setColor(barColor);
				g.fillRect(barStartX, currentY + 2, barWidth * statValue / 100, TextRenderer.lineHeight - 4);

				TextRenderer.drawChunkWithFlags(g, 118 + i, screenCenterX - (rowWidth >> 1), currentY,
						Graphics.LEFT);

				// The pending count is drawn over the bar's centre only when positive.
				if (canSpendPoints) {
					if (pendingCounts[i] > 0) {
						TextRenderer.drawStringAt(g, Integer.toString(pendingCounts[i]),
								barStartX + (barWidth >> 1), currentY, Graphics.HCENTER | Graphics.TOP);
					}

					if (i == selectedIndex) {
						TextRenderer.setHighlight(false);
						// On the selected row, the right wedge shows while points remain to spend
						// (pending below gold), and the left wedge shows while this bar has
						// pending points to take back.
						if (totalPending != gold) {
							GameCanvas2.drawWedge(g, screenCenterX + (rowWidth >> 1) + GameCanvas2.getArrowOffset(),
									currentY + (TextRenderer.lineHeight >> 1), 3, GameCanvas2.arrowSize, 0xFFFFFF);
						}
						if (pendingCounts[selectedIndex] > 0) {
							GameCanvas2.drawWedge(g, screenCenterX - (rowWidth >> 1) - GameCanvas2.getArrowOffset(),
									currentY + (TextRenderer.lineHeight >> 1), 1, GameCanvas2.arrowSize, 0xFFFFFF);
						}
					}
				}

				currentY += TextRenderer.lineHeight;
			}

			if (currentSceneId == 31 && canSpendPoints) {
				GameCanvas2.drawWedge(g, screenCenterX, currentY + GameCanvas2.getArrowOffset(), 4,
						GameCanvas2.arrowSize, 0xFFFFFF);
			}
			// Leaves currentY on the last bar's row rather than below it.
			currentY -= TextRenderer.lineHeight;
		}

		if (showWrappedText) {
			if (!hasExtraSpace) {
				currentY += TextRenderer.lineHeight >> 1;
			}

			// Page size is the number of whole lines between currentY and one line above the
			// bottom. For example, screenH 208, currentY 150 and lineHeight 13 give (208 - 150 -
			// 13) / 13 = 3 lines.
			TextRenderer.wrappedPageSize = (screenH - currentY - TextRenderer.lineHeight) / TextRenderer.lineHeight;
			TextRenderer.lastWrapped = TextRenderer.lastFittingWrapped();
			TextRenderer.drawCentered(g, currentY);
		}

		// Edge wedges at both sides, at mid height, on every scene except 31 and 25.
		if (currentSceneId != 31 && currentSceneId != 25) {
			GameCanvas2.drawWedge(g, 0, screenCenterY, 1, GameCanvas2.arrowSize, 0x9B2A2A);
			GameCanvas2.drawWedge(g, screenW, screenCenterY, 3, GameCanvas2.arrowSize, 0x9B2A2A);
		}
	}

	/**
	 * Maps a key to a result for dispatchKey: 55 stays on this screen, -1 does nothing, 5 starts a
	 * game load, and other values name a scene. Codes -7 and -6 are the soft keys; 1, 2, 5, 6 and
	 * 8 are the MIDP game actions UP, LEFT, RIGHT, DOWN and FIRE, paired with KEY_NUM codes 50,
	 * 52, 54, 56 and 53.
	 */
	public final int handleCommand(int keyCode) {
		switch (keyCode) {
		case -7:
			// Cancel on the stats screen takes off the levels that the pending points had added,
			// then clears the pending counts.
			if (rightSoftKey == 15) {
				// Revert stat points not yet confirmed
				statLevels[0] -= pendingCounts[0];
				statLevels[1] -= pendingCounts[1];
				statLevels[2] -= pendingCounts[2];
				pendingCounts[2] = 0;
				pendingCounts[1] = 0;
				pendingCounts[0] = 0;
			}
			break;
		case -6:
		case 8:
		case 53:
			// Confirm: gold pays for the pending points, which stay in statLevels. Each stat that
			// getStat then reports at 100 awards its trophy, and the data is saved. The break
			// falls through to refreshSoftKeys and returns 55.
			if (leftSoftKey == 8) {
				int totalPending = pendingCounts[0] + pendingCounts[1] + pendingCounts[2];
				gold -= totalPending;
				pendingCounts[2] = 0;
				pendingCounts[1] = 0;
				pendingCounts[0] = 0;
				if (GameCanvas2.getStat(31, 2) == 100) {
					GameCanvas2.awardTrophy(11);
				}
				if (GameCanvas2.getStat(31, 0) == 100) {
					GameCanvas2.awardTrophy(12);
				}
				if (GameCanvas2.getStat(31, 1) == 100) {
					GameCanvas2.awardTrophy(13);
				}
				ScoreManager.save();
				break;
			}
			// Select on scenes 12 and 32 starts the entry unless it is locked at tier -2.
			// Returning 5 makes dispatchKey set nextState 1, which loads the game.
			switch (currentSceneId) {
			case 12:
			case 32:
				if (ScoreManager.progressTier(selectedIndex) != -2) {
					setCurrentCommand(createChallengeRoot(selectedIndex));
					gameLoadTasks = 0x01010400;
					return 5;
				}
				return -1;
			case 25:
				// Root with mode 3, one human player and game type 122, with character 31 against
				// character 0; it carries no value 3.
				StateNode node = new StateNode(2);
				// Integer.MIN_VALUE is 0x80000000, the same type as the tournament and challenge roots.
				node.flags = Integer.MIN_VALUE;
				node.setValue(0, 3);
				node.setValue(1, 1);
				node.setValue(2, 122);
				GameCanvas2.playerCharacters[0] = 31;
				GameCanvas2.playerCharacters[1] = 0;
				setCurrentCommand(node);
				gameLoadTasks = 0x01010400;
				return 5;
			// On other scenes, select leaves the screen as it is.
			default:
				refreshSoftKeys();
				return 55;
			}
		case 1:
		case 50:
			// On the stats screen, up moves to the previous bar with wrap-around; on other scenes
			// it scrolls the text.
			if (currentSceneId == 31) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 2;
				}
				break;
			}
			TextRenderer.scrollUp();
			break;
		case 2:
		case 52:
			switch (currentSceneId) {
			// Left steps back with wrap-around: scene 12 covers entries 6 to 12, scene 32 covers 0
			// to 5, scene 43 covers 0 to 15 and scene 28 covers 0 to 13. Each refreshes its hint
			// or its text, from chunk 252 or chunk 303 plus the index.
			case 12:
				selectedIndex--;
				if (selectedIndex < 6) {
					selectedIndex = 12;
				}
				showHint();
				break;
			case 32:
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 5;
				}
				showHint();
				break;
			case 31:
				// Taking back a point lowers the level, never below 0, and the pending count.
				if (pendingCounts[selectedIndex] > 0) {
					if (statLevels[selectedIndex] > 0) {
						statLevels[selectedIndex]--;
					}
					pendingCounts[selectedIndex]--;
				}
				break;
			case 43:
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 15;
				}
				TextRenderer.setWrappedChunk(252 + selectedIndex, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
				break;
			case 28:
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 13;
				}
				TextRenderer.setWrappedChunk(303 + selectedIndex, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
				break;
			default:
				break;
			}
			break;
		case 5:
		case 54:
			switch (currentSceneId) {
			case 12:
				selectedIndex++;
				if (selectedIndex >= 13) {
					selectedIndex = 6;
				}
				showHint();
				break;
			case 32:
				selectedIndex++;
				if (selectedIndex >= 6) {
					selectedIndex = 0;
				}
				showHint();
				break;
			case 31:
				// A point is added only while the pending total stays below gold and incrementStat
				// could raise the level. For example, gold 2 with 2 pending adds nothing, and
				// neither does a stat at 100.
				if (pendingCounts[0] + pendingCounts[1] + pendingCounts[2] < gold && incrementStat(selectedIndex)) {
					pendingCounts[selectedIndex]++;
				}
				break;
			case 43:
				selectedIndex++;
				if (selectedIndex >= 16) {
					selectedIndex = 0;
				}
				TextRenderer.setWrappedChunk(252 + selectedIndex, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
				break;
			case 28:
				selectedIndex++;
				if (selectedIndex >= 14) {
					selectedIndex = 0;
				}
				TextRenderer.setWrappedChunk(303 + selectedIndex, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
				break;
			default:
				break;
			}
			break;
		case 6:
		case 56:
			// On the stats screen, down moves to the next bar with wrap-around; on other scenes it
			// scrolls the text.
			if (currentSceneId == 31) {
				selectedIndex++;
				if (selectedIndex >= 3) {
					selectedIndex = 0;
				}
				break;
			}
			TextRenderer.scrollDown();
			break;
		default:
			break;
		}
		// Soft key labels depend on the selection and the pending points, so they are redone after
		// every key.
		refreshSoftKeys();
		return 55;
	}

	/**
	 * Sets up per scene: bar width from centerX, option layout through TextRenderer, then the
	 * starting entry, hint and icon path. The icon is loaded last, between System.gc calls.
	 */
	public CharacterScreen(int screenId) {
		currentSceneId = screenId;
		selectedIndex = 0;
		// For example, centerX 120 gives bars 80 pixels wide.
		barWidth = centerX * 2 / 3;
		showWrappedText = false;
		statusIcon = null;

		System.gc();

		TextRenderer.layoutOptions(screenId, topMargin,
				TextRenderer.lineHeight, 0);

		String iconPath = null;

		switch(currentSceneId) {
		case 12:
		case 32:
			// Scene 32 scans entries 0 to 5 for the first one whose next entry is at tier -2,
			// falling back to 0. Scene 12 scans 6 to 12 for the first entry at tier -1, falling
			// back to 6.
			int endIndex = 6;
			int tierOffset = 1;
			int fallbackIndex = 0;
			int wantedTier = -2;
			int index;

			if (currentSceneId != 12) {
				index = 0;
			} else {
				index = 6;
				fallbackIndex = 6;
				wantedTier = -1;
				tierOffset = 0;
				endIndex = 13;
			}

			// Select the first entry that has the wanted tier
			while (index < endIndex && ScoreManager.progressTier(index + tierOffset) != wantedTier) {
				index++;
			}
			if (index == endIndex) {
				index = fallbackIndex;
			}
			iconPath = "/status.png";
			selectedIndex = index;
			showHint();
			break;

		case 25:
			selectedIndex = 0;
			iconPath = "/status.png";
			showHint();
			break;

		case 28:
			iconPath = "/status.png";
			selectedIndex = 0;
			TextRenderer.setWrappedChunk(303 + selectedIndex, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
			showWrappedText = true;
			break;

		case 43:
			selectedIndex = 0;
			TextRenderer.setWrappedChunk(252 + selectedIndex, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
			showWrappedText = true;
			break;

		default:
			// Stats scene: the face of character 31 serves as the icon.
			iconPath = GameCanvas2.getFacePath(31);

			// Widest stat label plus padding plus bar
			int labelWidth = TextRenderer.getChunkWidth(120);
			int statsWidth = TextRenderer.getChunkWidth(118);
			if (statsWidth > labelWidth) labelWidth = statsWidth;
			statsWidth = TextRenderer.getChunkWidth(119);
			if (statsWidth > labelWidth) labelWidth = statsWidth;
			// For example, labels up to 60 pixels wide with barWidth 80 give rowWidth 60 + 10 + 80
			// = 150.
			rowWidth = labelWidth + 10 + barWidth;
			break;
		}

		if (iconPath != null) {
			try {
				statusIcon = Image.createImage(iconPath);
				// faceHeight is set to the icon height; a missing image leaves statusIcon null and
				// the icon is not drawn.
				faceHeight = statusIcon.getHeight();
			} catch (IOException e) {
				// Image not found - silently continue
			}
		}

		System.gc();
	}

	/**
	 * Shows the requirement text for the selected entry.
	 */
	private static final void showHint() {
		String hintText = null;
		showWrappedText = false;
		if (currentSceneId == 32 && ScoreManager.progressTier(selectedIndex) != -2) {
			hintText = TextRenderer.getChunkText(281 + selectedIndex);
		} else if (currentSceneId != 25) {
			// For entries from 6 up: an unlocked entry below tier 2 formats chunk 182 with the
			// next tier's threshold. A locked entry names the entry before it, except entry 6,
			// which uses chunk 181.
			if (selectedIndex >= 6) {
				if (ScoreManager.progressTier(selectedIndex) != -2) {
					if (ScoreManager.progressTier(selectedIndex) < 2) {
						// idx is a text chunk id for the next tier: tier -1 gives 125 and tier 1
						// gives 127. limit reads the threshold of that tier, so tier 1 reads
						// modeThresholds[index][2].
						int idx = 125 + ScoreManager.progressTier(selectedIndex) + 1;
						int limit = Collisions.modeThresholds[selectedIndex][ScoreManager.progressTier(selectedIndex) + 1];
						hintText = TextRenderer.formatText(182, new int[]{limit, idx});
					}
				} else if (selectedIndex != 6) {
					// For example, locked entry 8 names chunk 275, the title of entry 7.
					int par = 268 + (selectedIndex - 1);
					hintText = TextRenderer.formatText(180, new int[]{par});
				} else {
					hintText = TextRenderer.getChunkText(181);
				}
			} else if (ScoreManager.progressTier(selectedIndex) == -2) {
				int par = 268 + (selectedIndex - 1);
				hintText = TextRenderer.formatText(179, new int[]{par});
			}
		} else if (ScoreManager.survivalTier() != -2 && ScoreManager.survivalTier() < 2) {
			int idx = 125 + ScoreManager.survivalTier() + 1;
			int limit = Collisions.tierThresholds[ScoreManager.survivalTier() + 1];
			hintText = TextRenderer.formatText(182, new int[]{limit, idx});
		}
		if (hintText != null) {
			TextRenderer.setWrappedText(hintText, TextRenderer.maxLineWidth, TextRenderer.visibleLines);
			showWrappedText = true;
		}
	}

	/**
	 * Updates screen state each frame.
	 * @return next state ID
	 */
	public static final int updateState() {
		if (ScoreManager.isWaitingForKey()) {
			return nextState;
		}

		if (currentScreen != null) {
			int stateType = SceneBase.getSceneType(currentState);
			switch(nextState) {
			case 0:
				// The scene types that switchScreen builds as SplashScene advance with a select
				// key (53) once finished. A finished scene 13 answers with a soft key chosen by
				// soundEnabled.
				if (stateType == 3 || stateType == 10 || stateType == 7) {
					if (currentScreen.isFinished()) {
						dispatchKey(53);
					}
				} else if (currentSceneId == 13 && currentScreen.isFinished()) {
					if (soundEnabled) {
						dispatchKey(-6);
					} else {
						dispatchKey(-7);
					}
				}
				break;
			case 1:
				ScoreManager.scheduleTasks(gameLoadTasks);
				break;
			case 2:
				GameCanvas2.setGameState(2);
				break;
			case 17:
				GameCanvas2.setGameState(17);
				break;
			case 31:
				GameCanvas2.setGameState(31);
				break;
			default:
				break;
			}
			currentScreen.update();
			return nextState;
		}

		return nextState;
	}

	/**
	 * Processes key input, either for the open message or the current screen.
	 * @param keyCode key pressed
	 */
	public static final void dispatchKey(int keyCode) {
		if (!active || currentScreen == null) {
			return;
		}
		if (keyCode == -7 && rightSoftKey == -1) {
			return;
		}
		if (keyCode == -6 && leftSoftKey == -1) {
			return;
		}

		int result;

		if (GameCanvas2.messageCount != 0) {
			// A message keeps the current screen unless one of the cases below picks another
			// result.
			result = 55;
			switch (keyCode) {
			case -7:
				// Type 24 messages act only on the right key, according to
				// WCP20083D.pendingRequest.
				switch(GameCanvas2.messageTypes[0]) {
				case 24:
					switch(WCP20083D.pendingRequest) {
					case 2:
					case 3:
						startScreen(16, screenWidth, screenHeight);
						GameCanvas2.showMessage(-1);
						break;
					case 4:
						GameCanvas2.showErrorText(null, 0);
						break;
					case 5:
					case 9:
						GameCanvas2.showLoadError(0);
						break;
					case 7:
						GameCanvas2.showTitle();
						break;
					case 8:
						GameCanvas2.showQuitPromptScreen();
						break;
					default:
						break;
					}
					break;
				case 25:
					GameCanvas2.dismissMessage();
					break;
				default:
					break;
				}
				break;
			case -6:
				switch(GameCanvas2.messageTypes[0]) {
				case 24:
					break;
				case 25:
					// Type 25 is a confirmation: its left key runs the action tied to
					// confirmTextId, and the message is then dismissed.
					switch (confirmTextId) {
					case 3:
						nextState = 2;
						break;
					case 47:
						WCP20083D.handleMenuCommand();
						break;
					case 156:
						ScoreManager.createSaveData();
						ScoreManager.loadAll();
						reloadScreen();
						break;
					case 157:
						tournamentInProgress = false;
						resetGameState();
						ScoreManager.newTournament();
						gameLoadTasks = 0x01010400;
						result = 20;
						break;
					case 324:
						// A new language stores the id, schedules tasks 0x04000002 and stays on
						// screen; the same language goes straight to scene 3. The settings are
						// saved either way.
						if (languageId != pendingLanguageId) {
							languageId = pendingLanguageId;
							result = 55;
							ScoreManager.scheduleTasks(0x04000002);
							screenAfterLoad = 3;
						} else {
							result = 3;
						}
						ScoreManager.save();
						break;
					case 325:
						nextState = 17;
						currentState = 0;
						break;
					case 335:
						GameCanvas2.startNetRequest(7);
						break;
					case 388:
						result = 41;
						break;
					default:
						break;
					}
					GameCanvas2.dismissMessage();
					break;
				case 26:
					switch(WCP20083D.netState) {
					case 0:
						result = 6;
						break;
					case 7:
						result = 16;
						break;
					default:
						break;
					}
					GameCanvas2.dismissMessage();
					break;
				case 27:
					switch(WCP20083D.netState) {
					case 11:
						WCP20083D.continueState = 0;
						result = 6;
						break;
					default:
						break;
					}
					GameCanvas2.dismissMessage();
					break;
				default:
					if (leftSoftKey != -1) {
						GameCanvas2.dismissMessage();
					}
					break;
				}
				break;
			case 1:
			case 50:
				TextRenderer.scrollUp();
				break;
			case 6:
			case 56:
				TextRenderer.scrollDown();
				break;
			default:
				break;
			}
		} else if (keyCode == -7 && rightSoftKey == 9) {
			// Back goes to the scene's parent from getNextSceneId, or to previousState when that
			// is -1.
			result = currentScreen.getNextSceneId();
			if (result == -1) {
				result = previousState;
			}
			SceneBase.lastInput = -1;
		} else {
			result = currentScreen.handleCommand(keyCode);
		}

		// An interruption reported by WCP20083D replaces the result with scene 0 and records state
		// 18 as current.
		if (WCP20083D.isInterrupted) {
			result = 0;
			previousState = currentState;
			currentState = 18;
		}

		// Results 55 and -1 keep the screen, and nothing is applied while nextState is 31 or 17.
		// Result 5 sets nextState 1 so that updateState schedules gameLoadTasks; 15 opens the
		// confirmation for confirmTextId; any other value is a scene id for switchScreen.
		if (nextState != 31 && nextState != 17 && result != 55 && result != -1) {
			switch(result) {
			case 5:
				nextState = 1;
				break;
			case 15:
				GameCanvas2.pushMessage(TextRenderer.getChunkText(confirmTextId),
						25, 0, -1, true, -1, null, false);
				break;
			default:
				switchScreen(result);
				return;
			}
		}
	}

	/**
	 * Switches to new screen by state ID.
	 * Creates appropriate screen class based on state type.
	 * @param stateId target state ID
	 */
	public static final void switchScreen(int stateId) {
		previousState = currentState;
		currentState = stateId;
		switch(SceneBase.getSceneType(currentState)) {
		case 0:
			currentScreen = new StageScene(currentState);
			break;
		case 1:
			currentScreen = new CharacterScreen(currentState);
			break;
		case 3:
			// splashIndex must be 0..2, the length of splashDurations.
			currentScreen = new SplashScene(currentState, "/bladelogo.png", splashDurations[splashIndex]);
			break;
		case 4:
			currentScreen = new ResultListScreen(currentState);
			break;
		case 7:
			currentScreen = new SplashScene(currentState, "/splash.png", splashDurations[splashIndex]);
			break;
		case 9:
			currentScreen = new CharacterScreen(currentState);
			break;
		case 10:
			currentScreen = new SplashScene(currentState, "/publishsplash.png", splashDurations[splashIndex]);
			break;
		case 12:
			currentScreen = new NameInputScreen(currentState);
			break;
		default:
			currentScreen = new StageScene(currentState);
			break;
		}
		refreshSoftKeys();
		System.gc();
	}

	/**
	 * Clears image cache.
	 */
	public static final void clearImageCache() {
		for (int i = 0; i < 4; i++) {
			menuImages[i] = null;
		}
		System.gc();
	}

	/**
	 * Gets the state to go back to from this screen.
	 * @return next state or -1
	 */
	public final int getNextSceneId() {
		switch(currentSceneId) {
		case 12:
		case 25:
		case 32:
			return 33;
		case 28:
		case 31:
			return 17;
		default:
			return -1;
		}
	}

	/**
	 * Raises a level by one while it is below 100; false at the cap lets handleCommand skip
	 * counting the point.
	 */
	public static final boolean incrementStat(int barIndex) {
		if (statLevels[barIndex] < 100) {
			statLevels[barIndex]++;
			return true;
		}
		return false;
	}

	/**
	 * Adds progress to a stat; every full 100 raises its level by one.
	 * @param statIndex stat index
	 * @param points progress to add
	 * @return whether the last level step succeeded
	 */
	public static final boolean addStatPoints(int statIndex, int points) {
		boolean leveledUp;
		leveledUp = false;
		boolean result;

		// A stat at level 100 takes no more progress and nothing is saved.
		if (statLevels[statIndex] != 100) {
			statProgress[statIndex] += points;

			// Progress must be strictly over 100 to level up. For example, 90 plus 25 gives 115,
			// one level and 15 left, while 90 plus 10 stays at 100 with no level.
			for (; statProgress[statIndex] > 100;
					statProgress[statIndex] -= 100) {
				leveledUp = incrementStat(statIndex);
			}

			ScoreManager.save();
			result = leveledUp;
			return result;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Stores the size and centre, then sets topMargin from the line count that fits.
	 */
	public static final void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;

		// Falls back to a 13 pixel line when no line height is known yet. For example, height 120
		// gives 9 lines and no margin, while 208 gives 16 lines and a margin of one line.
		int lineH = TextRenderer.lineHeight > 0 ? TextRenderer.lineHeight : 13;
		int maxLines = height / lineH;
		if(maxLines < 10) {
			topMargin = 0;
		} else {
			topMargin = TextRenderer.lineHeight;
		}
	}

	/**
	 * With no message open, the current screen sets its own keys, so currentScreen must exist. An
	 * open message sets them by its type: 24 gives a right key only, 25 gives both keys, and other
	 * types give a left key only.
	 */
	public static final void refreshSoftKeys() {
		if (GameCanvas2.messageCount == 0) {
			currentScreen.setSoftKeys();
		} else {
			switch(GameCanvas2.messageTypes[0]) {
			case 24:
				setSoftKeyIds(-1, 15);
				break;
			case 25:
				setSoftKeyIds(6, 7);
				break;
			default:
				setSoftKeyIds(21, -1);
				break;
			}
		}
	}

	/**
	 * Configures soft key labels and commands.
	 */
	public final void setSoftKeys() {
		switch(currentSceneId) {
		case 12:
			if (ScoreManager.progressTier(selectedIndex) == -2) {
				setSoftKeyIds(-1, 9);
				break;
			}
			setSoftKeyIds(11, 9);
			break;
		case 25:
			if (ScoreManager.survivalTier() == -2) {
				setSoftKeyIds(-1, 9);
			} else {
				setSoftKeyIds(11, 9);
			}
			break;
		case 28:
		case 43:
			setSoftKeyIds(-1, 9);
			break;
		case 31:
			setSoftKeyIds(-1, 9);
			if (pendingCounts[0] + pendingCounts[2] + pendingCounts[1] > 0) {
				setSoftKeyIds(8, 15);
			}
			break;
		case 32:
			if (ScoreManager.progressTier(selectedIndex) != -2) {
				setSoftKeyIds(11, 9);
			} else {
				setSoftKeyIds(-1, 9);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Redoes the option layout and keeps TextRenderer's selection; state 14 is left alone.
	 */
	public static final void reloadScreen() {
		if(currentState != 14) {
			TextRenderer.layoutOptions(currentState, topMargin, TextRenderer.lineHeight, TextRenderer.selectedIndex);
		}
	}

	/**
	 * Initializes screen by ID.
	 * @param screenId target screen ID
	 * @param width screen width
	 * @param height screen height
	 */
	public static final void startScreen(int screenId, int width, int height) {
		screenAfterLoad = 0;
		gameLoadTasks = 0x01010400;
		// The size is set before switchScreen because the new screen's constructor reads centerX
		// and topMargin.
		setScreenSize(width, height);
		nextState = 0;
		switchScreen(screenId);
		GameCanvas2.setGameState(0);
		// currentSceneId now belongs to the new screen, so the audio update runs only when scene 0
		// was opened.
		if (currentSceneId == 0) {
			GameCanvas2.updateAudio();
		}
	}

	/**
	 * This screen reacts only to keys, so there is nothing to advance each frame.
	 */
	public final void update() {
	}

	public static final void markUnlocked(int value) {
		unlockedFlags[value] = true;
	}

	/**
	 * Aims along +y with power 8 to 10. The factor 1 - 0.2r lies in (0.8, 1], is scaled by 10 and
	 * truncated by the int cast; for example r = 0.3 gives 9.4 and then 9.
	 */
	public static final void aimLagShot() {
		float powerValue = (int)(10.0f * (1.0f - (0.2f * new Random().nextFloat())));
		scratchVectors[9].x = 0.0f;
		scratchVectors[9].y = 1.0f;
		scratchVectors[9].length = powerValue;
	}

	/**
	 * First slot from index 0 with flag 0x1000 whose value 0 is the ball, as addContactSlot stores
	 * a contact upgraded near a pocket.
	 */
	public static int findNearPocketContact(int ball) {
		return findSlotByValue(0x1000, 0, 0, 0, ball);
	}

	/**
	 * Prediction slots are stored by refreshTarget with 0xC00 (plus 0x40). The pot queries exclude
	 * 0x800, so a prediction never counts as a pot.
	 */
	public static int findPrediction(int ball) {
		return findSlotByValue(0xC00, 0, 0, 0, ball);
	}

	/**
	 * From startIndex, the first 0x400 slot without 0x800, so only real pots match.
	 */
	public static int findNextPot(int startIndex) {
		return findSlot(0x400, 0x800, startIndex);
	}

	public static int findNextPrediction(int startIndex) {
		return findSlot(0xC00, 0, startIndex);
	}

	public static final Vec3 getSlotPosition(int idx) {
		return slots[idx].getData();
	}

	/**
	 * Nearest node at or above currentCommand that carries the frame flag; the lag and match
	 * lookups below work the same way.
	 */
	public static final StateNode getFrameNode() {
		return currentCommand.findAncestorWithFlag(0x20000000);
	}

	public static final StateNode getLagNode() {
		return currentCommand.findAncestorWithFlag(0x8000000);
	}

	public static final StateNode getMatchNode() {
		return currentCommand.findAncestorWithFlag(0x40000000);
	}

	public static final StateNode getCurrentCommand() {
		return currentCommand;
	}

	/**
	 * The node that runs this frame. From the root down, a started node hands over to its link
	 * until a node is new, finished or has no link; resolve then passes an ended node (see
	 * StateNode.endFrame) on to its parent. So a frame, lag or match node whose winner is known
	 * runs before the turn below it. Null before any command is set.
	 */
	public static final StateNode getRunningNode() {
		if (currentCommand == null) {
			return null;
		}
		StateNode node = currentCommand.getRoot();
		while (node.isStarted() && !node.isFinished() && node.link != null) {
			node = node.link;
		}
		return node.resolve();
	}

	/** Mode of the root node: 0 tournament, 1 quick match, 2 challenge, 3 time attack */
	public static final int getGameMode() {
		return currentCommand.getValueWithFlag(0x80000000, 0);
	}

	/** Game type (122..124) the root node sets for the current rack */
	public static final int getRules() {
		return currentCommand.getValueWithFlag(0x80000000, 2);
	}

	/** Challenge number, value 3 of the root node */
	public static final int getChallengeNumber() {
		return currentCommand.getValueWithFlag(0x80000000, 3);
	}

	/** Creates a turn node (flags 0x10100000) for the player */
	public static final StateNode createTurnNode(int player) {
		StateNode node = new StateNode(2);
		node.flags = 0x10100000;
		node.setValue(0, player);
		return node;
	}

	/** Creates a frame node (flags 0x20000000) with no winner yet */
	public static final StateNode createFrameNode(int breaker) {
		StateNode node = new StateNode(2);
		node.flags = 0x20000000;
		node.setValue(1, breaker);
		node.setValue(0, -1);
		return node;
	}

	/** Creates a match node (flags 0x40000000) with no winner yet */
	public static final StateNode createMatchNode(int firstCharacter, int secondCharacter, int frameCount) {
		StateNode node = new StateNode(2);
		node.flags = 0x40000000;
		node.setValue(0, -1);
		node.setValue(1, firstCharacter);
		node.setValue(2, secondCharacter);
		node.setValue(3, frameCount);
		return node;
	}

	/** Creates a tournament root node (flags 0x80000000) */
	public static final StateNode createTournamentRoot(int gameType) {
		StateNode node = new StateNode(2);
		node.flags = 0x80000000;
		node.setValue(0, 0);
		node.setValue(1, 1);
		node.setValue(2, gameType);
		// Value 3 stores the current round, which getChallengeNumber and getCommandTarget read
		// back.
		node.setValue(3, ScoreManager.getCurrentRound());
		GameCanvas2.matchType = 0;
		GameCanvas2.humanPlayers = 1;
		GameCanvas2.playerCharacters[0] = 31;
		return node;
	}

	/** Creates a challenge root node (flags 0x80000000) */
	public static final StateNode createChallengeRoot(int challenge) {
		StateNode node = new StateNode(2);
		node.flags = 0x80000000;
		node.setValue(0, 2);
		node.setValue(1, 1);
		// challenge must index Collisions.levelGameTypes.
		node.setValue(2, Collisions.levelGameTypes[challenge]);
		node.setValue(3, challenge);
		GameCanvas2.playerCharacters[0] = 31;
		GameCanvas2.playerCharacters[1] = 0;
		return node;
	}

	/** Creates a lag node (flags 0x08000000) with no winner yet */
	public static final StateNode createLagNode() {
		StateNode node = new StateNode(2);
		node.flags = 0x08000000;
		node.setValue(0, -1);
		return node;
	}

	/** Counts pots (flag 0x400, without 0x800) of the player's own balls (without 0x40) */
	public static int countOwnPots() {
		return countSlots(0x400, 0x840, 0);
	}

	/** Counts pots: slots with flag 0x400 and without 0x800 */
	public static int countPots() {
		return countSlots(0x400, 0x800, 0);
	}

	/** Value 1 of the frame node (flag 0x20000000) */
	public static final int getBreaker() {
		return currentCommand.getValueWithFlag(0x20000000, 1);
	}

	/** Value 0 of the frame node (flag 0x20000000), or -1 */
	public static final int getFrameWinner() {
		return currentCommand.getValueWithFlag(0x20000000, 0);
	}

	/** Value 0 of the match node (flag 0x40000000), or -1 */
	public static final int getMatchWinner() {
		return currentCommand.getValueWithFlag(0x40000000, 0);
	}

	/** Value 0 of the lag node (flag 0x08000000), or -1 */
	public static final int getLagWinner() {
		return currentCommand.getValueWithFlag(0x8000000, 0);
	}

	/** The player's lag distance, value 1 + player of the lag node (flag 0x08000000) */
	public static final int getLagDistance(int player) {
		return currentCommand.getValueWithFlag(0x8000000, 1 + player);
	}

	/** Counts pots of balls outside the player's group: flags 0x440, without 0x800 */
	public static int countForeignPots() {
		return countSlots(0x440, 0x800, 0);
	}

	/** Finds the pot of the ball when it is outside the player's group: flags 0x440, without 0x800 */
	public static int findForeignPot(int startIndex, int ball) {
		return findSlotByValue(0x440, 0x800, startIndex, 0, ball);
	}

	/** Finds the pot of the ball: flag 0x400, without 0x800 */
	public static int findPot(int startIndex, int ball) {
		return findSlotByValue(0x400, 0x800, startIndex, 0, ball);
	}

	/** Sets the player's lag distance, value 1 + player of the lag node (flag 0x08000000) */
	public static final void setLagDistance(int player, int value) {
		currentCommand.setValueWithFlag(0x8000000, 1 + player, value);
	}

	/** Sets the text ids of the left and right soft keys (-1: none) */
	public static final void setSoftKeyIds(int left, int right) {
		leftSoftKey = left;
		rightSoftKey = right;
		TextRenderer.setSoftKeys(left, right);
	}

	/**
	 * Copies out the solver's first direction vector and its final aim; valid after setupPockets.
	 */
	public static final void copyAimVectors(Vec3 first, Vec3 aim) {
		first.set(scratchVectors[0]);
		aim.set(scratchVectors[9]);
	}

	/**
	 * Clears commandStarted and takes the human player count from value 1, which the roots built
	 * here set to 1 or to the players given.
	 */
	public static final void setCurrentCommand(StateNode command) {
		currentCommand = command;
		GameCanvas2.commandStarted = false;
		GameCanvas2.humanPlayers = currentCommand.getValue(1);
	}

	/**
	 * Reads value 3 of the current node itself, not of the root.
	 */
	public static final int getCommandTarget() {
		return currentCommand.getValue(3);
	}

	public static final int getDefaultMode() {
		return 1;
	}

	/**
	 * Drops every live slot by count alone; addSlot reuses the node objects through setAll.
	 */
	public static void clearSlots() {
		slotCount = 0;
	}

	/**
	 * Writes into the next reused node. When all 55 are live, makeRoomFor must first evict a slot
	 * of priority up to this one; otherwise the event is dropped.
	 */
	private static void addSlot(int flags, int value0, int value1, int value2, int priority, Vec3 position) {
		if (slotCount < 55 || makeRoomFor(priority)) {
			slots[slotCount].setAll(1, flags, value0, value1, value2, priority, position);
			slotCount++;
		}
	}

	/**
	 * A slot matches when hasFlags accepts flags and none of excludedFlags is set. For example,
	 * countPots counts 0x400 slots but not the 0xC00 predictions.
	 */
	private static int countSlots(int flags, int excludedFlags, int startIndex) {
		int count = 0;
		for (; startIndex < slotCount; startIndex++) {
			if (slots[startIndex].hasFlags(flags) && (slots[startIndex].flags & excludedFlags) == 0) {
				count++;
			}
		}
		return count;
	}

	private static int findSlot(int flags, int excludedFlags, int startIndex) {
		for (; startIndex < slotCount; startIndex++) {
			if (slots[startIndex].hasFlags(flags) && (slots[startIndex].flags & excludedFlags) == 0) {
				return startIndex;
			}
		}
		return -1;
	}

	/**
	 * Same test as findSlot, plus value valueIndex of the slot must equal value.
	 */
	private static int findSlotByValue(int flags, int excludedFlags, int startIndex, int valueIndex, int value) {
		for (; startIndex < slotCount; startIndex++) {
			if (slots[startIndex].hasFlags(flags) && (slots[startIndex].flags & excludedFlags) == 0
					&& slots[startIndex].getValue(valueIndex) == value) {
				return startIndex;
			}
		}
		return -1;
	}

	/** Removes the first unlinked slot of the lowest priority up to the given one */
	private static boolean makeRoomFor(int priority) {
		boolean removed = false;
		// Priorities are tried from 0 upward, so a priority-0 slot is evicted before one of 1 or
		// 2. A slot with a next link is never taken.
		for (int candidate = 0; !removed && candidate <= priority; candidate++) {
			for (int i = 0; i < slotCount - 1; i++) {
				if (slots[i].priority == candidate && slots[i].next == null) {
					removeSlot(i);
					removed = true;
					break;
				}
			}
		}
		return removed;
	}

	public static final void setFrameWinner(int winner) {
		StateNode frame = getFrameNode();
		if (frame != null) {
			frame.setValue(0, winner);
			// Winner -1 clears the winner without finishing the frame; any other winner finishes
			// it.
			if (winner != -1) {
				frame.markFinished();
			}
			// Fires the unlock only when the other side has not scored, the winner is player 0 and
			// the command's value 0 is 0.
			if (GameCanvas2.playerScores[1].value == 0 && winner == 0 && getCommandValue0() == 0) {
				GameCanvas2.awardTrophy(10);
			}
		}
	}

	/**
	 * Same as setFrameWinner for the lag node: -1 clears the winner and any other value finishes
	 * the lag.
	 */
	public static final void setLagWinner(int winner) {
		StateNode lag = getLagNode();
		if (lag != null) {
			lag.setValue(0, winner);
			if (winner != -1) {
				lag.markFinished();
			}
		}
	}

	/**
	 * This only records the winner; it never marks the match node finished.
	 */
	public static final void setMatchWinner(int winner) {
		StateNode match = getMatchNode();
		if (match != null) {
			match.setValue(0, winner);
		}
	}

	public static final StateNode getRootNode() {
		if (currentCommand != null) {
			return currentCommand.getRoot();
		}
		return null;
	}

	public static final StateNode getTurnNode() {
		if (currentCommand != null) {
			return currentCommand.findAncestorWithFlag(0x10000000);
		}
		return null;
	}

	public static final int getCommandValue2() {
		if (currentCommand != null) {
			return currentCommand.getValue(2);
		}
		return -1;
	}

	public static final int getCommandValue0() {
		if (currentCommand != null) {
			return currentCommand.getValue(0);
		}
		return -1;
	}

	/**
	 * Player 0 when there is no turn node.
	 */
	public static final int getTurnPlayer() {
		if (getTurnNode() != null) {
			return getTurnNode().getValue(0);
		}
		return 0;
	}

	/**
	 * True when the table holds no 0x180 collision slot at all.
	 */
	public static boolean hitNoBall() {
		if (findSlot(0x180, 0, 0) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * True when some collision also has 0x40, which addCollisionSlot sets on the first collision
	 * when its ball (other than ball 0) is outside ballGroupMask.
	 */
	public static boolean hitWrongBall() {
		if (findSlot(0x1C0, 0, 0) == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Loads the background once and keeps it; returns false only when the image cannot be read.
	 */
	public static final boolean loadMenuBackground() {
		try {
			System.gc();
			if (menuImages[0] == null) {
				menuImages[0] = Image.createImage("/mnuback.png");
				System.gc();
			}
			System.gc();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * White fill, then black if there is no background, or the background centred. The screen
	 * draws unless loading or waiting for a key, in which case the loading view draws. Soft keys
	 * are drawn except while waiting.
	 */
	public static final void paintScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (menuImages[0] == null) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else {
			g.drawImage(menuImages[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (!ScoreManager.isWaitingForKey() && !ScoreManager.isLoading()) {
			if (currentScreen != null) {
				currentScreen.paint(g, screenWidth, screenHeight);
			}
		} else {
			ScoreManager.drawLoading(g, screenWidth, screenHeight);
		}
		if (!ScoreManager.isWaitingForKey()) {
			TextRenderer.drawSoftKeys(g);
		}
	}

	/**
	 * A power of zero or less is raised to 0.01, so the strike gets a positive power; the three
	 * trailing arguments are 0.
	 */
	public static final void applyAimedShot(BilliardBall ball) {
		if (scratchVectors[9].length <= 0.0f) {
			scratchVectors[9].length = 0.01f;
		}
		ball.applyCueStrike(scratchVectors[9].length, scratchVectors[9].x, scratchVectors[9].y, 0, 0, 0);
	}

	public static final void holdTurn() {
		StateNode turn = getTurnNode();
		// With no turn node yet, one is appended to the command tail; holdTurn stores 0x10200000
		// and passTurn stores 0x10100000 with the player.
		if (turn == null) {
			StateNode node = new StateNode(2);
			node.setAll(2, 0x10200000, 0, 0, 0, 0, null);
			currentCommand.getTail().append(node);
			return;
		}
		// Turns the existing node into the 0x200000 form: that bit is set, and 0x100000 and both
		// 0xC00000 bits are cleared.
		turn.setFlag(0x200000);
		turn.clearFlag(0x100000);
		turn.clearFlag(0xC00000);
	}

	public static final void passTurn(int player) {
		StateNode turn = getTurnNode();
		if (turn != null) {
			turn.setFlag(0x100000);
			turn.clearFlag(0x200000);
			turn.clearFlag(0xC00000);
			// passesTurn decides whether the player changes; XOR 1 swaps player 0 and player 1.
			// The player argument is used only when a new node is appended.
			if (passesTurn()) {
				int nextPlayer = turn.getValue(0) ^ 1;
				turn.setValue(0, nextPlayer);
			}
			return;
		}
		StateNode node = new StateNode(2);
		node.setAll(2, 0x10100000, player, 0, 0, 0, null);
		currentCommand.getTail().append(node);
	}

	/**
	 * Mode-1 root for one frame between the given number of human players, with value 2 holding
	 * the game type.
	 */
	public static final StateNode createQuickMatchRoot(int players, int gameType) {
		StateNode node = new StateNode(2);
		node.flags = Integer.MIN_VALUE;
		node.setValue(0, 1);
		node.setValue(1, players);
		node.setValue(2, gameType);
		GameCanvas2.matchType = 1;
		GameCanvas2.totalFrames = 1;
		GameCanvas2.humanPlayers = players;
		// nextInt() % 16 can be negative, and then the fixed characters 0/1 are used. Non-negative
		// rolls 0..15 give the characters 1..31 (odd) and the roll.
		int roll = new Random().nextInt() % 16;
		if (roll >= 0) {
			GameCanvas2.playerCharacters[0] = roll * 2 + 1;
			GameCanvas2.playerCharacters[1] = roll;
			return node;
		}
		GameCanvas2.playerCharacters[0] = 0;
		GameCanvas2.playerCharacters[1] = 1;
		return node;
	}

	/**
	 * The first nextInt is discarded. The absolute value of nextInt() % 16 is 0 to 15, so the ids
	 * run from 252 to 267, the range scene 43 pages through.
	 */
	public static final int randomHintId() {
		Random random = new Random();
		random.nextInt();
		int roll = random.nextInt() % 16;
		if (roll < 0) {
			roll = -roll;
		}
		return 252 + roll;
	}

	public static final boolean isUnlocked(int index) {
		return unlockedFlags[index];
	}

	public static StateNode getSlot(int index) {
		return slots[index];
	}

	/**
	 * Times are stored in 1/256 units, so 384 reads back as 1.5.
	 */
	public static final float getSlotTime(int idx) {
		return slots[idx].getValue(2) / 256.0f;
	}

	/**
	 * Time of the first collision slot, or -1 when the shot had none.
	 */
	public static final float getFirstCollisionTime() {
		int idx = findSlot(0x100, 0, 0);
		if (idx != -1) {
			return slots[idx].getValue(2) / 256.0f;
		}
		return -1.0f;
	}

	/** Builds a bitmask of value 0 of all slots with flag 0x400 and without 0x800 */
	public static final int getPottedMask() {
		int idx = 0;
		int mask = 0;
		while (idx > -1) {
			idx = findSlot(0x400, 0x800, idx);
			if (idx != -1) {
				// Ball n sets bit n; for example, pots of balls 3 and 8 give 0x108. The loop ends
				// once findSlot returns -1.
				mask |= 1 << slots[idx].getValue(0);
				idx++;
			}
		}
		return mask;
	}

	/** Counts slots with exact flags 0x280 from the first slot with exact flags 0x180 on */
	public static int countCushionHits() {
		int idx = 0;
		while (true) {
			if (idx >= slotCount) {
				idx = -1;
				break;
			}
			if (slots[idx].hasExactFlags(0x180)) {
				break;
			}
			idx++;
		}
		// Contacts recorded before the first collision are not counted, and only slots whose flags
		// are exactly 0x280 count.
		if (idx != -1) {
			int result = 0;
			for (; idx < slotCount; idx++) {
				if (slots[idx].hasExactFlags(0x280)) {
					result++;
				}
			}
			return result;
		}
		return 0;
	}

	/**
	 * Shifts later slots down to keep event order and puts a fresh node at the old tail, so the
	 * removed node leaves the table. Callers holding indices above index must allow for the shift.
	 */
	private static void removeSlot(int index) {
		for (; index < slotCount - 1; index++) {
			slots[index] = slots[index + 1];
		}
		slots[slotCount - 1] = new StateNode(1);
		slotCount--;
	}

	/** Initializes slot table if needed */
	public static final void initSlots() {
		if (slots == null) {
			slots = new StateNode[55];
			for(int i = 0; i < 55; ++i) {
				slots[i] = new StateNode(1);
			}
		}

		slotCount = 0;
	}

	/** Saves core game state */
	public static final void saveGameState() {
		int i = 0;
		ScoreManager.writeInt(savedSpareInt, false);
		ScoreManager.writeInt(savedGameType, false);
		ScoreManager.writeByte((byte)savedPlayer, false);
		ScoreManager.writeByte((byte)savedSpareByte, false);
		ScoreManager.writeInt(savedScores[0], false);
		ScoreManager.writeInt(savedScores[1], false);
		ScoreManager.writeInt(savedFrameScores[0], false);
		ScoreManager.writeInt(savedFrameScores[1], false);
		ScoreManager.writeByte((byte)savedBallInHand, false);
		ScoreManager.writeInt(savedShotFlags, false);
		ScoreManager.writeInt(savedGroups, false);
		for (; i < 17; i++) {
			ScoreManager.writeInt(posX[i], false);
			ScoreManager.writeInt(posY[i], false);
			ScoreManager.writeBoolean(savedOffTable[i], false);
		}
		for (i = 0; i < 3; i++) {
			ScoreManager.writeInt(statLevels[i], false);
			ScoreManager.writeInt(statProgress[i], false);
		}
		ScoreManager.writeInt(gold, false);
	}

	/** Saves unlocked flags */
	public static final void saveUnlocks() {
		int i = 0;
		while ( i < 14 ) {
			ScoreManager.writeBoolean(unlockedFlags[i], false);
			i++;
		}
	}

	/** Saves settings flags */
	public static final void saveSettings() {
		ScoreManager.writeBoolean(soundEnabled, false);
		ScoreManager.writeBoolean(tournamentInProgress, false);
		ScoreManager.writeByte((byte)cameraShot, false);
		ScoreManager.writeBoolean(guidesOn, false);
		ScoreManager.writeBoolean(assistOn, false);
		ScoreManager.writeBoolean(hintsOn, false);
		ScoreManager.writeInt(languageId, false);
		ScoreManager.writeBoolean(skipLoadingHints, false);
		int i = 0;
		while ( i < 11 ) {
			ScoreManager.writeBoolean(hintsPending[i], false);
			i++;
		}
	}

	/** Returns the other value of a two-ball slot, or value 0 if it does not hold the ball */
	public static final int getPairedValue(int index, int ball) {
		// For example, slot (3, 0) with ball 0 returns 3, and with ball 3 returns 0; index -1
		// gives -1.
		if (index != -1) {
			int first = slots[index].getValue(0);
			if (first == ball) {
				return slots[index].getValue(1);
			}
			return first;
		}
		return -1;
	}

	/** Finds the next contact slot involving the ball, searching forward */
	public static final int findPairForward(int startIndex, int ball, int flags) {
		// -5 starts at slotCount, where the forward search finds nothing.
		if (startIndex == -5) {
			startIndex = slotCount;
		}
		while (startIndex > -1) {
			int found = findSlot(0x80 | flags, 0, startIndex);
			if (found == -1) {
				break;
			}
			startIndex = found + 1;
			// A collision (0x100) matches when either of its balls is the ball; a cushion contact
			// (0x200) matches only on value 0. flags narrows the search to slots that also carry
			// those bits besides 0x80.
			if (found != -1 && ((slots[found].flags & 0x100) != 0
					? ball == slots[found].getValue(0) || ball == slots[found].getValue(1)
					: (slots[found].flags & 0x200) != 0 && ball == slots[found].getValue(0))) {
				return found;
			}
		}
		return -1;
	}

	/** Finds the previous contact slot involving the ball, searching backward */
	public static final int findPairBackward(int startIndex, int ball, int flags) {
		if (startIndex == -5) {
			startIndex = slotCount;
		}
		int found;
		do {
			found = startIndex;
			if (found <= -1) {
				return -1;
			}
			int wanted = 0x80 | flags;
			if (found >= slotCount || found == -5) {
				found = slotCount - 1;
			}
			while (true) {
				if (found < 0) {
					found = -1;
					break;
				}
				if (slots[found].hasFlags(wanted) && (slots[found].flags & 0) == 0) {
					break;
				}
				found--;
			}
			// If the scan ran out, found is -1, so the next pass starts at -2 and returns -1.
			startIndex = found - 1;
		} while (found == -1 || ((slots[found].flags & 0x100) == 0
				? (slots[found].flags & 0x200) == 0 || ball != slots[found].getValue(0)
				: ball != slots[found].getValue(0) && ball != slots[found].getValue(1)));
		return found;
	}

	/** Resets settings and returns their saved size */
	public static final int resetSettings() {
		settingsSize = 0;
		soundEnabled = false;
		settingsSize++;
		tournamentInProgress = false;
		settingsSize++;
		cameraShot = 0;
		settingsSize++;
		guidesOn = true;
		settingsSize++;
		assistOn = true;
		settingsSize++;
		hintsOn = false;
		// hintsOn and skipLoadingHints share one count, since each saved flag is one byte; the
		// next step adds 4 for languageId.
		skipLoadingHints = false;
		settingsSize++;
		int i = 0;
		settingsSize += 4;
		settingsSize++;
		keyRepeat = true;
		for (; i < 11; i++) {
			settingsSize++;
			hintsPending[i] = true;
		}
		return settingsSize;
	}

	/** Resets unlocked flags and returns their saved size */
	public static final int resetUnlocks() {
		unlocksSize = 0;
		unlockedFlags = new boolean[14];
		for (int i = 0; i < 14; i++) {
			unlockedFlags[i] = false;
		}
		unlocksSize += 14;
		return unlocksSize;
	}

	public static final void unlockAll() {
		for (int i = 0; i < 14; i++) {
			unlockedFlags[i] = true;
		}
	}

	/** Loads unlocked flags */
	public static final void loadUnlocks() {
		for (int i = 0; i < 14; i++) {
			unlockedFlags[i] = ScoreManager.readBoolean();
		}
	}

	/** Loads settings flags */
	public static final void loadSettings() {
		soundEnabled = ScoreManager.readBoolean();
		tournamentInProgress = ScoreManager.readBoolean();
		cameraShot = ScoreManager.readByte();
		guidesOn = ScoreManager.readBoolean();
		assistOn = ScoreManager.readBoolean();
		hintsOn = ScoreManager.readBoolean();
		languageId = ScoreManager.readInt();
		skipLoadingHints = ScoreManager.readBoolean();
		for (int i = 0; i < 11; i++) {
			hintsPending[i] = ScoreManager.readBoolean();
		}
		// A reset reported by WCP20083D with continueState 0 drops the saved tournament, even
		// though its flag was just read.
		if (WCP20083D.resetPending && WCP20083D.continueState == 0) {
			tournamentInProgress = false;
		}
	}

	/** Loads core game state */
	public static final void loadGameState() {
		savedSpareInt = ScoreManager.readInt();
		savedGameType = ScoreManager.readInt();
		savedPlayer = ScoreManager.readByte();
		savedSpareByte = ScoreManager.readByte();
		savedScores[0] = ScoreManager.readInt();
		int i = 0;
		savedScores[1] = ScoreManager.readInt();
		savedFrameScores[0] = ScoreManager.readInt();
		savedFrameScores[1] = ScoreManager.readInt();
		savedBallInHand = ScoreManager.readByte();
		savedShotFlags = ScoreManager.readInt();
		savedGroups = ScoreManager.readInt();
		for (; i < 17; i++) {
			posX[i] = ScoreManager.readInt();
			posY[i] = ScoreManager.readInt();
			savedOffTable[i] = ScoreManager.readBoolean();
		}
		for (int stat = 0; stat < 3; stat++) {
			statLevels[stat] = ScoreManager.readInt();
			statProgress[stat] = ScoreManager.readInt();
		}
		gold = ScoreManager.readInt();
		// The same reset condition sets the game state back to defaults after it was read.
		if (WCP20083D.resetPending && WCP20083D.continueState == 0) {
			measureGameState();
		}
	}

	/** Clears runtime state */
	public static final void resetGameState() {
		// It does not reset stats, gold, savedBallInHand, savedGroups or savedShotFlags; only positions,
		// player, game type and scores.
		int i = 0;
		tournamentInProgress = false;

		for ( ; i < 17; i++) {
			posX[i] = 0;
			posY[i] = 0;
			savedOffTable[i] = true;
		}

		savedSpareInt = 0;
		savedGameType = 123;
		savedPlayer = 0;
		savedSpareByte = 0;
		savedScores[0] = 0;
		savedScores[1] = 0;
		savedFrameScores[0] = 0;
		savedFrameScores[1] = 0;
		ScoreManager.save();
	}

	/** Resets game state to defaults and returns its saved size */
	public static final int measureGameState() {
		int i = 0;
		saveSize = 0;

		for ( ; i < 17; i++) {
			posX[i] = 0;
			saveSize += 4;
			posY[i] = 0;
			saveSize += 4;
			savedOffTable[i] = true;
			saveSize += 1;
		}

		savedSpareInt = 0;
		saveSize += 4;
		savedGameType = 123;
		saveSize += 4;
		savedPlayer = 0;
		saveSize += 1;
		savedSpareByte = 0;
		saveSize += 1;
		savedScores[0] = 0;
		saveSize += 4;
		savedScores[1] = 0;
		saveSize += 4;
		savedFrameScores[0] = 0;
		saveSize += 4;
		savedFrameScores[1] = 0;
		saveSize += 4;
		savedBallInHand = 2;
		saveSize += 1;
		i = 0;
		savedShotFlags = -1;
		saveSize += 4;
		savedGroups = 0;
		saveSize += 4;
		while (i < 3) {
			statLevels[i] = 10;
			statProgress[i] = 0;
			i++;
			saveSize += 8;
		}
		gold = 0;
		saveSize += 4;
		return saveSize;
	}

	/**
	 * Stores a cushion contact (flags 0x280) for the ball with priority 1: value 0 is the ball,
	 * value 1 the cushion and value 2 the time. Unless the ball already has a near-pocket contact,
	 * its predicted pocket is then recomputed.
	 */
	public static void addContactSlot(int cushion, int ball, int time, Vec3 position) {
		int newFlags = 640;
		StateNode slot;
		// A prediction slot carries the ball's predicted pocket as its partner, which the
		// near-pocket test below uses.
		if (findPrediction(ball) != -1) {
			int slotIndex = findPrediction(ball);
			slot = slots[slotIndex];
		} else {
			slot = null;
		}

		// Upgrades the contact to 4736 (0x1280, which adds 0x1000) when the ball had a queued
		// target, has no 0x1000 slot yet, and is within 33.2 units of the predicted pocket.
		if (slot != null && findNearPocketContact(ball) == -1
				&& GameCanvas2.balls[ball].isNear(33.203125f, GameCanvas2.pocketMouths[slot.getPartner()])) {
			newFlags = 4736;
		}
		addSlot(newFlags, ball, cushion, time, 1, position);
		if (findNearPocketContact(ball) == -1) {
			refreshTarget(ball);
		}
	}

	/**
	 * A collision ends the predictions of both balls, so they are removed before the event is
	 * stored.
	 */
	public static void addCollisionSlot(int firstBall, int secondBall, int time, Vec3 position) {
		int firstIndex = findPrediction(firstBall);
		if (firstIndex != -1) {
			removeSlot(firstIndex);
		}
		// The second lookup runs after the first removal because removeSlot shifts indices.
		int secondIndex = findPrediction(secondBall);
		if (secondIndex != -1) {
			removeSlot(secondIndex);
		}
		int extraFlags = 0;
		int priority = 2;
		// The first collision of a shot gets priority 2, plus 0x40 when its ball (firstBall, or
		// secondBall if firstBall is 0) is outside ballGroupMask. Later collisions get priority 0
		// and are evicted first. Both balls then get fresh predictions.
		if (countSlots(0x180, 0, 0) <= 0) {
			int ball;
			if (firstBall != 0) {
				ball = firstBall;
			} else {
				ball = secondBall;
			}
			if ((GameCanvas2.ballGroupMask & 1 << ball) == 0) {
				extraFlags = 64;
			}
		} else {
			priority = 0;
		}
		addSlot(0x180 | extraFlags, firstBall, secondBall, time, priority, position);
		refreshTarget(firstBall);
		refreshTarget(secondBall);
	}

	/**
	 * Asks ShotController for the pocket the ball is heading to; with none, nothing changes.
	 */
	public static void refreshTarget(int ball) {
		int pocket = ShotController.nearestPocket(GameCanvas2.balls[ball].position, GameCanvas2.balls[ball].motion.tmpVelocity);
		if (pocket != -1) {
			int slotIndex = findPrediction(ball);
			if (slotIndex != -1) {
				// The pocket and time are rewritten only when the predicted pocket changes.
				if (slots[slotIndex].getValue(1) != pocket) {
					slots[slotIndex].setValue(1, pocket);
					// The time is stored times 256, so 0.5 becomes 128. getSlotTime and
					// getFirstCollisionTime divide by 256 to get it back.
					slots[slotIndex].setValue(2, (int) (ShotController.physicsAccum * 256.0f));
					return;
				}
			} else {
				// New prediction: 0xC00, or 0xC40 for a ball outside ballGroupMask, at priority 0
				// with the simulated ball's position.
				int flags = 3072;
				int time = (int) (ShotController.physicsAccum * 256.0f);
				if ((GameCanvas2.ballGroupMask & 1 << ball) == 0) {
					flags = 3136;
				}
				addSlot(flags, ball, pocket, time, 0, GameCanvas2.simBalls[ball].position);
			}
		}
	}

	/**
	 * Records a pot: 0x400, plus 0x20 for a ball in ballGroupMask or 0x40 otherwise, at priority
	 * 2. For any ball but 0, it prunes cushion contacts and walks back along the contacts that led
	 * to the pot, marking them and notifying GameCanvas2. The pot is stored last, so the backward
	 * searches see only earlier events.
	 */
	public static void addPottedSlot(int pocket, int ball, int time, Vec3 position) {
		StateNode slot = new StateNode(1);
		slot.setFlag(1024);
		if ((GameCanvas2.ballGroupMask & 1 << ball) == 0) {
			slot.setFlag(64);
		} else {
			slot.setFlag(32);
		}
		slot.setPriority(2);
		slot.setData(position);
		slot.setValue(0, ball);
		slot.setValue(1, pocket);
		slot.setValue(2, time);
		if (ball != 0) {
			// Drop earlier cushion contacts of this ball whose cushion is not listed for the pocket
			int searchIndex = slotCount - 1;
			while (searchIndex >= 0) {
				// Searches 0x200 cushion contacts of this ball. removeSlot shifts only later
				// entries, so continuing from found - 1 stays valid.
				int found = findPairBackward(searchIndex, ball, 512);
				searchIndex = found - 1;
				if (found != -1) {
					int cushion = getSlotPartner(found);
					boolean listed = false;
					for (int i = 0; i < 3; i++) {
						// For example, pocket 1 lists cushions 2 and 1, so a contact with cushion
						// 3 is removed.
						if (pocketCushions[pocket][i] == cushion) {
							listed = true;
							break;
						}
					}
					if (!listed) {
						removeSlot(found);
					}
				}
			}
			// Walk back through the contact chain that led to this ball
			int scanIndex = slotCount - 1;
			int chainBall = ball;
			int steps = 0;
			// Every step counts toward the cap of five, whether or not it found a contact.
			while (scanIndex >= 0 && steps < 5) {
				int found = findPairBackward(scanIndex, chainBall, 0);
				scanIndex = found - 1;
				steps++;
				if (found == -1) {
					continue;
				}
				StateNode contact = slots[found];
				// A cushion contact of a ball other than 0 sets bit 1 on both the contact and the
				// pot.
				if ((contact.flags & 0x200) != 0) {
					if (chainBall != 0) {
						contact.setFlag(1);
						slot.setFlag(1);
						GameCanvas2.onSlotAdded(contact);
					}
					// The walk continues while earlier contacts with chainBall remain.
					if (findPairBackward(scanIndex, chainBall, 0) != -1) {
						continue;
					}
					break;
				}
				if ((contact.flags & 0x100) != 0) {
					// other is the potted ball's partner in this collision, or the collision's
					// value 0 when the potted ball is not in it.
					int other = getPairedValue(found, ball);
					// A collision with another object ball sets bit 2 if it is the potted ball's
					// earliest contact, or bit 16 otherwise. The chain moves on to the other ball
					// once chainBall has no earlier contact.
					if (other != 0 && ball != 0) {
						if (findPairBackward(scanIndex, ball, 0) == -1) {
							contact.setFlag(2);
							// The check reads slot.flags before flag 2 is added, so the unlock
							// fires only when an earlier contact in this chain already set it.
							if ((slot.flags & 2) != 0) {
								GameCanvas2.awardTrophy(1);
							}
							slot.setFlag(2);
							GameCanvas2.onSlotAdded(contact);
						} else {
							contact.setFlag(16);
							// Trophy 2 is awarded when bit 8 is already on the pot.
							if ((slot.flags & 8) != 0) {
								GameCanvas2.awardTrophy(2);
							}
							slot.setFlag(16);
							GameCanvas2.onSlotAdded(contact);
						}
						if (findPairBackward(scanIndex, chainBall, 0) == -1) {
							chainBall = other;
						}
						continue;
					}
					// A collision with ball 0: that ball's previous contact is marked on both it
					// and the pot, with bit 8 for a collision or bit 4 for a cushion contact, and
					// the walk stops.
					int cueContact = findPairBackward(scanIndex, 0, 0);
					if (cueContact != -1) {
						if ((slots[cueContact].flags & 0x200) == 0) {
							if ((slots[cueContact].flags & 0x100) != 0) {
								slots[cueContact].setFlag(8);
								slot.setFlag(8);
								GameCanvas2.onSlotAdded(slots[cueContact]);
							}
							break;
						}
						slots[cueContact].setFlag(4);
						slot.setFlag(4);
						GameCanvas2.onSlotAdded(slots[cueContact]);
					}
					break;
				}
			}
		}
		// Stored with eviction up to priority 2 when the table is full; GameCanvas2.onSlotAdded is
		// told of the pot after the store attempt.
		if (slotCount < 55 || makeRoomFor(slot.priority)) {
			slots[slotCount] = slot;
			slotCount++;
		}
		GameCanvas2.onSlotAdded(slot);
	}

	/**
	 * Keeps the table geometry for the solver and creates its work arrays for five views and
	 * ballCount balls. It must run before any solve or aim call, since scratchVectors is created
	 * here.
	 */
	public static final void setupPockets(int ballCount, int pocketCount, Vec3[] pockets, Vec3[] pocketDirections,
		BilliardBall[] balls, float threshold) {
		solverPockets = pockets;
		solverPocketDirections = pocketDirections;
		solverBalls = balls;
		solverBallCount = ballCount;
		solverPocketCount = pocketCount;
		// clearance is twice the threshold (the ball radius): the ghost ball's offset and the free
		// width around each aim line.
		clearance = threshold * 2.0f;

		minAngles = new float[5][solverBallCount];
		maxAngles = new float[5][solverBallCount];
		int i = 0;
		distances = new float[5][solverBallCount];

		// Three cue ball start positions per row
		float rowY = -84.6875f;
		sitePositions = new float[cueSiteCount * 2];
		for (; i < cueSiteCount; i += 3) {
			int j2 = i * 2;
			// Each row holds x = -40.36, 0 and 40.36 at one y. Rows start at y -84.69 and step by
			// 84.69, so nine sites give rows at -84.69, 0 and 84.69.
			sitePositions[j2] = -40.359375f;
			sitePositions[j2 + 1] = rowY;
			sitePositions[j2 + 2] = 0.0f;
			sitePositions[j2 + 3] = rowY;
			sitePositions[j2 + 4] = 0.0f + 40.359375f;
			sitePositions[j2 + 5] = rowY;
			rowY += 84.6875f;
		}

		lastError = 0.0f;
		scratchVectors = new Vec3[10];
		for (int k = 0; k < 10; ++k) {
			scratchVectors[k] = new Vec3(false, false);
		}
	}

	/**
	 * Snapshots balls, scores, turn player, ball in hand, command flags, groups and game type into
	 * the saved fields, and writes them through ScoreManager.save.
	 */
	public static final void saveTableState(BilliardBall[] balls, int newPlayer, DigitCounter[] scoreCounters,
			DigitCounter[] frameScoreCounters, int newBallInHand, StateNode command, int newGroups, int newGameType) {
		tournamentInProgress = true;
		// Table state is saved only in a tournament (match type 0); tournamentInProgress is set regardless.
		if (GameCanvas2.matchType == 0) {
			for (int i = 0; i < 17; i++) {
				boolean offTable = false;
				// Balls above z -6.64, the height of a ball at rest, count as off the table.
				// Positions are saved in 1/128 units, so 1.5 becomes 192.
				if (balls[i].position.z > -6.640625f) {
					offTable = true;
				}
				posX[i] = (int) (balls[i].position.x * 128.0f);
				posY[i] = (int) (balls[i].position.y * 128.0f);
				savedOffTable[i] = offTable;
			}
			// Scores are copied only when a counter array is given and its entries exist; the
			// frame counters are read only inside that check.
			if (scoreCounters != null) {
				if (scoreCounters[0] != null) {
					savedScores[0] = scoreCounters[0].value;
					savedScores[1] = scoreCounters[1].value;
				}
				if (frameScoreCounters[0] != null) {
					savedFrameScores[0] = frameScoreCounters[0].value;
					savedFrameScores[1] = frameScoreCounters[1].value;
				}
			}
			savedGameType = newGameType;
			savedPlayer = newPlayer;
			savedBallInHand = newBallInHand;
			savedShotFlags = command.flags;
			// The lag bit (27) is forced when a lag node exists, and the break bit (18) is kept from
			// the chain otherwise, so the flags survive in savedShotFlags.
			if (getLagNode() == null) {
				if (isBreak()) {
					savedShotFlags |= 0x40000;
				}
			} else {
				savedShotFlags |= 0x8000000;
			}
			savedGroups = newGroups;
			ScoreManager.save();
		}
	}

	/**
	 * Tries the cue ball start positions and keeps the best aim found; in ball in hand mode 0
	 * (kitchen) only the first row of three.
	 * @return always 0
	 */
	public static final int solveBallInHand(int targetMask, int tryEnd, int ballInHandMode, int noiseLevel, int lastTarget) {
		// Starting at 0.1 lets a site with error 0 be recorded, but the result is applied after
		// the loop only when the best error is negative.
		float bestError = 0.1f;
		// bestTry holds the array offset of the site (twice the try number), not the try itself.
		int bestTry = 1;
		int numberTries = cueSiteCount;
		boolean allConflicting = true;
		if (ballInHandMode == 0) {
			numberTries = 3;
		}

		Vec3 bestHit = new Vec3(false, false);

		for (int i = 0; i < numberTries; i++) {
			boolean positionIsAllowed = true;
			// For example, try 4 reads sitePositions entries 8 and 9.
			int site = i << 1;
			solverBalls[0].position.x = sitePositions[site];
			solverBalls[0].position.y = sitePositions[site + 1];
			for (int other = 1; other < solverBallCount; other++) {
				// A site is rejected when the cue ball overlaps any ball that has no 0xE state bit
				// set.
				if ((solverBalls[other].state & 0xE) == 0 && solverBalls[0].checkOverlap(solverBalls[other]) != 0) {
					positionIsAllowed = false;
					break;
				}
			}

			if (positionIsAllowed) {
				solveAngles(targetMask, noiseLevel);
				float error = lastError;
				// allConflicting stays true only while every solved site left blocked set.
				if (allConflicting) {
					allConflicting = blocked;
				}
				if (error < bestError) {
					bestTry = site;
					bestError = error;
					bestHit.set(scratchVectors[9]);
				}
			} else {
				// This marks the search blocked even if a later site works; the check after the
				// loop then overwrites it from allConflicting when an aim was found.
				blocked = true;
			}
		}

		// Places the cue ball at the best site and puts back its aim, since later tries overwrote
		// both.
		if (bestError < 0.0f) {
			blocked = allConflicting;
			solverBalls[0].position.x = sitePositions[bestTry];
			solverBalls[0].position.y = sitePositions[bestTry + 1];
			scratchVectors[9].set(bestHit);
		}

		return 0;
	}

	/**
	 * Searches a pocketing shot for the balls in the mask, falling back to a
	 * safety shot; the result is left in scratchVectors[9] and lastError.
	 */
	public static final int solveAngles(int targetMask, int noiseLevel) {
		float errorScale = 0.5f;
		blocked = false;
		Random random = new Random();
		if (isBreak()) {
			errorScale = 0.25f;
		}
		// errorAdjust scales the ghost ball offset. With errorScale 0.5, noiseLevel 40 and a roll
		// of 0.5: 1 - (0.5 - 0.4 * 0.5 * 0.5) = 0.6.
		float errorAdjust = 1.0f - (errorScale - noiseLevel / 100.0f * random.nextFloat() * errorScale);

		float bestErrors = 0.0f;
		// The cue ball position is copied into scratchVectors[8] and written back at the end.
		Vec3 position = scratchVectors[8];
		position.set(solverBalls[0].position);

		// On the break the solver skips the search and aims from a fixed offset near ball 1 at
		// power applyPowerStat(15).
		if (isBreak()) {
			scratchVectors[0].x = -0.95f;
			scratchVectors[0].y = -0.1f;
			scratchVectors[0].normalize();
			scratchVectors[0].scale(clearance * errorAdjust);
			scratchVectors[0].sumInto(solverBalls[1].position, scratchVectors[2]);
			scratchVectors[2].subtract(position, scratchVectors[3]);
			scratchVectors[3].normalize();
			scratchVectors[9].set(scratchVectors[3]);
			scratchVectors[9].length = GameCanvas2.applyPowerStat(15.0f);
			return 0;
		}

		// A second pass repeats the search and can only replace the aim with one that scores
		// lower.
		for (int passes = 0; passes < 2; ++passes) {
			for (int i = 1; i < solverBallCount; ++i) {
				// Skips balls with a 0xE state bit set and balls not in targetMask.
				if ((solverBalls[i].state & 0xE) != 0 || (targetMask & 1 << i) == 0) continue;
				for (int idx = 0; idx < solverPocketCount; ++idx) {
					// scratchVectors[0] becomes the unit direction from the pocket to the object
					// ball.
					solverBalls[i].position.subtract(solverPockets[idx], scratchVectors[0]);
					scratchVectors[0].normalize();
					float dotval = scratchVectors[0].dot(solverPocketDirections[idx]);
					lastError = dotval;

					// A pocket is usable when that direction is close to the pocket's own: dot
					// above 0.4 (about 66 degrees) for pockets other than 1 and 4, and above 0.8
					// (about 37 degrees) for those two.
					if (!(dotval > 0.4f && idx != 1 && idx != 4 || (idx == 1 || idx == 4) && dotval > 0.8f)) continue;

					// Ghost ball: the point clearance * errorAdjust beyond the object ball on the
					// pocket line. scratchVectors[3] is the unit direction from the cue ball to
					// it.
					scratchVectors[0].scaleInto(clearance * errorAdjust, scratchVectors[1]);
					scratchVectors[1].sumInto(solverBalls[i].position, scratchVectors[2]);
					scratchVectors[2].subtract(position, scratchVectors[3]);
					scratchVectors[3].normalize();
					// newErrors is near -1 for a straight shot. Only cuts below -0.2, about 78
					// degrees off line, that beat the current best are checked for blockers.
					float newErrors = scratchVectors[3].dot(scratchVectors[0]);

					if (newErrors < -0.2f && newErrors < bestErrors) {
						Vec3 cueDirection = scratchVectors[3];
						Vec3 ghostBall = scratchVectors[2];
						Vec3 objectBall = solverBalls[i].position;
						Vec3 pocketToBall = scratchVectors[0];
						Vec3 pocketPosition = solverPockets[idx];
						// Perpendicular to the cue line in the table plane; its dot with a ball
						// offset gives the side distance from that line.
						Vec3 cueNormal = scratchVectors[5];
						cueNormal.x = cueDirection.y;
						cueNormal.y = -cueDirection.x;
						cueNormal.z = 0.0f;
						float objectPathLength = 0.0f;
						ghostBall.subtract(position, scratchVectors[7]);
						// Distance along the cue line to the ghost ball; objectPathLength is the
						// distance from the ball to the pocket along the pocket line.
						float cuePathLength = scratchVectors[7].dot(cueDirection);

						Vec3 objectNormal = scratchVectors[6];
						if (objectBall != null) {
							objectNormal.x = pocketToBall.y;
							objectNormal.y = -pocketToBall.x;
							objectNormal.z = 0.0f;
							pocketPosition.subtract(objectBall, scratchVectors[7]);
							objectPathLength = -scratchVectors[7].dot(pocketToBall);
						}

						// 1: blocked on the cue ball path, 2: blocked on the object ball path
						int blockedResult = 0;

						// Rejects the shot when any live ball lies within clearance of the
						// cue-to-ghost segment (1) or of the object-to-pocket segment (2).
						for (int k = 1; k < solverBallCount; ++k) {
							if (k == i || (solverBalls[k].state & 0xE) != 0)
								continue;
							solverBalls[k].position.subtract(position, scratchVectors[7]);
							float sideOffset = scratchVectors[7].dot(cueNormal);
							float alongPath;
							if (sideOffset > -clearance && sideOffset < clearance
									&& (alongPath = scratchVectors[7].dot(cueDirection)) > 0.0f
									&& alongPath < cuePathLength) {
								blockedResult = 1;
								break;
							}
							if (objectBall == null) continue;
							solverBalls[k].position.subtract(objectBall, scratchVectors[7]);
							sideOffset = scratchVectors[7].dot(objectNormal);
							if (sideOffset > -clearance && sideOffset < clearance
									&& (alongPath = -scratchVectors[7].dot(pocketToBall)) > 0.0f
									&& alongPath < objectPathLength) {
								blockedResult = 2;
								break;
							}
						}

						if (blockedResult != 0) continue;

						// The shot is kept: its direction, and a power capped at 15.
						scratchVectors[9].set(scratchVectors[3]);
						scratchVectors[2].subtract(position, scratchVectors[4]);
						float cutAngle = scratchVectors[3].dot(scratchVectors[4]);
						solverBalls[i].position.subtract(solverPockets[idx], scratchVectors[4]);
						// Power is 3 plus a tenth of both path dots plus 512 * (1 - newErrors).
						// For example, newErrors -0.9 alone gives 972.8, so the length is cut to
						// 15.
						float power = 3.0f + ((cutAngle + scratchVectors[0].dot(scratchVectors[4])) / 10.0f
								+ 512.0f * (1.0f - newErrors));
						scratchVectors[9].length = power;
						if (scratchVectors[9].length > 15.0f) {
							scratchVectors[9].length = 15.0f;
						}
						bestErrors = newErrors;
					}
				}
			}

			// With no clear pocketing shot, the aim falls back to the widest open angle onto a
			// target ball, direct or mirrored off a cushion.
			if (bestErrors == 0.0f) {
				blocked = true;

				// Angle window covered by each ball, directly and mirrored on the four cushions
				for (int dir = 0; dir < 5; dir++) {
					for (int i = 1; i < solverBallCount; i++) {
						if ((solverBalls[i].state & 0xE) != 0) continue;

						float x = solverBalls[i].position.x;
						float y = solverBalls[i].position.y;

						switch (dir) {
						case 1:
							// Mirror across pockets[0].x: x 10 with pocket x -50 becomes -50 - 60
							// = -110. The other three cases mirror the same way.
							x = solverPockets[0].x - (x - solverPockets[0].x);
							break;
						case 2:
							x = solverPockets[5].x + (solverPockets[5].x - x);
							break;
						case 3:
							y = solverPockets[0].y - (y - solverPockets[0].y);
							break;
						case 4:
							y = solverPockets[5].y + (solverPockets[5].y - y);
							break;
						default:
							break;
						}

						double radius = clearance;
						float dx = x - solverBalls[0].position.x;
						float dy = y - solverBalls[0].position.y;
						// The angle is turned back into a direction later as x = sin, y = cos.
						// beta is half the angle that the clearance covers at distance d.
						float alpha = (float) ScoreManager.atan2(dx, dy);
						float d = (float) Math.sqrt(dx * dx + dy * dy);
						float beta = (float) ScoreManager.atan2(radius, d);
						if (beta >= 3.141592653589793) beta = 6.2831855f - beta;
						minAngles[dir][i] = alpha - beta;
						maxAngles[dir][i] = alpha + beta;
						distances[dir][i] = d * 1.0f;
					}
				}

				float biggestDistance = 0.0f;
				int side = 0;
				int ballIdx = 0;

				// Looks for the target view with the widest unblocked window, and remembers the
				// farthest view as a last resort.
				for (int dir = 0; dir < 5; ++dir) {
					for (int ballIndex = 1; ballIndex < solverBallCount; ++ballIndex) {
						if ((solverBalls[ballIndex].state & 0xE) != 0 || (targetMask & 1 << ballIndex) == 0) {
							continue;
						}
						float angleLeft = minAngles[dir][ballIndex];
						float angleRight = maxAngles[dir][ballIndex];
						float distance = distances[dir][ballIndex];

						if (distance > biggestDistance) {
							ballIdx = ballIndex;
							biggestDistance = distance;
							side = dir;
						}

						// Narrow the window by nearer balls in the same and the direct view
						for (int tmp = 1; tmp < solverBallCount && angleLeft != angleRight; ++tmp) {
							if (ballIndex == tmp || (solverBalls[tmp].state & 0xE) != 0) continue;
							// idx visits dir and then 0, so for dir 3 the blockers come from view
							// 3 and the direct view, and for dir 0 only from the direct view. Only
							// balls nearer than the target in that view can block it.
							int idx = dir + dir;
							do {
								idx -= dir;
								if (distance > distances[idx][tmp]) {
									float low = minAngles[idx][tmp];
									float high = maxAngles[idx][tmp];
									// A blocker that covers the whole window closes it, and one
									// that overlaps an edge moves that edge. Each case is also
									// tried shifted by 2 pi to handle angles that wrap around.
									if (low <= angleLeft && high >= angleRight) {
										angleLeft = angleRight;
									} else if (low + 6.2831855f <= angleLeft && high + 6.2831855f >= angleRight) {
										angleLeft = angleRight;
									} else if (low <= angleLeft + 6.2831855f && high >= angleRight + 6.2831855f) {
										angleLeft = angleRight;
									} else if (low >= angleLeft && low <= angleRight) {
										angleRight = low;
									} else if (low + 6.2831855f >= angleLeft && low + 6.2831855f <= angleRight) {
										angleRight = low + 6.2831855f;
									} else if (low >= angleLeft + 6.2831855f && low <= angleRight + 6.2831855f) {
										angleRight = low - 6.2831855f;
									} else if (high >= angleLeft && high <= angleRight) {
										angleLeft = high;
									} else if (high + 6.2831855f >= angleLeft && high + 6.2831855f <= angleRight) {
										angleLeft = high + 6.2831855f;
									} else if (high >= angleLeft + 6.2831855f) {
										if (high <= angleRight + 6.2831855f) {
											angleLeft = high - 6.2831855f;
										}
									}
								}
							} while (idx != 0 && angleLeft != angleRight);
						}

						if (angleLeft != angleRight) {
							// Cushion views count a third of their width; for example, a 0.6
							// radian mirrored window becomes 0.2 and scores -0.025.
							float spread = angleRight - angleLeft;
							if (dir != 0) {
								spread /= 3.0f;
							}
							float newError = -spread / 8.0f;

							if (bestErrors == 0.0f && newError >= 0.0f) {
								newError = -1.0f;
							}

							if (newError < bestErrors) {
								float aim = (angleLeft + angleRight) / 2.0f;
								scratchVectors[9].x = (float) Math.sin(aim);
								scratchVectors[9].y = (float) Math.cos(aim);
								scratchVectors[9].z = 0.0f;
								scratchVectors[9].normalize();
								// Power is 7.5 plus 64 per unit of distance, capped at 15; for
								// example, distance 0.05 gives 10.7.
								scratchVectors[9].length = 7.5f + distance * 128.0f / 2.0f;
								if (scratchVectors[9].length > 15.0f) {
									scratchVectors[9].length = 15.0f;
								}
								bestErrors = newError;
							}
						}
					}
				}

				// Every window closed: aim at the middle of the farthest ball's window with power
				// 3 plus 2 per unit of distance, capped at 15, and score it -1.
				if (bestErrors == 0.0f) {
					float aim = (minAngles[side][ballIdx] + maxAngles[side][ballIdx]) / 2.0f;
					float power = 3.0f + distances[side][ballIdx] * 128.0f / 64.0f;
					scratchVectors[9].x = (float) Math.sin(aim);
					scratchVectors[9].y = (float) Math.cos(aim);
					scratchVectors[9].z = 0.0f;
					bestErrors = -1.0f;
					scratchVectors[9].length = power;
					if (scratchVectors[9].length > 15.0f) {
						scratchVectors[9].length = 15.0f;
					}
				}
			}
		}

		if (bestErrors == 0.0f) {
			scratchVectors[8].length = 0.0f;
		}

		lastError = bestErrors;
		// Puts the cue ball back where the solve began.
		solverBalls[0].position.set(scratchVectors[8]);
		return 0;
	}
}
