/*
 * Describes one text style as a TextElement with value equality. equals and hashCode both cover
 * all fourteen constructor properties, so two styles built from the same values match and hash
 * alike.
 */
package app.text.model

import androidx.compose.ui.graphics.i1_2
import androidx.compose.ui.graphics.l2_2
import androidx.compose.ui.graphics.x2_2
import androidx.compose.ui.graphics.y2_2

class TextStyle(
	val name: String,
	val features: List<Any>,
	val weight: l2_2,
	val brush: i1_2?,
	val alpha: Float,
	val shadow: i1_2?,
	val fontSize: Float,
	val letterSpacing: Float,
	val fontStyle: x2_2,
	val textAlign: y2_2,
	val lineHeight: Float,
	val textDirection: Float,
	val textIndent: Float,
	val decoration: Float
) : TextElement()
{
	override fun equals(other: Any?): Boolean {
		if (this === other)
		{
			return true
		}
		// Matching javaClass demands the exact class, which lets the next line cast other without
		// a check.
		if (other == null || this.javaClass != other.javaClass)
		{
			return false
		}
		other as TextStyle
		if ((this.name != other.name))
		{
			return false
		}
		// brush and shadow are nullable. Two nulls compare equal, and hashCode uses 0 for null.
		if ((this.brush != other.brush))
		{
			return false
		}
		if (this.alpha != other.alpha)
		{
			return false
		}
		if (!(this.shadow == other.shadow))
		{
			return false
		}
		if (this.fontSize != other.fontSize || this.letterSpacing != other.letterSpacing)
		{
			return false
		}
		if ((this.fontStyle != other.fontStyle))
		{
			return false
		}
		if ((this.textAlign != other.textAlign))
		{
			return false
		}
		if (this.lineHeight != other.lineHeight || this.textDirection != other.textDirection || this.textIndent != other.textIndent || this.decoration != other.decoration)
		{
			return false
		}
		if (!(this.weight == other.weight))
		{
			return false
		}
		// features is compared as a list, so the order of its entries counts.
		if (!(this.features == other.features))
		{
			return false
		}
		return true
	}

	/**
	 * Each property is folded in with a factor of 31 in a fixed order. A property added to the
	 * constructor must go here and into equals, or equal styles could hash differently.
	 */
	override fun hashCode(): Int {
		var result = this.name.hashCode()
		result = result * 31 + this.features.hashCode()
		result = result * 31 + (this.brush?.hashCode() ?: 0)
		result = result * 31 + this.alpha.hashCode()
		result = result * 31 + (this.shadow?.hashCode() ?: 0)
		result = result * 31 + this.fontSize.hashCode()
		result = result * 31 + this.letterSpacing.hashCode()
		result = result * 31 + this.fontStyle.hashCode()
		result = result * 31 + this.textAlign.hashCode()
		result = result * 31 + this.lineHeight.hashCode()
		result = result * 31 + this.textDirection.hashCode()
		result = result * 31 + this.textIndent.hashCode()
		result = result * 31 + this.decoration.hashCode()
		result = result * 31 + this.weight.hashCode()
		return result
	}
}
