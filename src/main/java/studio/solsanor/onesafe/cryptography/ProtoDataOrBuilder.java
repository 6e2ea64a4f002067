package studio.solsanor.onesafe.cryptography;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Map;

public interface ProtoDataOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>map&lt;string, bytes&gt; data = 1;</code>
     */
    int getDataCount();
    /**
     * <code>map&lt;string, bytes&gt; data = 1;</code>
     */
    boolean containsData(
            String key);
    /**
     * Use {@link #getDataMap()} instead.
     */
    @Deprecated
    Map<String, ByteString> getData();
    /**
     * <code>map&lt;string, bytes&gt; data = 1;</code>
     */
    Map<String, ByteString> getDataMap();
    /**
     * <code>map&lt;string, bytes&gt; data = 1;</code>
     */

    ByteString getDataOrDefault(
            String key,
            ByteString defaultValue);
    /**
     * <code>map&lt;string, bytes&gt; data = 1;</code>
     */

    ByteString getDataOrThrow(
            String key);
}
