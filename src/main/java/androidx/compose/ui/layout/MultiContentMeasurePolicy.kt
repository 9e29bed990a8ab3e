/*
 * Builds a MeasurePolicy whose measure and four intrinsic-size overrides all behave the same way:
 * each passes its receiver scope to j_2.a and then throws NullPointerException, so no call returns
 * a result.
 */
package androidx.compose.ui.layout

import androidx.compose.ui.unit.Constraints

/**
 * A new anonymous object is created on every call, and its methods keep no state between calls.
 */
internal fun createMeasurePolicy(): MeasurePolicy = object : MeasurePolicy {
    override fun MeasureScope.measure(measurables: kotlin.collections.List<Measurable>, constraints: Constraints): MeasureResult {
        androidx.compose.ui.node.j_2.a(this)
        // Reached only if the preceding call returns normally.
        throw NullPointerException()
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: kotlin.collections.List<IntrinsicMeasurable>, height: Int): Int {
        androidx.compose.ui.node.j_2.a(this)
        throw NullPointerException()
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: kotlin.collections.List<IntrinsicMeasurable>, width: Int): Int {
        androidx.compose.ui.node.j_2.a(this)
        throw NullPointerException()
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: kotlin.collections.List<IntrinsicMeasurable>, height: Int): Int {
        androidx.compose.ui.node.j_2.a(this)
        throw NullPointerException()
    }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: kotlin.collections.List<IntrinsicMeasurable>, width: Int): Int {
        androidx.compose.ui.node.j_2.a(this)
        throw NullPointerException()
    }
}
