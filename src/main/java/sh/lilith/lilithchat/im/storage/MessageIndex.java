package sh.lilith.lilithchat.im.storage;

/**
 * The 64-bit index of a message in its conversation.
 */
public class MessageIndex {
    private final long index;

    /**
     * Any long is accepted; no range is checked here.
     */
    public MessageIndex(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }
}
