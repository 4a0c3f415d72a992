package sh.lilith.lilithchat.im.storage;

/**
 * Three values kept together.
 */
public class Triple<A, B, C> {
}
