package org.britevel.core.helpers.units;

/**
 * A length in metres; toString gives "12.3 m", or "1.2 km" from 1000 m on.
 */
public class Length {
	private double meters;

	public Length(double meters) {
		this.meters = meters;
	}

	public double valueInMeters() {
		return meters;
	}

	@Override
	public String toString() {
		// Exactly 1000 m shows as "1.0 km". 999.96 m rounds to "1000.0 m".
		if (meters >= 1000) {
			return String.format("%.1f km", meters / 1000);
		}
		return String.format("%.1f m", meters);
	}
}
