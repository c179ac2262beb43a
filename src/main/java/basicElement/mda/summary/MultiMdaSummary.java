package basicElement.mda.summary;

/**
 * The acquisitions run one after the other in one go; passed to the dimensions when they build
 * their image-parameter modifiers.
 */
public class MultiMdaSummary {
}
