package unnamed;

/**
 * 3D vector with pooling support
 */
public final class Vec3 {
	/* --- Public Members --- */
	/** Coordinates */
	public float x,y,z,length;
	/** Temporary buffers */
	public Vec3 scratchA,scratchB;
	public int screenX;
	public int screenY;

	/* --- Private Members --- */
	/** Pool's top record */
	private static int poolTop;
	/* --- Interface --- */
	/**
	* Constructor leaving all components at zero
	* @param fromGuard - unused
	* @param fromGuard2 - unused, differentiates from the single boolean constructor
	*/
	public Vec3(boolean fromGuard, boolean fromGuard2) {
	}

	/**
	* Constructor leaving all components at zero
	*/
	public Vec3() {
	}

	/**
	* Vector constructor with 2 additional scratch vectors for internal need
	*/
	public Vec3(boolean useScratch) {
		// Scratch vectors use the two-boolean constructor, so they get no scratch vectors of their
		// own.
		scratchA = new Vec3(false, false);
		scratchB = new Vec3(false, false);
	}

	/**
	* Multiply this vector's value by a given factor and store to another vector
	* @param p_Factor - factor to multiply by
	* @param p_Output - output vector where to store the result
	*/
	public void scaleInto(float p_Factor, Vec3 p_Output) {
		p_Output.x = x * p_Factor;
		p_Output.y = y * p_Factor;
		p_Output.z = z * p_Factor;
		return;
	}

	/**
	* Modify this vector by multiplying by a given factor
	* @param p_Factor - factor to multiply by
	*/
	public void scale(float p_Factor) {
		x *= p_Factor;
		y *= p_Factor;
		z *= p_Factor;
		return;
	}

	/**
	* Add another vector to this one
	* @param p_Vec - vector to be added
	*/
	public void add(Vec3 p_Vec) {
		x += p_Vec.x;
		y += p_Vec.y;
		z += p_Vec.z;
		return;
	}

	/**
	* Copy another vec3
	* @param p_Vec - vector to be copied
	*/
	public void set(Vec3 p_Vec) {
		x = p_Vec.x;
		y = p_Vec.y;
		z = p_Vec.z;
		return;
	}
	/**
	* Constructor setting 3 floats
	* @param p_XC			X component's value
	* @param p_YC			Y component's value
	* @param p_ZC			Z component's value
	*/
	public Vec3(float p_XC, float p_YC, float p_ZC) {
		x = p_XC;
		y = p_YC;
		z = p_ZC;
		return;
	}

	/**
	* Modify this vector's value
	* @param p_XC - X component's value
	* @param p_YC - Y component's value
	* @param p_ZC - Z component's value
	*/
	public void set(float p_XC, float p_YC, float p_ZC) {
		x = p_XC;
		y = p_YC;
		z = p_ZC;
		return;
	}

	/**
	* Allocate pool's entries
	*/
	public static void initPool() {
		int i;
		for (i = 0; i < 20; i++) {
			pool[i] = new Vec3(false, false);
		}
		// poolTop is the index of the top filled slot. 19 means all 20 entries are available.
		poolTop = 19;
		return;
	}

	/**
	* Returns the dot product with another vector
	*/
	public float dot(Vec3 p_Vec) {
		return ((x * p_Vec.x) + (y * p_Vec.y) + (z * p_Vec.z));
	}

	/**
	* Add a vector into another one
	* @param p_Vec 			added vector
	* @param p_Output			output vector
	*/
	public void sumInto(Vec3 p_Vec, Vec3 p_Output) {
		p_Output.x = x + p_Vec.x;
		p_Output.y = y + p_Vec.y;
		p_Output.z = z + p_Vec.z;
		p_Output.length = length + p_Vec.length;
		return;
	}

	/**
	* Substract a vector into another one
	* @param p_Vec 			sub vector
	* @param p_Output			output vector
	*/
	public void subtract(Vec3 p_Vec, Vec3 p_Output) {
		p_Output.x = x - p_Vec.x;
		p_Output.y = y - p_Vec.y;
		p_Output.z = z - p_Vec.z;
		p_Output.length = length - p_Vec.length;
		return;
	}

	/**
	* Normalize vector
	*/
	public void normalize() {
		double l_X = x;
		double l_Y = y;
		double l_Z = z;

		// A zero-length vector gives 0/0, so every component becomes NaN.
		double l_M = Math.sqrt((l_X * l_X) + (l_Y * l_Y) + (l_Z * l_Z));

		x = ((float) (l_X / l_M));
		y = ((float) (l_Y / l_M));
		z = ((float) (l_Z / l_M));
		return;
	}

	/**
	* Return a vector to the pool
	* @param p_Vec - vector to return
	*/
	public static void release(Vec3 p_Vec) {
		// Pushes must balance pops. Pushing while poolTop is 19 indexes slot 20 and throws
		// ArrayIndexOutOfBoundsException.
		poolTop++;
		pool[poolTop] = p_Vec;
		return;
	}

	/**
	* Get an available vector from the pool
	*/
	public static Vec3 obtain() {
		// Popping while poolTop is -1 throws. Before initPool, poolTop is 0 and this returns null.
		// The popped vector keeps whatever values it last held.
		Vec3 l_Vec = pool[poolTop];
		poolTop--;
		return l_Vec;
	}
	/** Pool of reusable vectors */
	public static Vec3[] pool = new Vec3[20];
}
