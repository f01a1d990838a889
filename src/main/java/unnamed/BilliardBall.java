/*
 * Moves one ball: its position, velocity, three spin values and a state bit field. In that field
 * bit 1 means moving, bit 4 means within a pocket's radius and bit 8 means the ball has entered a
 * pocket mouth. Once bits 2, 4 and 8 are all set, simulate and other balls' checks skip the ball.
 * A cue strike sets velocity and, from a shared int table, spin. simulate predicts ball and rail
 * contacts within dt and queues them through Collisions; collideRails reflects the ball off a rail
 * segment, and advance, updateSpin, dampenVelocity and updatePocketState move it, trade spin for
 * speed, slow it and pocket it.
 */
package unnamed;

// A single ball on the table.
public final class BilliardBall {
    public float radius;
    public Vec3 position;
    public Vec3 velocity;
    public float topSpin;
    public float sideSpin;
    public float perpendicularSpin;
    public int argb;
    public boolean active;
    public float offsetX;
    public float offsetY;
    /**
     * Bit field: 1 moving, 4 within a pocket's radius, 8 inside a pocket mouth; 2, 4 and 8
     * together mean the ball is captured and no longer simulated.
     */
    public int state;
    public int ballId;
    /**
     * Index of the pocket the ball has been latched to, or -1; set by updatePocketState and
     * collideRails, used to shift pocketCircle.
     */
    public int pocketIndex;
    public Vec3 direction;
    /**
     * Its ownerIndex must equal this ball's index in the balls array passed to simulate, since
     * that loop skips itself by it and queues events under it.
     */
    public Collisions motion;
    public int rgb;

    /**
     * Six pocket centres, checked in 2D only; like the two arrays below, they are stored by
     * setTables and shared by every ball.
     */
    private static Vec3[] pockets;
    /**
     * Polyline of rail points; each consecutive pair forms one segment, so n points give n-1
     * segments.
     */
    public static Vec3[] rails;
    /**
     * Segments used once state bit 8 is set; simulate shifts them by the pocket's offset before
     * testing and shifts them back afterwards.
     */
    public static Vec3[] pocketCircle;

    // Shared temporaries
    public static Vec3 tmpA = new Vec3(false, false);
    /**
     * Scratch vectors shared by every ball; advance, simulate and collideRailSegments overwrite
     * them on each call.
     */
    public static Vec3 tmpB = new Vec3(false, false);
    public static Vec3 tmpC = new Vec3(false, false);
    public static Vec3 tmpD = new Vec3(false, false);
    public static Vec3 tmpE = new Vec3(false, false);

    /**
     * radius and state are not set here; state starts at 0, so the ball begins neither moving nor
     * pocketed.
     */
    public BilliardBall(int id) {
        this.position = new Vec3(false, false);
        this.velocity = new Vec3(false, false);
        this.direction = new Vec3(false, false);
        this.pocketIndex = -1;
        this.motion = new Collisions();
        this.ballId = id;
    }

    /**
     * Maps groups of three segment indices to six cushion categories. Any other index gives -1,
     * which collideRails treats as a pocket mouth. Example: 8 gives 2, while 3 gives -1.
     */
    public static int getRailCategory(int segIdx) {
        switch (segIdx) {
            case 0: case 1: case 2: return 3;
            case 7: case 8: case 9: return 2;
            case 14: case 15: case 16: return 1;
            case 21: case 22: case 23: return 0;
            case 28: case 29: case 30: return 5;
            case 35: case 36: case 37: return 4;
            default: return -1;
        }
    }

    public final void setVelocity(float vx, float vy, float vz) {
        this.velocity.x = vx;
        this.velocity.y = vy;
        this.velocity.z = vz;
    }

    public final void setPosition(float px, float py, float pz) {
        this.position.x = px;
        this.position.y = py;
        this.position.z = pz;
    }

    /**
     * Compares squared distances, so no square root is needed. Returns the first pocket in index
     * order that is strictly within radius, or -1; z is ignored.
     */
    private final int findPocketWithin(float radius) {
        float r2 = radius * radius;
        for (int i = 0; i < 6; ++i) {
            float dx = pockets[i].x - this.position.x;
            float dy = pockets[i].y - this.position.y;
            if (dx * dx + dy * dy < r2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An axis-aligned box test, not a circle test. Example with radii 1: dx = dy = 1.9 returns 1
     * although the true distance is about 2.69.
     */
    public final int checkOverlap(BilliardBall other) {
        float dx = this.position.x - other.position.x;
        float sumR = this.radius + other.radius;
        if (dx > sumR || dx < -sumR) {
            return 0;
        }
        float dy = this.position.y - other.position.y;
        if (dy > sumR || dy < -sumR) {
            return 0;
        }
        return 1;
    }

    /**
     * Box test as in checkOverlap; a difference exactly equal to threshold still counts as near.
     */
    public final boolean isNear(float threshold, Vec3 pos) {
        float dx = this.position.x - pos.x;
        if (dx > threshold || dx < -threshold) {
            return false;
        }
        float dy = this.position.y - pos.y;
        if (dy > threshold || dy < -threshold) {
            return false;
        }
        return true;
    }

    public final boolean isPocketed() {
        // Only bit 4 is tested, so a ball that is merely within a pocket's radius also counts.
        return (this.state & 4) != 0;
    }

    public final boolean isMoving() {
        return this.velocity.x != 0.0f || this.velocity.y != 0.0f || this.velocity.z != 0.0f;
    }

    /**
     * Explicit Euler step: position += velocity * dt. The displacement is also added to offsetX
     * and offsetY. Returns a mask with this ball's ownerIndex bit set so a caller can OR together
     * the balls that moved, or 0 for a ball at rest.
     */
    public final int advance(float dt) {
        if (this.velocity.x == 0.0f && this.velocity.y == 0.0f && this.velocity.z == 0.0f) {
            return 0;
        }
        this.velocity.scaleInto(dt, tmpA);
        this.position.add(tmpA);
        this.offsetX += tmpA.x;
        this.offsetY += tmpA.y;
        return 1 << this.motion.ownerIndex;
    }

    public final void setColorIndex(int colorIndex) {
        // The alpha byte is forced to opaque whatever the table entry holds.
        this.rgb = GameCanvas2.ballColors[colorIndex];
        this.argb = this.rgb | 0xFF000000;
    }

    public final void setSpin(float top, float perp) {
        this.topSpin = top;
        this.perpendicularSpin = perp;
    }

    /**
     * Must run before any pocket or rail method, since those read these statics; the arrays are
     * kept by reference, not copied.
     */
    public static final void setTables(Vec3[] rails, Vec3[] pocketCircle, Vec3[] pockets) {
        BilliardBall.rails = rails;
        BilliardBall.pocketCircle = pocketCircle;
        BilliardBall.pockets = pockets;
    }

    /**
     * Position, velocity, spin and state are left as they are.
     */
    public final void reset() {
        this.pocketIndex = -1;
        this.motion.reset();
    }

    /**
     * Each tip offset is clamped to the range -767..767. Its high part selects a table cell and
     * its low 8 bits weigh between that cell and the next one out from centre. Example: 300 gives
     * cell 1, neighbour 2 and weight 44; -300 gives cell -1, neighbour -2 and weight 44.
     */
    public final void applyCueStrike(float speed, float dirX, float dirY, int tipXOffset, int tipYOffset, int spinStrength) {
        // Planar launch velocity; it is doubled at the end, together with the spins.
        float vy = speed * dirY;
        float vx = speed * dirX;

        int weightX, weightY;

        // Clamp to -767..767 so the cell index before clamping stays within -2..2.
        if (tipXOffset >= 768) tipXOffset = 767;
        if (tipXOffset <= -768) tipXOffset = -767;
        if (tipYOffset >= 768) tipYOffset = 767;
        if (tipYOffset <= -768) tipYOffset = -767;

        // The weight comes from the magnitude, so both signs interpolate away from centre by the
        // same fraction.
        if (tipXOffset < 0) {
            weightX = -tipXOffset & 255;
        } else {
            weightX = tipXOffset & 255;
        }
        if (tipYOffset < 0) {
            weightY = -tipYOffset & 255;
        } else {
            weightY = tipYOffset & 255;
        }

        // The cell is taken from the offset's magnitude, so -300 gives -1 as 300 gives 1. It is
        // then clamped to -2..2, and the neighbour lies one step away on the side of the offset's
        // sign.
        int nextX = tipXOffset < 0 ? -(-tipXOffset >> 8) : tipXOffset >> 8;
        int cellX;
        if (nextX < 3) {
            cellX = nextX > -3 ? nextX : -2;
        } else {
            cellX = 2;
        }
        // After the clamp, cell + 3 lies in 1..5 and neighbour + 3 in 0..6, so every column stays
        // within a row of seven. Example: 767 gives cell 2, neighbour 3 and weight 255.
        if (tipXOffset >= 0) {
            nextX = cellX + 1;
        } else {
            nextX = cellX - 1;
        }

        int nextY = tipYOffset < 0 ? -(-tipYOffset >> 8) : tipYOffset >> 8;
        int cellY;
        if (nextY < 3) {
            cellY = nextY > -3 ? nextY : -2;
        } else {
            cellY = 2;
        }
        if (tipYOffset >= 0) {
            nextY = cellY + 1;
        } else {
            nextY = cellY - 1;
        }

        // Four table cells around the tip offset; each cell holds four ints
        int row1 = (nextY + 3) * 7;
        // The table holds layers of 7 by 7 cells chosen by spinStrength, with column x + 3 and row
        // y + 3. Example: cellX 1, cellY 0, spinStrength 0 gives (4 + 21) * 4 = 100. Only the
        // first three ints of each cell are read.
        int layer = spinStrength * 49;
        int row0 = (cellY + 3) * 7;
        int[] corners = new int[4];
        corners[0] = (cellX + 3 + row0 + layer) * 4;
        corners[1] = (nextX + 3 + row0 + layer) * 4;
        corners[2] = (cellX + 3 + row1 + layer) * 4;
        corners[3] = (nextX + 3 + row1 + layer) * 4;

        // An out-of-range spinStrength makes the index leave the table; the catch then zeroes all
        // spin, while the velocity below is still set.
        try {
            int[] comp0 = new int[8];
            int[] comp1 = new int[8];
            int[] comp2 = new int[8];
            // Slots 0 to 3 hold the four corners; slots 5 and 6 receive the interpolated results.
            for (int i = 0; i < 4; ++i) {
                comp0[i] = ScoreManager.miscPrimary[corners[i] + 0];
                comp1[i] = ScoreManager.miscPrimary[corners[i] + 1];
                comp2[i] = ScoreManager.miscPrimary[corners[i] + 2];
            }

            // Interpolate along x on both rows, then between the rows along y
            comp0[5] = comp0[0] + ((comp0[1] - comp0[0]) * weightX >> 8);
            comp1[5] = comp1[0] + ((comp1[1] - comp1[0]) * weightX >> 8);
            comp2[5] = comp2[0] + ((comp2[1] - comp2[0]) * weightX >> 8);
            comp0[6] = comp0[2] + ((comp0[3] - comp0[2]) * weightX >> 8);
            comp1[6] = comp1[2] + ((comp1[3] - comp1[2]) * weightX >> 8);
            comp2[6] = comp2[2] + ((comp2[3] - comp2[2]) * weightX >> 8);
            // The shift divides by 256, rounding toward negative infinity for negative
            // differences. Example: corners 0 and 256 with weight 128 give 128.
            comp0[6] = comp0[5] + ((comp0[6] - comp0[5]) * weightY >> 8);
            comp1[6] = comp1[5] + ((comp1[6] - comp1[5]) * weightY >> 8);
            comp2[6] = comp2[5] + ((comp2[6] - comp2[5]) * weightY >> 8);

            // comp0 and comp1 are fixed-point coefficients, 128 meaning 1, turned into the shot
            // direction. Example: comp0 128, comp1 0, direction (0, 1), speed s gives topSpin s
            // and perpendicularSpin 0.
            this.topSpin = comp0[6] / 128.0f * vy + comp1[6] / 128.0f * vx;
            this.perpendicularSpin = comp1[6] / 128.0f * vy - comp0[6] / 128.0f * vx;
            this.sideSpin = comp2[6] / 128.0f;
        } catch (Throwable t) {
            this.topSpin = 0.0f;
            this.perpendicularSpin = 0.0f;
            this.sideSpin = 0.0f;
        }

        this.topSpin *= 2.0f;
        this.perpendicularSpin *= 2.0f;
        this.sideSpin *= 2.0f;

        this.velocity.x = vx * 2.0f;
        this.velocity.y = vy * 2.0f;
        this.velocity.z = 0.0f;
        // Only the moving bit is added; any pocket bits already set stay.
        this.state = this.state | 1;
    }

    /**
     * Pocket detection: check if ball is inside pocket.
     */
    public final void updatePocketState(int ballIdx) {
        int pocketIdx;

        // A pocket is latched only within half the pocket radius. The full radius finds a pocket
        // for this call without storing it, so the ball is just pulled toward it.
        if (this.pocketIndex == -1) {
            this.pocketIndex = this.findPocketWithin(GameCanvas2.tableDims[8] * 0.5f);
            if (this.pocketIndex == -1) {
                pocketIdx = this.findPocketWithin(GameCanvas2.tableDims[8]);
            } else {
                pocketIdx = this.pocketIndex;
            }
        } else {
            pocketIdx = this.pocketIndex;
        }

        // Above this height the ball is captured. The 14 check lets the sound event and the stop
        // happen only once.
        if (this.position.z > 13.28125f) {
            if ((this.state & 14) != 14) {
                this.state = this.state | 14;
                this.state = this.state & ~1;
                this.setVelocity(0.0f, 0.0f, 0.0f);

                if (GameCanvas2.simulating) {
                    GameCanvas2.addSoundEvent(5, 0, ShotController.physicsAccum);
                }
            }
        } else if (pocketIdx != -1 && this.position.z < 13.28125f) {
            this.state = this.state | 4;

            Vec3 dir = new Vec3(false, false);
            dir.x = pockets[pocketIdx].x - this.position.x;
            dir.y = pockets[pocketIdx].y - this.position.y;
            dir.normalize();

            // findPot guards against recording the same ball twice.
            if (this.pocketIndex != -1) {
                if (CharacterScreen.findPot(0, ballIdx) == -1) {
                    CharacterScreen.addPottedSlot(this.pocketIndex, ballIdx,
                        (int)(ShotController.physicsAccum * 256.0f), pockets[this.pocketIndex]);
                }

                // In pockets 1 and 4 the planar velocity is replaced by a fixed speed toward the
                // centre rather than added to.
                if (this.pocketIndex == 1 || this.pocketIndex == 4) {
                    this.velocity.x = dir.x * 1.1f;
                    this.velocity.y = dir.y * 1.1f;
                }

                // Each call multiplies the rising speed by 1.2, e.g. 2.65625 becomes 3.1875, so
                // once advance moves the ball z climbs past the capture height.
                if (this.velocity.z == 0.0f) {
                    this.velocity.z = 2.65625f;
                }
                this.velocity.z *= 1.2f;
            } else {
                // Outer ring only: each call adds 0.5 toward the centre.
                this.velocity.x += dir.x * 0.5f;
                this.velocity.y += dir.y * 0.5f;
            }
        } else if ((this.state & 14) != 14) {
            // Leaving both radii clears bit 4, unless the ball is already captured.
            this.state = this.state & ~4;
        }
    }

    public final void strikeFromAngle(float impulse, int angle, int tipXOffset, int tipYOffset, int spinStrength) {
        // The x direction comes from the sine and y from the cosine of the angle.
        float dirX = ShotController.sinAngle(angle);
        float dirY = ShotController.cosAngle(angle);
        this.applyCueStrike(impulse, dirX, dirY, tipXOffset, tipYOffset, spinStrength);
    }

    public final void setPosition(Vec3 position) {
        this.position.set(position);
    }

    /**
     * Takes a fixed 0.2 off the planar speed and keeps the direction; z is untouched. Example:
     * speed 0.5 becomes 0.3, so each component is scaled by 0.6. At or below 0.0001 the ball stops
     * and bit 1 is cleared.
     */
    public final void dampenVelocity() {
        float ax = this.velocity.x;
        if (ax < 0.0f) {
            ax = -ax;
        }
        float ay = this.velocity.y;
        if (ay < 0.0f) {
            ay = -ay;
        }
        float magnitude = (float)Math.sqrt((double)(ax * ax + ay * ay));
        float reduction = 0.2f;
        float newMag = magnitude - Math.min(magnitude, reduction);
        if ((double)magnitude > 0.0001 && (double)newMag > 0.0001) {
            this.velocity.x = this.velocity.x * newMag / magnitude;
            this.velocity.y = this.velocity.y * newMag / magnitude;
        } else {
            this.velocity.x = 0.0f;
            this.velocity.y = 0.0f;
            this.state = this.state & ~1;
        }
    }

    /**
     * Runs only while bits 4 and 8 are clear. The smaller spin magnitude is weighted by 2.734375,
     * 4 is taken off the sum and both spins are scaled by the same factor. Half of the spin lost
     * is subtracted from velocity. Example: top 10, perp 0 gives sum 10, scale 0.6, top 6 and
     * velocity.x reduced by 2. sideSpin loses 1/128 per call, e.g. 128 becomes 127.
     */
    public final void updateSpin() {
        if ((this.state & 12) == 0) {
            float oldTopSpin = this.topSpin;
            float oldPerpSpin = this.perpendicularSpin;
            if (this.topSpin == 0.0f && this.perpendicularSpin == 0.0f) {
                // no change needed
            } else {
                float effectiveTop = this.topSpin;
                float effectivePerp = this.perpendicularSpin;
                if (effectiveTop < 0.0f) {
                    effectiveTop = -effectiveTop;
                }
                if (effectivePerp < 0.0f) {
                    effectivePerp = -effectivePerp;
                }
                if (effectiveTop < effectivePerp) {
                    effectiveTop *= 2.734375f;
                } else {
                    effectivePerp *= 2.734375f;
                }
                float totalSpin = effectiveTop + effectivePerp;
                float threshold = totalSpin - 4.0f;
                if (threshold < 0.01f) {
                    this.perpendicularSpin = 0.0f;
                    this.topSpin = 0.0f;
                } else {
                    float scale = threshold / totalSpin;
                    this.topSpin *= scale;
                    this.perpendicularSpin *= scale;
                }
                float topDelta = (oldTopSpin - this.topSpin) / 2.0f;
                float perpDelta = (oldPerpSpin - this.perpendicularSpin) / 2.0f;
                this.velocity.x -= topDelta;
                this.velocity.y -= perpDelta;
            }
            if (this.sideSpin != 0.0f) {
                this.sideSpin -= this.sideSpin / 128.0f;
            }
        }
    }

    public final float simulate(BilliardBall[] balls, int count, float dt) {
        // Captured balls neither predict contacts nor refresh their moving bit.
        if ((this.state & 14) != 14) {
            if (this.velocity.x == 0.0f && this.velocity.y == 0.0f && this.velocity.z == 0.0f) {
                this.state = this.state & ~1;
            } else {
                this.state = this.state | 1;
            }

            Vec3 relPos = tmpA;
            Vec3 relVel = tmpB;
            int otherIndex = count - 1;

            while (otherIndex >= 0) {
                BilliardBall other = balls[otherIndex];
                if (otherIndex != this.motion.ownerIndex && (other.state & 14) != 14) {
                    this.position.subtract(other.position, relPos);
                    this.velocity.subtract(other.velocity, relVel);
                    // Solves |relPos + t * relVel| = 2 * this.radius for the earlier root. A
                    // negative discriminant or zero relative speed gives NaN or infinity, which
                    // fails the range test, so no event is queued.
                    float dot = relPos.dot(relVel);
                    float velSq = relVel.x * relVel.x + relVel.y * relVel.y;
                    float dist = relPos.x * relPos.x + relPos.y * relPos.y - this.radius * 2.0f * (this.radius * 2.0f);
                    double disc = (double)(dot * dot - velSq * dist);
                    float t = (float)(-(double)dot - Math.sqrt(disc)) / velSq;
                    // The window is widened by a small margin and the event is queued that same
                    // margin before contact.
                    if (t > 0.0f && t < dt + 1.953125E-5f) {
                        Collisions.addBallEvent(this.motion.ownerIndex, otherIndex, t - 1.953125E-5f);
                    }
                }
                --otherIndex;
            }
        }

        if ((this.state & 1) != 0) {
            // Once in a pocket mouth, only the shifted pocketCircle segments are tested; the shift
            // is undone afterwards so the shared table is left unchanged.
            if ((this.state & 8) == 8) {
                ShotController.addOffset(pocketCircle, this.pocketIndex);
                this.collideRailSegments(pocketCircle, dt);
                ShotController.subOffset(pocketCircle, this.pocketIndex);
            } else {
                this.collideRailSegments(rails, dt);
            }
        }

        return this.motion.contactTime;
    }

    /**
     * Reflects motion.tmpVelocity, not velocity, about the segment's normal: v - 2(v·n)n. Example:
     * n (0, 1) and v (3, -4) give (3, 4). The segment direction is kept in this.direction.
     */
    public final void collideRails(int segIdx, Vec3[] rails) {
        int cat;
        Vec3 normV = Vec3.obtain();
        Vec3 d1 = Vec3.obtain();
        Vec3 segStart = Vec3.obtain();
        Vec3 segEnd = Vec3.obtain();

        cat = getRailCategory(segIdx);
        // Once inside a pocket mouth, every segment takes the pocket branch below.
        if ((this.state & 8) != 0) {
            cat = -1;
        }

        segStart.set(rails[segIdx]);
        segEnd.set(rails[segIdx + 1]);
        segStart.subtract(segEnd, this.direction);

        Vec3 vel = this.motion.tmpVelocity;
        Vec3 dir = this.direction;

        // Reflect the impulse about the rail normal
        Vec3 normal = Vec3.obtain();
        Vec3 reflected = Vec3.obtain();
        normal.x = -dir.y;
        normal.y = dir.x;
        normal.z = 0.0f;
        normal.normalize();
        float dot = vel.x * normal.x + vel.y * normal.y;
        normal.scale(dot * 2.0f);
        vel.subtract(normal, reflected);
        vel.x = reflected.x;
        vel.y = reflected.y;

        Vec3.release(normal);
        Vec3.release(reflected);

        // Pocket mouth: the pocket is classified from the position, bit 8 is set and the planar
        // speed drops to a quarter.
        if (cat == -1) {
            this.pocketIndex = GameCanvas2.classifyPosition(this.position);
            this.state = this.state | 8;
            vel.x *= 0.25f;
            vel.y *= 0.25f;
        } else {
            // Cushion: three quarters of the speed remains.
            vel.x *= 0.75f;
            vel.y *= 0.75f;

            // Side spin pushes the ball along the rail, on a side chosen by the sign of the
            // position, then halves. Top and perpendicular spin are cut to 0.15625 only when side
            // spin was nonzero.
            if (this.sideSpin != 0.0f) {
                float posX = this.position.x;
                float posY = this.position.y;
                float sideSpinVal = this.sideSpin;

                if (cat == 3) {
                    if (posY < 0.0f) {
                        vel.x += sideSpinVal * 2.0f;
                    } else {
                        vel.x -= sideSpinVal * 2.0f;
                    }
                    this.sideSpin *= 0.5f;
                } else if (cat == 2 || cat == 1 || cat == 4 || cat == 5) {
                    if (posX > 0.0f) {
                        vel.y += sideSpinVal * 2.0f;
                    } else {
                        vel.y -= sideSpinVal * 2.0f;
                    }
                    this.sideSpin *= 0.5f;
                } else if (cat == 0) {
                    if (posY < 0.0f) {
                        vel.x += sideSpinVal * 2.0f;
                    } else {
                        vel.x -= sideSpinVal * 2.0f;
                    }
                    this.sideSpin *= 0.5f;
                }

                float spinDecay = 0.15625f;
                this.topSpin *= spinDecay;
                this.perpendicularSpin *= spinDecay;
            }
        }

        Vec3.release(normV);
        Vec3.release(d1);
        Vec3.release(segStart);
        Vec3.release(segEnd);
    }

    /**
     * Casts a ray from the position over one full velocity step, with z dropped, against every
     * segment; every crossing within dt is queued, not just the nearest.
     */
    private final void collideRailSegments(Vec3[] rails, float dt) {
        tmpA.set(this.velocity);
        tmpA.z = 0.0f;

        float rayX = this.position.x + tmpA.x;
        float rayY = this.position.y + tmpA.y;

        // With dt at most 1 and the ray's end inside a fixed rectangle, no segment is tested.
        if (!(dt <= 1.0f) || !(rayX < 80.71875f) || !(rayX > -80.71875f) || !(rayY < 169.375f) || !(rayY > -169.375f)) {
            int segCount = rails.length - 1;
            Vec3 p0 = tmpB;
            Vec3 p1 = tmpC;
            Vec3 rayStart = tmpD;
            rayStart.set(this.position.x, this.position.y, 0.0f);
            Vec3 rayEnd = tmpE;
            rayEnd.set(rayX, rayY, 0.0f);

            for (int i = 0; i < segCount; ++i) {
                p0.set(rails[i]);
                p1.set(rails[i + 1]);

                // Zero means the ray and segment are parallel, which is skipped.
                float denom = (p1.y - p0.y) * (rayEnd.x - rayStart.x) - (p1.x - p0.x) * (rayEnd.y - rayStart.y);
                if (denom != 0.0f) {
                    float s = ((p1.x - p0.x) * (rayStart.y - p0.y) - (p1.y - p0.y) * (rayStart.x - p0.x)) / denom;
                    float t = ((rayEnd.x - rayStart.x) * (rayStart.y - p0.y) - (rayEnd.y - rayStart.y) * (rayStart.x - p0.x)) / denom;
                    // t is the position along the segment, 0..1; s is the fraction of one velocity
                    // step, which is used as the event time.
                    if (t >= 0.0f && t <= 1.0f && s >= 0.0f && s < dt + 1.953125E-5f) {
                        Collisions.addRailEvent(this.motion.ownerIndex, i, s - 1.953125E-5f);
                    }
                }
            }
        }
    }
}
