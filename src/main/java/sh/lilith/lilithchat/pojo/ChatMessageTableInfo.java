/*
 * Persists, through ActiveAndroid, where one partition of a conversation's messages lives: the
 * table name, the message id range and the message count. The conversation is identified by
 * msgType and targetId. Rows are unique on msgType, targetId, partitionId and timestamp together,
 * and a conflicting insert replaces the old row. comparePartition orders the partitions within one
 * conversation.
 */
package sh.lilith.lilithchat.pojo;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import sh.lilith.lilithchat.im.storage.MessageSortable;

@Table(name = "chat_msg_table_info")
public class ChatMessageTableInfo extends Model implements MessageSortable<ChatMessageTableInfo> {

    @Column(name = "table_name")
    public String tableName;

    @Column(name = "msg_type", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNX_chat_msg_table_info", indexGroups = {"IDX_chat_msg_table_info1", "IDX_chat_msg_table_info2"})
    public int msgType;

    @Column(name = "target_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNX_chat_msg_table_info", indexGroups = {"IDX_chat_msg_table_info1", "IDX_chat_msg_table_info2"})
    public long targetId;

    @Column(name = "partition_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNX_chat_msg_table_info", indexGroups = "IDX_chat_msg_table_info2")
    public int partitionId;

    @Column(name = "timestamp", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNX_chat_msg_table_info", indexGroups = "IDX_chat_msg_table_info1")
    public long timestamp;

    /**
     * Both bounds default to -1 until a row records real message ids.
     */
    @Column(name = "min_msg_id", indexGroups = "IDX_chat_msg_table_info")
    public long minMessageId = -1;

    @Column(name = "max_msg_id", indexGroups = "IDX_chat_msg_table_info")
    public long maxMessageId = -1;

    @Column(name = "msg_count")
    public int messageCount = 0;

    /**
     * Integer.MAX_VALUE marks rows of different conversations, so callers must check for it before
     * treating the result as an order. Otherwise partition 3 against partition 5 gives -1, and
     * equal partitions give 0.
     */
    @Override
    public int comparePartition(@NonNull ChatMessageTableInfo o) {
        // Compare table meta
        if (msgType != o.msgType || targetId != o.targetId) {
            return Integer.MAX_VALUE;
        }

        // Compare partition
        if (partitionId > o.partitionId) {
            return 1;
        } else if (partitionId < o.partitionId) {
            return -1;
        } else {
            return 0;
        }
    }
}
