/*
 * Drives sceneTable rows shown as menus or text pages. The constructor shows or hides items for
 * the scene, lays the row out through TextRenderer.layoutOptions, and puts the cursor on the first
 * selectable item. For some scenes it also starts a horizontal slide-in. update runs that slide,
 * the auto-scroll of scene 30 and the countdown of scene 13. handleCommand ignores input until the
 * slide ends, then moves the cursor or acts on the selected item, returning the next scene id or
 * -1 to stay. All state is static and shared with SceneBase.
 */
package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import javax.microedition.lcdui.Graphics;

public final class StageScene extends SceneBase {
    /**
     * Milliseconds counted in scene 13 since its first visible frame.
     */
    private static int timer;
    /**
     * The first visible frame of scene 13 only zeroes timer and adds no frameDelta.
     */
    private static boolean firstFrame = true;
    /**
     * Set when the countdown ends; isFinished reports it once.
     */
    private static boolean timeUp;
    /**
     * Pixel offset of the scene 30 text; the constructor makes it negative so the text begins
     * below its window and rises.
     */
    private static int scrollOffset;

    public final void update() {
        // The slide moves scrollPos by scrollStep each frame until it reaches or passes 0 in the
        // direction of scrollDir; then slidePhase 1 lets handleCommand accept input. Scene 13 is
        // excluded.
        if (SceneBase.slidePhase == 0 && SceneBase.currentSceneId != 13) {
            SceneBase.scrollPos += SceneBase.scrollStep;
            int arrived = 0;
            if (SceneBase.scrollDir > 0 && SceneBase.scrollPos <= 0) {
                arrived = 1;
                if (SceneBase.currentSceneId == 0) {
                }
            } else if (SceneBase.scrollDir < 0 && SceneBase.scrollPos >= 0) {
                arrived = 1;
            }

            if (arrived != 0) {
                // Snapping to 0 absorbs the overshoot when scrollPos is not a multiple of the
                // step.
                SceneBase.scrollPos = 0;
                SceneBase.slidePhase = 1;
            }
        } else {
            if (SceneBase.currentSceneId == 30) {
                // Scene 30 scrolls 1 px per frame on its own. A key in mask 4100 raises that to 2.
                // A key in mask 2050 moves back 2 px, but holds still once the offset is 0 or
                // below.
                int step = 1;
                if ((GameCanvas2.keysDown & 2050) != 0) {
                    if (scrollOffset > 0) {
                        step = -2;
                    } else {
                        step = 0;
                    }
                } else if ((GameCanvas2.keysDown & 4100) != 0) {
                    step = 2;
                }

                scrollOffset += step;
                TextRenderer.firstWrapped = 0;
                TextRenderer.wrappedPageSize = TextRenderer.wrappedLines;
                // Once the offset passes the full text height (30 lines of 16 px gives 480), a -7
                // is dispatched, the key that handleCommand treats as back.
                if (scrollOffset >= TextRenderer.wrappedLines * TextRenderer.lineHeight) {
                    CharacterScreen.dispatchKey(-7);
                }
            }

            if (SceneBase.currentSceneId == 13 && GameCanvas2.visible) {
                if (firstFrame) {
                    firstFrame = false;
                    timer = 0;
                    return;
                }

                // Countdown ends once more than ten seconds have passed.
                timer += GameCanvas2.frameDelta;
                // For example, timer 10000 gives 1 and counting goes on; 10001 gives 0 and sets
                // timeUp.
                if (10000 / timer <= 0) {
                    timeUp = true;
                    return;
                }
            }
        }

    }

    public final void paint(Graphics g, int width, int height) {
        if (SceneBase.currentSceneId == 13) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            // Seconds left, rounded up by integer division: timer 3500 shows 10 - 3 = 7.
            int[] args = new int[]{10 - timer / 1000};
            int textId;
            // Text 139 is used with sound on and 138 with it off; at exactly one second left each
            // drops by 2, to 137 or 136.
            if (!CharacterScreen.soundEnabled) {
                textId = 138;
            } else {
                textId = 139;
            }

            if (args[0] == 1) {
                textId -= 2;
            }

            TextRenderer.drawFormatted(g, textId, width >> 1, CharacterScreen.topMargin, 1, args);
        } else {
            if (SceneBase.currentSceneId == 15) {
                // Scene 15 draws its centred text one line below the top.
                TextRenderer.drawCentered(g, 0 + TextRenderer.lineHeight);
                return;
            }

            // The value drawParagraphs returns becomes the top of scene 30's text window.
            int top = 0 + TextRenderer.drawParagraphs(g);
            if (SceneBase.currentSceneId == 30) {
                // The scrolled text is clipped to visibleLines rows below top and drawn shifted up
                // by scrollOffset.
                TextRenderer.pushClipRect(g, 0, top, width, TextRenderer.visibleLines * TextRenderer.lineHeight);
                TextRenderer.drawCentered(g, top - scrollOffset);
                TextRenderer.popClip(g);
                return;
            }
        }

    }

    public final boolean isFinished() {
        if (!timeUp) {
            return false;
        } else {
            timeUp = false;
            return true;
        }
    }

    public final int handleCommand(int key) {
        // While the slide-in runs (slidePhase 0) every key is ignored and -1 returned. Each
        // accepted key resets scrollDir to 1 for the next slide.
        if (SceneBase.slidePhase != 0) {
            SceneBase.scrollDir = 1;
            // Keys 8 and 53 are handled like command -6.
            if (key == 8 || key == 53 || key == -6) {
                // With leftSoftKey -1, or 6 for a key other than -6, the select keys do nothing.
                if (CharacterScreen.leftSoftKey == 6 && key != -6 || CharacterScreen.leftSoftKey == -1) {
                    return -1;
                }

                // From here keys 8 and 53 follow the same path as -6.
                key = -6;
            }

            // -1 means stay; it is also what back in scene 13 returns when operatorId is nonzero
            // and restricted is false.
            int result = -1;
            switch (key) {
                case -7:
                    // -7 is back: scene 13 saves and picks 6 or 39 by operatorId, scene 15 returns
                    // to the previous state, others to 55.
                    if (CharacterScreen.rightSoftKey == 7) {
                        if (SceneBase.currentSceneId != 15) {
                            if (SceneBase.currentSceneId == 13) {
                                // Back from scene 13 answers the sound prompt with off; the select
                                // path in case 13 answers on.
                                CharacterScreen.soundEnabled = false;
                                if (WCP20083D.operatorId != 0) {
                                    if (WCP20083D.restricted) {
                                        result = 39;
                                    }
                                } else {
                                    result = 6;
                                }

                                ScoreManager.save();
                                return result;
                            }

                            return 55;
                        }

                        return CharacterScreen.previousState;
                    }

                    // Right id 17, the one setSoftKeys passes for scene 0, asks for confirmation
                    // with text 3 on scene 15 instead of leaving.
                    if (CharacterScreen.rightSoftKey == 17) {
                        CharacterScreen.confirmTextId = 3;
                        return 15;
                    }
                    break;
                case -6:
                    // next is the selected item's value and itemId its text id; most cases return
                    // next after their side effects.
                    int next = TextRenderer.getSelectedItemValue();
                    int itemId = TextRenderer.getSelectedItemId();
                    switch (SceneBase.currentSceneId) {
                        case 0:
                            // Scene 0: item 326 sets confirmation text 325, and 144 prepares the
                            // name tables. Item 177 detours to 41 while unrestricted with no saved
                            // name. Any other item returns next.
                            if (itemId != 326) {
                                if (itemId == 144) {
                                    NameInputScreen.initTables();
                                    return next;
                                }

                                if (!WCP20083D.restricted && itemId == 177 && !ScoreManager.hasName) {
                                    return 41;
                                }
                            } else {
                                CharacterScreen.confirmTextId = 325;
                                return next;
                            }
                            break;
                        case 1:
                            if (itemId == 149) {
                                // Starting a new tournament while one is in progress first asks
                                // for confirmation with text 157 on scene 15.
                                if (!CharacterScreen.tournamentInProgress) {
                                    CharacterScreen.resetGameState();
                                    ScoreManager.newTournament();
                                    // Load tasks for the game: 16843776 (0x01010400) starts a new
                                    // game, 33620992 (0x02010400) below resumes the saved match.
                                    CharacterScreen.gameLoadTasks = 16843776;
                                    return next;
                                }

                                CharacterScreen.confirmTextId = 157;
                                return 15;
                            }

                            // The other selectable scene 1 item, 148, loads the saved match.
                            CharacterScreen.gameLoadTasks = 33620992;
                            return next;
                        case 3:
                            // Scene 3 items toggle options or set a confirmation text; every path
                            // then saves and reloads the screen before returning next.
                            if (itemId != 154) {
                                if (itemId == 329) {
                                    CharacterScreen.confirmTextId = 47;
                                } else if (itemId != 18) {
                                    if (itemId != 249) {
                                        if (itemId != 128) {
                                            if (itemId != 130) {
                                                // Item 185 normally goes to its target, 41; when
                                                // restricted it shows text 388 on scene 15 instead.
                                                if (itemId == 185 && WCP20083D.restricted) {
                                                    CharacterScreen.confirmTextId = 388;
                                                    next = 15;
                                                }
                                            } else {
                                                CharacterScreen.hintsOn = !CharacterScreen.hintsOn;
                                            }
                                        } else {
                                            CharacterScreen.assistOn = !CharacterScreen.assistOn;
                                        }
                                    } else {
                                        CharacterScreen.guidesOn = !CharacterScreen.guidesOn;
                                    }
                                } else if (CharacterScreen.soundEnabled) {
                                    // Sound is switched off only if stopSound reports success;
                                    // switching on calls updateAudio after the flag is set.
                                    if (GameCanvas2.stopSound()) {
                                        CharacterScreen.soundEnabled = !CharacterScreen.soundEnabled;
                                    }
                                } else {
                                    CharacterScreen.soundEnabled = !CharacterScreen.soundEnabled;
                                    GameCanvas2.updateAudio();
                                }
                            } else {
                                // Item 154 goes to its target, 15, with confirmation text 156.
                                CharacterScreen.confirmTextId = 156;
                            }

                            ScoreManager.save();
                            CharacterScreen.reloadScreen();
                            return next;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                        case 18:
                        case 19:
                        case 21:
                        case 22:
                        case 23:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        default:
                            return next;
                        case 10:
                            // Scene 10 stores the chosen text id (167, 168 or 166) in splashIndex.
                            CharacterScreen.splashIndex = itemId;
                            return next;
                        case 13:
                            // Select in scene 13 turns sound on. Next comes scene 6 for operator
                            // 0, 39 for a nonzero restricted operator, and otherwise the item's
                            // value.
                            CharacterScreen.soundEnabled = true;
                            if (WCP20083D.operatorId != 0) {
                                if (WCP20083D.restricted) {
                                    next = 39;
                                }
                            } else {
                                next = 6;
                            }

                            ScoreManager.save();
                            return next;
                        case 16:
                            // Scene 16: item 380 starts net request 8, 366 starts request 2, and
                            // 330 jumps to 31. Other items break out and reach the return of next
                            // below.
                            if (itemId == 380) {
                                GameCanvas2.startNetRequest(8);
                                return next;
                            } else if (itemId != 330) {
                                if (itemId == 366) {
                                    GameCanvas2.startNetRequest(2);
                                    return next;
                                }
                                break;
                            } else {
                                return 31;
                            }
                        case 20:
                            // gameType takes the chosen text id. In a quick match (matchType 1,
                            // set by scene 29) play starts at once on scene 5; otherwise the
                            // item's target, 2, follows.
                            GameCanvas2.gameType = itemId;
                            if (GameCanvas2.matchType == 1) {
                                CharacterScreen.setCurrentCommand(CharacterScreen.createQuickMatchRoot(GameCanvas2.humanPlayers, itemId));
                                CharacterScreen.gameLoadTasks = 16843776;
                                return 5;
                            }
                            break;
                        case 24:
                            // A language chosen on entry from state 14 applies at once. Task 2 is
                            // scheduled only when a different language is loaded, then the game
                            // saves and goes to 13. From elsewhere the choice waits in
                            // pendingLanguageId behind confirmation 324.
                            if (CharacterScreen.previousState == 14) {
                                CharacterScreen.languageId = itemId;
                                if (TextRenderer.loadedLanguageId != itemId) {
                                    ScoreManager.scheduleTasks(2);
                                }

                                ScoreManager.save();
                                return 13;
                            }

                            CharacterScreen.confirmTextId = 324;
                            CharacterScreen.pendingLanguageId = itemId;
                            break;
                        case 29:
                            // humanPlayers is TextRenderer.selectedIndex plus one, so index 0
                            // gives 1.
                            GameCanvas2.humanPlayers = TextRenderer.selectedIndex + 1;
                            return next;
                        case 34:
                            // Scene 34: 165 picks table 0 and 176 table 8. Item 45 returns its
                            // target, 35, where case 35 picks tables 1..7.
                            if (itemId == 165) {
                                NameInputScreen.selectTable(0);
                                return next;
                            }

                            if (itemId == 176) {
                                NameInputScreen.selectTable(8);
                                return next;
                            }
                            break;
                        case 35:
                            // Maps text ids 274..280 to tables 1..7.
                            NameInputScreen.selectTable(1 + (itemId - 6 - 268));
                            return next;
                        case 37:
                            // The rating counts down from rowCount: with rowCount 10, index 0
                            // gives 10 and index 9 gives 1. Confirmation text 335 is set as well.
                            WCP20083D.rating = SceneBase.rowCount - TextRenderer.selectedIndex;
                            CharacterScreen.confirmTextId = 335;
                            return next;
                        case 39:
                            // Only item 374 clears operatorId; 357 falls through to the plain
                            // return of next.
                            if (itemId != 357 && itemId == 374) {
                                WCP20083D.operatorId = 0;
                                return next;
                            }
                    }
                    // Inner-switch breaks land here, so those items also return next.
                    return next;
                case 1:
                case 50:
                    // Up keys move to the previous selectable item. The text-page scenes listed
                    // page the text instead and return -1 at once. Menus scroll the list and reach
                    // the final -1.
                    SceneBase.selectedIndex = SceneBase.findPrevItem(SceneBase.currentSceneId, SceneBase.selectedIndex);
                    int upSceneId = SceneBase.currentSceneId;
                    if (upSceneId != 21 && upSceneId != 22 && upSceneId != 23 && upSceneId != 11 && upSceneId != 9 && upSceneId != 8 && upSceneId != 26 && upSceneId != 18 && upSceneId != 18 && upSceneId != 15 && upSceneId != 27 && upSceneId != 30) {
                        TextRenderer.scrollUp();
                        break;
                    } else {
                        TextRenderer.pageUp();
                        return -1;
                    }
                case 6:
                case 56:
                    // Down keys mirror the up case with findNextItem, scrollDown and pageDown.
                    SceneBase.selectedIndex = SceneBase.findNextItem(SceneBase.currentSceneId, SceneBase.selectedIndex);
                    int downSceneId = SceneBase.currentSceneId;
                    if (downSceneId != 21 && downSceneId != 22 && downSceneId != 23 && downSceneId != 11 && downSceneId != 9 && downSceneId != 8 && downSceneId != 26 && downSceneId != 18 && downSceneId != 18 && downSceneId != 15 && downSceneId != 27 && downSceneId != 30) {
                        TextRenderer.scrollDown();
                        break;
                    } else {
                        TextRenderer.pageDown();
                        return -1;
                    }
            }
        }

        // Navigation and any unmatched key return -1, keeping the current scene.
        return -1;
    }

    public final void setSoftKeys() {
        // The pairs set here are the ids handleCommand tests: left -1 blocks selection, left 6
        // allows only -6, right 7 takes the scene 13 back path, and right 17 asks to confirm.
        switch (SceneBase.currentSceneId) {
            case 0:
                CharacterScreen.setSoftKeyIds(11, 17);
                break;
            case 1:
            case 3:
            case 4:
            case 10:
                CharacterScreen.setSoftKeyIds(11, 9);
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 12:
            case 14:
            case 25:
            case 28:
            case 31:
            case 32:
            case 36:
            case 38:
            case 41:
            // Scenes with no case keep whatever soft keys were set before.
            default:
                break;
            case 8:
            case 9:
            case 11:
            case 21:
            case 22:
            case 23:
            case 26:
            case 27:
            case 30:
                CharacterScreen.setSoftKeyIds(-1, 9);
                break;
            case 13:
                CharacterScreen.setSoftKeyIds(6, 7);
                break;
            case 16:
                CharacterScreen.setSoftKeyIds(11, 9);
                break;
            case 17:
                CharacterScreen.setSoftKeyIds(11, 9);
                break;
            case 20:
                CharacterScreen.setSoftKeyIds(11, 9);
                break;
            case 24:
                // Entered from state 14, only the left key is set and the right becomes -1.
                if (CharacterScreen.previousState != 14) {
                    CharacterScreen.setSoftKeyIds(11, 9);
                } else {
                    CharacterScreen.setSoftKeyIds(11, -1);
                }
                break;
            case 29:
                CharacterScreen.setSoftKeyIds(11, 9);
                break;
            case 33:
            case 34:
            case 35:
            case 37:
                CharacterScreen.setSoftKeyIds(11, 9);
                break;
            case 39:
                // Once the player's name is set (ScoreManager.hasName) this case runs on into the
                // 18/19/40 soft keys.
                if (!ScoreManager.hasName) {
                    CharacterScreen.setSoftKeyIds(11, -1);
                    break;
                }
            case 18:
            case 19:
            case 40:
                CharacterScreen.setSoftKeyIds(21, -1);
        }

    }

    public final int getNextSceneId() {
        // Fixed successor scene per row, -1 where none is defined. Scenes 20 and 24 choose by
        // previousState, and scene 34 by operatorId.
        switch (SceneBase.currentSceneId) {
            case 0:
            case 13:
            case 18:
            case 19:
            case 39:
            case 40:
                return 55;
            case 1:
            case 33:
                return 17;
            case 3:
            case 4:
            case 16:
            case 17:
            case 29:
                return 0;
            case 8:
            case 9:
            case 10:
            case 11:
            case 26:
            case 27:
            case 30:
                return 4;
            case 20:
                // Scene 20 reached from 29, the quick match path, has no successor.
                if (CharacterScreen.previousState != 29) {
                    return 1;
                } else {
                    return -1;
                }
            case 21:
            case 22:
            case 23:
                return 10;
            case 24:
                if (CharacterScreen.previousState != 14) {
                    return 3;
                } else {
                    return 55;
                }
            case 34:
                if (WCP20083D.operatorId != 0) {
                    return 16;
                } else {
                    return 0;
                }
            case 35:
                return 34;
            case 37:
                return 16;
            default:
                return -1;
        }
    }

    /**
     * Sets the live row, resets scrolling and marks the scene settled before each case adjusts
     * item flags or state.
     */
    public StageScene(int sceneId) {
        SceneBase.currentSceneId = sceneId;
        scrollOffset = 0;
        SceneBase.slidePhase = 1;
        switch (SceneBase.currentSceneId) {
            case 0:
                // Main menu items are shown by build settings: 326 only with a catalogUrl, 144 for
                // operator 0 when unrestricted, 353 for any other operator, and 177 always. No
                // path here hides them again, so they stay visible on later visits.
                if (WCP20083D.catalogUrl != null) {
                    setItemFlag(0, 326, false);
                }

                if (WCP20083D.operatorId == 0) {
                    if (!WCP20083D.restricted) {
                        setItemFlag(0, 144, false);
                    }
                } else {
                    setItemFlag(0, 353, false);
                }

                setItemFlag(0, 177, false);
                slidePhase = 0;
                break;
            case 1:
                GameCanvas2.matchType = 0;
                if (!CharacterScreen.tournamentInProgress) {
                    // The resume item 148 is hidden when no tournament is in progress and shown
                    // when one is. matchType 0 keeps case 20 from starting a quick match.
                    setItemFlag(1, 148, true);
                } else {
                    setItemFlag(1, 148, false);
                }

                slidePhase = 0;
                break;
            case 3:
                // Settings shown: 185 for unrestricted builds, 318 for operator 0 or 353 with
                // multiLanguage, and 249 and 128 always.
                if (!WCP20083D.restricted) {
                    setItemFlag(3, 185, false);
                }

                if ((WCP20083D.operatorId == 0 || WCP20083D.operatorId == 353) && WCP20083D.multiLanguage) {
                    setItemFlag(3, 318, false);
                }

                if (0 != 0) {
                    setItemFlag(3, 329, false);
                }

                setItemFlag(3, 249, false);
                setItemFlag(3, 128, false);
                slidePhase = 0;
                break;
            case 4:
                setItemFlag(4, 249, false);
                setItemFlag(4, 175, false);
                setItemFlag(4, 186, false);
                setItemFlag(4, 251, false);
                slidePhase = 0;
                break;
            // Scene 29 sets the match type and then shares the setup of the cases below.
            case 29:
                GameCanvas2.matchType = 1;
            case 10:
            case 12:
            case 20:
            case 33:
                slidePhase = 0;
                break;
            case 13:
                // The cursor starts on item 2 with sound off and item 1 with it on.
                if (!CharacterScreen.soundEnabled) {
                    SceneBase.selectedIndex = 2;
                } else {
                    SceneBase.selectedIndex = 1;
                }

                timer = 0;
                // Scene 13 returns before layout, keeping its own cursor and leaving slidePhase as
                // it was.
                return;
            case 16:
                // Operator 330 shows 334 and 331; only the first of row 16's two 334 entries is
                // switched.
                if (WCP20083D.operatorId == 330) {
                    setItemFlag(SceneBase.currentSceneId, 334, false);
                    setItemFlag(SceneBase.currentSceneId, 331, false);
                }
                break;
            case 17:
                // Entering scene 17 queues the new-game load tasks ahead of the choice.
                CharacterScreen.gameLoadTasks = 16843776;
                slidePhase = 0;
                break;
            case 18:
            case 19:
                TextRenderer.layoutOptions(sceneId, CharacterScreen.topMargin, TextRenderer.lineHeight, 0);
                SceneBase.selectedIndex = SceneBase.findNextItem(SceneBase.currentSceneId, 0);
                break;
            case 24:
                slidePhase = 0;
                break;
            case 30:
                int screenHeight = CharacterScreen.screenHeight;
                int headerHeight;
                if (TextRenderer.showHeader) {
                    headerHeight = TextRenderer.lineHeight * 3;
                } else {
                    headerHeight = TextRenderer.lineHeight;
                }

                // Example: screenHeight 320, lineHeight 20 and a header of 60 give -(320 - 60 -
                // 40) = -220. The text starts 220 px down, and update raises it 1 px per frame.
                scrollOffset = -(screenHeight - headerHeight - TextRenderer.lineHeight * 2);
                TextRenderer.setWrappedChunk(317, 0, TextRenderer.visibleLines);
                break;
            case 34:
                if (!WCP20083D.restricted) {
                    NameInputScreen.initTables();
                }
                break;
            case 37:
                if (WCP20083D.operatorId == 353) {
                    // Operator 353 shows items 381..385 and others 341..350; the rest of row 37
                    // stays hidden.
                    for (int i = 0; i < 5; ++i) {
                        setItemFlag(SceneBase.currentSceneId, 381 + i, false);
                    }
                } else {
                    for (int i = 0; i < 10; ++i) {
                        setItemFlag(SceneBase.currentSceneId, 341 + i, false);
                    }
                }
                break;
            case 39:
                // With a saved name, 332 and 374 are hidden and 357 shown. Without one, 332 and
                // 374 are shown and net request 5 starts.
                if (ScoreManager.hasName) {
                    setItemFlag(SceneBase.currentSceneId, 332, true);
                    setItemFlag(SceneBase.currentSceneId, 374, true);
                    setItemFlag(SceneBase.currentSceneId, 357, false);
                } else {
                    setItemFlag(SceneBase.currentSceneId, 332, false);
                    setItemFlag(SceneBase.currentSceneId, 374, false);
                    GameCanvas2.startNetRequest(5);
                }
                break;
        }

        // Layout runs after the flag changes above, so it sees them. rowCount keeps its result,
        // and the cursor goes to the first selectable item after the title.
        SceneBase.rowCount = TextRenderer.layoutOptions(sceneId, CharacterScreen.topMargin, TextRenderer.lineHeight, 0);
        SceneBase.selectedIndex = SceneBase.findNextItem(SceneBase.currentSceneId, 0);
        if (SceneBase.currentSceneId == 30) {
            TextRenderer.setScrollMode(2);
        }

        // Only scenes that set slidePhase to 0 slide in; the rest accept input at once.
        if (SceneBase.slidePhase == 0) {
            // computeScroll reads the row through currentSceneId, set at the top of this
            // constructor.
            SceneBase.computeScroll();
        }

    }
}
