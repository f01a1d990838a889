package unnamed;

import java.util.Random;

/**
 * Keyframe store and driver for the shot camera. Each slot holds a type (camData[i][0]), elapsed
 * time (1), duration (2), event flags fired on removal (3) with their value (4), a target, an
 * orbit position (x as pitch degrees, z as yaw degrees), a roll/distance value and blend flags.
 */
final public class CameraDirector extends Projection {
	private static final int MAX_CAMERAS = 35;
	public static int curIndex;
	
	// camera modes
	public static int cameraMode = 0;

	private static int lastTrackIndex = 0;
	private static Vec3 cameraTarget = new Vec3(false, false);
	private static float easeB;
	private static float cameraRoll;
	private static float blend;
	
	private static int pathOffset = 0;
	
	public static Vec3 temp1 = new Vec3(false, false);
	public static int[] camCounts = new int[5];
	/**
	 * Columns are 0 type, 1 elapsed, 2 duration, 3 event flags, 4 event value; column 3 and 4 are
	 * read only when the slot becomes curIndex in removeCamera.
	 */
	public static int[][] camData = new int[MAX_CAMERAS][7];
	/**
	 * Slots are allocated by clearCameras, which must run before any other method here or setFrom
	 * calls on these arrays fail with null elements.
	 */
	public static Vec3[] camTargets = new Vec3[MAX_CAMERAS];
	public static Vec3[] camPositions = new Vec3[MAX_CAMERAS];
	/**
	 * Holds the third view parameter passed to computeBallView; presets store a distance here
	 * through Vec3.length, so it acts as a zoom distance rather than an angle.
	 */
	public static float[] camRolls = new float[MAX_CAMERAS];
	
	private static Vec3 tempTarget = new Vec3(false, false);
	
	private static float defaultRoll;

	public static Vec3 cameraPos2 = new Vec3(false, false);
	
	/**
	 * Preset ids cycled by the idle menu camera in mode 4; the two 6 entries orbit effect 0 with
	 * different previous shots.
	 */
	public static final int[] shotOrder = new int[] { 2, 4, 6, 3, 0, 6 };
	private static float[] baseAngles = new float[6];
	public static byte[] camFlags = new byte[MAX_CAMERAS];
	
	/**
	 * Advances the active keyframe pair by one frame and pushes the resulting view into
	 * computeBallView. With fewer than two keyframes the current one is re-aimed from live game
	 * state instead of blended.
	 */
	public final static void updateCamera()
	{
		switch (cameraMode)
		{
			case 4:
				// coinCount is used as the frame's elapsed time here and in the blend timer, so
				// every 3000 units the menu camera cuts to the next preset.
				menuTimer += GameCanvas2.frameDelta;
				if (menuTimer > 3000)
				{
					shotIndex++;
					if (shotIndex >= shotOrder.length)
					{
						shotIndex = 0;
					}
					applyShotPreset(shotOrder[shotIndex], tempTarget, temp1, 0);
					// insertMode 2 truncates the queue after curIndex + 1, so the menu keeps at
					// most one pending shot with zero duration, which the blend step below
					// consumes on the same frame.
					addCamera2(curIndex + 1, shotOrder[shotIndex], tempTarget, temp1, tempTarget.length, 0, 0, 0, 0, 2);
					menuTimer = 0;
				}
				break;
			default:
				break;
		}
		
		if (camCounts[cameraMode] > 1)
		{
			// Elapsed time on the incoming keyframe is scaled by ShotController.timeScale, so slow
			// motion stretches camera moves too.
			camData[(curIndex + 1)][1] += (int)(GameCanvas2.frameDelta * ShotController.timeScale);
			if (camData[(curIndex + 1)][1] >= camData[(curIndex + 1)][2])
			{
				// Carry the overshoot into the next segment: after removeCamera shifts slots down,
				// curIndex + 1 is the following keyframe and gets the leftover time so segment
				// boundaries don't drift.
				int diff = camData[(curIndex + 1)][1] - camData[(curIndex + 1)][2];
				removeCamera(curIndex);
				camData[(curIndex + 1)][1] += diff;
			}
		}
		
		
		// Flag bit 1 on the incoming keyframe enables blending; without it the camera holds the
		// current keyframe even while time advances.
		if (camCounts[cameraMode] > 1 && (camFlags[(curIndex + 1)] & 1) != 0)
		{ 
			// Yaw of the outgoing keyframe is wrapped into (-180, 180] and the incoming yaw is
			// shifted by 360 so the blend takes the short way round, e.g. 170 to -170 becomes 170
			// to 190.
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
			// Duration 0 makes this 0/0 or x/0 in float, giving NaN or infinity; callers avoid it
			// since a zero-duration incoming keyframe is removed above before this runs.
			blend = (float)camData[(curIndex + 1)][1] / (float)camData[(curIndex + 1)][2];
			if ((camFlags[(curIndex + 1)] & 2) != 0)
			{
				// Start and end of 3π/2 and 5π/2 make 0.5 + 0.5·sin run from 0 to 1 with zero
				// slope at both ends, an ease-in-out of blend.
				float start = 4.712389f;
				float end = 4.712389f + 3.1415927f;
				// Bit 0x80 eases the roll/distance value; bit 0x40 eases the target; bit 0x10
				// switches the target curve to π/4..3π/4, which starts and ends steeper, about
				// 0.85 to 0.85.
				if ((camFlags[(curIndex + 1)] & 0x80) != 0)
				{
					cameraRoll = 0.5f +  0.5f * (float)Math.sin(start + blend * (end - start));
				}
				else
				{
					cameraRoll = blend;
				}
				if ((camFlags[(curIndex + 1)] & 0x10) != 0)
				{
					end = 0.7853982f + 1.5707964f;
					start = 0.7853982f;
				}
				if ((camFlags[(curIndex + 1)] & 0x40) != 0)
				{
					easeB = 0.5f +  0.5f * (float)Math.sin(start + blend * (end - start));
				}
				else
				{
					easeB = blend;
				}
			}
			else
			{
				easeB = blend;
				cameraRoll = blend;
			}
			// Only pitch and yaw (x and z) of the orbit position are used; y is ignored
			// throughout.
			cameraPos2.x = camPositions[curIndex].x + blend
					* (camPositions[curIndex + 1].x - camPositions[curIndex].x);
			cameraPos2.z = camPositions[curIndex].z + blend
					* (camPositions[curIndex + 1].z - camPositions[curIndex].z);
			cameraTarget.x = camTargets[curIndex].x
					+ easeB * (camTargets[(curIndex + 1)].x - camTargets[curIndex].x);
			cameraTarget.y = camTargets[curIndex].y
					+ easeB * (camTargets[(curIndex + 1)].y - camTargets[curIndex].y);
			cameraTarget.z = camTargets[curIndex].z
					+ easeB * (camTargets[(curIndex + 1)].z - camTargets[curIndex].z);
			defaultRoll = camRolls[curIndex] + cameraRoll
					* (camRolls[(curIndex + 1)] - camRolls[curIndex]);
		}
		else
		{
			// Static keyframe: certain types follow live objects each frame so the camera stays on
			// a moving ball or the aim direction.
			switch (camData[curIndex][0])
			{
				case 0:
					camTargets[curIndex].set(ShotController.balls[0].position);
					camTargets[curIndex].z -= 20;
					// screenOffsetB and aimAngle are on a 4096-per-turn scale; times 0.087890625
					// (360/4096) converts them to degrees, e.g. 2624 gives about 230.6.
					camPositions[curIndex].x = GameCanvas2.cameraDistance * 0.087890625f;
					break;
				case 1:
					camTargets[curIndex].set(ShotController.balls[0].position);
					camPositions[curIndex].x = GameCanvas2.cameraDistance * 0.087890625f;
					camTargets[curIndex].z -= 10;
					break;
				case 8:
					camTargets[curIndex].set(ShotController.balls[GameCanvas2.selectedBall].position);
					camRolls[curIndex] = presetRoll;
					camPositions[curIndex].x = GameCanvas2.cameraDistance * 0.087890625f;
					// aimAngle is turned into the yaw opposite the aim direction so the camera
					// sits behind the shot.
					camPositions[curIndex].z = 180 - GameCanvas2.aimAngle * 0.087890625f;
					break;
				case 13:
					camTargets[curIndex].x = 0;
					camTargets[curIndex].y = 0;
					camRolls[curIndex] = presetRoll;
					break;
				case 14:
					applyShotPreset(14, camTargets[curIndex], camPositions[curIndex], 0);
					// This value is overwritten below by camRolls[curIndex], so the preset's
					// distance does not reach the view on this path.
					defaultRoll = camTargets[curIndex].length;
					break;
				case 15:
					camTargets[curIndex].set(ShotController.balls[0].position);
					camTargets[curIndex].z -= 10;
					break;
				default:
					break;
			}
			cameraPos2.x = camPositions[curIndex].x;
			cameraPos2.z = camPositions[curIndex].z;
			cameraTarget.x = camTargets[curIndex].x;
			cameraTarget.y = camTargets[curIndex].y;
			cameraTarget.z = camTargets[curIndex].z;
			defaultRoll = camRolls[curIndex];
		}
		
		// A zero pitch is taken as a sign that no keyframe has filled the slot.
		if (cameraPos2.x == 0)
		{
			System.out.println("CAMERA SYSTEM OUT OF DATE");
		}
		computeBallView(cameraTarget, cameraPos2, defaultRoll);
	}
	
	private static boolean dragActive = false;
	private static int dragAccum;
	private static float steerAngle = 0.0f;
	private static long dragPeak;
	
	/**
	 * Applies one frame of aim input. state is the signed aim delta in 4096-per-turn units; 0
	 * means no input, which lets the camera settle back behind the aim.
	 */
	public final static void steerCamera(int state)
	{
		// Steering only applies when the camera is parked on one keyframe or on type 5.
		if (camCounts[cameraMode] <= 1 || getShot() == 5)
		{
			if (camData[curIndex][0] == 0)
			{
				if (state != 0)
				{
					if (!dragActive)
					{
						dragActive = true;
						// A new drag starts at 300 and grows by state² per frame, capped at 1500;
						// this is the time budget for the camera to catch up after release.
						dragAccum = 300;
					}
					dragAccum += state * state;
					if (dragAccum > 1500)
					{
						dragAccum = 1500;
					}
					dragPeak = dragAccum;
					GameCanvas2.aimAngle += state;
					// The camera lags the aim by up to 22.5 degrees; past that the excess moves
					// the camera yaw directly.
					steerAngle -= state * 0.087890625f;
				}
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
				else if (state == 0 && dragAccum > 0)
				{
					dragAccum -= GameCanvas2.frameDelta;
					if (dragAccum < 0)
					{
						dragAccum = 0;
					}
					// Once input stops, the remaining lag shrinks with dragAccum/dragPeak, e.g.
					// 750/1500 keeps half of steerAngle and moves the camera by the other half.
					float pc = (float)dragAccum / (float)dragPeak;
					float rMove = steerAngle - steerAngle * pc;
					steerAngle -= rMove;
					camPositions[curIndex].z += rMove;
				}
				if (dragAccum == 0)
				{
					dragActive = false;
				}
				// Keeps aimAngle within [-2048, 2048), one turn of 4096, with a single wrap per
				// call, so an input larger than 4096 can leave it out of range.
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
				// Single wrap of yaw; enough because each frame changes it by at most a few
				// degrees.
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
				GameCanvas2.aimAngle += state;
			}
		}
	}
	
	/**
	 * Writes a fixed or state-derived shot into outTarget (look point, with Vec3.length used as
	 * view distance) and outPos (x pitch, z yaw in degrees). extra selects the orbited item for
	 * preset 6. Unknown ids leave both outputs untouched.
	 */
	private static void applyShotPreset(int presetId, Vec3 outTarget, Vec3 outPos, int extra)
	{
		switch (presetId)
		{
			case 0:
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
				// Evaluates as z - 10.
				outTarget.z = ShotController.balls[0].position.z - + 10;
				break;
			case 2:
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
				outTarget.y = ShotController.clampedCueAngle();
				outTarget.z = 0f;
				break;
			case 6:
				outPos.x = 230.625f;
				// extra indexes baseAngles and effectList, so it must be within 0..5 and within
				// effectList's bounds.
				outPos.z = baseAngles[extra];
				outTarget.length = 130;
				outTarget.x = GameCanvas2.pocketMouths[extra].x;
				outTarget.y = GameCanvas2.pocketMouths[extra].y;
				outTarget.z = -30;
				break;
			case 8:
				outPos.x = GameCanvas2.cameraDistance * 0.087890625f;
				outPos.z = 180 - GameCanvas2.aimAngle * 0.087890625f;
				outTarget.set(ShotController.balls[GameCanvas2.selectedBall].position);
				outTarget.length = 50;
				break;
			case 9:
				outPos.x = 210.9375f;
				outPos.z = -(float)GameCanvas2.aimAngle * 0.087890625f;
				outTarget.length = 338.75f;
				outTarget.x = ShotController.cueTarget.x;
				outTarget.y = ShotController.cueTarget.y;
				outTarget.z = ShotController.cueTarget.z;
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
				if (GameCanvas2.hitIndex != -1)
				{
					// 57.29578 converts radians to degrees; the camera yaw is set from the hit
					// ball's heading so it looks along the ball's travel.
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
	
	public static int menuTimer = 0;
	public static int shotIndex = 0;
	
	/**
	 * Derives the orbit angles (x pitch, z yaw in degrees) of origin as seen from target and
	 * stores the distance in target.length.
	 */
	private static void computeAngles(Vec3 origin, Vec3 target, Vec3 result)
	{
		Vec3 tempDir = Vec3.obtain();
		target.subtract(origin, tempDir);
		target.length = (float) Math.sqrt(tempDir.x * tempDir.x + tempDir.y * tempDir.y + tempDir.z * tempDir.z);
		tempDir.normalize();
		// The pitch term reduces to 360 minus asin(-dz) in degrees, staying near 360 for level
		// views.
		result.x = (float)((3.141592653589793 + (3.141592653589793 - ScoreManager.asin(-tempDir.z))) * 360.0 / 6.283185307179586);
		// The yaw fallback only triggers when x + y sums to zero, which includes cases like (1,
		// -1) as well as a straight-down view.
		if(tempDir.x + tempDir.y != 0.0F)
			result.z = (float)((ScoreManager.atan2(tempDir.x, -tempDir.y) * 360.0) / 6.283185307179586);
		else
			result.z = 0.0F;
		Vec3.release(tempDir);
	}
	
	/**
	 * Prepares per-item orbit yaws and a default overhead view; cameraMode is set to -1 so no
	 * keyframe queue is active until setMode runs.
	 */
	public static void resetCamera()
	{
		Vec3[] shots = GameCanvas2.pocketCentres;
		for (int i = 0; i < 6; i++)
		{
			// Yaw facing each of the first six items from the table centre; itemList must hold at
			// least six entries.
			baseAngles[i] = (float) (ScoreManager.atan2(-shots[i].x, shots[i].y) * 360 / 6.283185307179586);
		}
		GameCanvas2.cameraDistance = 2624;
		GameCanvas2.aimAngle = 0;
		curIndex = 0;
		for(int i = 0; i < 5; ++i)
		{
			camCounts[i] = 0;
		}
		cameraMode = -1;
		applyShotPreset(3, cameraTarget, cameraPos2, 0);
		// Distance from preset 3, 450.
		defaultRoll = cameraTarget.length;
		defaultRoll = cameraTarget.length;
	}
	
	
	/**
	 * Clears timings and reallocates every slot's vectors. Type (column 0) and event value (column
	 * 4) are left as they were.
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
			camRolls[i] = 0;
			camFlags[i] = 0;
		}
	}

	/**
	 * Chooses the follow-up shot for the keyframe being left or, when a blend is running, the one
	 * being approached. Each setShot replaces the queue tail with a 500-unit blend.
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
				CharacterScreen.mode = 4;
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
				CharacterScreen.mode = 0;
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
	 * Drops consecutive incoming keyframes of one type; curIndex stays, later slots shift down
	 * onto curIndex + 1.
	 */
	public static final void removeShotsOfType(int camType)
	{
		while (camData[curIndex + 1][0] == camType && camCounts[cameraMode] > 1)
		{
			removeCamera(curIndex);
		}
	}
	
	public static int prevMode = 0;

	/**
	 * Queues a blend from the current view to preset shotType over length time units. The first
	 * call overwrites slot curIndex with the live view and truncates, so any pending keyframes are
	 * discarded.
	 */
	public static final void setShot(int shotType, int length)
	{
		applyShotPreset(shotType, tempTarget, temp1, 0);
		if (shotType == 5)
		{
			orbitAngle = tempTarget.y;
		}
		addCamera2(curIndex, shotType, cameraTarget, cameraPos2, defaultRoll, 0, 0, 0, 0, 2);
		// Flags 3 enable blending and easing of the roll/distance value.
		addCamera2(getEndIndex(), shotType, tempTarget, temp1, tempTarget.length, length, 3, 0, 0, 2);
	}
	
	/**
	 * Bounds allow index MAX_CAMERAS itself, which is one past the end of the arrays.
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
		camRolls[idTo] = camRolls[idFrom];
		camFlags[idTo] = camFlags[idFrom];
	}
	
	/**
	 * Builds orbit shots for each linked slot in turn. Consecutive slots orbiting the same item
	 * extend the current shot's duration instead of adding a new one; a change of item marks the
	 * previous keyframe with event 64.
	 */
	private static final boolean addTrackCameras(StateNode[] slots, int slotCount)
	{
		int last = lastTrackIndex + 1;
		int start = (int)(CharacterScreen.getFirstFloat() * 100) - pathOffset;
		// Times here are slot percents times 100 less pathOffset, so they line up with the
		// keyframe clock started in setMode mode 1.
		int totalPercent = slots[0].getPercent() - pathOffset;
		int engage = addOrbitCameras(last, start, totalPercent, 1000, slots[0].getValueOne(), 0);
		int prev = slots[0].getValueOne();
		for (int i = 1; i < slotCount; i++)
		{
			int curPercent = slots[i].getPercent() - pathOffset;
			if (prev == slots[i].getValueOne())
			{
				setCameraTiming(engage, camData[engage][2] + (curPercent - totalPercent), 0);
			}
			else
			{
				engage = addOrbitCameras(engage + 1, 0, curPercent, 1000, slots[i].getValueOne(), 0);
			}
			if (prev != slots[i].getValueOne())
			{
				prev = slots[i].getValueOne();
				addCameraFlags(engage - 1, 64, 0);
			}
			totalPercent = curPercent;
		}
		return true;
	}
	
	public static final void resetDrag() {
		dragActive = false;
		dragAccum = 0;
		dragPeak = 0L;
		steerAngle = 0.0f;
	}

	/**
	 * Resets elapsed time too, so the keyframe starts its segment from zero.
	 */
	private static final void setCameraTiming(int id, int time, int flags)
	{
		camData[id][1] = 0;
		camData[id][2] = time;
		camFlags[id] = (byte)flags;
	}
	
	/**
	 * Flags are OR-ed in but the value is replaced.
	 */
	private static final void addCameraFlags(int id, int flags, int val)	
	{
		camData[id][3] |= flags;
		camData[id][4] = val;
	}
	
	private static final boolean addCameraForTrack(StateNode node)
	{
		// Starts the orbit either at a found entry or 1000 units before the node.
		int id = CharacterScreen.packEntry(0, 0, 256);
		int start;
		if (id != -1)
		{
			start = CharacterScreen.getSlot(id).getPercent();
		}
		else
		{
			start = node.getPercent() - 1000;
		}
		int stop = node.getPercent() - pathOffset;
		start -= pathOffset;
		addOrbitCameras(getEndIndex(), start, stop, 2000, node.getValueOne(), 0);
		return true;
	}
	
	public static final void addIntroCamera()
	{
		applyShotPreset(3, tempTarget, temp1, 0);
		addCamera2(getEndIndex(), 7, tempTarget, temp1, tempTarget.length, 0, 0, 384, 0, 2);
	}
	
	/**
	 * Adds a slot at index shifting later ones up, then overwrites it with a copy of src. The
	 * shift subtracts time 0, so durations are unchanged.
	 */
	private static int insertCamera(int index, int src)
	{
		addCamera2(index, 7, tempTarget, temp1, tempTarget.length, 0, 0, 0, 0, 0);
		copyCamera(src, index);
		return index;
	}
	
	/**
	 * Adds a zero-to-time arrival on the item orbit and a hold for the remainder plus time2.
	 * Returns the index of the second keyframe, so callers use the result - 1 for the first.
	 */
	private static final int addOrbitCameras(int index, int time, int totalTime, int time2, int orbItem, int flags)
	{
		applyShotPreset(6, tempTarget, temp1, orbItem);
		addCamera2(index, 11, tempTarget, temp1, tempTarget.length, time, flags, 0, 0, 0);
		return addCamera2(index + 1, 11, tempTarget, temp1, tempTarget.length, totalTime - time + time2, 0, 0, 0, 0);
	}
	
	/**
	 * Temporarily projects with a candidate view to test whether query is on screen at the given
	 * depth, then restores the live view so rendering is unaffected.
	 */
	private static boolean moveCamera(Vec3 targetInit, Vec3 targetFinal, float rotZ, Vec3 query, float depth)
	{
		computeBallView(targetFinal, targetInit, rotZ);
		boolean isVisible = isOnScreen(query, depth, GameCanvas2.centerX, GameCanvas2.centerX);
		computeBallView(cameraTarget, cameraPos2, defaultRoll);
		return isVisible;
	}
	
	private static void setCameraRoll(int id, float roll)
	{
		camRolls[id] = roll;
	}
	
	private static void nudgeCamera(int id, float rollFrom, float rollTo)
	{
		camPositions[id].x += rollFrom;
		camPositions[id].z += rollTo;
	}
	
	public static final int getShot()
	{
		return camData[curIndex][0];
	}
	
	private static int getEndIndex()
	{
		return curIndex + camCounts[cameraMode];
	}
	
	public static float orbitAngle;
	public static float presetRoll = 50.0f;
	
	/**
	 * Splits the segment ending at index at fraction blend by inserting a new keyframe at index
	 * whose state is the lerp from index - 1. Its duration is blend times the original and the
	 * original keeps the remainder through the shift. Returns index unchanged when there is no
	 * previous keyframe in the queue.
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
			// Yaw is unwrapped first so the midpoint follows the short arc.
			if (camPositions[offset].z - camPositions[index].z > 180)
			{
				camPositions[index].z += 360;
			}
			else if (camPositions[offset].z - camPositions[index].z <= -180)
			{
				camPositions[index].z += -360;
			}
			camPositions[index].subtract(camPositions[offset], temp1);
			camTargets[index].subtract(camTargets[offset], tempTarget);
			tempTarget.length = camRolls[index] - camRolls[offset];
			int t = (int)(camData[index][2] * blend);
			temp1.scale(blend);
			tempTarget.scale(blend);
			tempTarget.length *= blend;
			temp1.add(camPositions[offset]);
			tempTarget.add(camTargets[offset]);
			tempTarget.length += camRolls[offset];
			return addCamera2(index, camData[offset][0], tempTarget, temp1, tempTarget.length, t, camFlags[index], 0, 0, 0);
		}
	}

	// insertMode 0 shifts the following cameras up, 2 truncates the list at index, 1 leaves the count unchanged
	private static int addCamera2(int index, int state, Vec3 target, Vec3 position, float roll, int time, int flags, int eventFlags, int eventValue, int insertMode)
	{
		// Indices at or past MAX_CAMERAS are refused and -1 returned; callers that use the result
		// as an index fail on it.
		if (index < MAX_CAMERAS)
		{
			if (insertMode == 0)
			{
				// Shifting runs from the top down so no slot is overwritten before it is copied;
				// the subtraction gives the old keyframe at index only what remains of its
				// duration.
				for (int i = (curIndex + camCounts[cameraMode] - 1); i >= index; i--)
				{
					if (i == MAX_CAMERAS) continue;
					// Slot 31 holds the mode 3 queue that starts at curIndex 30, so the shift
					// skips copying into it when the main queue is active.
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
			camData[index][0] = state;
			camTargets[index].set(target);
			camPositions[index].set(position);
			camRolls[index] = roll;
			camFlags[index] = (byte)flags;
			if (insertMode == 2)
			{
				// Truncating sets the count so index is the last live slot, dropping anything
				// after it.
				camCounts[cameraMode] = index - curIndex;
			}
			if (insertMode != 1)
			{
				++camCounts[cameraMode];
			}
			return index;
		}
		new StringBuffer().append("addCamera() - illegal index: ").append(index).toString();
		return -1;
	}
	
	/**
	 * Pops the keyframe at index by shifting later slots down, then fires the event flags of the
	 * slot that now sits at curIndex. Indices outside the live range are ignored.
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
			if (camData[curIndex][3] != 0)
			{
				int flags = camData[curIndex][3];
				int val = camData[curIndex][4];
				if ((flags & 1) != 0)
				{
					StateNode command = CharacterScreen.getCurrentSlot();
					if (command != null)
					{
						command.removeState(8192);
					}
				}
				if ((flags & 2) != 0)
				{
					StateNode command = CharacterScreen.getPrimaryCommand();
					if (command != null)
					{
						command.removeState(8192);
					}
				}
				if ((flags & 4) != 0)
				{
					StateNode command = CharacterScreen.getPrimaryCommand();
					if (command != null)
					{
						command.removeState(512);
					}
				}
				if ((flags & 32) != 0)
				{
		            new StringBuffer().append("Cam Event changing speed: ").append(flags).toString();
		            ShotController.setSlowMotion(0);
				}
				if ((flags & 8) != 0)
				{
		            new StringBuffer().append("Cam Event changing speed: ").append(flags).toString();
		            ShotController.setSlowMotion(1);
				}
				if ((flags & 16) != 0)
				{
		            new StringBuffer().append("Cam Event changing speed: ").append(flags).toString();
		            ShotController.setSlowMotion(2);
				}
				if ((flags & 64) != 0)
				{
					new StringBuffer().append("Setting frame: ").append(val).toString();
					GameCanvas2.restoreBalls();
				}
				if ((flags & 1024) != 0)
				{
					StateNode command = CharacterScreen.getPrimaryCommand();
					if (command != null)
					{
						command.removeState(8192);
					}
				}
				if ((flags & 256) != 0)
				{
					StateNode command = CharacterScreen.getPrimaryCommand();
					if (command != null)
					{
						command.removeState(256);
					}
				}
				if ((flags & 512) != 0)
				{
					// Event 512 inserts a 5000-unit half-orbit: a copy of the current keyframe is
					// rotated 180 degrees in yaw, split at its midpoint, and given distance
					// 338.75.
					int highFx = insertCamera(curIndex + 1, curIndex);
					setCameraTiming(highFx, 5000, 147);
					nudgeCamera(highFx, 0.0f, 180.0f);
					interpolateCamera(highFx, 0.5f);
					setCameraRoll(highFx, 338.75f);
					camData[highFx][3] = 0;
				}
				if ((flags & 128) != 0)
				{
					ShotController.shotReady = false;
				}
			}
			--camCounts[cameraMode];
		}
	}
	
	/**
	 * Switches camera mode and builds that mode's keyframe queue. Leaving mode 3 or 4 only rewinds
	 * curIndex and builds nothing.
	 */
	public static final void setMode(int mode)
	{
		Vec3 temp2 = new Vec3(false, false);
		Vec3 temp3 = new Vec3(false, false);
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
						int shotType = 3;
						if (GameCanvas2.ballInHandMode == 2)
						{
							shotType = CharacterScreen.mode;
						}
						applyShotPreset(shotType, temp2, temp3, 0);
						addCamera2(getEndIndex(), shotType, cameraTarget, cameraPos2, defaultRoll, 0, 0, 0, 0, 2);
						// Flags 195 set bits 1, 2, 0x40 and 0x80, a fully eased blend; event 2
						// clears state 8192 on the primary command when reached.
						addCamera2(getEndIndex(), shotType, temp2, temp3, temp2.length, 500, 195, 2, 0, 2);
					}
					break;
				case 1:
					{
						curIndex = 0;
						camCounts[cameraMode] = 0;
						GameCanvas2.clearTimer(9);
						if (ShotController.shotReady)
						{
							boolean isValidPos = false;
							Random rnd = new Random();
							float chance = rnd.nextFloat();
							float phys = ShotController.physicsAccum;
							if (CharacterScreen.hasBit18Again())
							{
								isValidPos = buildChaseShot();
							}
							if (chance < 0.3f && !isValidPos)
							{
								isValidPos = buildFlyby();
							}
							if (chance < 0.6f && !isValidPos)
							{
								isValidPos = false;
							}
							if (!isValidPos)
							{
								if (CharacterScreen.hasBit18Again())
								{
									isValidPos = buildChaseShot();
								}
								if (!isValidPos)
								{
									isValidPos = false;
								}
							}
							if (!isValidPos)
							{
								isValidPos = buildFlyby();
							}
						}
						else
						{
							addCamera2(getEndIndex(), 7, cameraTarget, cameraPos2, defaultRoll, 0, 0, 0, 0, 2);
							int camIndex = addCamera2(getEndIndex(), 7, cameraTarget, cameraPos2, defaultRoll, ShotController.shotProgress(), 0, 0, 0, 2);
							addCameraFlags(camIndex, 1024, 0);
							lastTrackIndex = camIndex;
						}
						int allTime = 0;
						for (int i = 0; i < camCounts[cameraMode]; ++i)
						{
							if (camData[i][0] == -1 || -1 == -1)
							{
								allTime += camData[i][2];
							}
						}
						int shorty = ShotController.shotProgress();
						int lead = 0;
						if (!ShotController.shotReady)
						{
							lead = 0;
						}
						else
						{
							lead = 750;
						}
						// pathOffset maps slot times onto the keyframe clock: it is queued
						// duration minus shot progress, minus 750 when a shot is ready to allow
						// the lead-in.
						pathOffset = allTime - (shorty + lead);
						if (!GameCanvas2.aimAssist)
						{
							if (CharacterScreen.getSecondarySlot() != null)
							{
								boolean hasStop = true;
								StateNode start = null;
								StateNode stop = null;
								int forceID = CharacterScreen.packEntry(0, 0, 512);
								if (forceID != -1)
								{
									start = CharacterScreen.getSlot(forceID);
									if (CharacterScreen.getSlotValue(forceID) == 3)
									{
										int newID = CharacterScreen.packEntry(forceID + 1, 0, 512);
										if (newID != -1)
										{
											if (CharacterScreen.getSlotValue(newID) == 0 && (CharacterScreen.getTertiaryValue(CharacterScreen.getPrimaryOrZero()) > 39024.0f))
											{
												stop = CharacterScreen.getSlot(newID);
												if (CharacterScreen.packEntry(newID + 1, 0, 512) != -1)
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
								if (hasStop && (CharacterScreen.getTertiaryValue(CharacterScreen.getPrimaryOrZero()) > 21680.0f))
								{
									new Random();
									int startTime = (int)(ShotController.physicsAccum * 100.0f);
									Vec3 targetPos = new Vec3(false, false);
									targetPos.set(GameCanvas2.focusPoint);
									if (stop != null)
									{
										startTime = (int)(stop.getValue(2) / 256.0f * 100.0f);
										targetPos.set(stop.getData());
									}
									applyShotPreset(6, tempTarget, temp1, 1);
									Vec3 currentPos = new Vec3(false, false);
									computeOffsetView(temp1, tempTarget, tempTarget.length, currentPos);
									tempTarget.set(start.getData());
									computeAngles(currentPos, tempTarget, temp1);
									addCamera2(getEndIndex(), 7, tempTarget, temp1, tempTarget.length, (int)(CharacterScreen.getSlotFloat(forceID) * 100.0f), 0, 0, 0, 0);
									tempTarget.set(targetPos);
									computeAngles(currentPos, tempTarget, temp1);
									addCamera2(getEndIndex(), 7, tempTarget, temp1, tempTarget.length, (int)(startTime - CharacterScreen.getSlotFloat(forceID) * 100.0f), 1, 0, 0, 0);
									if (CharacterScreen.getTertiaryValue(CharacterScreen.getPrimaryOrZero()) > 37940.0f)
									{
										applyShotPreset(15, tempTarget, temp1, 0);
										addCamera2(getEndIndex(), 15, tempTarget, temp1, tempTarget.length, 0, 0, 128, 0, 0);
										applyShotPreset(3, tempTarget, temp1, 0);
										addCamera2(getEndIndex(), 15, tempTarget, temp1, tempTarget.length, 4000, 0, 128, 0, 0);
									}
								}
							}
							else
							{
								try
								{
									int forcedCount = CharacterScreen.countEnabledItems() + CharacterScreen.countRequiredItems();
									if (forcedCount == 0)
									{
										StateNode node = null;
										int saveID = CharacterScreen.countFlagged(0);
										int id = -1;
										while (saveID > -1)
										{
											node = CharacterScreen.getSlot(saveID);
											id = CharacterScreen.countStatus(node.getValueZero());
											if (id != -1)
											{
												break;
											}
											saveID = CharacterScreen.countFlagged(saveID + 1);
											if (saveID == -1)
											{
												break;
											}
										}
										if (saveID != -1 && id != -1)
										{
											StateNode node2 = CharacterScreen.getSlot(id);
											int ballStart = node.getPercent() - pathOffset;
											int ballStop = node2.getPercent();
											addOrbitCameras(getEndIndex(), ballStart, ballStop, 2000, node.getValueOne(), 0);
										}
										// break leaves the enclosing switch case, so only one of
										// the forcedCount branches runs.
										break;
									}
									if (forcedCount == 1)
									{
										boolean shouldAdd = false;
										int nSlot = CharacterScreen.findLinkedItem(0);
										if (nSlot != -1)
										{
											StateNode node = CharacterScreen.getSlot(nSlot);
											if (camData[0][0] != 6)
											{
												Random rnd = new Random();
												rnd.nextFloat();
												int ballID = node.getValueZero();
												rnd.nextFloat();
												int startID = CharacterScreen.packEntry(0, 0, 256);
												if (ballID == 0)
												{
													applyShotPreset(1, tempTarget, temp1, 0);
													addCamera2(getEndIndex(), 1, tempTarget, temp1, tempTarget.length, 0, 0, 0, 0, 0);
													int slotTime = (int)(CharacterScreen.getSlotFloat(nSlot) * 100.0f);
													int stopID = CharacterScreen.packEntry(0, 0, 0);
													int engage = addOrbitCameras(getEndIndex(), slotTime, slotTime, 2000, CharacterScreen.getSlotPartner(nSlot), 0);
													if (stopID != -1)
													{
														addOrbitCameras(engage - 1, (int)(CharacterScreen.getSlotFloat(CharacterScreen.findPairBackward(-5, 0, 0)) * 100.0f), slotTime, 2000, CharacterScreen.getSlotPartner(nSlot), 0);
													}
													else
													{
														addOrbitCameras(engage - 1, slotTime >> 1, slotTime, 2000, CharacterScreen.getSlotPartner(nSlot), 0);
													}
												}
												else if (startID != -1)
												{
													float chance = rnd.nextFloat();
													if (node.isBonus() && !CharacterScreen.hasBit18() && !CharacterScreen.hasBit6())
													{
														if (chance < 0.33f)
														{
															int linkValue = node.getValueZero();
															int startSlot = CharacterScreen.findPairBackward(-5, linkValue, 0);
															int oldStart = node.getPercent() - pathOffset;
															StateNode oldSN = CharacterScreen.getSlot(startSlot);
															int stop = oldSN.getPercent() - pathOffset;
															int start = node.getPercent() - (node.getPercent() - oldSN.getPercent() >> 1);
															int engage = addOrbitCameras(getEndIndex(), start, oldStart, 1000, node.getValueOne(), 1);
															int nEngage = engage - 1;
															addCameraFlags(engage - 1, 32, 0);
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
																	// Each slot back along the link chain splits the
																	// orbit segment at the ratio of successive times and
																	// retargets the new keyframe onto that slot's action
																	// point.
																	nEngage = interpolateCamera(nEngage, (float)start / oldStart2);
																	camTargets[nEngage].set(CharacterScreen.getSlotAction(startSlot));
																	camRolls[nEngage] = 100.0f;
																}
																else
																{
																	nEngage = interpolateCamera(nEngage, (float)start / oldStart2);
																	camTargets[nEngage].set(CharacterScreen.getSlotAction(startSlot));
																	camRolls[nEngage] = 100.0f;
																	linkValue = CharacterScreen.getPairedValue(startSlot, linkValue);
																}
																startSlot = CharacterScreen.findPairBackward(startSlot - 1, linkValue, 0);
																if (startSlot != -1)
																{
																	stop = (int)(CharacterScreen.getSlotFloat(startSlot) * 100.0f);
																}
																else
																{
																	stop = start;
																}
															}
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
															if (ShotController.shotReady && camData[lastTrackIndex][0] != 3 && camData[lastTrackIndex][0] != 2)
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
															if (node.getPercent() > 1000)
															{
																push = true;
															}
															int nSlotSample = node.getValueOne();
															Vec3 orbitPos = new Vec3(false, false);
															applyShotPreset(6, tempTarget, temp1, nSlotSample);
															computeOffsetView(temp1, tempTarget, tempTarget.length, orbitPos);
															tempTarget.set(ShotController.balls[node.getValueZero()].position);
															computeAngles(orbitPos, tempTarget, temp1);
															// The shot is used only when the cue target, cue
															// position and the node's ball all project on screen
															// from the candidate view.
															if (moveCamera(temp1, tempTarget, tempTarget.length, ShotController.cueTarget, -6.640625f))
															{
																if (moveCamera(temp1, tempTarget, tempTarget.length, ShotController.cuePosA, 0.0f))
																{
																	if (moveCamera(temp1, tempTarget, tempTarget.length, ShotController.balls[node.getValueZero()].position, 0.0f))
																	{
																		if (slideChance < 0.5f)
																		{
																			if (ShotController.shotReady)
																			{
																				addCamera2(0, 10, tempTarget, temp1, tempTarget.length, 0, 0, 0, 0, 2);
																				int trackCam = addCamera2(getEndIndex(), 10, tempTarget, temp1, tempTarget.length, ShotController.shotProgress() + 750, 0, 0, 0, 2);
																				addCameraFlags(trackCam, 1024, 0);
																				// 750 is the lead-in; e.g. progress 2250 gives 0.25,
																				// so the split sits where the lead-in ends.
																				float endPercent = 750.0f / (ShotController.shotProgress() + 750);
																				int engage = interpolateCamera(trackCam, endPercent);
																				addCameraFlags(engage, 4, 0);
																				if (push)
																				{
																					tempTarget.set(node.getData());
																					computeAngles(orbitPos, tempTarget, temp1);
																				}
																				addCamera2(getEndIndex(), 6, tempTarget, temp1, tempTarget.length, node.getPercent(), 3, 0, 0, 2);
																				addCamera2(getEndIndex(), 6, tempTarget, temp1, tempTarget.length, 1000, 0, 0, 0, 2);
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
									boolean shouldAdd = false;
									Random rnd = new Random();
									int count = 0;
									rnd.nextFloat();
									int forcedCount2 = CharacterScreen.countActiveItems();
									StateNode[] slots = new StateNode[forcedCount2];
									int saveID = 0;
									while (saveID > -1 && count < forcedCount2)
									{
										saveID = CharacterScreen.findLinkedItem(saveID);
										if (saveID != -1)
										{
											slots[count] = CharacterScreen.getSlot(saveID);
											count++;
											saveID++;
										}
									}
									if (rnd.nextFloat() < 0.66f)
									{
										shouldAdd = addTrackCameras(slots, forcedCount2);
									}
									if (!shouldAdd)
									{
										addTrackCameras(slots, forcedCount2);
									}
									break;
								}
								catch (Throwable ze)
								{
									ze.printStackTrace();
									break;
								}
							}
						}
					}
					break;
				case 2:
					if (cameraMode != prevMode)
					{
						curIndex = 0;
						tempTarget.set(0.0f, 0.0f, -20.0f);
						temp1.x = 260.0f;
						temp1.z = 180.0f;
						addCamera2(0, 7, tempTarget, temp1, 1355.0f, 0, 0, 0, 0, 2);
						// Flags 147 set bits 1, 2, 0x10 and 0x80; event 1 on the zoom-in clears
						// state 8192 on the command.
						int easeIn = addCamera2(getEndIndex(), 7, tempTarget, temp1, 846.875f, 1000, 147, 1, 0, 2);
						nudgeCamera(easeIn, -10.0f, 0.0f);
						int easeOut = insertCamera(getEndIndex(), easeIn);
						nudgeCamera(easeOut, 0.0f, 180.0f);
						setCameraRoll(easeOut, 677.5f);
						setCameraTiming(easeOut, 5000, 147);
						interpolateCamera(easeOut, 0.5f);
						setCameraRoll(easeOut, 338.75f);
						// 513 queues the 512 half-orbit again when the final keyframe is reached,
						// so the showcase keeps circling.
						addCameraFlags(getEndIndex() - 1, 513, 0);
					}
					break;
				case 3:
					// Mode 3 uses slots from 30 up so its queue doesn't overwrite the main one.
					curIndex = 30;
					camCounts[cameraMode] = 0;
					addCamera2(getEndIndex(), 7, cameraTarget, cameraPos2, defaultRoll, 0, 0, 0, 0, 2);
					break;
				default:
					return;
			}
		}
	}
	
	/**
	 * Builds a track from the cue ball side to the same view, split at the lead-in and at current
	 * progress; always returns true.
	 */
	private static final boolean buildChaseShot()
	{
		Random rnd = new Random();
		float speed = rnd.nextFloat();
		int time = ShotController.shotProgress() + 750;
		speed = rnd.nextFloat();
		speed = CharacterScreen.getFirstFloat();
		// getFirstFloat of -1 means no value, so only the lead-in plus progress is used.
		if (speed != -1.0f)
		{
			time = (int)(speed * 100.0f) + time;
		}
		float startTime = ShotController.shotProgress() / (time - 750.0f);
		tempTarget.set(ShotController.balls[0].position);
		tempTarget.x = 0;
		temp1.x = 246.09375f;
		temp1.z = 0;
		int camIndex = addCamera2(0, 10, tempTarget, temp1, 338.75f, 0, 0, 0, 0, 2);
		lastTrackIndex = camIndex;
		camIndex = insertCamera(getEndIndex(), camIndex);
		setCameraTiming(camIndex, time, 0);
		float startTime2 = 750.0f / time;
		interpolateCamera(camIndex, startTime2);
		addCameraFlags(camIndex, 4, 0);
		++camIndex;
		interpolateCamera(camIndex, startTime);
		addCameraFlags(camIndex, 1024, 0);
		++camIndex;
		lastTrackIndex = camIndex;
		camData[camIndex][0] = 7;
		return true;
	}
	
	/**
	 * Builds a randomised pitch and distance view behind the aim, then either drifts it by a
	 * random amount or blends to an overhead preset over progress plus 750; always returns true.
	 */
	private static final boolean buildFlyby()
	{
		float roll = 0.0f;
		Random rnd = new Random();
		float theta = 1.0f;
		float xf = rnd.nextFloat();
		if (xf < 0.5f)
		{
			theta = 1.0f;
		}
		else
		{
			theta = -1.0f;
		}
		int time = ShotController.shotProgress() + 750;
		float currentTime = rnd.nextFloat();
		float startHeight = 338.75f + 169.375f * currentTime;
		tempTarget.set(ShotController.balls[0].position);
		// 2350 to 2700 in 4096-per-turn units, about 206.5 to 237.3 degrees of pitch.
		temp1.x = (2350.0f + 350.0f * currentTime) * 0.087890625f;
		temp1.z = GameCanvas2.aimAngle * 0.087890625f;
		int camIndex = addCamera2(0, 10, tempTarget, temp1, startHeight, 0, 0, 0, 0, 2);
		lastTrackIndex = camIndex;
		xf = rnd.nextFloat();
		if (xf < 0.3f)
		{
			roll = 90.0f;
			theta = -1.0f;
		}
		else if (xf < 0.6)
		{
			roll = -90.0f;
			theta = 1.0f;
		}
		nudgeCamera(camIndex, 0.0f, roll);
		xf = rnd.nextFloat();
		if (xf > 0.5f)
		{
			++camIndex;
			int engage = insertCamera(camIndex, camIndex - 1);
			float speedA = 350.0f * xf * 0.087890625f;
			// Drift yaw up to 90 degrees, with direction set by theta.
			float speedB = 90.0f * xf * theta;
			nudgeCamera(engage, speedA, speedB);
			setCameraTiming(engage, time, 1);
			addCameraFlags(engage, 0, 0);
			lastTrackIndex = camIndex;
		}
		else
		{
			int flipSpeed = 2;
			// Overhead preset 2 or 3 picks yaw 0 or 180 by which side of the table the cue sits.
			if (ShotController.cuePosA.y > 0.0f)
			{
				flipSpeed = 3;
			}


			applyShotPreset(flipSpeed, tempTarget, temp1, 0);
			camIndex = addCamera2(getEndIndex(), 10, tempTarget, temp1, tempTarget.length, time, 1, 0, 0, 0);
			lastTrackIndex = camIndex;
		}
		addCameraFlags(camIndex, 1024, 0);
		// Splits the final segment after the 750-unit lead-in; flag 4 there clears state 512 on
		// the primary command.
		float startTime = 750.0f / time;
		interpolateCamera(camIndex, startTime);
		addCameraFlags(camIndex, 4, 0);
		++camIndex;
		lastTrackIndex = camIndex;
		return true;
	}
}
