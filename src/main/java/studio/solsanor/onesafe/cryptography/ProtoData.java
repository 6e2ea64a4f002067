package studio.solsanor.onesafe.cryptography;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

public final class ProtoData extends
        GeneratedMessageLite<ProtoData, ProtoData.Builder> implements
        ProtoDataOrBuilder {
    private ProtoData() {
    }

    private static final class DataDefaultEntryHolder {
        static final MapEntryLite<java.lang.String, com.google.protobuf.ByteString> defaultEntry =
                MapEntryLite.<java.lang.String, com.google.protobuf.ByteString>newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.BYTES,
                        com.google.protobuf.ByteString.EMPTY);
    }

    private MapFieldLite<String, ByteString> data_ =
            MapFieldLite.emptyMapField();

    private MapFieldLite<String, ByteString> internalGetData() {
        return data_;
    }

    private MapFieldLite<String, ByteString>
    internalGetMutableData() {
        if (!data_.isMutable()) {
            data_ = data_.mutableCopy();
        }
        return data_;
    }


    public int getDataCount() {
        return internalGetData().size();
    }
    public boolean containsData(
            String key) {
        key.getClass();
        return internalGetData().containsKey(key);
    }

    @java.lang.Deprecated
    public Map<String, ByteString> getData() {
        return getDataMap();
    }

    public Map<String, ByteString> getDataMap() {
        return Collections.unmodifiableMap(
                internalGetData());
    }

    public ByteString getDataOrDefault(
            String key,
            ByteString defaultValue) {
        key.getClass();
        Map<String, ByteString> map =
                internalGetData();
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public ByteString getDataOrThrow(
            String key) {
        key.getClass();
        Map<String, ByteString> map =
                internalGetData();
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    private Map<java.lang.String, ByteString>
    getMutableDataMap() {
        return internalGetMutableData();
    }

    public static ProtoData parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ProtoData parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ProtoData parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ProtoData parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ProtoData parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ProtoData parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ProtoData parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ProtoData parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ProtoData parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ProtoData parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ProtoData parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ProtoData parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ProtoData prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }


    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ProtoData, Builder> implements
            ProtoDataOrBuilder {
        // Construct using studio.solsanor.onesafe.cryptography.ProtoData.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public int getDataCount() {
            return instance.getDataMap().size();
        }
        public boolean containsData(
                String key) {
            key.getClass();
            return instance.getDataMap().containsKey(key);
        }

        public Builder clearData() {
            copyOnWrite();
            instance.getMutableDataMap().clear();
            return this;
        }

        public Builder removeData(
                String key) {
            key.getClass();
            copyOnWrite();
            instance.getMutableDataMap().remove(key);
            return this;
        }

        @java.lang.Deprecated
        public Map<java.lang.String, ByteString> getData() {
            return getDataMap();
        }

        public Map<java.lang.String, ByteString> getDataMap() {
            return Collections.unmodifiableMap(
                    instance.getDataMap());
        }

        public ByteString getDataOrDefault(
                String key,
                ByteString defaultValue) {
            key.getClass();
            Map<java.lang.String, ByteString> map =
                    instance.getDataMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public ByteString getDataOrThrow(
                String key) {
            key.getClass();
            Map<java.lang.String, ByteString> map =
                    instance.getDataMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        public Builder putData(
                String key,
                ByteString value) {
            key.getClass();
            value.getClass();
            copyOnWrite();
            instance.getMutableDataMap().put(key, value);
            return this;
        }

        public Builder putAllData(
                Map<String, ByteString> values) {
            copyOnWrite();
            instance.getMutableDataMap().putAll(values);
            return this;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ProtoData();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "data_",
                        DataDefaultEntryHolder.defaultEntry,
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u00012";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ProtoData> parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ProtoData>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    public static final int DATA_FIELD_NUMBER = 1;


    private static final ProtoData DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ProtoData();
        GeneratedMessageLite.registerDefaultInstance(
                ProtoData.class, DEFAULT_INSTANCE);
    }

    public static ProtoData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ProtoData> PARSER;

    public static Parser<ProtoData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
