/*
 * Provides static geometry helpers for a grid and x/z-plane game world: a whole-degree sine lookup
 * table, trig built on it, unit conversions, interpolation, and overlap and intersection tests.
 * Constructing a Geometry instance fills sineTable and caches the sine and cosine of angleA,
 * angleB and angleC. sinDegrees, cosDegrees and those cached values need that construction to have
 * run first. closestPointOnSegment, segmentsIntersect and isPointOnThickSegment share static
 * scratch vectors and arrays, so their calls must not overlap.
 */
package app.formation;

import java.util.Random;

import kairo.android.engine.math.Vector3;

public final class Geometry {
	/**
	 * The constructor indexes sineTable with these directly, so each must stay within 0..90. A
	 * change takes effect only at the next construction.
	 */
	public static int angleA = 23;
	public static int angleB = 28;
	public static int angleC = 70;
	public static float sinAngleA, cosAngleA, sinAngleB, cosAngleB, sinAngleC, cosAngleC;
	// sine of every whole degree from 0 to 90
	public static float[] sineTable;
	/**
	 * Lists the four axis steps followed by the zero offset. directionOffsets lists the same four
	 * steps without the zero offset, with the two y steps swapped.
	 */
	public static final int[][] neighborOffsets = new int[][] {
			{ 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 }, { 0, 0 }, };
	public static final int[][] directionOffsets = new int[][] { { 0, 1 },
			{ 0, -1 }, { -1, 0 }, { 1, 0 } };
	private static Random random = new Random();
	private static Vector3 scratchA = new Vector3();
	private static Vector3 scratchB = new Vector3();
	private static Vector3 scratchResult = new Vector3();
	private static int[] scratchEdgeA = new int[2];
	private static int[] scratchEdgeB = new int[2];

	public Geometry() {
		// The table needs 91 entries so that index 90 exists. Both lookups fold every angle into
		// 0..90.
		sineTable = new float[91];
		for (int index = 0; index < sineTable.length; index++)
			sineTable[index] = (float) Math.sin(Math.toRadians(index));
		sinAngleA = Geometry.sineTable[angleA];
		// cosDegrees reads sineTable, so these calls must come after the fill loop.
		cosAngleA = Geometry.cosDegrees(angleA);
		sinAngleB = Geometry.sineTable[angleB];
		cosAngleB = Geometry.cosDegrees(angleB);
		sinAngleC = Geometry.sineTable[angleC];
		cosAngleC = Geometry.cosDegrees(angleC);
	}

	public final static float sinDegrees(int degrees) {
		// Java's % keeps the dividend's sign, so -30 gives -30 here and 330 after the correction.
		// 330 then reaches the last branch and returns -sineTable[30], which is -0.5.
		degrees %= 360;
		if (degrees < 0)
			degrees += 360;
		if (degrees <= 90)
			return sineTable[degrees];
		if (degrees <= 180)
			return sineTable[180 - degrees];
		if (degrees <= 270)
			return -sineTable[degrees - 180];
		return -sineTable[360 - degrees];
	}

	public final static float cosDegrees(int degrees) {
		degrees %= 360;
		if (degrees < 0)
			degrees += 360;
		// Uses cos(d) = sin(90 - d) in each quadrant. For example, 120 gives -sineTable[30], which
		// is -0.5.
		if (degrees <= 90)
			return sineTable[90 - degrees];
		if (degrees <= 180)
			return -sineTable[degrees - 90];
		if (degrees <= 270)
			return -sineTable[270 - degrees];
		return sineTable[degrees - 270];
	}

	public final static float toUnit(float coordinate) {
		// Scales by 2/42.4, so an input of 21.2 maps to 1.0.
		return coordinate * 2.0f / 42.4f;
	}

	public final static float toDrag(float coordinate) {
		// Equals toUnit times -0.8/36, so an input of 21.2 gives about -0.0222.
		return coordinate * 2.0f
				/ 42.4f
				* -0.8f
				/ 36.0f;
	}

	public final static float secondDifference(float value, int nrPieces) {
		// For value 10 and 5 pieces, this gives -20/20 = -1. Zero or one piece returns 0 instead
		// of dividing by zero.
		return (nrPieces == 0 || nrPieces == 1) ? 0 : -2.0f * value
				/ ((nrPieces - 1) * nrPieces);
	}

	public final static float linearStep(float value, int nrPieces) {
		// For value 10 and 5 pieces, this gives 20/4 = 5. Exactly one piece returns 0.
		return nrPieces == 1 ? 0 : 2.0f * value / (nrPieces - 1);
	}

	public final static float interpolate(float startX, float x1, float x2,
			float y1, float y2, boolean clamp) {
		if (clamp) {
			// Clamping returns y1 when startX lies before x1 and y2 when it lies past x2, in the
			// direction from x1 to x2. When x1 equals x2, neither test fires and y1 is returned.
			if ((startX < x1 && x1 < x2) || (startX > x1 && x1 > x2))
				return y1;
			if ((startX > x2 && x1 < x2) || (startX < x2 && x1 > x2))
				return y2;
		}
		if (x2 - x1 != 0)
			return y1 + (startX - x1) * (y2 - y1) / (x2 - x1);
		return y1;
	}

	public final static int interpolate(int startX, int x1, int x2,
			int y1, int y2, boolean clamp) {
		if (clamp) {
			if ((startX < x1 && x1 < x2) || (startX > x1 && x1 > x2))
				return y1;
			if ((startX > x2 && x1 < x2) || (startX < x2 && x1 > x2))
				return y2;
		}
		if (x2 - x1 != 0)
			return y1 + (startX - x1) * (y2 - y1) / (x2 - x1);
		return y1;
	}

	public final static void subtract(final Vector3 vecA, final Vector3 vecB,
			Vector3 result) {
		result.x = vecA.x - vecB.x;
		result.y = vecA.y - vecB.y;
		result.z = vecA.z - vecB.z;
	}

	// cross product in the x/z plane
	private final static float cross(Vector3 vecA, Vector3 vecB) {
		return vecA.x * vecB.z - vecA.z * vecB.x;
	}

	public final static int randomBelow(int max) {
		// For a positive max, this yields 0..max-1. The remainder takes the sign of nextInt, which
		// abs removes.
		return Math.abs(random.nextInt() % max);
	}

	/**
	 * The point of the segment from segmentStart to segmentEnd nearest to point. Works in the x/z
	 * plane only. The result is one of the shared scratch vectors, so callers
	 * must copy it before the next call into this class.
	 */
	public final static Vector3 closestPointOnSegment(Vector3 segmentStart,
			Vector3 segmentEnd, Vector3 point) {
		subtract(segmentEnd, segmentStart, scratchA);
		subtract(point, segmentStart, scratchB);
		// dot is the projection parameter along the segment. Clamping it to 0..1 keeps the result
		// on the segment. scratchResult.y is never written here.
		float dot = (scratchA.x * scratchB.x + scratchA.z * scratchB.z)
				/ (scratchA.x * scratchA.x + scratchA.z * scratchA.z);
		if (dot <= 0)
			dot = 0;
		if (dot >= 1)
			dot = 1;
		scratchResult.x = segmentStart.x + dot * scratchA.x;
		scratchResult.z = segmentStart.z + dot * scratchA.z;
		return scratchResult;
	}

	public final static boolean rectOverlaps(float r1x, float r1y, float r1w,
			float r1h, float r2x, float r2y, float r2w, float r2h) {
		// Treats each y as a top edge with the height extending downward. Equal edges count as
		// overlapping because both comparisons are strict.
		if (r1x + r1w < r2x || r1x > r2x + r2w)
			return false;
		if (r1y < r2y - r2h || r1y - r1h > r2y)
			return false;
		return true;
	}

	public final static boolean rectOverlaps(int r1x, int r1y, int r1w,
			int r1h, int r2x, int r2y, int r2w, int r2h, boolean yFlip) {
		if (r1x + r1w < r2x || r1x > r2x + r2w)
			return false;
		// When yFlip is set, it uses the same downward convention as the float version. Otherwise
		// the height extends upward from y.
		if (yFlip) {
			if (r1y < r2y - r2h || r1y - r1h > r2y)
				return false;
		} else if (r1y + r1h < r2y || r1y > r2y + r2h)
			return false;
		return true;
	}

	public final static boolean segmentsIntersect(Vector3 p1, Vector3 p2,
			Vector3 p3, Vector3 p4) {
		subtract(p2, p1, scratchA);
		subtract(p3, p1, scratchB);
		// det1 and det2 give the sides of p3 and p4 relative to p1→p2. det3 and det4 give the
		// sides of p1 and p2 relative to p3→p4. Collinear or endpoint-touching segments return
		// false.
		float det1 = cross(scratchA, scratchB);
		subtract(p2, p1, scratchA);
		subtract(p4, p1, scratchB);
		float det2 = cross(scratchA, scratchB);
		subtract(p4, p3, scratchA);
		subtract(p1, p3, scratchB);
		float det3 = cross(scratchA, scratchB);
		subtract(p4, p3, scratchA);
		subtract(p2, p3, scratchB);
		float det4 = cross(scratchA, scratchB);
		return det1 * det2 < 0 && det3 * det4 < 0;
	}

	public final static boolean isPointOnThickSegment(int[] lineStart,
			int[] lineEnd, int thickness, int[] point) {
		// A vertical line skips the distance formula, whose denominator would still work, and
		// checks the x offset inclusively instead. thickness/2 truncates, so a thickness of 5
		// allows 2.
		if (lineEnd[0] == lineStart[0]) {
			if (point[1] > Math.max(lineStart[1], lineEnd[1]) + thickness / 2)
				return false;
			if (point[1] < Math.min(lineStart[1], lineEnd[1]) - thickness / 2)
				return false;
			return lineStart[0] >= point[0] - thickness / 2
					&& lineStart[0] <= point[0] + thickness / 2;
		}
		// Rejects the point early if it falls outside the bounding box widened by half the
		// thickness.
		if (point[0] < Math.min(lineStart[0], lineEnd[0]) - thickness / 2)
			return false;
		if (point[0] > Math.max(lineStart[0], lineEnd[0]) + thickness / 2)
			return false;
		if (point[1] > Math.max(lineStart[1], lineEnd[1]) + thickness / 2)
			return false;
		if (point[1] < Math.min(lineStart[1], lineEnd[1]) - thickness / 2)
			return false;
		scratchEdgeA[0] = point[0] - lineStart[0];
		scratchEdgeA[1] = point[1] - lineStart[1];
		scratchEdgeB[0] = lineEnd[0] - lineStart[0];
		scratchEdgeB[1] = lineEnd[1] - lineStart[1];
		// signed distance of the point from the line
		float distance = (float) ((scratchEdgeA[0] * scratchEdgeB[1] - scratchEdgeA[1]
				* scratchEdgeB[0])
				/ Math
						.sqrt(scratchEdgeB[0] * scratchEdgeB[0] + scratchEdgeB[1]
								* scratchEdgeB[1]));
		// This comparison is strict, unlike the vertical case. For the line (0,0)-(10,0), point
		// (5,1) and thickness 4, the distance is -10/10 = -1, so the test passes.
		return Math.abs(distance) < thickness / 2;
	}
}
