/*
 * Runs a ball collision pipeline and a small mesh builder from shared static state, alongside
 * fixed challenge tables and layouts. During simulation, begin clears a static queue of
 * near-simultaneous earliest events, and addBallEvent and addRailEvent keep only events within a
 * small tolerance of the earliest time. resolveEvents then copies those events into each ball's
 * own Collisions instance (reached through its motion field) and marks the step, and commitStep
 * applies the contacts, stores each touched ball's velocity and position, and opens the next step.
 * rewind and replayStep later walk that step timeline and copy the stored snapshots back into
 * balls. On the mesh side, beginStrip must come before addVertex or addSampleIfChanged, and
 * finishBuild, buildTree or buildSequence produce strip indices that the accessors expose until
 * clearBuffers.
 */
package unnamed;

final public class Collisions
{
    /**
     * levelGameTypes, challengeTimeLimits and challengeGameTypes each hold 13 entries, as
     * modeThresholds holds 13 rows; levelGameTypes and challengeGameTypes differ only at index 10,
     * and the first six time limits are -1 where the first six threshold rows are all 1.
     */
    public static final int[] levelGameTypes, challengeTimeLimits, challengeGameTypes, tierThresholds, challengeGoalFlags;
    /**
     * Row n of ringRadii holds n+1 ascending fractions ending at 1.0f; lodDistances has 11 rows of
     * one or two ascending distances.
     */
    public static final float[][] ringRadii, lodDistances;
    public static final int[][] modeThresholds;
    /**
     * Partner ids of contacts pending for this ball in the current step, parallel to kinds and
     * times; size counts the used slots, at most 5.
     */
    private final byte[] ids;

    static {challengeGoalFlags = new int[]{2, 1, 4, 8, 16, 1024};
        levelGameTypes = new int[]{123, 123, 123, 123, 123, 123, 123, 122, 123, 124, 123, 124, 122};
        modeThresholds = new int[][]{

                {1, 1, 1}
                , {1, 1, 1}
                , {1, 1, 1}
                , {1, 1, 1}
                , {1, 1, 1}
                , {1, 1, 1}
                , {150, 300, 450}
                , {250, 450, 650}
                , {300, 500, 700}
                , {400, 700, 1000}
                , {350, 600, 850}
                , {400, 650, 900}
                , {400, 650, 900}

        };

        tierThresholds = new int[]{500, 1000, 1500};
        challengeTimeLimits = new int[]{-1, -1, -1, -1, -1, -1, 30, 60, 60, 90, 60, 120, 120};
        challengeGameTypes = new int[]{123, 123, 123, 123, 123, 123, 123, 122, 123, 124, 122, 124, 122};
        ringRadii = new float[][]{{1.0f}, {0.4f, 1.0f}, {0.4f, 0.75f, 1.0f}, {0.4f, 0.7f, 0.9f, 1.0f}, {0.4f, 0.65f, 0.8f, 0.92f, 1.0f}, {0.4f, 0.6f, 0.77f, 0.9f, 0.96f, 1.0f}, {0.35f, 0.6f, 0.75f, 0.85f, 0.92f, 0.97f, 1.0f}, {0.3f, 0.55f, 0.75f, 0.85f, 0.9f, 0.95f, 0.98f, 1.0f}, {0.3f, 0.48f, 0.62f, 0.75f, 0.85f, 0.92f, 0.955f, 0.98f, 1.0f}, {0.2f, 0.32f, 0.48f, 0.62f, 0.75f, 0.85f, 0.92f, 0.955f, 0.98f, 1.0f}};
        lodDistances = new float[][]{

                {282.29166f, 338.75f}

                , {84.6875f, 254.0625f}

                , {1693.75f}

                , {254.0625f}

                , {169.375f, 254.0625f}

                , {169.375f, 254.0625f}

                , {169.375f, 254.0625f}

                , {169.375f, 254.0625f}

                , {169.375f, 254.0625f}

                , {169.375f, 254.0625f}

                , {169.375f, 254.0625f}

        };
    }

    /**
     * Places the pieces of layout challengeIndex at z = -6.640625 (half of 13.28125), stores the
     * number used in activeCount and returns it. Every piece from that count up to index 16 gets
     * state bits 2, 4 and 8 (14) and z = 13.28125, so pieces must hold at least 17 entries.
     * Unknown indices fall to default and give 0, flagging all 17. Most layouts mirror positions
     * about x = 0 and y = 0, using the ±80.71875 and ±169.375 bounds pulled inward by multiples of
     * 13.28125.
     */
    public static final int layoutPieces(BilliardBall[] pieces,int challengeIndex)
    {
        int numActive = 0;
        switch (challengeIndex)
        {
            // A center piece, two at the x bounds pulled in by 13.28125 (±67.4375), and four at
            // (±67.4375, ±156.09375); case 10 repeats this and adds six more.
            case 6:
            {
                pieces[0].position.set(0.0f, 0.0f, -6.640625f);
                float left = -80.71875f + 13.28125f;
                pieces[1].position.set(left, 0.0f, -6.640625f);
                numActive = 7;
                float right = 80.71875f - 13.28125f;
                pieces[2].position.set(right, 0.0f, -6.640625f);
                pieces[3].position.set(left, -169.375f + 13.28125f, -6.640625f);
                pieces[4].position.set(left, 169.375f - 13.28125f, -6.640625f);
                pieces[5].position.set(right, -169.375f + 13.28125f, -6.640625f);
                pieces[6].position.set(right, 169.375f - 13.28125f, -6.640625f);
                break;
            }
            case 10:
            {
                numActive = 13;
                // 13.28125·5/2 = 33.203125, so the second set sits at x = ±47.515625 and y =
                // ±136.171875, further inside than the first set.
                float inset = 13.28125f * 5.0f / 2.0f;
                pieces[0].position.set(0.0f, 0.0f, -6.640625f);
                float left = -80.71875f + 13.28125f;
                pieces[1].position.set(left, 0.0f, -6.640625f);
                float right = 80.71875f - 13.28125f;
                pieces[2].position.set(right, 0.0f, -6.640625f);
                pieces[3].position.set(left, -169.375f + 13.28125f, -6.640625f);
                pieces[4].position.set(left, 169.375f - 13.28125f, -6.640625f);
                pieces[5].position.set(right, -169.375f + 13.28125f, -6.640625f);
                pieces[6].position.set(right, 169.375f - 13.28125f, -6.640625f);
                float innerLeft = -80.71875f + inset;
                pieces[7].position.set(innerLeft, 0.0f, -6.640625f);
                float innerRight = 80.71875f - inset;
                pieces[8].position.set(innerRight, 0.0f, -6.640625f);
                pieces[9].position.set(innerLeft, -169.375f + inset, -6.640625f);
                pieces[10].position.set(innerLeft, 169.375f - inset, -6.640625f);
                pieces[11].position.set(innerRight, -169.375f + inset, -6.640625f);
                pieces[12].position.set(innerRight, 169.375f - inset, -6.640625f);
                break;
            }
            case 3:
                pieces[0].position.set(74.078125f, 162.73438f, -6.640625f);
                pieces[1].position.set(-47.515625f, 102.96875f, -6.640625f);
                numActive = 3;
                pieces[2].position.set(-74.078125f, 142.8125f, -6.640625f);
                break;
            case 4:
                numActive = 3;
                pieces[0].position.set(-74.078125f, -112.916664f, -6.640625f);
                pieces[1].position.set(-60.796875f, -33.875f, -6.640625f);
                pieces[2].position.set(-60.796875f, 6.640625f, -6.640625f);
                break;
            case 5:
                pieces[0].position.set(0.0f, -112.916664f, -6.640625f);
                pieces[1].position.set(-67.4375f, 0.0f, -6.640625f);
                numActive = 3;
                pieces[2].position.set(-67.4375f, 156.09375f, -6.640625f);
                break;
            case 1:
                numActive = 2;
                pieces[0].position.set(74.078125f, 112.916664f, -6.640625f);
                pieces[1].position.set(0.0f, 84.6875f, -6.640625f);
                break;
            case 2:
                pieces[0].position.set(74.078125f, 112.916664f, -6.640625f);
                numActive = 2;
                pieces[1].position.set(60.796875f, 0.0f, -6.640625f);
                break;
            case 0:
                pieces[0].position.set(40.359375f, -84.6875f, -6.640625f);
                pieces[1].position.set(-14.3125f, 102.96875f, -6.640625f);
                numActive = 3;
                pieces[2].position.set(-74.078125f, 162.73438f, -6.640625f);
                break;
            case 7:
            {
                pieces[0].position.set(-13.28125f * 2.0f, 84.6875f, -6.640625f);
                pieces[1].position.set(13.28125f, -13.28125f * 2.0f, -6.640625f);
                pieces[2].position.set(-80.71875f + 13.28125f, 0.0f, -6.640625f);
                pieces[3].position.set(-80.71875f + 13.28125f * 2.0f, -112.916664f, -6.640625f);
                // 13.28125·5/3 ≈ 22.135 sets pieces 5 and 6 just below y = 112.916664.
                float drop = 13.28125f * 5.0f / 3.0f;
                pieces[4].position.set(26.90625f, 112.916664f, -6.640625f);
                pieces[5].position.set(26.90625f + 13.28125f, 112.916664f - drop, -6.640625f);
                numActive = 10;
                float right = 80.71875f - 13.28125f;
                pieces[6].position.set(right, 112.916664f - drop, -6.640625f);
                pieces[7].position.set(right, 13.28125f * 2.0f / 3.0f, -6.640625f);
                pieces[8].position.set(right, -84.6875f, -6.640625f);
                pieces[9].position.set(-53.8125f, 112.916664f, -6.640625f);
                break;
            }
            case 8:
            {
                numActive = 10;
                pieces[0].position.set(-40.359375f, -42.34375f, -6.640625f);
                pieces[1].position.set(0.0f, -84.6875f, -6.640625f);
                pieces[2].position.set(0.0f, 84.6875f, -6.640625f);
                float left = -80.71875f + 13.28125f;
                pieces[3].position.set(left, 0.0f, -6.640625f);
                float right = 80.71875f - 13.28125f;
                pieces[4].position.set(right, 0.0f, -6.640625f);
                pieces[5].position.set(left, -169.375f + 13.28125f, -6.640625f);
                pieces[6].position.set(left, 169.375f - 13.28125f, -6.640625f);
                pieces[7].position.set(right, -169.375f + 13.28125f, -6.640625f);
                pieces[8].position.set(0.0f, 0.0f, -6.640625f);
                pieces[9].position.set(right, 169.375f - 13.28125f, -6.640625f);
                break;
            }
            case 9:
                pieces[0].position.set(26.90625f, 0.0f, -6.640625f);
                pieces[1].position.set(0.0f, -33.875f, -6.640625f);
                pieces[2].position.set(0.0f, 33.875f, -6.640625f);
                pieces[3].position.set(-80.71875f + 13.28125f / 2.0f, 0.0f, -6.640625f);
                pieces[4].position.set(80.71875f - 13.28125f / 2.0f, 0.0f, -6.640625f);
                pieces[5].position.set(-80.71875f + 13.28125f * 2.0f, 13.28125f, -6.640625f);
                pieces[6].position.set(80.71875f - 13.28125f * 2.0f, -13.28125f, -6.640625f);
                pieces[7].position.set(-40.359375f, -84.6875f, -6.640625f);
                pieces[8].position.set(-40.359375f, 84.6875f, -6.640625f);
                pieces[9].position.set(40.359375f, -84.6875f, -6.640625f);
                pieces[10].position.set(40.359375f, 84.6875f, -6.640625f);
                pieces[11].position.set(-80.71875f + 13.28125f, -169.375f + 13.28125f, -6.640625f);
                pieces[12].position.set(-80.71875f + 13.28125f, 169.375f - 13.28125f, -6.640625f);
                pieces[13].position.set(80.71875f - 13.28125f, -169.375f + 13.28125f, -6.640625f);
                numActive = 15;
                pieces[14].position.set(80.71875f - 13.28125f, 169.375f - 13.28125f, -6.640625f);
                break;
            // These two layouts set only the count; the first pieces keep whatever positions the
            // caller left in them.
            case 11:
                numActive = 16;
                break;
            case 12:
                numActive = 10;
                break;
            default:
                break;
        }
        GameCanvas2.playerCharacters[1] = 0;
        Collisions.activeCount = numActive;
        // Pieces below the count keep their state; only the tail is flagged and lifted.
        for (int i = Collisions.activeCount; i < 17; i++)
        {
            pieces[i].state |= 14;
            pieces[i].position.z = 13.28125f;
        }
        return (Collisions.activeCount);
    }

    /**
     * Queues a contact between balls firstIndex and secondIndex (kind 1) if it is no later than
     * the earliest queued time plus a 1.953125e-05 tolerance, and returns the earliest time. An
     * earlier event first evicts every entry that is not within tolerance of it. With minTime 0.5
     * and three events near 0.5, an event at 0.3 calls pruneEvents(0.30002), which removes all
     * three and returns -1, so minTime becomes 0.3 and the event lands in slot 0. Times in
     * [minTime, minTime + tolerance) are appended as simultaneous, without pruning.
     */
    public static final float addBallEvent(int firstIndex, int secondIndex, float eventTime)
    {
        if (eventTime >= Collisions.minTime + 1.953125e-05f)
        {
            return (Collisions.minTime);
        } else if (eventTime < Collisions.minTime)
        {
            float oldMinimum = Collisions.pruneEvents(eventTime + 1.953125e-05f);
            // If 20 entries are still within tolerance, room is made by dropping every entry at
            // the largest remaining time (the value pruneEvents returned) when that time is later
            // than eventTime; otherwise the new event is discarded and minTime stays.
            if (Collisions.eventCount >= 20)
            {
                if (oldMinimum > eventTime) { pruneEvents(oldMinimum); } else { return (Collisions.minTime); }
            }
            Collisions.minTime = (eventTime);
        }
        // Indices are stored as bytes, so they read back unchanged only within -128 to 127.
        Collisions.eventA[Collisions.eventCount] = (byte) (firstIndex);
        Collisions.eventB[Collisions.eventCount] = (byte) (secondIndex);
        Collisions.eventKind[Collisions.eventCount] = (byte) (1);
        Collisions.eventTime[Collisions.eventCount] = (eventTime);
        Collisions.eventCount = (Collisions.eventCount + 1);
        return (Collisions.minTime);
    }

    /**
     * Builds two triangle strips per band over count vertices laid out as 2·bands+1 rows of
     * segments vertices each, where vertex r·segments+i is column i of row r, walking columns from
     * last to first. Each strip has 2·segments+2 indices. Example: bands 1 and count 9 give
     * segments 3, indices [5,2,4,1,3,0,5,2] and [0,8,2,7,1,6,0,8], and counts {8,8}. Vertices
     * beyond the largest multiple of 2·bands+1 are ignored by the integer division.
     */
    public static final void buildTree(int bands)
    {
        int index = 0;
        int x = 0;
        int segments = 0, stride;
        segments = Collisions.count / (2 * bands + 1);
        stride = 2 * segments + 2;
        Collisions.stripIndices = (new int[stride * bands * 2]);
        Collisions.counts = (new int[bands * 2]);

        while (x < bands)
        {
            for (int i = (segments - 1); i >= 0; i--)
            {
                Collisions.stripIndices[index] = (((x * 2 + 1) * segments) + i);
                // (x+2)%(x+1) is 0 for x = 0 and 1 for any x ≥ 1, so row 2x+1 pairs with row 0 in
                // the first band and with row 2x−1 in later ones.
                Collisions.stripIndices[index + 1] = ((2 * x - ((x + 2) % (x + 1))) * segments) + i;
                index += 2;
            }
            // Repeats the first pair to close the first strip; the third value, vertex 0 of row
            // 2x, is the first index of the second strip, which is why index moves by 3.
            Collisions.stripIndices[index] = (x * 2 + 1) * segments + (segments - 1);
            Collisions.stripIndices[index + 1] = (x * 2 - ((x + 2) % (x + 1))) * segments + (segments - 1);
            Collisions.stripIndices[index + 2] = (x * 2) * segments;
            index += 3;

            for (int i = (segments - 1); i >= 0; i--)
            {
                // The second strip zips row 2x+2 with row 2x and ends on the last vertex of row
                // 2x+2.
                Collisions.stripIndices[index] = (((x + 1) * 2) * segments) + i;
                Collisions.stripIndices[index + 1] = (x * 2) * segments + i;
                index += 2;
            }
            Collisions.stripIndices[index] = ((x + 1) * 2) * segments + (segments - 1);

            Collisions.counts[x * 2 + 0] = (stride);
            Collisions.counts[x * 2 + 1] = (stride);
            x += 1;
            index++;
        }
    }

    /**
     * Builds one strip per ring: strip 0 is the quad 0,1,3,2, and strip x joins ring x−1 to ring
     * x. Taking powInt(2, x) as 2 to the x, ring x holds 4·2^x vertices starting at 4·2^x−4, and
     * inner vertex k (counted from its ring's start) joins outer vertices 2k+1 and 2k+2, so each
     * ring doubles the one inside it. Example with rings 2: counts {4,17} and indices 0,1,3,2,
     * 4,0,11,3, 10,3,9,2, 8,2,7,1, 6,1,5,0, 4.
     */
    public static final void buildSequence(int rings)
    {
        int offset = 4;
        // Each term added here equals the counts[i] set below, and the inner loop writes exactly
        // 4·prevRingSize+1 values per ring, so offset is exactly the total number of indices.
        for (int i = 1; i < rings; i++) { offset = offset + (((int) (ShotController.powInt(2.0f, i - 1)) * 4) * 4 + 1); }
        Collisions.counts = (new int[rings]);
        Collisions.stripIndices = (new int[offset]);
        int y = 4;
        Collisions.stripIndices[0] = (0); Collisions.stripIndices[1] = (1);
        Collisions.stripIndices[2] = (3); Collisions.stripIndices[3] = (2);
        Collisions.counts[0] = (4);
        // Any exception while filling is swallowed, leaving the arrays as filled so far.
        try
        {
            for (int x = 1; x < rings; x++)
            {
                int ringStart = 4 * ((int) ShotController.powInt(2.0f, x)) - 4;
                int ringSize = (int) (ShotController.powInt(2.0f, x)) * 4;
                int prevRingSize = (int) ShotController.powInt(2.0f, x - 1) * 4;
                int prevRingStart = ringStart - prevRingSize;
                Collisions.counts[x] = (prevRingSize * 4 + 1);
                for (int i = ringStart - 1; i >= prevRingStart; i--)
                {
                    // The outer vertex after the ring's last one wraps to ringStart, closing the
                    // ring.
                    if (i * 2 + 6 != ringStart + ringSize)
                    { Collisions.stripIndices[y++] = i * 2 + 6; } else
                    { Collisions.stripIndices[y++] = ringStart; }
                    // Likewise, the inner vertex after the last of ring x−1 wraps to that ring's
                    // first vertex.
                    if (i + 1 == prevRingStart + prevRingSize)
                    { Collisions.stripIndices[y++] = ringStart - prevRingSize; } else
                    { Collisions.stripIndices[y++] = i + 1; }
                    Collisions.stripIndices[y++] = i * 2 + 5;
                    Collisions.stripIndices[y++] = i;
                }
                // Ends the strip on ringStart, the same outer vertex it began with.
                Collisions.stripIndices[y++] = ringStart; }
        }
        catch (Throwable e) { }
    }

    /**
     * Follows the same queueing rules as addBallEvent, but the entry gets kind 0. resolveEvents
     * records it only on firstIndex, and secondIndex becomes the id that applyContacts resolves
     * through collideRails and getRailCategory.
     */
    public static final float addRailEvent(int firstIndex, int secondIndex, float eventTime)
    {
        if (eventTime >= Collisions.minTime + 1.953125e-05f) { return (Collisions.minTime); } else if (eventTime < Collisions.minTime)
        {
            float oldMinimum = Collisions.pruneEvents(eventTime + 1.953125e-05f);
            if (Collisions.eventCount >= 20)
            {
                if (oldMinimum > eventTime) { pruneEvents(oldMinimum); } else { return (Collisions.minTime); }
            }
            Collisions.minTime = (eventTime);
        }
        Collisions.eventA[Collisions.eventCount] = (byte) (firstIndex);
        Collisions.eventB[Collisions.eventCount] = (byte) (secondIndex);
        Collisions.eventKind[Collisions.eventCount] = (byte) (0);
        Collisions.eventTime[Collisions.eventCount] = (eventTime);
        Collisions.eventCount = (Collisions.eventCount + 1);
        return (Collisions.minTime);
    }

    /**
     * Decodes an int array stored in a string: the char at offset gives the length, and the next
     * length chars are the values, each read as an unsigned 16-bit number. Example: chars 2, 5, 7
     * from offset 0 give {5, 7}. A length char of 0 gives an empty array, and a string that is too
     * short throws StringIndexOutOfBoundsException.
     */
    public static int[] readIntArray(int offset, String s)
    {char len = s.charAt(offset++);
        int[] v = new int[len];
        for (int d = 0; d < len; d++)
        { v[d] = s.charAt(offset++); }
        return (v);
    }

    /**
     * Removes every queued event with time at or above threshold, shifting later entries down so
     * the four arrays stay aligned and ordered, and returns the largest time still queued, or -1
     * when none remain.
     */
    private static float pruneEvents(float threshold)
    {
        float result = -1.0f;
        for (int i = 0; i < Collisions.eventCount; i++)
        {
            if (Collisions.eventTime[i] >= threshold)
            {
                for (int j = i; j < Collisions.eventCount - 1; j++)
                {
                    Collisions.eventA[j]
                            = Collisions.eventA[j + 1];
                    Collisions.eventB[j]
                            = Collisions.eventB[j + 1];
                    Collisions.eventKind[j]
                            = Collisions.eventKind[j + 1];
                    Collisions.eventTime[j]
                            = Collisions.eventTime[j + 1];
                }
                // Stepping i back re-examines the entry just shifted into slot i.
                Collisions.eventCount--; i--;
            } else if (result < Collisions.eventTime[i])
            { result = (Collisions.eventTime[i]); }
        }
        return (result);
    }

    /**
     * When the earliest queued time falls before endTime, hands every queued event to the balls
     * involved, all at minTime since the queue holds only events within tolerance of it. It marks
     * those balls in the current step's bit mask, sets the step time to startTime + minTime and
     * returns true; otherwise nothing changes and it returns false. Ball indices must stay below
     * 32, because Java masks the shift distance to 5 bits, so 1 << 33 would mark ball 1.
     */
    public static final boolean resolveEvents(BilliardBall[] balls, float startTime,
                                              float endTime)
    {
        if (Collisions.minTime < endTime)
        {
            for (int i = Collisions.eventCount + -1; i >= 0; i--)
            {
                Collisions.stepMasks[Collisions.stepIndex]
                        |= 1 << Collisions.eventA[i];
                // A ball pair is recorded on both balls, each naming the other, so in
                // applyContacts each one reflects the other's velocity.
                if (Collisions.eventKind[i] == 1)
                {
                    balls[Collisions.eventA[i]].motion.recordEvent(
                            Collisions.minTime, Collisions.eventB[i], 1);
                    balls[Collisions.eventB[i]].motion.recordEvent(
                            Collisions.minTime, Collisions.eventA[i], 1);
                    Collisions.stepMasks[Collisions.stepIndex]
                            |= 1 << Collisions.eventB[i];
                } else
                {
                    balls[Collisions.eventA[i]].motion.recordEvent(
                            Collisions.minTime, Collisions.eventB[i], 0);
                }
            }
            Collisions.stepTimes[Collisions.stepIndex] = (startTime + Collisions.minTime);
            return (true);
        }
        return (false);
    }

    /**
     * The ball this instance tracks, bound by start; ownerIndex is the index start received.
     */
    private BilliardBall body;
    public int ownerIndex;
    private byte size;
    private byte[] kinds;
    private float[] times;
    /**
     * Time of the last recorded event, or start's time plus tolerance before any event is
     * recorded.
     */
    public float contactTime = Float.MAX_VALUE;
    /**
     * Per-commit snapshots of velocity and position, grown by 5 in commitStep; both need
     * ensureBuffers first.
     */
    private Vec3[] velocities, positions;
    /**
     * For each commit, 0 when that step had a kind-0 contact and 1 otherwise; contactTargets holds
     * the getRailCategory result for such contacts, forced to -1 once the body has state bit 8.
     */
    private int[] contactTypes;
    private int[] contactTargets;
    /**
     * contactCount counts committed snapshots; replayCursor is the next one replayStep copies
     * back.
     */
    private int contactCount, replayCursor;

    /**
     * Adds a pending contact while fewer than 5 are held; further contacts are dropped but still
     * update contactTime. A kind-0 event merges with the newest kind-0 entry, keeping only the
     * earlier time: with a kind-0 entry for id 3 at 0.4, an event for id 5 at 0.3 replaces it,
     * while one at 0.6 is ignored. Kind-1 events are always appended. Returns the given time.
     */
    private float recordEvent(float time, int id, int kind)
    {
        this.contactTime = time;
        if (this.size < 5)
        {
            if (kind == 0)
            {
                for (int i = this.size - 1; i >= 0; i--)
                {
                    if (this.kinds[i] == 0)
                    {
                        if (this.times[i] > time)
                        {
                            this.ids[i] = (byte) (id);
                            this.kinds[i] = (byte) (kind);
                            this.times[i] = (time);
                        }
                        return (this.contactTime);
                    }
                }
            }
            this.ids[this.size] = (byte) (id);
            this.kinds[this.size] = (byte) (kind);
            this.times[this.size] = (time);
            this.size = (byte) (this.size + 1);
        }
        return (this.contactTime);
    }

    /**
     * Removes from tmpVelocity its component along the xy unit normal from point to this body,
     * measured relative to otherVelocity: v −= n·((v − u)·n). For equal masses this is the elastic
     * exchange of normal velocity; a ball at rest hit head-on by one moving at speed 2 takes speed
     * 2 along the normal. Only tmpVelocity changes, so body.velocity keeps its pre-contact value
     * until commitStep copies tmpVelocity over. Also sets state bit 1.
     */
    public final void reflectOff(Vec3 point, Vec3 otherVelocity)
    {
        this.body.state |= 1;
        Vec3 input = Vec3.obtain();
        float dx = this.body.position.x - point.x;
        float dy = this.body.position.y - point.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float ny = dy / dist;
        float nx = dx / dist;
        float normalSpeed = (this.tmpVelocity.x - otherVelocity.x) * nx + (this.tmpVelocity.y - otherVelocity.y) * ny;
        this.tmpVelocity.x -= nx * normalSpeed;
        this.tmpVelocity.y -= ny * normalSpeed;
        Vec3.release(input);
    }

    /**
     * Prepares this instance for a new step: binds the ball and its index, empties the pending
     * contacts and seeds tmpVelocity from the ball's velocity, which commitStep later writes back.
     */
    public final void start(int index, BilliardBall ball, float time)
    {
        this.ownerIndex = index;
        this.body = ball;
        // contactTime starts one tolerance after time, the same 1.953125e-05 that the event queue
        // uses.
        this.contactTime = (time + 1.953125e-05f);
        this.size = (byte) (0);
        this.tmpVelocity.set(this.body.velocity);
    }

    /**
     * Working velocity, changed by reflectOff during a step and copied into body.velocity by
     * commitStep.
     */
    public Vec3 tmpVelocity = (new Vec3(false, false));

    /**
     * Pending-contact arrays hold 5 entries, matching recordEvent's limit; contact history starts
     * at 25 slots and grows by 5.
     */
    public Collisions()
    {
        this.ids = (new byte[5]);
        this.kinds = (new byte[5]);
        this.times = (new float[5]);
        this.contactTypes = (new int[5 * 5]);
        this.contactTargets = (new int[5 * 5]);
    }

    /**
     * Allocates the 25-slot snapshot arrays once; commitStep reads their length, so this must run
     * first for each ball.
     */
    public final void ensureBuffers()
    {
        if (this.velocities == null)
        {
            this.velocities = (new Vec3[5 * 5]);
            for (int i = 0; i < this.velocities.length; i++) { this.velocities[i] = (new Vec3(false, false)); }
        }
        if (this.positions == null)
        {
            this.positions = (new Vec3[5 * 5]);
            for (int i = 0; i < this.positions.length; i++) { this.positions[i] = (new Vec3(false, false)); }
        }
    }

    /**
     * Restarts replay from the first step and from the first snapshot of balls 0 through index
     * inclusive; a negative index resets only the step position.
     */
    public static final void rewind(BilliardBall[] balls, int index)
    {
        Collisions.replayIndex = 0;
        while (index >= 0)
        {
            balls[index].motion.replayCursor = (0);
            index--;
        }
    }

    /**
     * Empties the event queue and sets the earliest time one tolerance above stepTime, so the
     * first event before that bound becomes the new minimum.
     */
    public static final void begin(float stepTime)
    {
        Collisions.eventCount = (0);
        Collisions.minTime = (stepTime + 1.953125e-05f);
    }

    /**
     * Drops this ball's snapshot history so a new recording starts at slot 0; the arrays keep
     * their size.
     */
    public final void reset()
    {
        this.contactCount = (0);
        this.replayCursor = (0);
    }

    /**
     * Id of the first pending contact, or -1 when there is none; firstKind returns that contact's
     * kind the same way.
     */
    public final int firstId()
    {
        if (this.size > 0) { return (this.ids[0]); }
        return (-1);
    }

    /**
     * Resolves this ball's pending contacts into the slot at contactCount, which commitStep then
     * fills with the snapshot before advancing. Kind-1 entries reflect the partner's tmpVelocity
     * off this ball. Other entries run collideRails against rails, or against pocketCircle once
     * state bit 8 is set, and store the category from getRailCategory. Sound events 13, 5 or 1 are
     * queued in the cases that set them, timed with physicsAccum.
     */
    public final void applyContacts(BilliardBall[] pieces)
    {
        // Grows both arrays by 5 when the slot would fall past the end.
        if (this.contactCount >= this.contactTypes.length)
        {
            int[] newTypes = (new int[this.contactTypes.length + 5]);
            System.arraycopy(this.contactTypes, 0, newTypes, 0, this.contactTypes.length);
            this.contactTypes = newTypes;
            int[] newTargets = (new int[this.contactTargets.length + 5]);
            System.arraycopy(this.contactTargets, 0, newTargets, 0, this.contactTargets.length);
            this.contactTargets = newTargets;
        }
        // Defaults to 1; any kind-0 entry turns it to 0, and with several such entries the last
        // one's category wins.
        this.contactTypes[this.contactCount] = (1);
        for (int i = 0; i < this.size; i++)
        {
            int evType = -1;
            if (this.kinds[i] != 1)
            {
                this.contactTypes[this.contactCount] = (0);
                if ((this.body.state & 8) == 0)
                { this.body.collideRails(this.ids[i], BilliardBall.rails); } else
                { this.body.collideRails(this.ids[i], BilliardBall.pocketCircle); }
                int cat = BilliardBall.getRailCategory(this.ids[i]);
                // Once state bit 8 is set the category is forced to -1, so replayStep sets bit 8
                // and calls classifyPosition for this contact.
                if ((this.body.state & 8) != 0) { cat = -1; }
                if (cat != -1 && !this.body.active)
                {
                    evType = 13;
                    // physicsAccum·256 is passed as an int truncated toward zero; 0.5 gives 128.
                    CharacterScreen.addContactSlot(cat, ownerIndex,
                            (int) (ShotController.physicsAccum * 256.0f), this.body.position);
                } else if (!this.body.active) { evType = 5; }
                this.contactTargets[this.contactCount] = (cat);
            } else
            {
                pieces[this.ids[i]].motion.reflectOff(this.body.position, this.body.velocity);
                // ownerIndex < id picks one of the two balls that hold this pair, so the collision
                // is reported once.
                if (this.ownerIndex < this.ids[i] && !this.body.active)
                {
                    CharacterScreen.addCollisionSlot(this.ownerIndex, this.ids[i],
                            (int) (ShotController.physicsAccum * 256.0f), this.body.position);
                    evType = 1;
                }
            }
            if (evType != -1) { GameCanvas2.addSoundEvent(evType, 0, ShotController.physicsAccum); }
        }
    }

    /**
     * Applies at most one recorded step per call. When that step's time is at or before
     * currentTime + dt, every ball set in its mask gets its next snapshot copied in and state bit
     * 1 set, and replayIndex advances. Snapshots are read from GameCanvas2.simBalls but written
     * into balls. The Float.MAX_VALUE entry after the last committed step keeps replay from
     * running past it for any finite currentTime + dt.
     */
    public static final void replayStep(BilliardBall[] balls, float currentTime, float dt)
    {
        if (Collisions.stepTimes[Collisions.replayIndex] <= currentTime + dt)
        {
            for (int i = GameCanvas2.activeBallCount + -1; i >= 0; i--)
            {
                if ((Collisions.stepMasks[Collisions.replayIndex] & 1 << i) == 0) { continue; }
                Collisions motion = GameCanvas2.simBalls[i].motion;
                BilliardBall ball = balls[i];
                // Skips balls whose recorded snapshots are used up.
                if (motion.replayCursor >= motion.contactCount) { continue; }
                if (motion.contactTypes[motion.replayCursor] == 0)
                {
                    // A kind-0 contact with category -1 sets state bit 8 and reclassifies the
                    // position.
                    if (motion.contactTargets[motion.replayCursor] == -1)
                    { ball.state |= 8;
                        ball.pocketIndex = (GameCanvas2.classifyPosition(ball.position)); }
                    // For ball 0 with nonzero sideSpin, each such contact halves sideSpin and
                    // scales topSpin and perpendicularSpin by 0.15625.
                    if (motion.ownerIndex == 0 && ball.sideSpin != 0)
                    {
                        ball.sideSpin = ball.sideSpin * 0.5f;
                        ball.topSpin = ball.topSpin * 0.15625f;
                        ball.perpendicularSpin = ball.perpendicularSpin * 0.15625f;
                    }
                }
                ball.velocity.set(motion.velocities[motion.replayCursor]);
                ball.position.set(motion.positions[motion.replayCursor]);
                motion.replayCursor++;
                ball.state |= 1;
            }
            Collisions.replayIndex++;
        }
    }

    /**
     * Closes the step that resolveEvents opened. It applies the contacts of every masked ball,
     * copies each masked ball's tmpVelocity into its velocity, and stores velocity and position as
     * that ball's next snapshot. It then moves to a new step slot holding the Float.MAX_VALUE
     * sentinel and an empty mask.
     */
    public static final void commitStep(BilliardBall[] balls)
    {
        // All contacts are applied before any velocity is written, so every reflectOff reads its
        // partner's pre-contact velocity; merging the two loops would let later pairs see updated
        // velocities.
        for (int i = GameCanvas2.activeBallCount + -1; i >= 0; i--)
        {
            if ((1 << i & Collisions.stepMasks[Collisions.stepIndex]) != 0)
            { balls[i].motion.applyContacts(balls); }
        }
        for (int i = GameCanvas2.activeBallCount + -1; i >= 0; i--)
        {
            if ((1 << i & Collisions.stepMasks[Collisions.stepIndex]) == 0) { continue; }
            Collisions motion = balls[i].motion;
            motion.body.velocity.set(motion.tmpVelocity);
            Vec3 velocity = motion.body.velocity;
            Vec3 position = motion.body.position;
            // History grows by 5 fresh vectors when full; the existing vector objects are carried
            // over by reference.
            if (motion.contactCount >= motion.velocities.length)
            {
                Vec3[] newVelocity = (new Vec3[
                        motion.velocities.length
                                + 5]);
                System.arraycopy(motion.velocities, 0, newVelocity, 0,
                        motion.velocities.length);
                for (int j = motion.velocities.length; j < newVelocity.length; j++)
                { newVelocity[j] = (new Vec3(false, false)); }
                motion.velocities = newVelocity;
                Vec3[] newPosition = (new Vec3[
                        motion.positions.length
                                + 5]);
                System.arraycopy(motion.positions, 0, newPosition, 0,
                        motion.positions.length);
                for (int j = motion.positions.length; j < newPosition.length; j++)
                { newPosition[j] = (new Vec3(false, false)); }
                motion.positions = newPosition;
            }
            motion.velocities[motion.contactCount].set(velocity);
            motion.positions[motion.contactCount].set(position);
            motion.contactCount++;
        }
        // stepTimes and stepMasks grow together by 5, so the new slot always exists.
        Collisions.stepIndex++;
        if (Collisions.stepIndex >= Collisions.stepTimes.length)
        {
            float[] newStepTimes = (new float[Collisions.stepTimes.length + 5]);
            System.arraycopy(Collisions.stepTimes, 0, newStepTimes, 0, Collisions.stepTimes.length);
            Collisions.stepTimes = newStepTimes;
            int[] newStepMasks = (new int[Collisions.stepMasks.length + 5]);
            System.arraycopy(Collisions.stepMasks, 0, newStepMasks, 0, Collisions.stepMasks.length);
            Collisions.stepMasks = newStepMasks;
        }
        Collisions.stepTimes[Collisions.stepIndex] = (Float.MAX_VALUE);
        Collisions.stepMasks[Collisions.stepIndex] = (0);
    }

    public final int firstKind()
    {
        if (this.size > 0) { return (this.kinds[0]); }
        return (-1);
    }

    /**
     * Mesh buffers with three shorts per vertex slot, each the coordinate times 128 truncated
     * toward zero: 1.5 becomes 192, and magnitudes of 256 or more wrap on the short cast.
     */
    private static short[] posShorts, normalShorts;
    /**
     * count is the number of vertices added since beginStrip; activeCount is the last layoutPieces
     * result.
     */
    private static int count, activeCount;
    private static int[] stripIndices;
    /**
     * minTime and eventCount describe the event queue: up to 20 entries in eventA, eventB,
     * eventKind and eventTime, all within tolerance of minTime.
     */
    private static float minTime;
    private static int[] counts;
    private static int eventCount, capacity;
    private static byte[] eventA = new byte[20];
    private static byte[] eventB = new byte[20];
    private static byte[] eventKind = (new byte[20]);
    private static float[] eventTime = (new float[20]);
    /**
     * linear stores vertices in call order; otherwise calls fill even slots upward and then odd
     * slots downward, and flipOdd swaps each even/odd pair.
     */
    private static boolean flipOdd, linear;
    /**
     * Step timeline: stepTimes[k] is when step k happened, and bit i of stepMasks[k] marks ball i
     * as touched; stepIndex is the step being recorded and replayIndex the next one to replay.
     */
    private static float[] stepTimes = new float[14 * 5];
    private static int[] stepMasks = (new int[14 * 5]);
    private static int stepIndex, replayIndex;

    /**
     * Adds a vertex like addVertex, but only when its quantized x or y differs from those in the
     * slot just below the target slot; z and the normal are not compared. In interleaved mode that
     * slot is not necessarily the one the previous call wrote. Example: x 1.004 against a stored
     * 128 quantizes to 128 again, so if y also matches, the vertex is skipped and count stays.
     */
    public static final void addSampleIfChanged(float x, float y, float z,
                                                float nx, float ny, float nz)
    {
        int offset;
        if (!Collisions.linear)
        {
            // Interleaved mapping: with capacity 6, counts 0 to 5 go to slots 0,2,4,5,3,1. With
            // capacity 5 and flipOdd, slots 0,2,4,3,1 become 1,3,4,2,0, since the last slot of an
            // odd capacity has no partner and stays.
            offset = count << 1;
            if (offset >= Collisions.capacity)
            { offset = Collisions.capacity + Collisions.capacity - 1 - offset; }
            if (Collisions.flipOdd && ((Collisions.capacity & 1) == 0
                    || offset != Collisions.capacity - 1))
            { offset ^= 1; }
        } else
        {
            offset = count;
        }
        int index = offset * 3;
        if ((short) ((int) (x * 128.0f)) != Collisions.posShorts[index - 3 + 0]
                || (short) ((int) (y * 128.0f)) != Collisions.posShorts[index - 3 + 1])
        {
            Collisions.posShorts[index + 0] = (short) ((int) (x * 128.0f));
            Collisions.posShorts[index + 1] = (short) ((int) (y * 128.0f));
            Collisions.posShorts[index + 2] = (short) ((int) (z * 128.0f));
            Collisions.normalShorts[index + 0] = (short) ((int) (nx * 128.0f));
            Collisions.normalShorts[index + 1] = (short) ((int) (ny * 128.0f));
            Collisions.normalShorts[index + 2] = (short) ((int) (nz * 128.0f));
            count++;
        }
    }

    /**
     * Stores a quantized vertex at the next slot and advances count. A slot beyond capacity
     * throws, and the catch swallows the exception, so the vertex is dropped and count does not
     * advance.
     */
    public static final void addVertex(float x, float y, float z, float nx,
                                       float ny, float nz)
    {
        int offset;
        if (!Collisions.linear)
        {
            offset = count << 1;
            if (offset >= Collisions.capacity)
            { offset = Collisions.capacity + Collisions.capacity - 1 - offset; }
            if (Collisions.flipOdd && ((Collisions.capacity & 1) == 0
                    || offset != Collisions.capacity - 1))
            { offset ^= 1; }
        } else
        {
            offset = count;
        }
        try
        {
            int index = offset * 3;
            Collisions.posShorts[index + 0] = (short) ((int) (x * 128.0f));
            Collisions.posShorts[index + 1] = (short) ((int) (y * 128.0f));
            Collisions.posShorts[index + 2] = (short) ((int) (z * 128.0f));
            Collisions.normalShorts[index + 0] = (short) ((int) (nx * 128.0f));
            Collisions.normalShorts[index + 1] = (short) ((int) (ny * 128.0f));
            Collisions.normalShorts[index + 2] = (short) ((int) (nz * 128.0f));
            count++;
        } catch (Throwable e)
        {
        }
    }

    /**
     * Finishes the strip that beginStrip started. In linear mode it builds one strip fanning
     * around vertex 0, of length 2·count−1; count 4 gives 3,0,2,0,1,0,3. Otherwise the vertices
     * are already in strip order, so only the length is set and stripIndices is left as it was.
     */
    public static final void finishBuild()
    {
        if (Collisions.linear)
        {
            int offset = 0;
            Collisions.stripIndices = new int[count * 2 - 1];
            for (int i = count - 1; i > 0; i--)
            {
                Collisions.stripIndices[offset++] = i;
                Collisions.stripIndices[offset++] = 0;
            }
            Collisions.stripIndices[offset] = count - 1;
            Collisions.counts[0] = count * 2 - 1;
        } else
        {
            Collisions.counts[0] = count;
        }
    }

    public static final int vertexCount()
    {
        return (Collisions.count);
    }

    public static final short[] positions()
    {
        return (Collisions.posShorts);
    }

    public static final short[] normals()
    {
        return (Collisions.normalShorts);
    }

    public static final int[] indices()
    {
        return (Collisions.stripIndices);
    }

    public static final int[] stripLengths()
    {
        return (Collisions.counts);
    }

    /**
     * Releases the mesh arrays and requests garbage collection; the accessors return null until
     * the next build.
     */
    public static final void clearBuffers()
    {
        Collisions.posShorts = (null);
        Collisions.normalShorts = (null);
        Collisions.stripIndices = (null);
        Collisions.counts = (null);
        System.gc();
    }

    /**
     * Time of the next step replayStep would apply, or Float.MAX_VALUE once all recorded steps are
     * used.
     */
    public static final float currentStepTime()
    {
        return (Collisions.stepTimes[Collisions.replayIndex]);
    }

    /**
     * Empties the timeline; the sentinel in slot 0 keeps replayStep from firing before any step is
     * recorded.
     */
    public static final void resetReplay()
    {
        Collisions.stepIndex = (0);
        Collisions.replayIndex = (0);
        Collisions.stepTimes[0] = (Float.MAX_VALUE);
        Collisions.stepMasks[0] = (0);
    }

    /**
     * Starts a new vertex buffer of maxSamples slots and a single-strip counts array; stripIndices
     * is not touched here.
     */
    public static final void beginStrip(int maxSamples, boolean flipped,
                                        float u, float v, float w, boolean useLinear)
    {
        Collisions.counts = (new int[1]);
        Collisions.capacity = maxSamples;
        Collisions.flipOdd = flipped;
        Collisions.linear = useLinear;
        Collisions.count = 0;
        Collisions.posShorts = (new short[Collisions.capacity * 3]);
        Collisions.normalShorts = (new short[Collisions.capacity * 3]);
    }

    /**
     * Time of the step being recorded: set by resolveEvents, and Float.MAX_VALUE once commitStep
     * opens the next slot.
     */
    public static final float latestStepTime()
    {
        return (Collisions.stepTimes[Collisions.stepIndex]);
    }

    /**
     * Moves the aim ball's position along its velocity by latestStepTime, using scaleInto into
     * tmpA and then adding the position, so the result is meaningful between resolveEvents and
     * commitStep. The result is the shared BilliardBall.tmpA itself, which any later user of tmpA
     * overwrites.
     */
    public static final Vec3 getContactPoint()
    {
        GameCanvas2.aimBall.velocity.scaleInto(Collisions.latestStepTime(), BilliardBall.tmpA);
        BilliardBall.tmpA.add(GameCanvas2.aimBall.position);
        return (BilliardBall.tmpA);
    }
}
