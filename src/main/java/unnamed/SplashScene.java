/*
 * Shows an image loaded into CharacterScreen.menuImages[0] and counts frame time in update until
 * the duration passes. On key 53 it loads the menu background back in and routes by the target
 * slot of the current row's first entry. Its timing fields are static, so constructing a new
 * splash resets the previous one.
 */
package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed splash screen; it finishes after the given duration of accumulated frame time, and key
 * 53 then leads on to the target of the scene row's item 0.
 */
public final class SplashScene extends SceneBase {
    private static long timeLimit = 2000L;
    private static long elapsed = 0L;
    private static boolean finished = false;

    public final int getNextSceneId() {
        return 55;
    }

    /**
     * Unlike StageScene, finished is not cleared when read, so this keeps answering true until a
     * new splash is constructed.
     */
    public final boolean isFinished() {
        if (!finished) {
            return false;
        } else {
            return true;
        }
    }

    public final void setSoftKeys() {
        if (CharacterScreen.currentState != 14 || CharacterScreen.languageId != 0) {
            TextRenderer.setSoftKeys(134, 134);
        }

    }

    public final void update() {
        // A single frame gap of 500 ms or more adds nothing, so one long stall cannot end the
        // splash by itself.
        if (GameCanvas2.frameDelta < 500) {
            elapsed += (long) GameCanvas2.frameDelta;
        }

        if (elapsed >= timeLimit) {
            finished = true;
        }

    }

    public final void paint(Graphics g, int width, int height) {
        TextRenderer.setHighlight(true);
    }

    public final int handleCommand(int key) {
        // Keys are accepted once the time is up or while TextRenderer.leftKeyId is 134; anything
        // else returns 55.
        if (TextRenderer.leftKeyId == 134 || finished) {
            switch (key) {
                case 53:
                    SceneBase.selectedIndex = 1;
                    ++CharacterScreen.splashIndex;
                    // Example: row 6 holds packEntry(0, 0, 7), giving target 7, so the background
                    // reload below is skipped and 7 is returned.
                    int target = SceneBase.getItemSlot(SceneBase.sceneTable[SceneBase.currentSceneId][2]);
                    switch (target) {
                        case 6:
                        case 7:
                        case 14:
                            break;
                        default:
                            try {
                                // The old image is dropped and collected before the new one loads,
                                // so both are not held at once; a failed load leaves the slot
                                // null.
                                CharacterScreen.menuImages[0] = null;
                                System.gc();
                                Image image = Image.createImage("/mnuback.png");
                                CharacterScreen.menuImages[0] = image;
                                System.gc();
                            } catch (IOException ex) {
                            }

                            if (target != 0) {
                                if (target == 24) {
                                    // Target 24 is kept only for operator 0 or 353 with
                                    // multiLanguage on and language 0; every other case goes to
                                    // 13.
                                    if ((WCP20083D.operatorId != 0 && WCP20083D.operatorId != 353 || !WCP20083D.multiLanguage || CharacterScreen.languageId != 0)) {
                                        return 13;
                                    }
                                }
                            } else {
                                if (!WCP20083D.keepSelection) {
                                    SceneBase.selectedIndex = 0;
                                }

                                // Target 0 starts play. When isLicensed is false it opens screen 0
                                // and stays on 55; otherwise it resets state, opens a new
                                // tournament and moves to 5.
                                if (!GameCanvas2.isLicensed()) {
                                    CharacterScreen.startScreen(0, CharacterScreen.screenWidth, CharacterScreen.screenHeight);
                                    return 55;
                                } else {
                                    CharacterScreen.resetGameState();
                                    ScoreManager.newTournament();
                                    CharacterScreen.setCurrentCommand(CharacterScreen.createTournamentRoot(123));
                                    return 5;
                                }
                            }
                    }
                    return target;
                default:
                    break;
            }
        }

        return 55;
    }

    public SplashScene(int sceneId, String imagePath, int duration) {
        finished = false;
        SceneBase.currentSceneId = sceneId;

        try {
            CharacterScreen.menuImages[0] = null;
            System.gc();
            Image image = Image.createImage(imagePath);
            CharacterScreen.menuImages[0] = image;
            System.gc();
        } catch (IOException ex) {
        }

        timeLimit = duration;
        elapsed = 0L;
    }
}
