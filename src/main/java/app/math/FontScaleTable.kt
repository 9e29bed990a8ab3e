/*
 * Converts font sizes between sp and dp through a table of paired points, and both directions
 * share interpolate with the key and value arrays swapped. The lookup is a binary search, so each
 * array must be sorted ascending.
 */
package app.math

import androidx.compose.ui.unit.fontscaling.FontScaleConverter
import java.util.Arrays

class FontScaleTable(
	private val fromSpValues: FloatArray,
	private val toDpValues: FloatArray
) : FontScaleConverter
{
	init
	{
		// Equal, nonzero lengths let interpolate always read x[0] and the last pair.
		if (fromSpValues.size != toDpValues.size || fromSpValues.size == 0)
		{
			throw IllegalArgumentException("Array lengths must match and be nonzero")
		}
	}

	override fun convertDpToSp(value: Float): Float {
		return FontScaleTable.interpolate(value, toDpValues, fromSpValues)
	}

	override fun convertSpToDp(value: Float): Float {
		return FontScaleTable.interpolate(value, fromSpValues, toDpValues)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other)
		{
			return true
		}
		if (other == null)
		{
			return false
		}
		if (other !is FontScaleTable)
		{
			return false
		}
		if (!fromSpValues.contentEquals(other.fromSpValues) || !toDpValues.contentEquals(other.toDpValues))
		{
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		return Arrays.hashCode(this.fromSpValues) * 31 + Arrays.hashCode(this.toDpValues)
	}

	override fun toString(): String {
		return "FontScaleConverter{fromSpValues=" + fromSpValues.contentToString() + ", toDpValues=" + toDpValues.contentToString() + "}"
	}

	companion object
{
	private fun interpolate(input: Float, x: FloatArray, y: FloatArray): Float {
		// Works on the magnitude and puts the sign back at the end, so -15 maps to minus the
		// result for 15.
		val absInput = Math.abs(input)
		val sign = Math.signum(input)
		val index = Arrays.binarySearch(x, absInput)
		val output: Float
		if (index >= 0)
		{
			output = y[index]
		}
		else
		{
			// binarySearch yields -(insertion point) - 1 for a missing value
			val upper = -(index + 1)
			val lower = upper - 1
			// With x = [10, 20] and y = [12, 30], input 25 gives lower = 1 and returns 25 * 30 /
			// 20 = 37.5.
			if (lower >= x.size - 1)
			{
				// beyond the table: scale linearly by the last entry
				val lastX = x[(x.size - 1)]
				val lastY = y[(x.size - 1)]
				return if ((lastX == 0.0f)){
					0.0f
				}	else {
					input * (lastY / lastX)
				}
			}
			val startX: Float
			val endX: Float
			val startY: Float
			val endY: Float
			// Below the first key the segment starts at (0, 0), so 5 lies between (0, 0) and (10,
			// 12).
			if (lower == -1)
			{
				startX = 0.0f
				endX = x[0]
				startY = 0.0f
				endY = y[0]
			}
			else
			{
				startX = x[lower]
				endX = x[upper]
				startY = y[lower]
				endY = y[upper]
			}
			output = Interpolator.INSTANCE.mapRangeClamped(startY, endY, startX, endX, absInput)
		}
		return (sign * output)
	}
}
}
