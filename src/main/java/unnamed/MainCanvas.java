/*
 * Full-screen GameCanvas whose event callbacks all have empty bodies; the static helpers fetch the
 * shared instance held by the midlet, open the midlet's catalog URL, and make a canvas the current
 * display.
 */
package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas {
    public void onItemSelected(int listId, int index, StateNode item) {
    }

    public void onStringSelected(int listId, int index, String text) {
    }

    public void onScoresReceived(StateNode[] items, int count) {
    }

    public void onMessage(String message) {
    }

    public void onTextEvent(String key, int index) {
    }

    public void onPairEvent(String key, String value) {
    }

    public void onIndexChanged(int index) {
    }

    public void onKeyEvent(int code) {
    }

    public void onPointerEvent(int action) {
    }

    public void onTimerTick(int ms) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onListLoaded(Vector nodes) {
    }

    public MainCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        setFullScreenMode(true);
    }

    public static final boolean openUrl(WCP20083D midlet) throws ConnectionNotFoundException {
        // platformRequest returns true when the MIDlet must exit before the request can be served,
        // and throws ConnectionNotFoundException when the platform cannot handle the URL.
        return midlet.platformRequest(WCP20083D.catalogUrl);
    }

    public static final MainCanvas getInstance() {
        return WCP20083D.engine;
    }

    public final void show(WCP20083D midlet) {
        Display.getDisplay(midlet).setCurrent(this);
    }
}
