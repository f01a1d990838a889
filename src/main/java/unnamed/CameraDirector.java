/*
 * Stores up to 35 camera keyframes in parallel static arrays and plays them back as a timed
 * sequence through computeOrbitView. curIndex marks the keyframe currently shown and
 * camCounts[cameraMode] how many are queued from it. Each frame updateCamera advances the elapsed
 * time of slot curIndex+1 and blends from slot curIndex toward it, then removeCamera shifts the
 * list down once that time passes the duration. setMode, setShot, addIntroCamera and the shot
 * builders fill the list through addCamera and applyShotPreset, and removeCamera fires the event
 * bits of each keyframe that reaches the front. All state is static and shared, and tempTarget and
 * tempPosition are scratch vectors, so a preset result must be consumed before the next preset
 * call overwrites it.
 */
package unnamed;

import java.util.Random;

/**
 * Keyframe store and driver for the shot camera. Each slot holds a type (camData[i][0]), elapsed
 * time (1), duration (2), event flags fired on removal (3) with their value (4), a target, an
 * orbit position (x as pitch degrees, z as yaw degrees), a view distance and blend flags.
 */
final public class CameraDirector extends Projection {
	/**
	 * Size of every per-slot array; addCamera writes nothing and returns -1 for an index at or
	 * past it.
	 */
	private static final int MAX_CAMERAS = 35;
	/**
	 * Slot of the keyframe now shown; the blend target is always curIndex+1, and getEndIndex adds
	 * camCounts[cameraMode] to it to find the first free slot.
	 */
	public static int curIndex;
	
	// camera modes
	public static int cameraMode = 0;

	/**
	 * Last slot written by a shot builder; addTrackCameras starts its orbit keyframes one past it,
	 * and one pot path sets event 16 on the slot after it.
	 */
	private static int lastTrackIndex = 0;
	/**
	 * Live target; with cameraPosition and viewDistance it forms the view sent to
	 * computeOrbitView, and setShot, setMode and isVisibleFrom read it back as the current view.
	 */
	private static Vec3 cameraTarget = new Vec3(false, false);
	/**
	 * Target weight derived from blend each frame, either linear or eased by a sine curve.
	 */
	private static float targetBlend;
	/**
	 * Distance weight derived from blend each frame, eased only when flag 0x80 is set.
	 */
	private static float distanceBlend;
	/**
	 * Linear progress of the active pair, elapsed over duration of slot curIndex+1, e.g. 250 of
	 * 500 gives 0.5.
	 */
	private static float blend;
	
	private static int pathOffset = 0;
	
	/**
	 * Scratch orbit angles shared by the presets and builders.
	 */
	public static Vec3 tempPosition = new Vec3(false, false);
	/**
	 * Indexed by cameraMode, so cameraMode must be 0..4 whenever a keyframe method runs.
	 */
	public static int[] camCounts = new int[5];
	public static int[][] camData = new int[MAX_CAMERAS][7];
	/**
	 * Holds the Vec3 objects created by clearCameras; addCamera and copyCamera write into them
	 * with set, so clearCameras must run before any keyframe is added.
	 */
	public static Vec3[] camTargets = new Vec3[MAX_CAMERAS];
	public static Vec3[] camPositions = new Vec3[MAX_CAMERAS];
	/**
	 * The view distance passed to computeOrbitView; presets hand it over through Vec3.length.
	 */
	public static float[] camDistances = new float[MAX_CAMERAS];
	
	/**
	 * Scratch target; applyShotPreset returns the view distance in its length field, which callers
	 * pass on as the distance argument.
	 */
	private static Vec3 tempTarget = new Vec3(false, false);
	
	/**
	 * Blended view distance handed to computeOrbitView.
	 */
	private static float viewDistance;

	/**
	 * Blended orbit angles, pitch in x and yaw in z, both in degrees.
	 */
	public static Vec3 cameraPosition = new Vec3(false, false);
	
	/**
	 * Preset ids the mode 4 camera cycles through; applyShotPreset is called with orbitItem 0, so
	 * preset 6 here always orbits item 0.
	 */
	public static final int[] shotOrder = new int[] { 2, 4, 6, 3, 0, 6 };
	/**
	 * Yaw toward each of the first six pocketCentres, filled by resetCamera and read by preset 6.
	 */
	private static float[] baseAngles = new float[6];
	/**
	 * Blend flags per slot: value 1 enables blending, value 2 enables easing, and 0x10, 0x40 and
	 * 0x80 pick the curves. Values above 127 wrap to negative bytes, but the & tests still see
	 * bits 0x40 and 0x80.
	 */
	public static byte[] camFlags = new byte[MAX_CAMERAS];
	
	/**
	 * Advances the active keyframe pair by one frame and pushes the resulting view into
	 * computeOrbitView. With fewer than two keyframes the current one is re-aimed from live game
	 * state instead of blended.
	 */
	public final static void updateCamera()
	{
		// Only mode 4 does extra work before the shared playback below.
		switch (cameraMode)
		{
			case 4:
				// frameDelta is the frame's elapsed time here and in the blend timer, so every
				// 3000 units the menu camera cuts to the next preset.
				menuTimer += GameCanvas2.frameDelta;
				if (menuTimer > 3000)
				{
					shotIndex++;
					if (shotIndex >= shotOrder.length)
					{
						shotIndex = 0;
					}
					applyShotPreset(shotOrder[shotIndex], tempTarget, tempPosition, 0);
					// Appends at curIndex+1 with insertMode 2, cutting the list to two keyframes;
					// with duration 0 and flags 0 the timer check below removes the old front in
					// this same call, so the change is a cut rather than a blend.
					addCamera(curIndex + 1, shotOrder[shotIndex], tempTarget, tempPosition, tempTarget.length, 0, 0, 0, 0, 2);
					menuTimer = 0;
				}
				break;
			default:
				break;
		}
		
		if (camCounts[cameraMode] > 1)
		{
			// Time is scaled by ShotController.timeScale, so slow motion stretches a segment; the
			// int cast drops fractions, e.g. delta 16 at scale 0.5 adds 8.
			camData[(curIndex + 1)][1] += (int)(GameCanvas2.frameDelta * ShotController.timeScale);
			if (camData[(curIndex + 1)][1] >= camData[(curIndex + 1)][2])
			{
				// The overshoot carries into the next segment: duration 500 and elapsed 510 leave
				// 10 added to the new target's elapsed time after the shift, so segment timing
				// does not drift.
				int diff = camData[(curIndex + 1)][1] - camData[(curIndex + 1)][2];
				removeCamera(curIndex);
				camData[(curIndex + 1)][1] += diff;
			}
		}
		
		
		// Blending needs a queued pair and flag value 1 on the target; otherwise the front
		// keyframe is shown as is and re-aimed from live game state.
		if (camCounts[cameraMode] > 1 && (camFlags[(curIndex + 1)] & 1) != 0)
		{ 
			// Start yaw is wrapped into (-180, 180], then the end yaw moves by 360 so the blend
			// takes the short arc; e.g. start 170 and end -170 differ by 340, so the end becomes
			// 190 and the camera turns 20 degrees.
			while (camPositions[curIndex].z > 180) 
			{
				camPositions[curIndex].z -= 360;
			} 
			while (camPositions[curIndex].z <= -180)
			{
				camPositions[curIndex].z += 360; 
			}
			if (camPositions[curIndex].z - camPositions[curIndex + 1].z > 180)
			{
				camPositions[curIndex + 1].z += 360;
			}
			else if (camPositions[curIndex].z - camPositions[curIndex + 1].z <= -180)
			{
				camPositions[curIndex + 1].z += -360;
			}
			blend = (float)camData[(curIndex + 1)][1] / (float)camData[(curIndex + 1)][2];
			if ((camFlags[(curIndex + 1)] & 2) != 0)
			{
				// Over 3π/2..5π/2 the value 0.5 + 0.5·sin climbs from 0 to 1 with zero slope at
				// both ends; at blend 0.5 it gives 0.5 + 0.5·sin(2π) = 0.5.
				float start = 4.712389f;
				float end = 4.712389f + 3.1415927f;
				// Bit 0x80 eases the view distance; bit 0x40 eases the target; bit 0x10
				// switches the target curve to π/4..3π/4, which starts and ends steeper, about
				// 0.85 to 0.85.
				if ((camFlags[(curIndex + 1)] & 0x80) != 0)
				{
					distanceBlend = 0.5f +  0.5f * (float)Math.sin(start + blend * (end - start));
				}
				else
				{
					distanceBlend = blend;
				}
				// The distance weight is already taken before this switch, so 0x10 changes only
				// the target curve.
				if ((camFlags[(curIndex + 1)] & 0x10) != 0)
				{
					end = 0.7853982f + 1.5707964f;
					start = 0.7853982f;
				}
				if ((camFlags[(curIndex + 1)] & 0x40) != 0)
				{
					targetBlend = 0.5f +  0.5f * (float)Math.sin(start + blend * (end - start));
				}
				else
				{
					targetBlend = blend;
				}
			}
			else
			{
				targetBlend = blend;
				distanceBlend = blend;
			}
			// Pitch and yaw always blend linearly with blend; only target and distance use the
			// eased weights.
			cameraPosition.x = camPositions[curIndex].x + blend
					* (camPositions[curIndex + 1].x - camPositions[curIndex].x);
			cameraPosition.z = camPositions[curIndex].z + blend
					* (camPositions[curIndex + 1].z - camPositions[curIndex].z);
			cameraTarget.x = camTargets[curIndex].x
					+ targetBlend * (camTargets[(curIndex + 1)].x - camTargets[curIndex].x);
			cameraTarget.y = camTargets[curIndex].y
					+ targetBlend * (camTargets[(curIndex + 1)].y - camTargets[curIndex].y);
			cameraTarget.z = camTargets[curIndex].z
					+ targetBlend * (camTargets[(curIndex + 1)].z - camTargets[curIndex].z);
			viewDistance = camDistances[curIndex] + distanceBlend
					* (camDistances[(curIndex + 1)] - camDistances[curIndex]);
		}
		else
		{
			// Types 0, 1, 8, 13, 14 and 15 refresh parts of the front keyframe from game state
			// each frame; any other type is shown with its stored values.
			switch (camData[curIndex][0])
			{
				case 0:
					camTargets[curIndex].set(ShotController.balls[0].position);
					camTargets[curIndex].z -= 20;
					// cameraDistance and aimAngle are on a 4096-per-turn scale; times 0.087890625
					// (360/4096) converts them to degrees, e.g. 2624 gives about 230.6.
					camPositions[curIndex].x = GameCanvas2.cameraDistance * 0.087890625f;
					break;
				case 1:
					camTargets[curIndex].set(ShotController.balls[0].position);
					camPositions[curIndex].x = GameCanvas2.cameraDistance * 0.087890625f;
					camTargets[curIndex].z -= 10;
					break;
				case 8:
					// Follows the selected ball at presetDistance; yaw is 180 minus aimAngle in
					// degrees, so aimAngle 1024 gives 180 - 90 = 90.
					camTargets[curIndex].set(ShotController.balls[GameCanvas2.selectedBall].position);
					camDistances[curIndex] = presetDistance;
					camPositions[curIndex].x = GameCanvas2.cameraDistance * 0.087890625f;
					camPositions[curIndex].z = 180 - GameCanvas2.aimAngle * 0.087890625f;
					break;
				case 13:
					// Keeps the stored z and angles; the distance follows presetDistance, so
					// changes to it show at once.
					camTargets[curIndex].x = 0;
					camTargets[curIndex].y = 0;
					camDistances[curIndex] = presetDistance;
					break;
				case 14:
					// Re-runs preset 14 every frame, so the angles track the current velocity of
					// the hit ball or the aim ball.
					applyShotPreset(14, camTargets[curIndex], camPositions[curIndex], 0);
					// This value is overwritten below by camDistances[curIndex], so the preset's
					// distance does not reach the view on this path.
					viewDistance = camTargets[curIndex].length;
					break;
				case 15:
					camTargets[curIndex].set(ShotController.balls[0].position);
					camTargets[curIndex].z -= 10;
					break;
				default:
					break;
			}
			// Copies the front keyframe unchanged into the live view.
			cameraPosition.x = camPositions[curIndex].x;
			cameraPosition.z = camPositions[curIndex].z;
			cameraTarget.x = camTargets[curIndex].x;
			cameraTarget.y = camTargets[curIndex].y;
			cameraTarget.z = camTargets[curIndex].z;
			viewDistance = camDistances[curIndex];
		}
		
		// A pitch of exactly 0 prints a warning, but the view is still applied.
		if (cameraPosition.x == 0)
		{
			System.out.println("CAMERA SYSTEM OUT OF DATE");
		}
		computeOrbitView(cameraTarget, cameraPosition, viewDistance);
	}
	
	private static boolean dragActive = false;
	private static int dragAccum;
	private static float steerAngle = 0.0f;
	private static long dragPeak;
	
	/**
	 * Applies one frame of aim input. aimDelta is the signed aim delta in 4096-per-turn units; 0
	 * means no input, which lets the camera settle back behind the aim.
	 */
	public final static void steerCamera(int aimDelta)
	{
		// Steering runs when the front keyframe stands alone, or when it is type 5 even during a
		// blend; only type 0 turns the camera, other types just change aimAngle.
		if (camCounts[cameraMode] <= 1 || getShot() == 5)
		{
			if (camData[curIndex][0] == 0)
			{
				if (aimDelta != 0)
				{
					// A new drag starts the accumulator at 300 and each frame adds the squared
					// delta, capped at 1500; e.g. delta 20 gives 300 + 400 = 700 on the first
					// frame.
					if (!dragActive)
					{
						dragActive = true;
						dragAccum = 300;
					}
					dragAccum += aimDelta * aimDelta;
					if (dragAccum > 1500)
					{
						dragAccum = 1500;
					}
					// dragPeak holds the accumulator at the last input frame and is the
					// denominator of the settle ratio below.
					dragPeak = dragAccum;
					GameCanvas2.aimAngle += aimDelta;
					// steerAngle is the camera's lag behind the aim, moving opposite to it: delta
					// 20 moves the aim 20 units and steerAngle by -1.7578125 degrees.
					steerAngle -= aimDelta * 0.087890625f;
				}
				// Lag past ±22.5 degrees goes straight into the keyframe's yaw, so the camera
				// follows at once; e.g. lag 25 adds 2.5 to yaw and keeps 22.5.
				if (steerAngle > 22.5f)
				{
					camPositions[curIndex].z += steerAngle - 22.5f;
					steerAngle = 22.5f;
				}
				else if (steerAngle < -22.5f)
				{
					camPositions[curIndex].z += steerAngle + 22.5f;
					steerAngle = -22.5f;
				}
				else if (aimDelta == 0 && dragAccum > 0)
				{
					// Without input the lag decays: the accumulator falls by the frame delta, the
					// fraction dragAccum/dragPeak of the lag is kept and the rest moves into yaw;
					// e.g. lag 10, peak 700, accumulator 700 to 684 keeps about 9.77 and moves
					// about 0.23.
					dragAccum -= GameCanvas2.frameDelta;
					if (dragAccum < 0)
					{
						dragAccum = 0;
					}
					float pc = (float)dragAccum / (float)dragPeak;
					float rMove = steerAngle - steerAngle * pc;
					steerAngle -= rMove;
					camPositions[curIndex].z += rMove;
				}
				// dragActive clears only once the accumulator is spent, so input during the settle
				// builds on the current value instead of restarting at 300.
				if (dragAccum == 0)
				{
					dragActive = false;
				}
				// Wraps aimAngle by one full turn of 4096 once it reaches ±2048, e.g. 2100 becomes
				// -1996.
				if (GameCanvas2.aimAngle < 2048)
				{
					if (GameCanvas2.aimAngle <= -2048)
					{
						GameCanvas2.aimAngle = GameCanvas2.aimAngle + 4096;
					}
				}
				else
				{
					GameCanvas2.aimAngle = GameCanvas2.aimAngle + -4096;
				}
				// Yaw is wrapped by a single 360 step to stay near -180..180.
				if (camPositions[curIndex].z > 180)
				{
					camPositions[curIndex].z += -360;
				} 
				else if (camPositions[curIndex].z < -180)
				{
					camPositions[curIndex].z += 360;
				}
			}
			else
			{
				// Non-zero types pass the aim delta through without moving the camera.
				GameCanvas2.aimAngle += aimDelta;
			}
		}
	}
	
	/**
	 * Writes pitch (x) and yaw (z) in degrees into outPos and the look-at point into outTarget,
	 * returning the view distance through outTarget.length; unknown preset ids leave both
	 * untouched.
	 */
	private static void applyShotPreset(int presetId, Vec3 outTarget, Vec3 outPos, int orbitItem)
	{
		switch (presetId)
		{
			case 0:
				// Presets 0, 1 and 8 take pitch from cameraDistance and yaw from aimAngle, both
				// 4096 per turn; cameraDistance 2624 with aimAngle 0 gives pitch about 230.6 and
				// yaw 180.
				outPos.x = GameCanvas2.cameraDistance * 0.087890625f;
				outPos.z = 180 - GameCanvas2.aimAngle * 0.087890625f;
				outTarget.length = 100;
				outTarget.x = ShotController.balls[0].position.x;
				outTarget.y = ShotController.balls[0].position.y;
				outTarget.z = ShotController.balls[0].position.z + -20;
				break;
			case 1:
				outPos.x = GameCanvas2.cameraDistance * 0.087890625f;
				outPos.z = 180 - GameCanvas2.aimAngle * 0.087890625f;
				outTarget.length = 50;
				outTarget.x = ShotController.balls[0].position.x;
				outTarget.y = ShotController.balls[0].position.y;
				// "- + 10" is a plain subtraction of 10.
				outTarget.z = ShotController.balls[0].position.z - + 10;
				break;
			case 2:
				// Presets 2 and 3 share pitch, distance and target and differ only by a 180-degree
				// yaw, viewing the point (0, 0, 40) from opposite sides.
				outPos.x = 206.5429688f;
				outPos.z = 0;
				outTarget.length = 450;
				outTarget.x = 0;
				outTarget.y = 0;
				outTarget.z = 40;
				break;
			case 3:
				outPos.x = 206.5429688f;
				outPos.z = 180;
				outTarget.length = 450;
				outTarget.x = 0;
				outTarget.y = 0;
				outTarget.z = 40;
				break;
			case 4:
				outPos.x = 180;
				outPos.z = 0;
				outTarget.length = 375;
				outTarget.x = 0;
				outTarget.y = 0;
				outTarget.z = 0;
				break;
			case 5:
				outPos.x = 180f;
				outPos.z = 0f;
				outTarget.length = 262.5f;
				outTarget.x = 0f;
				// setShot saves this y in overheadTargetY whenever preset 5 is chosen.
				outTarget.y = ShotController.clampedAimBallY();
				outTarget.z = 0f;
				break;
			case 6:
				outPos.x = 230.625f;
				// orbitItem indexes baseAngles and pocketMouths, so it must be within 0..5 and within
				// pocketMouths' bounds.
				outPos.z = baseAngles[orbitItem];
				outTarget.length = 130;
				outTarget.x = GameCanvas2.pocketMouths[orbitItem].x;
				outTarget.y = GameCanvas2.pocketMouths[orbitItem].y;
				outTarget.z = -30;
				break;
			case 8:
				outPos.x = GameCanvas2.cameraDistance * 0.087890625f;
				outPos.z = 180 - GameCanvas2.aimAngle * 0.087890625f;
				// length is assigned after set, so the distance is 50 whatever set copies.
				outTarget.set(ShotController.balls[GameCanvas2.selectedBall].position);
				outTarget.length = 50;
				break;
			case 9:
				outPos.x = 210.9375f;
				// Yaw omits the 180 offset used by presets 0, 1 and 8, so at the same aim this
				// preset faces the opposite way.
				outPos.z = -(float)GameCanvas2.aimAngle * 0.087890625f;
				outTarget.length = 338.75f;
				outTarget.x = ShotController.playerPosition.x;
				outTarget.y = ShotController.playerPosition.y;
				outTarget.z = ShotController.playerPosition.z;
				break;
			case 13:
				outPos.x = 180f;
				outPos.z = 0f;
				outTarget.x = 0f;
				outTarget.y = 0f;
				outTarget.z = 0f;
				outTarget.length = 262.5f;
				break;
			case 14:
				outPos.x = GameCanvas2.cameraDistance * 0.087890625f;
				outTarget.length = 100;
				// hitIndex -1 means no hit ball, so the aim ball is followed; yaw is 180 minus the
				// velocity heading times 57.29578, the degrees-per-radian factor.
				if (GameCanvas2.hitIndex != -1)
				{
					outPos.z = 180 - (float)ScoreManager.atan2(ShotController.balls[GameCanvas2.hitIndex].motion.tmpVelocity.x, ShotController.balls[GameCanvas2.hitIndex].motion.tmpVelocity.y) * 57.29578f;
					outTarget.x = ShotController.balls[GameCanvas2.hitIndex].position.x;
					outTarget.y = ShotController.balls[GameCanvas2.hitIndex].position.y;
					outTarget.z = ShotController.balls[GameCanvas2.hitIndex].position.z + -20;
				}
				else
				{
					outPos.z = 180 - (float)ScoreManager.atan2(GameCanvas2.aimBall.motion.tmpVelocity.x, GameCanvas2.aimBall.motion.tmpVelocity.y) * 57.29578f;
					outTarget.x = GameCanvas2.aimBall.position.x;
					outTarget.y = GameCanvas2.aimBall.position.y;
					outTarget.z = GameCanvas2.aimBall.position.z + -20;
				}
				break;
			case 15:
				outPos.x = 230.625f;
				outPos.z = 90;
				outTarget.length = 100;
				outTarget.x = ShotController.balls[0].position.x;
				outTarget.y = ShotController.balls[0].position.y;
				outTarget.z = ShotController.balls[0].position.z + -20;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Frame time accumulated in mode 4; reset to 0 at each preset cut.
	 */
	public static int menuTimer = 0;
	/**
	 * Position in shotOrder; the first cut moves it from 0 to 1, so shotOrder[0] comes up only
	 * after a wrap.
	 */
	public static int shotIndex = 0;
	
	/**
	 * Turns a camera origin and look-at point into orbit angles: the distance between them goes
	 * into target.length and pitch and yaw in degrees into result.x and result.z.
	 */
	private static void computeAngles(Vec3 origin, Vec3 target, Vec3 result)
	{
		// Vec3.obtain is paired with Vec3.release at the end.
		Vec3 tempDir = Vec3.obtain();
		target.subtract(origin, tempDir);
		target.length = (float) Math.sqrt(tempDir.x * tempDir.x + tempDir.y * tempDir.y + tempDir.z * tempDir.z);
		tempDir.normalize();
		// Pitch is 2π minus asin(-dz), in degrees, with asin in radians as the π terms require: a
		// level direction gives 360 and dz = -1 gives 270.
		result.x = (float)((3.141592653589793 + (3.141592653589793 - ScoreManager.asin(-tempDir.z))) * 360.0 / 6.283185307179586);
		// Yaw falls back to 0 when dx + dy is 0, as for a vertical direction.
		if(tempDir.x + tempDir.y != 0.0F)
			result.z = (float)((ScoreManager.atan2(tempDir.x, -tempDir.y) * 360.0) / 6.283185307179586);
		else
			result.z = 0.0F;
		Vec3.release(tempDir);
	}
	
	/**
	 * Restores the idle view: precomputes pocket yaws, resets aim and pitch, empties each mode's
	 * keyframe list and sets the live view straight from preset 3.
	 */
	public static void resetCamera()
	{
		Vec3[] items = GameCanvas2.pocketCentres;
		for (int i = 0; i < 6; i++)
		{
			// Yaw facing each of the first six items from the table centre; pocketCentres must hold at
			// least six entries.
			baseAngles[i] = (float) (ScoreManager.atan2(-items[i].x, items[i].y) * 360 / 6.283185307179586);
		}
		// 2624 × 0.087890625 gives about 230.6 degrees of pitch for the presets that read
		// cameraDistance.
		GameCanvas2.cameraDistance = 2624;
		GameCanvas2.aimAngle = 0;
		curIndex = 0;
		for(int i = 0; i < 5; ++i)
		{
			camCounts[i] = 0;
		}
		// -1 lies outside camCounts, so setMode must set a mode before updateCamera or any
		// keyframe builder runs.
		cameraMode = -1;
		applyShotPreset(3, cameraTarget, cameraPosition, 0);
		viewDistance = cameraTarget.length;
	}
	
	
	/**
	 * Gives every slot fresh vectors and zeroes times, events, distances and flags; slot types and
	 * event values stay until addCamera overwrites them.
	 */
	public static void clearCameras()
	{
		curIndex = 0;
		for (int i = 0; i < 5; ++i)
		{
			camCounts[i] = 0;
		}
		for (int i = 0; i < MAX_CAMERAS; ++i)
		{
			camData[i][1] = 0;
			camData[i][2] = 0;
			camData[i][3] = 0;
			camTargets[i] = new Vec3(false, false);
			camPositions[i] = new Vec3(false, false);
			camDistances[i] = 0;
			camFlags[i] = 0;
		}
	}

	/**
	 * Picks the next shot from the type of the keyframe that will be active, the blend target when
	 * a pair is queued: 0 goes to 14 (4 in gameMode 2), 14 to 4, 4 to 5 (0 in gameMode 2), 5 to 0,
	 * each over 500; other types do nothing.
	 */
	public static final void startTransition()
	{
		Vec3 target = new Vec3(false, false);
		Vec3 position = new Vec3(false, false);
		int nextType = camData[curIndex][0];
		if (camCounts[cameraMode] > 1)
		{
			nextType = camData[(curIndex + 1)][0];
		}
		if (nextType != 0)
		{
			if (nextType == 14)
			{
				steerAngle = 0.0f;
				dragAccum = 0;
				dragActive = false;
				// setMode(0) restores this shot when ballInHandMode is 2.
				CharacterScreen.cameraShot = 4;
				setShot(4, 500);
			}
			else if (nextType == 4)
			{
				if (GameCanvas2.gameMode != 2)
				{
					setShot(5, 500);
				}
				else
				{
					setShot(0, 500);
				}
			}
			else if (nextType == 5)
			{
				steerAngle = 0f;
				dragAccum = 0;
				dragActive = false;
				CharacterScreen.cameraShot = 0;
				setShot(0, 500);
			}
		}
		else
		{
			steerAngle = 0f;
			dragAccum = 0;
			dragActive = false;
			if (GameCanvas2.gameMode != 2)
			{
				setShot(14, 500);
			}
			else
			{
				setShot(4, 500);
			}
		}
	}

	/**
	 * Removes the front keyframe while the one after it has camType, so the front ends as the last
	 * of that run; at least one keyframe remains, and each removal fires the new front's events.
	 */
	public static final void removeShotsOfType(int camType)
	{
		while (camData[curIndex + 1][0] == camType && camCounts[cameraMode] > 1)
		{
			removeCamera(curIndex);
		}
	}
	
	/**
	 * Mode before the latest setMode; leaving mode 3 or 4 only resets curIndex.
	 */
	public static int prevMode = 0;

	/**
	 * Builds a two-keyframe blend: the first addCamera truncates the list to one slot at curIndex,
	 * and the second appends the preset lasting length.
	 */
	public static final void setShot(int shotType, int length)
	{
		applyShotPreset(shotType, tempTarget, tempPosition, 0);
		if (shotType == 5)
		{
			overheadTargetY = tempTarget.y;
		}
		// The live view, not the old front keyframe, becomes the start, so a shot change during a
		// blend continues from where the camera is.
		addCamera(curIndex, shotType, cameraTarget, cameraPosition, viewDistance, 0, 0, 0, 0, 2);
		// Flags 3 enable blending and easing of the view distance.
		addCamera(getEndIndex(), shotType, tempTarget, tempPosition, tempTarget.length, length, 3, 0, 0, 2);
	}
	
	/**
	 * Copies every field of a slot through Vec3.set, so each slot keeps its own vector objects;
	 * returns early for negative indices or ones above MAX_CAMERAS.
	 */
	private static void copyCamera(int idFrom, int idTo)
	{
		if (idFrom < 0) return;
		if (idFrom > MAX_CAMERAS) return;
		if (idTo < 0) return;
		if (idTo > MAX_CAMERAS) return;
		camData[idTo][1] = camData[idFrom][1];
		camData[idTo][2] = camData[idFrom][2];
		camData[idTo][3] = camData[idFrom][3];
		camData[idTo][4] = camData[idFrom][4];
		camData[idTo][0] = camData[idFrom][0];
		camTargets[idTo].set(camTargets[idFrom]);
		camPositions[idTo].set(camPositions[idFrom]);
		camDistances[idTo] = camDistances[idFrom];
		camFlags[idTo] = camFlags[idFrom];
	}
	
	/**
	 * Chains orbit keyframes across pot slots: the first slot's partner gets a pair from the first
	 * collision time; a slot with the same partner lengthens the current orbit by the time gap,
	 * and a new partner gets a new pair whose first keyframe carries event 64. slots must be
	 * filled up to slotCount, at least one.
	 */
	private static final boolean addTrackCameras(StateNode[] slots, int slotCount)
	{
		int last = lastTrackIndex + 1;
		// Times are hundredths: a first collision time of 1.25 becomes 125, minus pathOffset to
		// land on the keyframe clock.
		int start = (int)(CharacterScreen.getFirstCollisionTime() * 100) - pathOffset;
		int totalPercent = slots[0].getTimeHundredths() - pathOffset;
		int engage = addOrbitCameras(last, start, totalPercent, 1000, slots[0].getPartner(), 0);
		int prev = slots[0].getPartner();
		for (int i = 1; i < slotCount; i++)
		{
			int curPercent = slots[i].getTimeHundredths() - pathOffset;
			if (prev == slots[i].getPartner())
			{
				// Lengthens the current orbit by the gap, e.g. 300 + (450 - 400) = 350;
				// setCameraTiming also zeroes its elapsed time and blend flags.
				setCameraTiming(engage, camData[engage][2] + (curPercent - totalPercent), 0);
			}
			else
			{
				engage = addOrbitCameras(engage + 1, 0, curPercent, 1000, slots[i].getPartner(), 0);
			}
			if (prev != slots[i].getPartner())
			{
				prev = slots[i].getPartner();
				addCameraFlags(engage - 1, 64, 0);
			}
			totalPercent = curPercent;
		}
		return true;
	}
	
	/**
	 * Clears all steering state, dragPeak included, so the next input starts a fresh drag.
	 */
	public static final void resetDrag() {
		dragActive = false;
		dragAccum = 0;
		dragPeak = 0L;
		steerAngle = 0.0f;
	}

	/**
	 * Sets a slot's duration and blend flags and restarts its elapsed time at 0.
	 */
	private static final void setCameraTiming(int id, int time, int flags)
	{
		camData[id][1] = 0;
		camData[id][2] = time;
		camFlags[id] = (byte)flags;
	}
	
	/**
	 * ORs bits into the event flags, keeping existing ones, but replaces the event value.
	 */
	private static final void addCameraFlags(int id, int flags, int val)	
	{
		camData[id][3] |= flags;
		camData[id][4] = val;
	}
	
	/**
	 * Appends an orbit pair around the node's partner: start is the first 256 pair found, or 1000
	 * before the node, and stop is the node time; both shift by pathOffset, so the keyframes last
	 * start and stop - start + 2000, e.g. 400 and 2500 for stop 900.
	 */
	private static final boolean addCameraForTrack(StateNode node)
	{
		int id = CharacterScreen.findPairForward(0, 0, 256);
		int start;
		if (id != -1)
		{
			start = CharacterScreen.getSlot(id).getTimeHundredths();
		}
		else
		{
			start = node.getTimeHundredths() - 1000;
		}
		int stop = node.getTimeHundredths() - pathOffset;
		start -= pathOffset;
		addOrbitCameras(getEndIndex(), start, stop, 2000, node.getPartner(), 0);
		return true;
	}
	
	/**
	 * Appends preset 3 as type 7 with events 384, bits 128 and 256, which on reaching the front
	 * hide the player and clear state 256 on the running node.
	 */
	public static final void addIntroCamera()
	{
		applyShotPreset(3, tempTarget, tempPosition, 0);
		addCamera(getEndIndex(), 7, tempTarget, tempPosition, tempTarget.length, 0, 0, 384, 0, 2);
	}
	
	/**
	 * Opens a slot at index with insertMode 0, then overwrites it with a copy of src; the copy
	 * reads src after the shift, and every caller here passes a src below index, which does not
	 * move.
	 */
	private static int insertCamera(int index, int src)
	{
		addCamera(index, 7, tempTarget, tempPosition, tempTarget.length, 0, 0, 0, 0, 0);
		copyCamera(src, index);
		return index;
	}
	
	/**
	 * Writes two type-11 keyframes with preset 6's view of orbitItem: the first lasts time and the
	 * second totalTime - time + time2, e.g. 200 and 500 - 200 + 1000 = 1300; it returns the second
	 * slot.
	 */
	private static final int addOrbitCameras(int index, int time, int totalTime, int time2, int orbitItem, int flags)
	{
		applyShotPreset(6, tempTarget, tempPosition, orbitItem);
		addCamera(index, 11, tempTarget, tempPosition, tempTarget.length, time, flags, 0, 0, 0);
		return addCamera(index + 1, 11, tempTarget, tempPosition, tempTarget.length, totalTime - time + time2, 0, 0, 0, 0);
	}
	
	/**
	 * Temporarily projects with a candidate view to test whether query is on screen with the given
	 * radius, then restores the live view so rendering is unaffected.
	 */
	private static boolean isVisibleFrom(Vec3 angles, Vec3 target, float distance, Vec3 query, float radius)
	{
		computeOrbitView(target, angles, distance);
		boolean isVisible = isOnScreen(query, radius, GameCanvas2.centerX, GameCanvas2.centerX);
		computeOrbitView(cameraTarget, cameraPosition, viewDistance);
		return isVisible;
	}
	
	private static void setCameraDistance(int id, float distance)
	{
		camDistances[id] = distance;
	}
	
	/**
	 * Offsets a slot's pitch and yaw in degrees with no wrap; the blend code handles the wrap.
	 */
	private static void nudgeCamera(int id, float pitchDelta, float yawDelta)
	{
		camPositions[id].x += pitchDelta;
		camPositions[id].z += yawDelta;
	}
	
	/**
	 * Type of the front keyframe, the shot shown or blended from.
	 */
	public static final int getShot()
	{
		return camData[curIndex][0];
	}
	
	/**
	 * First slot past the current list; appending there with insertMode 2 grows the list by one.
	 */
	private static int getEndIndex()
	{
		return curIndex + camCounts[cameraMode];
	}
	
	public static float overheadTargetY;
	/**
	 * Distance used by types 8 and 13 while no pair is blending.
	 */
	public static float presetDistance = 50.0f;
	
	/**
	 * Splits the segment ending at index: a new keyframe placed blend of the way from index-1 to
	 * index takes index, lasting blend of its duration, and the original moves to index+1 with the
	 * rest, e.g. 1000 at 0.25 gives 250 and 750. index is returned unchanged when it is curIndex
	 * or not below camCounts[cameraMode].
	 */
	private static final int interpolateCamera(int index, float blend)
	{
		if (index == curIndex)
		{
			return index;
		}
		else if (index >= camCounts[cameraMode])
		{
			return index;
		}
		else
		{
			int offset = index - 1;
			// Shifts the stored yaw of index by 360 so the split lies on the short arc, the same
			// rule as in updateCamera.
			if (camPositions[offset].z - camPositions[index].z > 180)
			{
				camPositions[index].z += 360;
			}
			else if (camPositions[offset].z - camPositions[index].z <= -180)
			{
				camPositions[index].z += -360;
			}
			camPositions[index].subtract(camPositions[offset], tempPosition);
			camTargets[index].subtract(camTargets[offset], tempTarget);
			// The distance difference rides in tempTarget.length so it is scaled and offset along
			// with the vectors.
			tempTarget.length = camDistances[index] - camDistances[offset];
			// Truncated duration of the new keyframe, e.g. (int)(1000 × 0.25) = 250.
			int t = (int)(camData[index][2] * blend);
			tempPosition.scale(blend);
			tempTarget.scale(blend);
			tempTarget.length *= blend;
			tempPosition.add(camPositions[offset]);
			tempTarget.add(camTargets[offset]);
			tempTarget.length += camDistances[offset];
			return addCamera(index, camData[offset][0], tempTarget, tempPosition, tempTarget.length, t, camFlags[index], 0, 0, 0);
		}
	}

	// insertMode 0 shifts the following cameras up, 2 truncates the list at index, 1 leaves the count unchanged
	private static int addCamera(int index, int type, Vec3 target, Vec3 position, float distance, int time, int flags, int eventFlags, int eventValue, int insertMode)
	{
		if (index < MAX_CAMERAS)
		{
			if (insertMode == 0)
			{
				// Shifts from the last keyframe down to index so no slot is overwritten before it
				// is copied; the slot pushed forward from index loses time from its duration,
				// keeping later timing fixed, e.g. inserting 250 before a 1000-long keyframe
				// leaves it 750.
				for (int i = (curIndex + camCounts[cameraMode] - 1); i >= index; i--)
				{
					if (i == MAX_CAMERAS) continue;
					// With curIndex 0, slot 30 is not copied into 31; mode 3 starts its list at
					// slot 30.
					if (i == 30 && curIndex == 0) continue;
					copyCamera(i, i + 1);
					if (i == index)
					{
						camData[i + 1][2] -= time;
					}
				}
			}
			camData[index][1] = 0;
			camData[index][2] = time;
			camData[index][3] = eventFlags;
			camData[index][4] = eventValue;
			camData[index][0] = type;
			camTargets[index].set(target);
			camPositions[index].set(position);
			camDistances[index] = distance;
			camFlags[index] = (byte)flags;
			// insertMode 2 sets the count to the slots before index, dropping everything from
			// index onward before the increment counts the new keyframe.
			if (insertMode == 2)
			{
				camCounts[cameraMode] = index - curIndex;
			}
			// insertMode 1 overwrites in place and leaves the count as it is.
			if (insertMode != 1)
			{
				++camCounts[cameraMode];
			}
			return index;
		}
		return -1;
	}
	
	/**
	 * Removes a keyframe inside the active range by shifting later slots down, fires the event
	 * bits of the keyframe now at curIndex, then decrements the count; indices outside the range
	 * are ignored.
	 */
	private static void removeCamera(int index)
	{
		if (index >= curIndex && index <= curIndex + camCounts[cameraMode] - 1)
		{
			while (index < curIndex + camCounts[cameraMode] - 1)
			{
				copyCamera(index + 1, index);
				index++;
			}
			// Bit 1 clears 8192 on the current command; 2 and 1024 clear 8192 and 4 clears 512 on
			// the running node; 32, 8 and 16 call setSlowMotion with 0, 1 and 2 in that order; 64
			// restores balls; 256 clears 256; 512 inserts a half-orbit; 128 hides the player.
			if (camData[curIndex][3] != 0)
			{
				int flags = camData[curIndex][3];
				if ((flags & 1) != 0)
				{
					StateNode command = CharacterScreen.getCurrentCommand();
					if (command != null)
					{
						command.removeState(8192);
					}
				}
				if ((flags & 2) != 0)
				{
					StateNode command = CharacterScreen.getRunningNode();
					if (command != null)
					{
						command.removeState(8192);
					}
				}
				if ((flags & 4) != 0)
				{
					StateNode command = CharacterScreen.getRunningNode();
					if (command != null)
					{
						command.removeState(512);
					}
				}
				if ((flags & 32) != 0)
				{
		            ShotController.setSlowMotion(0);
				}
				if ((flags & 8) != 0)
				{
		            ShotController.setSlowMotion(1);
				}
				if ((flags & 16) != 0)
				{
		            ShotController.setSlowMotion(2);
				}
				if ((flags & 64) != 0)
				{
					GameCanvas2.restoreBalls();
				}
				if ((flags & 1024) != 0)
				{
					StateNode command = CharacterScreen.getRunningNode();
					if (command != null)
					{
						command.removeState(8192);
					}
				}
				if ((flags & 256) != 0)
				{
					StateNode command = CharacterScreen.getRunningNode();
					if (command != null)
					{
						command.removeState(256);
					}
				}
				if ((flags & 512) != 0)
				{
					// Copies the front to curIndex+1 as a 5000-long blend with flags 147 (values
					// 1, 2, 0x10 and 0x80), turned 180 degrees in yaw; when interpolateCamera
					// splits, its midpoint takes halfOrbit and the turned copy moves up one, so
					// the distance and the event clear below apply to the midpoint.
					int halfOrbit = insertCamera(curIndex + 1, curIndex);
					setCameraTiming(halfOrbit, 5000, 147);
					nudgeCamera(halfOrbit, 0.0f, 180.0f);
					interpolateCamera(halfOrbit, 0.5f);
					setCameraDistance(halfOrbit, 338.75f);
					camData[halfOrbit][3] = 0;
				}
				if ((flags & 128) != 0)
				{
					ShotController.playerVisible = false;
				}
			}
			--camCounts[cameraMode];
		}
	}
	
	/**
	 * Sets the mode and, except when leaving mode 3 or 4, where only curIndex resets, rebuilds its
	 * list: mode 0 blends from the live view to a preset, mode 1 scripts keyframes from
	 * CharacterScreen's slots and ball state, mode 2 builds an approach and half-orbit, mode 3
	 * holds the live view from slot 30.
	 */
	public static final void setMode(int mode)
	{
		Vec3 presetTarget = new Vec3(false, false);
		Vec3 presetPosition = new Vec3(false, false);
		prevMode = cameraMode;
		cameraMode = mode;
		if (prevMode == 4 || prevMode == 3)
		{
			curIndex = 0;
		}
		else
		{
			switch (cameraMode)
			{
				case 0:
					{
						curIndex = 0;
						camCounts[cameraMode] = 0;
						resetDrag();
						// Preset 3 by default, or the saved CharacterScreen.cameraShot when
						// ballInHandMode is 2.
						int shotType = 3;
						if (GameCanvas2.ballInHandMode == 2)
						{
							shotType = CharacterScreen.cameraShot;
						}
						applyShotPreset(shotType, presetTarget, presetPosition, 0);
						// The first keyframe captures the live view so the blend starts where the
						// camera is.
						addCamera(getEndIndex(), shotType, cameraTarget, cameraPosition, viewDistance, 0, 0, 0, 0, 2);
						// Flags 195 set bits 1, 2, 0x40 and 0x80, a fully eased blend; event 2
						// clears state 8192 on the running node when reached.
						addCamera(getEndIndex(), shotType, presetTarget, presetPosition, presetTarget.length, 500, 195, 2, 0, 2);
					}
					break;
				case 1:
					{
						curIndex = 0;
						camCounts[cameraMode] = 0;
						GameCanvas2.clearTimer(9);
						// Both builders return true, so the result is a chase shot on a break and
						// a flyby otherwise; the random draw only decides which call builds the
						// flyby.
						if (ShotController.playerVisible)
						{
							boolean shotBuilt = false;
							Random rnd = new Random();
							float chance = rnd.nextFloat();
							if (CharacterScreen.isBreak())
							{
								shotBuilt = buildChaseShot();
							}
							if (chance < 0.3f && !shotBuilt)
							{
								shotBuilt = buildFlyby();
							}
							if (chance < 0.6f && !shotBuilt)
							{
								shotBuilt = false;
							}
							if (!shotBuilt)
							{
								if (CharacterScreen.isBreak())
								{
									shotBuilt = buildChaseShot();
								}
								if (!shotBuilt)
								{
									shotBuilt = false;
								}
							}
							if (!shotBuilt)
							{
								shotBuilt = buildFlyby();
							}
						}
						else
						{
							// Holds the live view as two type-7 keyframes; the second lasts
							// shotProgress, and its event 1024 clears 8192 on the running node
							// when it reaches the front.
							addCamera(getEndIndex(), 7, cameraTarget, cameraPosition, viewDistance, 0, 0, 0, 0, 2);
							int camIndex = addCamera(getEndIndex(), 7, cameraTarget, cameraPosition, viewDistance, ShotController.shotProgress(), 0, 0, 0, 2);
							addCameraFlags(camIndex, 1024, 0);
							lastTrackIndex = camIndex;
						}
						// Sums the durations of the keyframes queued so far; curIndex is 0 here.
						int queuedTime = 0;
						for (int i = 0; i < camCounts[cameraMode]; ++i)
						{
							if (camData[i][0] == -1 || -1 == -1)
							{
								queuedTime += camData[i][2];
							}
						}
						int progress = ShotController.shotProgress();
						int lead = 0;
						if (!ShotController.playerVisible)
						{
							lead = 0;
						}
						else
						{
							lead = 750;
						}
						// pathOffset maps slot times onto the keyframe clock: it is queued
						// duration minus shot progress, minus 750 when the player is shown to
						// allow the lead-in.
						pathOffset = queuedTime - (progress + lead);
						// Without aimAssist it scripts either the lag path, when getLagNode is
						// set, or cameras chosen by the number of pots.
						if (!GameCanvas2.aimAssist)
						{
							if (CharacterScreen.getLagNode() != null)
							{
								// hasStop stays true only when the first 512 pair has partner 3
								// and either no later 512 pair follows, or the next has partner 0,
								// lag distance above 39024 and no further 512 pair after it.
								boolean hasStop = true;
								StateNode start = null;
								StateNode stop = null;
								int forceID = CharacterScreen.findPairForward(0, 0, 512);
								if (forceID != -1)
								{
									start = CharacterScreen.getSlot(forceID);
									if (CharacterScreen.getSlotPartner(forceID) == 3)
									{
										int newID = CharacterScreen.findPairForward(forceID + 1, 0, 512);
										if (newID != -1)
										{
											if (CharacterScreen.getSlotPartner(newID) == 0 && (CharacterScreen.getLagDistance(CharacterScreen.getTurnPlayer()) > 39024.0f))
											{
												stop = CharacterScreen.getSlot(newID);
												if (CharacterScreen.findPairForward(newID + 1, 0, 512) != -1)
												{
													hasStop = false;
												}
											}
											else
											{
												hasStop = false;
											}
										}
									}
									else
									{
										hasStop = false;
									}
								}
								else
								{
									hasStop = false;
								}
								if (hasStop && (CharacterScreen.getLagDistance(CharacterScreen.getTurnPlayer()) > 21680.0f))
								{
									// Defaults to physicsAccum in hundredths; with a stop slot it
									// is getValue(2)/256 in hundredths, e.g. 512 gives 200.
									int startTime = (int)(ShotController.physicsAccum * 100.0f);
									Vec3 targetPos = new Vec3(false, false);
									targetPos.set(GameCanvas2.focusPoint);
									if (stop != null)
									{
										startTime = (int)(stop.getValue(2) / 256.0f * 100.0f);
										targetPos.set(stop.getData());
									}
									// The camera point stays at preset 6's orbit spot for item 1;
									// computeAngles aims it first at the start slot, then at
									// targetPos, giving two keyframes from one place.
									applyShotPreset(6, tempTarget, tempPosition, 1);
									Vec3 currentPos = new Vec3(false, false);
									computeOffsetView(tempPosition, tempTarget, tempTarget.length, currentPos);
									tempTarget.set(start.getData());
									computeAngles(currentPos, tempTarget, tempPosition);
									addCamera(getEndIndex(), 7, tempTarget, tempPosition, tempTarget.length, (int)(CharacterScreen.getSlotTime(forceID) * 100.0f), 0, 0, 0, 0);
									tempTarget.set(targetPos);
									computeAngles(currentPos, tempTarget, tempPosition);
									// Lasts the time from the start slot to startTime, blended
									// linearly with flag 1.
									addCamera(getEndIndex(), 7, tempTarget, tempPosition, tempTarget.length, (int)(startTime - CharacterScreen.getSlotTime(forceID) * 100.0f), 1, 0, 0, 0);
									// Beyond 37940 two type-15 keyframes follow, both with event
									// 128 that hides the player, ending on preset 3 after 4000.
									if (CharacterScreen.getLagDistance(CharacterScreen.getTurnPlayer()) > 37940.0f)
									{
										applyShotPreset(15, tempTarget, tempPosition, 0);
										addCamera(getEndIndex(), 15, tempTarget, tempPosition, tempTarget.length, 0, 0, 128, 0, 0);
										applyShotPreset(3, tempTarget, tempPosition, 0);
										addCamera(getEndIndex(), 15, tempTarget, tempPosition, tempTarget.length, 4000, 0, 128, 0, 0);
									}
								}
							}
							else
							{
								try
								{
									// No pots orbits a predicted ball near a pocket, one pot
									// builds a single-pot shot, and more chain orbits across all
									// pots; each break leaves the switch case.
									int forcedCount = CharacterScreen.countOwnPots() + CharacterScreen.countForeignPots();
									if (forcedCount == 0)
									{
										StateNode node = null;
										// Walks predictions until a slot's ball has a near-pocket
										// contact; id is that contact's slot.
										int slotID = CharacterScreen.findNextPrediction(0);
										int id = -1;
										while (slotID > -1)
										{
											node = CharacterScreen.getSlot(slotID);
											id = CharacterScreen.findNearPocketContact(node.getBall());
											if (id != -1)
											{
												break;
											}
											slotID = CharacterScreen.findNextPrediction(slotID + 1);
											if (slotID == -1)
											{
												break;
											}
										}
										if (slotID != -1 && id != -1)
										{
											StateNode node2 = CharacterScreen.getSlot(id);
											int ballStart = node.getTimeHundredths() - pathOffset;
											int ballStop = node2.getTimeHundredths();
											addOrbitCameras(getEndIndex(), ballStart, ballStop, 2000, node.getPartner(), 0);
										}
										break;
									}
									if (forcedCount == 1)
									{
										boolean shouldAdd = false;
										int linkedSlot = CharacterScreen.findNextPot(0);
										if (linkedSlot != -1)
										{
											StateNode node = CharacterScreen.getSlot(linkedSlot);
											if (camData[0][0] != 6)
											{
												Random rnd = new Random();
												rnd.nextFloat();
												int ballID = node.getBall();
												rnd.nextFloat();
												int startID = CharacterScreen.findPairForward(0, 0, 256);
												// For ball 0 a preset-1 keyframe comes first, then
												// an orbit pair; a second pair is inserted before
												// the first pair's second keyframe, starting at
												// findPairBackward(-5, 0, 0) when a 0 pair exists,
												// else at half of slotTime, e.g. 400 >> 1 = 200.
												if (ballID == 0)
												{
													applyShotPreset(1, tempTarget, tempPosition, 0);
													addCamera(getEndIndex(), 1, tempTarget, tempPosition, tempTarget.length, 0, 0, 0, 0, 0);
													int slotTime = (int)(CharacterScreen.getSlotTime(linkedSlot) * 100.0f);
													int stopID = CharacterScreen.findPairForward(0, 0, 0);
													int engage = addOrbitCameras(getEndIndex(), slotTime, slotTime, 2000, CharacterScreen.getSlotPartner(linkedSlot), 0);
													if (stopID != -1)
													{
														addOrbitCameras(engage - 1, (int)(CharacterScreen.getSlotTime(CharacterScreen.findPairBackward(-5, 0, 0)) * 100.0f), slotTime, 2000, CharacterScreen.getSlotPartner(linkedSlot), 0);
													}
													else
													{
														addOrbitCameras(engage - 1, slotTime >> 1, slotTime, 2000, CharacterScreen.getSlotPartner(linkedSlot), 0);
													}
												}
												else if (startID != -1)
												{
													float chance = rnd.nextFloat();
													// Bonus pots outside a break or foul trace the ball
													// backward through paired slots on a one-in-three
													// draw; otherwise they get addCameraForTrack.
													if (node.isBonus() && !CharacterScreen.isBreak() && !CharacterScreen.isFoul())
													{
														if (chance < 0.33f)
														{
															int linkValue = node.getBall();
															int startSlot = CharacterScreen.findPairBackward(-5, linkValue, 0);
															int oldStart = node.getTimeHundredths() - pathOffset;
															StateNode startSlotNode = CharacterScreen.getSlot(startSlot);
															int stop = startSlotNode.getTimeHundredths() - pathOffset;
															// start is midway between the node and its start
															// slot, e.g. 1000 - ((1000 - 600) >> 1) = 800.
															int start = node.getTimeHundredths() - (node.getTimeHundredths() - startSlotNode.getTimeHundredths() >> 1);
															int engage = addOrbitCameras(getEndIndex(), start, oldStart, 1000, node.getPartner(), 1);
															int splitIndex = engage - 1;
															addCameraFlags(engage - 1, 32, 0);
															// Each pass splits the current keyframe at
															// start/oldStart2, aims the new keyframe at the
															// slot's position at distance 100 and steps to the
															// previous paired slot, following getPairedValue for
															// slots with bit 0x100; it ends once no slot is
															// found.
															while (true)
															{
																int oldStart2 = start;
																start = stop;
																if (startSlot <= -1)
																{
																	break;
																}
																if ((CharacterScreen.getSlot(startSlot).flags & 0x100) == 0)
																{
																	splitIndex = interpolateCamera(splitIndex, (float)start / oldStart2);
																	camTargets[splitIndex].set(CharacterScreen.getSlotPosition(startSlot));
																	camDistances[splitIndex] = 100.0f;
																}
																else
																{
																	splitIndex = interpolateCamera(splitIndex, (float)start / oldStart2);
																	camTargets[splitIndex].set(CharacterScreen.getSlotPosition(startSlot));
																	camDistances[splitIndex] = 100.0f;
																	linkValue = CharacterScreen.getPairedValue(startSlot, linkValue);
																}
																startSlot = CharacterScreen.findPairBackward(startSlot - 1, linkValue, 0);
																if (startSlot != -1)
																{
																	stop = (int)(CharacterScreen.getSlotTime(startSlot) * 100.0f);
																}
																else
																{
																	stop = start;
																}
															}
															// Event 16 calls setSlowMotion(2) when this keyframe
															// reaches the front.
															addCameraFlags(lastTrackIndex + 1, 16, 0);
															shouldAdd = true;
														}
														if (chance < 0.66f && !shouldAdd)
														{
															shouldAdd = false;
														}
														if (!shouldAdd)
														{
															addCameraForTrack(node);
														}
													}
													else
													{
														if (chance < 0.33f)
														{
															shouldAdd = addCameraForTrack(node);
														}
														if (chance < 0.66f && !shouldAdd)
														{
															if (ShotController.playerVisible && camData[lastTrackIndex][0] != 3 && camData[lastTrackIndex][0] != 2)
															{
																shouldAdd = false;
															}
															else
															{
																shouldAdd = false;
															}
														}
														if (!shouldAdd)
														{
															boolean push = false;
															float slideChance = new Random().nextFloat();
															// push turns the final view toward the node's data
															// point when the node time exceeds 1000 hundredths.
															if (node.getTimeHundredths() > 1000)
															{
																push = true;
															}
															int orbitItem = node.getPartner();
															Vec3 orbitPos = new Vec3(false, false);
															// The camera point comes from preset 6 for the
															// node's partner and is aimed at the node's ball.
															applyShotPreset(6, tempTarget, tempPosition, orbitItem);
															computeOffsetView(tempPosition, tempTarget, tempTarget.length, orbitPos);
															tempTarget.set(ShotController.balls[node.getBall()].position);
															computeAngles(orbitPos, tempTarget, tempPosition);
															// The shot is used only when the player position,
															// cuePosA and the node's ball all project on screen
															// from the candidate view.
															if (isVisibleFrom(tempPosition, tempTarget, tempTarget.length, ShotController.playerPosition, -6.640625f))
															{
																if (isVisibleFrom(tempPosition, tempTarget, tempTarget.length, ShotController.cuePosA, 0.0f))
																{
																	if (isVisibleFrom(tempPosition, tempTarget, tempTarget.length, ShotController.balls[node.getBall()].position, 0.0f))
																	{
																		// Half the draws with the player shown restart the
																		// list at slot 0 holding this view, split the
																		// progress+750 span so its first 750 carries event
																		// 4, then ease to the node over its time and hold
																		// 1000; e.g. progress 1250 gives split 0.375, so 750
																		// then 1250.
																		if (slideChance < 0.5f)
																		{
																			if (ShotController.playerVisible)
																			{
																				addCamera(0, 10, tempTarget, tempPosition, tempTarget.length, 0, 0, 0, 0, 2);
																				int trackCam = addCamera(getEndIndex(), 10, tempTarget, tempPosition, tempTarget.length, ShotController.shotProgress() + 750, 0, 0, 0, 2);
																				addCameraFlags(trackCam, 1024, 0);
																				float endPercent = 750.0f / (ShotController.shotProgress() + 750);
																				int engage = interpolateCamera(trackCam, endPercent);
																				addCameraFlags(engage, 4, 0);
																				if (push)
																				{
																					tempTarget.set(node.getData());
																					computeAngles(orbitPos, tempTarget, tempPosition);
																				}
																				addCamera(getEndIndex(), 6, tempTarget, tempPosition, tempTarget.length, node.getTimeHundredths(), 3, 0, 0, 2);
																				addCamera(getEndIndex(), 6, tempTarget, tempPosition, tempTarget.length, 1000, 0, 0, 0, 2);
																				shouldAdd = true;
																			}
																		}
																	}
																}
															}
														}
														if (!shouldAdd)
														{
															addCameraForTrack(node);
														}
													}
												}
											}
										}
										break;
									}
									// Collects up to countPots slots by repeated findNextPot;
									// addTrackCameras returns true, so it runs exactly once
									// whichever way the draw falls.
									boolean shouldAdd = false;
									Random rnd = new Random();
									int count = 0;
									rnd.nextFloat();
									int linkedCount = CharacterScreen.countPots();
									StateNode[] slots = new StateNode[linkedCount];
									int slotID = 0;
									while (slotID > -1 && count < linkedCount)
									{
										slotID = CharacterScreen.findNextPot(slotID);
										if (slotID != -1)
										{
											slots[count] = CharacterScreen.getSlot(slotID);
											count++;
											slotID++;
										}
									}
									if (rnd.nextFloat() < 0.66f)
									{
										shouldAdd = addTrackCameras(slots, linkedCount);
									}
									if (!shouldAdd)
									{
										addTrackCameras(slots, linkedCount);
									}
									break;
								}
								catch (Throwable ze)
								{
									// A failure while scripting prints its trace and keeps the
									// keyframes built so far.
									ze.printStackTrace();
									break;
								}
							}
						}
					}
					break;
				case 2:
					// Builds once on entering mode 2: a far view at 1355, a 1000-long approach to
					// 846.875 pitched 10 lower, a copy turned 180 degrees over 5000 and split with
					// its midpoint at 338.75; events 513 on the last keyframe fire bit 1 and a
					// further half-orbit when it reaches the front.
					if (cameraMode != prevMode)
					{
						curIndex = 0;
						tempTarget.set(0.0f, 0.0f, -20.0f);
						tempPosition.x = 260.0f;
						tempPosition.z = 180.0f;
						addCamera(0, 7, tempTarget, tempPosition, 1355.0f, 0, 0, 0, 0, 2);
						int easeIn = addCamera(getEndIndex(), 7, tempTarget, tempPosition, 846.875f, 1000, 147, 1, 0, 2);
						nudgeCamera(easeIn, -10.0f, 0.0f);
						int easeOut = insertCamera(getEndIndex(), easeIn);
						nudgeCamera(easeOut, 0.0f, 180.0f);
						setCameraDistance(easeOut, 677.5f);
						setCameraTiming(easeOut, 5000, 147);
						interpolateCamera(easeOut, 0.5f);
						setCameraDistance(easeOut, 338.75f);
						addCameraFlags(getEndIndex() - 1, 513, 0);
					}
					break;
				case 3:
					// Uses slots from 30 on, holding the live view as a single keyframe.
					curIndex = 30;
					camCounts[cameraMode] = 0;
					addCamera(getEndIndex(), 7, cameraTarget, cameraPosition, viewDistance, 0, 0, 0, 0, 2);
					break;
				default:
					return;
			}
		}
	}
	
	/**
	 * Builds a side view on ball 0 whose span is progress plus 750 plus the first collision time,
	 * split into lead-in, progress and the rest; e.g. progress 1250 and collision 2.0 give 2200,
	 * cut into 750 with event 4, 1250 with event 1024 and 200 as type 7. Always returns true.
	 */
	private static final boolean buildChaseShot()
	{
		Random rnd = new Random();
		float firstTime = rnd.nextFloat();
		int time = ShotController.shotProgress() + 750;
		firstTime = rnd.nextFloat();
		firstTime = CharacterScreen.getFirstCollisionTime();
		// getFirstCollisionTime of -1 means no value, so only the lead-in plus progress is used.
		if (firstTime != -1.0f)
		{
			time = (int)(firstTime * 100.0f) + time;
		}
		float progressSplit = ShotController.shotProgress() / (time - 750.0f);
		tempTarget.set(ShotController.balls[0].position);
		// Target x is pinned to 0 while y and z follow ball 0.
		tempTarget.x = 0;
		tempPosition.x = 246.09375f;
		tempPosition.z = 0;
		int camIndex = addCamera(0, 10, tempTarget, tempPosition, 338.75f, 0, 0, 0, 0, 2);
		lastTrackIndex = camIndex;
		camIndex = insertCamera(getEndIndex(), camIndex);
		setCameraTiming(camIndex, time, 0);
		float leadInSplit = 750.0f / time;
		interpolateCamera(camIndex, leadInSplit);
		addCameraFlags(camIndex, 4, 0);
		++camIndex;
		interpolateCamera(camIndex, progressSplit);
		addCameraFlags(camIndex, 1024, 0);
		++camIndex;
		lastTrackIndex = camIndex;
		camData[camIndex][0] = 7;
		return true;
	}
	
	/**
	 * Builds an approach on ball 0 from a random pitch and distance, turned ±90 degrees on 60
	 * percent of draws, then either a drifting copy or a cut to preset 2 or 3, lasting progress
	 * plus 750 and split at the 750 lead-in. Always returns true.
	 */
	private static final boolean buildFlyby()
	{
		float yawOffset = 0.0f;
		Random rnd = new Random();
		float driftSign = 1.0f;
		float chance = rnd.nextFloat();
		if (chance < 0.5f)
		{
			driftSign = 1.0f;
		}
		else
		{
			driftSign = -1.0f;
		}
		int time = ShotController.shotProgress() + 750;
		float rise = rnd.nextFloat();
		// rise scales distance from 338.75 to 508.125 and pitch from 2350 to 2700 units, about
		// 206.5 to 237.3 degrees.
		float startDistance = 338.75f + 169.375f * rise;
		tempTarget.set(ShotController.balls[0].position);
		tempPosition.x = (2350.0f + 350.0f * rise) * 0.087890625f;
		tempPosition.z = GameCanvas2.aimAngle * 0.087890625f;
		int camIndex = addCamera(0, 10, tempTarget, tempPosition, startDistance, 0, 0, 0, 0, 2);
		lastTrackIndex = camIndex;
		chance = rnd.nextFloat();
		if (chance < 0.3f)
		{
			yawOffset = 90.0f;
			// A side turn fixes the drift direction opposite to it: +90 drifts negative, -90
			// positive.
			driftSign = -1.0f;
		}
		else if (chance < 0.6)
		{
			yawOffset = -90.0f;
			driftSign = 1.0f;
		}
		nudgeCamera(camIndex, 0.0f, yawOffset);
		chance = rnd.nextFloat();
		// Drifts pitch up to 350 units and yaw up to 90 degrees scaled by chance, e.g. 0.8 adds
		// about 24.6 pitch and 72 yaw.
		if (chance > 0.5f)
		{
			++camIndex;
			int engage = insertCamera(camIndex, camIndex - 1);
			float pitchDrift = 350.0f * chance * 0.087890625f;
			// Drift yaw up to 90 degrees, with direction set by driftSign.
			float yawDrift = 90.0f * chance * driftSign;
			nudgeCamera(engage, pitchDrift, yawDrift);
			setCameraTiming(engage, time, 1);
			addCameraFlags(engage, 0, 0);
			lastTrackIndex = camIndex;
		}
		else
		{
			int overheadPreset = 2;
			// A positive cuePosA.y picks preset 3, yaw 180, over preset 2, yaw 0.
			if (ShotController.cuePosA.y > 0.0f)
			{
				overheadPreset = 3;
			}


			applyShotPreset(overheadPreset, tempTarget, tempPosition, 0);
			// Appended with flag 1 for a linear blend over the whole span.
			camIndex = addCamera(getEndIndex(), 10, tempTarget, tempPosition, tempTarget.length, time, 1, 0, 0, 0);
			lastTrackIndex = camIndex;
		}
		addCameraFlags(camIndex, 1024, 0);
		// Splits the final segment after the 750-unit lead-in; flag 4 there clears state 512 on
		// the running node.
		float leadInSplit = 750.0f / time;
		interpolateCamera(camIndex, leadInSplit);
		addCameraFlags(camIndex, 4, 0);
		++camIndex;
		lastTrackIndex = camIndex;
		return true;
	}
}
