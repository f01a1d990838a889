package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Settings, tournament, trophies, saved match and scores in the one RMS record, read back
 * at the next start (the record stores outlive Phone.restart, as MicroEmulator's folder does).
 */
public class SaveTest {
	@Before
	public void start() {
		Phone.start("wcp20083d.jad");
	}

	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * Waits until the menu shows the screen and takes keys (nothing loads, a menu has slid in),
	 * then presses the keys.
	 */
	static void screen(int state, int... keys) {
		Phone.waitFor("screen " + state, () -> CharacterScreen.currentState == state && !ScoreManager.isLoading()
				&& !ScoreManager.isWaitingForKey() && SceneBase.slidePhase != 0, 15000);
		Phone.keys(keys);
	}

	/** From the language choice (first run) or the sound prompt to the main menu. */
	static void toMainMenu(boolean firstRun) {
		if (firstRun) {
			screen(24, Phone.FIRE);
		}
		screen(13, Phone.SOFT_LEFT);
		screen(7, Phone.NUM5);
		screen(0);
	}

	/** The game's one record, as the store holds it. */
	static byte[] record() throws Exception {
		// The game's store is the first one listed; its record is the last ID given out.
		RecordStore store = Phone.recordStores().openRecordStore(Phone.recordStores().listRecordStores()[0], false);
		return store.getRecord(store.getNextRecordID() - 1);
	}

	static byte[] bracket() {
		// There is room for 31 matches over the five rounds, at 4 bytes each, with the round in
		// the byte after them (124).
		byte[] b = new byte[4 * 31 + 1];
		for (int round = 0, i = 0; round < 5; round++) {
			for (int m = 0; m < ScoreManager.matchesPerRound[round]; m++) {
				ScoreManager p = ScoreManager.getMatch(round, m);
				b[i++] = p.playerIds[0];
				b[i++] = p.playerIds[1];
				b[i++] = p.framesWon[0];
				b[i++] = p.framesWon[1];
			}
		}
		b[124] = (byte) ScoreManager.getCurrentRound();
		return b;
	}

	@Test
	public void settingsTournamentTrophyScoreAndNameSurviveARestart() {
		toMainMenu(true);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE); // options
		// Taken before the restart, for comparison after it.
		screen(3, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 249 -> 250
		assertFalse(CharacterScreen.guidesOn);
		Phone.key(Phone.SOFT_RIGHT);
		screen(0, Phone.DOWN, Phone.FIRE); // career: name entry first
		screen(41, Phone.NUM2, Phone.SOFT_LEFT); // "Player" + "A"
		screen(17, Phone.FIRE); // tournament
		screen(1, Phone.FIRE); // new
		screen(20, Phone.DOWN, Phone.FIRE); // 8-ball
		screen(2);
		CharacterScreen.markUnlocked(5);
		ScoreManager.submitModeScore(6, 99999); // a challenge score for the local table
		assertEquals(1, ScoreManager.commitTableScore());
		// The bracket is copied before the restart, so it can be compared with what is read back.
		byte[] bracket = bracket();

		Phone.restart();
		toMainMenu(false); // the language is not asked again
		// FIRE on the first language item gives 319; StartTest's DOWN gives 320.
		assertEquals(319, CharacterScreen.languageId);
		assertFalse(CharacterScreen.guidesOn);
		assertEquals("PlayerA", ScoreManager.playerName);
		assertArrayEquals(bracket, bracket());
		assertTrue(CharacterScreen.isUnlocked(5));
		assertEquals(99999, ScoreManager.getModeScore(6));
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // high scores
		screen(34, Phone.DOWN, Phone.FIRE); // challenges
		screen(35, Phone.FIRE); // challenge 1
		screen(36);
		// After the restart the local table holds the name together with the score.
		assertEquals("PlayerA", NameInputScreen.tables[1].keys[0]);
		assertEquals(99999, NameInputScreen.tables[1].indices[0]);
	}

	/** Where each ball on the table stands, in the 1/128 units of the save; 0, 0 for one off it. */
	static int[] table() {
		int[] t = new int[17 * 2];
		for (int i = 0; i < 17; i++) {
			// Only a ball at the table height counts; a ball off it stays 0, 0.
			if (GameCanvas2.balls[i].position.z == -6.640625f) {
				// The int cast truncates: x 40.5 is 5184.
				t[i * 2] = (int) (GameCanvas2.balls[i].position.x * 128);
				t[i * 2 + 1] = (int) (GameCanvas2.balls[i].position.y * 128);
			}
		}
		return t;
	}

	@Test
	public void continueResumesTheSavedMatchWithItsBallsAndTurn() {
		toMainMenu(true);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		screen(41, Phone.NUM2, Phone.SOFT_LEFT);
		screen(17, Phone.FIRE);
		screen(1, Phone.FIRE); // new
		screen(20, Phone.DOWN, Phone.FIRE); // 8-ball
		screen(2, Phone.FIRE);
		// The lag is shot (5 for power, 5 to shoot), messages take 5, the break is played (by either
		// side); the match is saved at every turn and stops at the player's first turn after a shot,
		// aiming or, after a foul by the computer, with the ball in hand (mode 6).
		boolean shot = false;
		// The loop ends only after a real shot, at player 0's aim or ball in hand, with no message
		// up.
		for (long end = System.currentTimeMillis() + 90000; !(shot && GameCanvas2.gameState == 1
				&& (GameCanvas2.gameMode == 0 || GameCanvas2.gameMode == 6 || GameCanvas2.gameMode == 7)
				&& CharacterScreen.getTurnPlayer() == 0
				&& GameCanvas2.messageCount == 0);) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no aim after a shot: mode " + GameCanvas2.gameMode);
			}
			boolean aiming = GameCanvas2.gameState == 1 && GameCanvas2.gameMode == 0
					&& CharacterScreen.getTurnPlayer() == 0;
			// Mode 5 counts as a shot only once the lag node is gone, so the lag shots don't end
			// the loop.
			shot |= GameCanvas2.gameMode == 5 && CharacterScreen.getLagNode() == null;
			if (ScoreManager.isWaitingForKey() || GameCanvas2.messageCount != 0 || GameCanvas2.inPlay == 0) {
				Phone.key(Phone.NUM5);
			} else if (aiming) {
				// 5 starts the meter, the sleep lets power build, and 5 again shoots.
				Phone.key(Phone.NUM5);
				Phone.sleep(800);
				Phone.key(Phone.NUM5);
			} else {
				Phone.frames(1);
			}
		}
		// A few frames for the turn to settle before its state is read.
		Phone.frames(5);
		assertTrue(CharacterScreen.tournamentInProgress);
		int[] standing = table();
		int[] scores = { GameCanvas2.playerScores[0].value, GameCanvas2.playerScores[1].value };
		int ballInHand = GameCanvas2.ballInHandMode, groups = GameCanvas2.ballGroupMask;

		Phone.restart();
		toMainMenu(false);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		screen(17, Phone.FIRE);
		assertEquals(148, TextRenderer.getSelectedItemId()); // continue
		screen(1, Phone.FIRE);
		screen(2, Phone.FIRE);
		Phone.waitFor("the loading hint", ScoreManager::isWaitingForKey, 15000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("the match", () -> GameCanvas2.gameState == 1, 5000);
		// Balls are compared in the save's 1/128 units, so off-table balls compare as 0, 0.
		assertArrayEquals(standing, table());
		assertEquals(0, CharacterScreen.getTurnPlayer());
		assertArrayEquals(scores, new int[] { GameCanvas2.playerScores[0].value, GameCanvas2.playerScores[1].value });
		assertEquals(ballInHand, GameCanvas2.ballInHandMode);
		assertEquals(groups, GameCanvas2.ballGroupMask);
	}

	@Test
	public void fullSaveReadBackGivesTheSameState() throws Exception {
		// The start-up load has run by the language choice, so the fields set below are not
		// overwritten by it.
		screen(24);
		CharacterScreen.soundEnabled = true;
		CharacterScreen.tournamentInProgress = true;
		CharacterScreen.cameraShot = 2;
		CharacterScreen.guidesOn = false;
		CharacterScreen.assistOn = false;
		CharacterScreen.hintsOn = true;
		CharacterScreen.languageId = 321;
		CharacterScreen.skipLoadingHints = true;
		CharacterScreen.hintsPending[3] = false;
		ScoreManager.newTournament();
		// currentRound is set through reflection because it has no setter here.
		Field round = ScoreManager.class.getDeclaredField("currentRound");
		round.setAccessible(true);
		round.setInt(null, 2);
		CharacterScreen.markUnlocked(13);
		CharacterScreen.savedSpareInt = 7;
		CharacterScreen.savedGameType = 124;
		CharacterScreen.savedPlayer = 1;
		CharacterScreen.savedSpareByte = 3;
		CharacterScreen.savedScores[1] = 40;
		CharacterScreen.savedFrameScores[0] = 2;
		CharacterScreen.savedBallInHand = 1;
		CharacterScreen.savedShotFlags = 0x10040000;
		CharacterScreen.savedGroups = 0x15;
		// Ball 3 gets posX 100*3-700 = -400, and, as a multiple of 3, is on the table; both are
		// checked after the load.
		for (int i = 0; i < 17; i++) {
			CharacterScreen.posX[i] = 100 * i - 700;
			CharacterScreen.posY[i] = -30 * i;
			CharacterScreen.savedOffTable[i] = i % 3 != 0;
		}
		CharacterScreen.statLevels[2] = 55;
		CharacterScreen.statProgress[1] = 6;
		CharacterScreen.gold = 35;
		ScoreManager.submitSurvivalScore(3000);
		ScoreManager.submitModeScore(9, 4321);
		ScoreManager.setPendingScore(4, 1, 777);
		ScoreManager.hasName = true;
		ScoreManager.playerName = "Ann";
		ScoreManager.submitModeScore(8, 5555); // waits for the local table (bit 0x200)
		// The record as the last submit left it.
		byte[] written = record();

		// The load overwrites every field above from the record.
		ScoreManager.loadAll();
		assertEquals(321, CharacterScreen.languageId);
		assertEquals(2, ScoreManager.getCurrentRound());
		assertTrue(CharacterScreen.isUnlocked(13));
		assertEquals(-400, CharacterScreen.posX[3]);
		assertFalse(CharacterScreen.savedOffTable[3]);
		assertEquals(1, CharacterScreen.savedPlayer);
		assertEquals(4321, ScoreManager.getModeScore(9));
		assertEquals(3000, ScoreManager.getSurvivalBest());
		assertTrue(ScoreManager.hasScoreWaiting());
		assertEquals("Ann", ScoreManager.nickname);
		ScoreManager.save(); // what was read, written again: every byte as before
		assertArrayEquals(written, record());
	}

	@Test
	public void missingOrEmptyRecordGivesTheDefaults() throws Exception {
		// No store (first run): it is made, with one empty record.
		screen(24);
		assertDefaults();
		// The first run leaves one record with no data, and getRecord gives null for it.
		assertNull(record());
		// The empty record at the next start.
		Phone.restart();
		screen(24);
		assertDefaults();
		// A store without its record.
		RecordStore store = Phone.recordStores().openRecordStore(Phone.recordStores().listRecordStores()[0], false);
		// This deletes the record but keeps the store.
		store.deleteRecord(store.getNextRecordID() - 1);
		Phone.restart();
		screen(24);
		assertDefaults();
	}

	private static void assertDefaults() {
		assertEquals(0, CharacterScreen.languageId);
		assertFalse(CharacterScreen.tournamentInProgress);
		assertTrue(CharacterScreen.guidesOn);
		assertEquals(0, ScoreManager.getCurrentRound());
		assertFalse(CharacterScreen.isUnlocked(0));
		assertEquals(123, CharacterScreen.savedGameType);
		assertEquals(2, CharacterScreen.savedBallInHand);
		assertEquals(-1, CharacterScreen.savedShotFlags);
		assertEquals(10, CharacterScreen.statLevels[0]);
		assertTrue(CharacterScreen.savedOffTable[16]);
		assertEquals("locked", -2, ScoreManager.progressTier(7));
		assertFalse(ScoreManager.hasName);
		assertEquals("", ScoreManager.playerName);
	}
}
