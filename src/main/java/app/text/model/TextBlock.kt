/*
 * Holds one laid-out block of text: its string, bounding box, font metrics, lines and child
 * elements. The block is itself a TextElement, so its children may be further blocks, and it
 * exposes them only through childCount, indexed get and iteration.
 */
package app.text.model

class TextBlock(
	val text: String,
	val left: Float,
	val top: Float,
	val right: Float,
	val bottom: Float,
	val ascent: Float,
	val descent: Float,
	val baseline: Float,
	val lines: List<Any>,
	private val children: List<TextElement>
) : TextElement(), Iterable<TextElement>
{
	val childCount: Int
	get() = this.children.size

	/**
	 * The index must lie in 0 until childCount, because it goes straight to the child list.
	 */
	operator fun get(index: Int): TextElement {
		return this.children.get(index)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other)
		{
			return true
		}
		if (other is TextBlock)
		{
			if ((this.text != other.text))
			{
				return false
			}
			if ((this.left != other.left || this.top != other.top || this.right != other.right || this.bottom != other.bottom || this.ascent != other.ascent || this.descent != other.descent || this.baseline != other.baseline))
			{
				return false
			}
			if (!(this.lines == other.lines))
			{
				return false
			}
			// Children are compared as lists, so their order matters and nested blocks are
			// compared through their own equals.
			if (!(this.children == other.children))
			{
				return false
			}
			return true
		}
		return false
	}

	override fun hashCode(): Int {
		var result = this.text.hashCode()
		result = result * 31 + this.left.hashCode()
		result = result * 31 + this.top.hashCode()
		result = result * 31 + this.right.hashCode()
		result = result * 31 + this.bottom.hashCode()
		result = result * 31 + this.ascent.hashCode()
		result = result * 31 + this.descent.hashCode()
		result = result * 31 + this.baseline.hashCode()
		result = result * 31 + this.lines.hashCode()
		result = result * 31 + this.children.hashCode()
		return result
	}

	override fun iterator(): Iterator<TextElement> {
		// Wraps the list iterator in an object that implements only Iterator, so callers never
		// reach the list's own iterator.
		return (object : Iterator<TextElement>
{
	private val delegate: Iterator<TextElement> = this@TextBlock.children.iterator()

	override fun next(): TextElement {
		return this.delegate.next()
	}

	override fun hasNext(): Boolean {
		return this.delegate.hasNext()
	}
})
	}
}
