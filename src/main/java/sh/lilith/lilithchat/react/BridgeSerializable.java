package sh.lilith.lilithchat.react;

import com.facebook.react.bridge.WritableMap;

/**
 * A model that JS gets as a bridge map.
 */
public interface BridgeSerializable {

    /**
     * EdgeInsets and GuildInfo return null when no map can be made yet.
     */
    WritableMap toWritableMap();
}
