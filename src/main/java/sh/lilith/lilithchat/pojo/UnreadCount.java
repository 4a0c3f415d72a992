package sh.lilith.lilithchat.pojo;

/**
 * Unread counters the chat keeps, by kind.
 */
public class UnreadCount {

    public enum UnreadCountType {
        /**
         * Its number is 1, not the ordinal 0, and survives reordering.
         */
        NEW_FRIEND_REQUEST(1);

        private final int value;

        UnreadCountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
