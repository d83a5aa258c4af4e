/*
 * Converts a heading in degrees into one of eight caller-supplied labels, each covering a sector
 * centred on a multiple of 45°, and appends the angle with one decimal. Headings outside 0–360 are
 * wrapped by recursion until they fall in range.
 */
package cn.ixvatec.boat.util;

/**
 * 用来比较角度，转换成对于的文字，小于30为偏正号
 */
public class DirectionUtil {

	/**
	 * Must hold at least eight labels ordered clockwise from the 0° sector; indices 0 to 7 are
	 * read.
	 */
	String[] directions = null;

	public DirectionUtil(String[] directions) {
		this.directions = directions;
	}

	public String getDirection(double degree) {
		String direction = "";

		// Sectors alternate between 30° wide around 0, 90, 180 and 270 and 60° wide in between, so
		// 200 selects index 5 and 90 selects index 2.
		if ((degree >= 0 && degree <= 15) || (degree > 345 && degree <= 360)) {
			direction = directions[0];
		} else if (degree > 15 && degree <= 75) {
			direction = directions[1];
		} else if (degree > 75 && degree <= 105) {
			direction = directions[2];

		} else if (degree > 105 && degree <= 165) {
			direction = directions[3];

		} else if (degree >= 165 && degree <= 195) {
			direction = directions[4];

		} else if (degree > 195 && degree <= 255) {
			direction = directions[5];

		} else if (degree > 255 && degree <= 285) {
			direction = directions[6];

		} else if (degree > 285 && degree <= 345) {
			direction = directions[7];

		}
		// 超出0~360的角度先归一化再计算
		else if (degree < 0) {
			// For example, -30 recurses as 330, selects index 7 and is printed as 330.0, not -30.
			return getDirection(degree + 360f);
		} else {
			return getDirection(degree - 360f);
		}
		return direction + "(" + String.format("%3.1f", degree) + ")";

	}

}
