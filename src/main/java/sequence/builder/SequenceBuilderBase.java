package sequence.builder;

/**
 * Adds no members; all of its behaviour comes from SequenceBuilder.
 */
public abstract class SequenceBuilderBase extends SequenceBuilder {
}
