package sh.lilith.lilithchat.im.storage;

/**
 * Rows kept in partitions of one conversation's message table.
 */
public interface MessageSortable<T> {

    /**
     * Negative, zero or positive as this row's partition comes before, equals or follows the
     * other's; Integer.MAX_VALUE when the two belong to different conversations.
     */
    int comparePartition(T other);
}
