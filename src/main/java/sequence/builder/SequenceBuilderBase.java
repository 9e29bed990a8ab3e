package sequence.builder;

/**
 * Adds no members; all of its behaviour comes from SequenceBuilderSupport.
 */
public abstract class SequenceBuilderBase extends SequenceBuilderSupport {
}
