package icons;

/**
 * The host's icon transformers that a structured-content renderer is given; the rows built here
 * pass none.
 */
public interface IconTransformersProvider {
}
