/*
 * Maps an input between 0 and 1 to an output by straight-line interpolation between evenly spaced
 * samples supplied by a subclass. Inputs outside that range are clamped.
 */
package app.interpolation;

import android.view.animation.Interpolator;

/**
 * Interpolator that uses data in a table to approximate a function.
 * 
 */
abstract class TableInterpolator implements Interpolator {
	private final float[] values;
	private final float   step;

	protected TableInterpolator( float[] values ) {
		this.values = values;
		step = 1.0f / (values.length - 1);
	}

	@Override
	public float getInterpolation( float input ) {
		if (input >= 1.0f) {
			return 1.0f;
		} else if (input <= 0.0f) {
			return 0.0f;
		} else {
			// The cap at length-2 keeps position+1 in range. Example with five values and input
			// 0.6: position 2, step 0.25, weight 0.4.
			final int position = Math.min( (int) (input * (values.length - 1)), values.length - 2 );
			final float quantized = position * step;
			final float diff = input - quantized;
			final float weight = diff / step;
			return values[position] + weight * (values[position + 1] - values[position]);
		}
	}

}
