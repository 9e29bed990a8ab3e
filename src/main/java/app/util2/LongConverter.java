/*
 * Narrows a long to an int by casting, which keeps the low 32 bits, so 4294967297 becomes 1.
 */
package app.util2;

public abstract class LongConverter {
	public static final int toInt(long i) {
		return (int)i;
	}
}
