package sh.lilith.lilithchat.react.views.fastimage;

/**
 * The image a FastImageView loads, as JS gave its uri.
 */
class FastImageSource {

    /**
     * Kept exactly as given, with no check or parse.
     */
    private final String source;

    FastImageSource(String source) {
        this.source = source;
    }

    String getSource() {
        return source;
    }
}
