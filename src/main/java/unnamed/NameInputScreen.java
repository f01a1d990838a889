/*
 * Runs three text-entry scenes (38, 41 and 42) and a score table view (36); the scene id passed to
 * the constructor picks the branch taken in update, paint, handleCommand, setSoftKeys and
 * getNextSceneId. Name entry uses keypad multi-tap: keys 2 to 9 cycle the last character of
 * nameBuffer through letters and a digit until that key goes a second without a press, while the
 * optional second field takes plain digits. Confirming stores the name in ScoreManager. On scene
 * 38 it also commits the score and rebuilds the nine tables before switching to the table view.
 * That view lays out the selected StateNode's rows through TextRenderer in showTable and scrolls
 * them, reusing activeField as the scroll position.
 */
package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import javax.microedition.lcdui.Graphics;

/**
 * Text-entry and high score table scene; all editing state is static, so it persists between instances
 * and only the constructor resets part of it.
 */
public final class NameInputScreen extends SceneBase {

	/**
	 * First letter on each of keys 2 to 9. Entries 0 and 1 are never read, because those keys
	 * append their digit directly.
	 */
	private static final char digitChars[] = { '0', '1', 'a', 'd', 'g', 'j',
			'm', 'p', 't', 'w' };
	/**
	 * Per key, the press count at which the digit replaces the letters: key 2 (limit 4) cycles A,
	 * B, C and then shows 2, while keys 7 and 9 (limit 5) have four letters.
	 */
	private static final int digitSteps[] = { 1, 1, 4, 4, 4, 4, 4, 5, 4, 5, 0 };
	public static final int tenRatingTextIds[] = { 341, 342, 343, 344, 345, 346,
			347, 348, 349, 350 };
	public static final int fiveRatingTextIds[] = { 381, 382, 383, 384, 385 };
	private static StringBuffer nameBuffer = new StringBuffer();
	private static StringBuffer codeBuffer = new StringBuffer();
	/**
	 * Row to highlight on the next showTable when operatorId is 0; -1 means none, and showTable
	 * clears it after one use.
	 */
	public static int newScoreRow = -1;
	public static String playerName = null;
	/**
	 * Upper bound for the table scroll position; showTable raises it by one for each row it lays
	 * out.
	 */
	private static int maxField = 4;
	private static int lastKey;
	/**
	 * Multi-tap state: the index of the key being cycled, the presses so far, and that key's
	 * digitSteps limit.
	 */
	private static int keyIndex = -1;
	private static int repeatCount = -1;
	private static int repeatLimit = -1;
	private static char lastChar = ' ';
	private static boolean upperCase = true;
	private static int activeField;
	/**
	 * Time of the last multi-tap press, or -1 when no character is pending; update clears it after
	 * 1000 ms so that the next press starts a new character.
	 */
	private static long keyTime = -1L;
	private static int maxLength = 10;
	private static boolean cursorVisible = true;
	private static int cursorPos;
	private static long blinkTimer = 0L;
	public static StateNode tables[] = new StateNode[9];
	private static StateNode currentTable;
	private static int currentTableIndex;

	/**
	 * Once buf holds maxLength characters, a new character replaces the last one instead of
	 * growing the buffer; with maxLength 10, an eleventh key changes the tenth character.
	 */
	private static final void setOrAppend(StringBuffer buf, char c) {
		if (buf.length() >= maxLength)
			buf.setCharAt(buf.length() - 1, c);
		else
			buf.append(c);
	}

	/**
	 * Given nodes, returns the indices of those whose revision is -1, in order, or null if there
	 * are none; revisions -1, 3, -1 give [0, 2]. Every element must be non-null. A null array
	 * yields all nine indices 0 to 8.
	 */
	public static final int[] collectIndices(StateNode nodes[]) {
		int result[];
		if (nodes != null) {
			int count = 0;
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i].revision == -1)
					count++;

			if (count == 0)
				return null;
			result = new int[count];
			count = 0;
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i].revision == -1)
					result[count++] = i;

		} else {
			result = new int[9];
			for (int i = 0; i < result.length; i++)
				result[i] = i;

		}
		return result;
	}

	/**
	 * Returns -1 when no branch picks a scene. Scene 42 always leads to 39, and scene 38 discards
	 * the pending table score.
	 */
	public final int getNextSceneId() {
		switch (currentSceneId) {
		case 36: // '$'
			// Stays on this scene (55) when the current table has a prev link, reloading the
			// selected table's text.
			if (WCP20083D.operatorId != 0 && currentTable.prev != null) {
				currentTable = tables[currentTableIndex];
				showTable();
				return 55;
			}
			// Otherwise tables 1 to 7 lead to scene 35 and tables 0 and 8 to scene 34.
			if (currentTableIndex > 0 && currentTableIndex < 8)
				return 35;
			else
				return 34;

		case 42: // '*'
			return 39;

		case 38: // '&'
			ScoreManager.clearTableScore();
			break;
		}
		return -1;
	}

	/**
	 * An entry field with text gets ids 11 and 10, and 10 is the value handleCommand requires
	 * before deleting. Empty fields on scene 42 keep 11 alone when operatorId is 0. Cases that
	 * break fall through to the -1, 9 pair, and scenes with no case leave the keys unchanged.
	 */
	public final void setSoftKeys() {
		switch (currentSceneId) {
		case 38: // '&'
		case 41: // ')'
			if (nameBuffer.length() > 0) {
				CharacterScreen.setSoftKeyIds(11, 10);
				return;
			}
			if (currentSceneId == 38) {
				CharacterScreen.setSoftKeyIds(-1, -1);
				return;
			}
			break;

		case 42: // '*'
			if (activeField != 0) {
				if (codeBuffer.length() > 0) {
					CharacterScreen.setSoftKeyIds(11, 10);
					return;
				}
				if (WCP20083D.operatorId == 0) {
					CharacterScreen.setSoftKeyIds(11, -1);
					return;
				}
			} else if (nameBuffer.length() > 0) {
				CharacterScreen.setSoftKeyIds(11, 10);
				return;
			} else if (WCP20083D.operatorId == 0) {
				CharacterScreen.setSoftKeyIds(11, -1);
				return;
			}
			break;

		case 36: // '$'
			// In the table view, 379 is offered on a table that has only a next link, and 13 on
			// one that has a prev link.
			if (WCP20083D.operatorId != 0) {
				if (currentTable.prev == null) {
					if (currentTable.next == null)
						CharacterScreen.setSoftKeyIds(-1, 9);
					else
						CharacterScreen.setSoftKeyIds(379, 9);
				} else {
					CharacterScreen.setSoftKeyIds(13, 9);
				}
				return;
			}
			if (!WCP20083D.locked && CharacterScreen.previousState == 38) {
				CharacterScreen.setSoftKeyIds(21, -1);
				return;
			}
			break;

		default:
			return;
		}
		CharacterScreen.setSoftKeyIds(-1, 9);
	}

	/**
	 * On the entry scenes each call ends a multi-tap after a second without a press, flips the
	 * cursor every 500 ms and keeps cursorPos at the end of the active buffer.
	 */
	public final void update() {
		switch (currentSceneId) {
		default:
			break;

		case 38: // '&'
		case 41: // ')'
		case 42: // '*'
			if (keyTime != -1 && System.currentTimeMillis() - keyTime > 1000L) {
				keyTime = -1L;
				lastKey = -1;
			}
			if (System.currentTimeMillis() - blinkTimer >= 500L) {
				cursorVisible = !cursorVisible;
				blinkTimer = System.currentTimeMillis();
			}
			CharacterScreen.refreshSoftKeys();
			if (activeField != 0)
				cursorPos = codeBuffer.length();
			else
				cursorPos = nameBuffer.length();
			break;
		}
	}

	/**
	 * Editing state is static, so only what is set here starts fresh; codeBuffer and the multi-tap
	 * counters keep whatever an earlier scene left.
	 */
	public NameInputScreen(int sceneId) {
		currentSceneId = sceneId;
		maxLength = 10;
		TextRenderer.initRender(CharacterScreen.topMargin, TextRenderer.lineHeight,
				3, activeField);
		switch (currentSceneId) {
		case 38: // '&'
		case 41: // ')'
		case 42: // '*'
			activeField = 0;
			maxLength = 10;
			// && binds tighter than ||, so the name starts empty when there is no nickname, or
			// when the nickname is "Player" on scene 42; scenes 38 and 41 prefill even "Player".
			if (ScoreManager.nickname == null
					|| ScoreManager.nickname.compareTo("Player") == 0
					&& currentSceneId == 42)
				nameBuffer.setLength(0);
			else {
				nameBuffer = new StringBuffer(ScoreManager.nickname);
			}
			cursorPos = 0;
			blinkTimer = System.currentTimeMillis();
			keyTime = -1L;
			CharacterScreen.refreshSoftKeys();
			break;

		case 36: // '$'
			showTable();
			break;

		case 37: // '%'
		case 39: // '\''
		default:
			break;
		}
	}

	/**
	 * Replaces all nine tables with fresh nodes, each set up by initWithMode(5, i), and then lets
	 * ScoreManager fill them.
	 */
	public static final void initTables() {
		for (int i = 0; i < 9; i++) {
			tables[i] = new StateNode();
			tables[i].initWithMode(5, i);
		}

		ScoreManager.fillLocalTables(tables);
	}

	public static final void selectTable(int index) {
		currentTableIndex = index;
		currentTable = tables[index];
	}

	public final int handleCommand(int command) {
		switch (currentSceneId) {
		case 40: // '('
		default:
			break;

		case 38: // '&'
		case 41: // ')'
		case 42: // '*'
			// In the second field, keys 0 to 9 enter their digit directly; multi-tap applies only
			// to the name field.
			if (activeField == 1)
				switch (command) {
				case 48: // '0'
					setOrAppend(codeBuffer, '0');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 49: // '1'
					setOrAppend(codeBuffer, '1');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 50: // '2'
					setOrAppend(codeBuffer, '2');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 51: // '3'
					setOrAppend(codeBuffer, '3');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 52: // '4'
					setOrAppend(codeBuffer, '4');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 53: // '5'
					setOrAppend(codeBuffer, '5');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 54: // '6'
					setOrAppend(codeBuffer, '6');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 55: // '7'
					setOrAppend(codeBuffer, '7');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 56: // '8'
					setOrAppend(codeBuffer, '8');
					keyTime = -1L;
					lastKey = -1;
					return -1;

				case 57: // '9'
					setOrAppend(codeBuffer, '9');
					keyTime = -1L;
					lastKey = -1;
					return -1;
				}
			switch (command) {
			case -6:
			case 8: // '\b'
				// Confirm works only while a left soft key is shown, so an empty name on scene 38
				// cannot be confirmed.
				if (CharacterScreen.leftSoftKey == -1) {
					return -1;
				} else {
					playerName = nameBuffer.toString();
					if (currentSceneId == 42) {
						// The second field's text goes with the registration.
						if (WCP20083D.operatorId != 353) {
							WCP20083D.registrationCode = codeBuffer.toString();
						}
						GameCanvas2.startNetRequest(4);
					}
					// Scene 38 commits the score and opens the table view at the committed table;
					// scene 42 returns -1; scene 41 saves the name and moves on.
					if (currentSceneId != 41) {
						if (currentSceneId == 38) {
							ScoreManager.nickname = nameBuffer.toString();
							int index = ScoreManager.commitTableScore();
							ScoreManager.clearTableScore();
							initTables();
							currentTable = tables[index];
							currentTableIndex = index;
							return 36;
						} else {
							return -1;
						}
					}
					// Scene 41 marks the name as set, copies it to both ScoreManager names and
					// saves, then goes to 3 or 17 depending on CharacterScreen.previousState.
					ScoreManager.hasName = true;
					ScoreManager.playerName = new String(playerName);
					ScoreManager.nickname = new String(playerName);
					ScoreManager.save();
					if (CharacterScreen.previousState != 0)
						return 3;
					else
						return 17;
				}

			case -7:
				// Deletion runs only while soft key 10 is shown, and setSoftKeys offers it only
				// for a non-empty active field.
				if (CharacterScreen.rightSoftKey == 10) {
					if (activeField != 0) {
						if (codeBuffer.length() > 0)
							codeBuffer
									.setLength(codeBuffer.length() - 1);
					} else {
						nameBuffer.setLength(nameBuffer.length() - 1);
					}
					cursorPos = cursorPos - 1;
					keyTime = -1L;
					lastKey = -1;
					return -1;
				}
				break;

			case 42: // '*'
				// Only ends the pending multi-tap, so the next key starts a new character.
				lastKey = -1;
				return -1;

			case 35: // '#'
				// Appends '_' to the active field and ends any multi-tap.
				setOrAppend(activeField != 0 ? codeBuffer : nameBuffer, '_');
				keyTime = -1L;
				lastKey = -1;
				return -1;

			case 2: // '\002'
			case 5: // '\005'
				return -1;

			case 1: // '\001'
				// Returns to the name field with the cursor at its end.
				if (activeField == 1) {
					activeField--;
					lastKey = -1;
					cursorPos = nameBuffer.length();
				}
				break;

			case 6: // '\006'
				// The second field is reachable only on scene 42 and when operatorId is not 353.
				if (activeField == 0 && WCP20083D.operatorId != 353
						&& currentSceneId == 42) {
					activeField++;
					lastKey = -1;
					cursorPos = codeBuffer.length();
				}
				break;

			case 48: // '0'
				setOrAppend(nameBuffer, '0');
				keyTime = -1L;
				lastKey = -1;
				return -1;

			case 49: // '1'
				setOrAppend(nameBuffer, '1');
				keyTime = -1L;
				lastKey = -1;
				return -1;
			}
			// A repeat of the pending key rewrites the last character instead of adding one.
			// Example with key 2, limit 4: presses give A, B, C, then 2 when repeatCount equals
			// the limit. The fifth press passes the limit, resets the count to 1 and flips case,
			// giving a, then b, c and 2 again.
			if (command == lastKey) {
				keyTime = System.currentTimeMillis();
				repeatCount++;
				if (repeatCount != repeatLimit) {
					if (repeatCount > repeatLimit) {
						repeatCount = 1;
						upperCase = !upperCase;
						lastChar = digitChars[keyIndex];
						if (upperCase)
							lastChar += 65504;
						nameBuffer.setCharAt(nameBuffer.length() - 1,
								lastChar);
					} else {
						nameBuffer.setCharAt(nameBuffer.length() - 1,
								++lastChar);
					}
					return -1;
				}
				lastChar = (char) (48 + keyIndex);
				nameBuffer.setCharAt(nameBuffer.length() - 1, lastChar);
				return -1;
			}
			switch (command) {
			case 50: // '2'
				keyIndex = 2;
				break;

			case 51: // '3'
				keyIndex = 3;
				break;

			case 52: // '4'
				keyIndex = 4;
				break;

			case 53: // '5'
				keyIndex = 5;
				break;

			case 54: // '6'
				keyIndex = 6;
				break;

			case 55: // '7'
				keyIndex = 7;
				break;

			case 56: // '8'
				keyIndex = 8;
				break;

			case 57: // '9'
				keyIndex = 9;
				break;

			default:
				keyIndex = -1;
				break;
			}
			// A new key appends its first letter in capitals and starts the count at 1; other
			// commands that reach here are ignored.
			if (keyIndex != -1) {
				lastKey = command;
				repeatCount = 1;
				keyTime = System.currentTimeMillis();
				lastChar = digitChars[keyIndex];
				lastChar += 65504;
				upperCase = true;
				setOrAppend(nameBuffer, lastChar);
				repeatLimit = digitSteps[keyIndex];
				return -1;
			}
			return -1;

		case 36: // '$'
			switch (command) {
			default:
				break;

			case -6:
				// When operatorId is set and currentTable has a next link, the view moves to the
				// selected table's next table. Otherwise a table with a prev link leaves for scene
				// 16, and one without stays.
				if (WCP20083D.operatorId != 0) {
					if (currentTable.next != null) {
						currentTable = tables[currentTableIndex].next;
						showTable();
						return 55;
					}
					if (currentTable.prev != null)
						return 16;
					else
						return 55;
				}
				if (currentTableIndex > 0 && currentTableIndex < 8)
					return 12;
				else
					return 25;

			case 1: // '\001'
			case 50: // '2'
				// Here activeField is the scroll position, kept between TextRenderer.visibleLines
				// and maxField as the text scrolls.
				activeField--;
				if (activeField < TextRenderer.visibleLines)
					activeField = TextRenderer.visibleLines;
				TextRenderer.scrollUp();
				return 55;

			case 6: // '\006'
			case 56: // '8'
				activeField++;
				if (activeField > maxField)
					activeField = maxField;
				TextRenderer.scrollDown();
				return 55;
			}
			break;
		}
		return 55;
	}

	public final void paint(Graphics graphics, int width, int height) {
		switch (currentSceneId) {
		default:
			break;

		case 38: // '&'
		case 41: // ')'
		case 42: // '*'
			// Lays out the optional scene title, a prompt chunk (1 with operatorId 0, 359
			// otherwise) and a bar holding the name.
			int drawX = 10;
			int curOffsetX = drawX;
			int lineY = CharacterScreen.topMargin;
			if (TextRenderer.showHeader) {
				int lines = TextRenderer.drawStringAt(graphics,
						TextRenderer.getText(SceneBase.getItemId(SceneBase.sceneTable[currentSceneId][2])),
						width >> 1, CharacterScreen.topMargin, 1);
				lineY += TextRenderer.lineHeight * lines;
			}
			lineY += TextRenderer.lineHeight;
			if (WCP20083D.operatorId == 0) {
				int h = TextRenderer.drawChunkAt(graphics, 1, 0, lineY);
				lineY += h * TextRenderer.lineHeight;
			} else {
				int h = TextRenderer.drawChunkAt(graphics, 359, 0,
						lineY);
				lineY += h * TextRenderer.lineHeight;
			}
			lineY += TextRenderer.lineHeight;
			graphics.setColor(0x4040ff);
			graphics.fillRect(0, lineY, width, TextRenderer.lineHeight);
			for (int i = 0; i < nameBuffer.length(); i++) {
				// The character at cursorPos - 1 is the one still cycling under multi-tap; it
				// stays highlighted until the key times out.
				if (i == cursorPos - 1 && activeField == 0 && keyTime != -1L) {
					TextRenderer.setHighlight(true);
					char oneChar[] = { nameBuffer.charAt(i) };
					TextRenderer.drawTextRun(graphics, oneChar, 1,
							curOffsetX, lineY, 17);
					TextRenderer.setHighlight(false);
					curOffsetX += TextRenderer
							.getCharAdvance(oneChar[0]);
				} else {
					char oneChar[] = { nameBuffer.charAt(i) };
					TextRenderer.drawTextRun(graphics, oneChar, 1,
							curOffsetX, lineY, 17);
					curOffsetX += TextRenderer
							.getCharAdvance(oneChar[0]);
				}
			}
			// drawX now marks the end of the name, where the text cursor goes.
			drawX = curOffsetX;

			// The second field and its label appear only when operatorId is neither 0 nor 353, and
			// the cursor moves there while that field is active.
			if (WCP20083D.operatorId != 353 && WCP20083D.operatorId != 0) {
				int secondY = lineY + TextRenderer.lineHeight * 2;
				TextRenderer.drawChunkAt(graphics, 360, 0, secondY);
				curOffsetX = 10;
				secondY += TextRenderer.lineHeight;
				graphics.setColor(0x4040ff);
				graphics.fillRect(0, secondY, width, TextRenderer.lineHeight);
				for (int i = 0; i < codeBuffer.length(); i++)
					if (i == cursorPos && activeField == 1) {
						TextRenderer.setHighlight(true);
						char oneChar[] = { codeBuffer.charAt(i) };
						TextRenderer.drawTextRun(graphics, oneChar, 1,
								curOffsetX, secondY, 17);
						TextRenderer.setHighlight(false);
						curOffsetX += TextRenderer
								.getCharAdvance(oneChar[0]);
					} else {
						char oneChar[] = { codeBuffer.charAt(i) };
						TextRenderer.drawTextRun(graphics, oneChar, 1,
								curOffsetX, secondY, 17);
						curOffsetX += TextRenderer
								.getCharAdvance(oneChar[0]);
					}

				if (activeField == 1) {
					drawX = curOffsetX;
					lineY = secondY;
				}
			}
			// The blinking bar cursor shows only when no multi-tap character is pending.
			if (keyTime == -1L && cursorVisible) {
				graphics.setColor(0xffffff);
				graphics.fillRect(drawX, lineY, 2, TextRenderer.lineHeight);
			}
			break;

		case 36: // '$'
			// The highlighted row is the table's revision, or its bits value for a table that has
			// a next link but no prev link.
			TextRenderer.selectedIndex = currentTable.revision;
			if (currentTable.prev == null && currentTable.next != null)
				TextRenderer.selectedIndex = currentTable.bits;
			if (WCP20083D.operatorId != 0) {
				int drawnLines = TextRenderer.drawParagraphs(graphics);
				// Draws the same status text that showTable measured: text 386 with bits and
				// flags, else chunk 376 for a table with rows, else chunk 370.
				if (currentTable.bits > 0) {
					int args[] = { currentTable.bits, currentTable.flags };
					String str = TextRenderer.formatText(386, args);
					TextRenderer.drawStringAt(graphics, str,
							CharacterScreen.centerX, drawnLines + TextRenderer.lineHeight,
							1);
				} else if (currentTable.count > 0)
					TextRenderer.drawStringAt(graphics, TextRenderer.getChunkText(376),
							CharacterScreen.centerX, drawnLines + TextRenderer.lineHeight,
							1);
				else
					TextRenderer.drawStringAt(graphics, TextRenderer.getChunkText(370),
							CharacterScreen.centerX, drawnLines + TextRenderer.lineHeight,
							1);
			} else {
				TextRenderer.drawParagraphs(graphics);
			}
			break;

		case 37: // '%'
		case 39: // '\''
		case 40: // '('
			break;
		}
	}

	/**
	 * Resets TextRenderer and lays out a heading chunk, then one paragraph per row; currentTable
	 * must be set first. With operatorId set it first shrinks the visible lines to leave room for
	 * the status line and a gap; with operatorId 0 it sets the highlighted row instead.
	 */
	private static void showTable() {
		TextRenderer.initRender(CharacterScreen.topMargin, TextRenderer.lineHeight,
				3, activeField);
		TextRenderer.setScrollMode(1);
		TextRenderer.appendParagraph(TextRenderer.getChunkText(144), 0, 0, 64);
		if (WCP20083D.operatorId != 0) {
			int statusLines = 0;
			if (currentTable.bits > 0) {
				int rank = 0;
				// The rank comes from the row at the table's own revision, or from the linked next
				// table's row when there is one.
				if (currentTable.next == null) {
					if (currentTable.bits > 0)
						rank = currentTable.values[currentTable.revision];
				} else {
					rank = currentTable.next.values[currentTable.next.revision];
				}
				int args[] = { rank, currentTable.flags };
				String text = TextRenderer.formatText(386, args);
				statusLines = TextRenderer.measureWrappedString(text,
						CharacterScreen.screenWidth);
			} else if (currentTable.count > 0)
				statusLines = TextRenderer.measureWrappedString(
						TextRenderer.getChunkText(376),
						CharacterScreen.screenWidth);
			else
				statusLines = TextRenderer.measureWrappedString(
						TextRenderer.getChunkText(370),
						CharacterScreen.screenWidth);
			TextRenderer.limitVisibleLines(TextRenderer.visibleLines - (statusLines + 1));
		} else if (newScoreRow == -1) {
			// Without a new score the highlighted row (revision) defaults to 6, none; a new score's
			// row is used once and then cleared.
			currentTable.revision = 6;
		} else {
			currentTable.revision = newScoreRow;
			newScoreRow = -1;
		}
		for (int i = 0; i < currentTable.count; i++) {
			// Each row reads value, a non-breaking space, key, a space, then the indices entry:
			// value 1, key ABC and 500 give "1", a non-breaking space, then "ABC 500".
			String row = (new StringBuffer()).append(
					Integer.toString(currentTable.values[i])).append('\u00a0')
					.append(currentTable.keys[i]).append(" ")
					.append(Integer.toString(currentTable.indices[i]))
					.toString();
			TextRenderer.appendParagraph(row, 0, 0, 4);
			maxField++;
		}

		CharacterScreen.refreshSoftKeys();
	}

}
