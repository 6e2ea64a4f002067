package studio.solsanor.onesafe.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class OSExportProto {
    private OSExportProto() {}

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    public interface ArchiveSafeItemKeyOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        String getId();
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        ByteString
                getIdBytes();

        /**
         * <code>bytes value = 2;</code>
         * @return The value.
         */
        ByteString getValue();
    }
    /**
     * Protobuf type {@code ArchiveSafeItemKey}
     */
    public  static final class ArchiveSafeItemKey extends
            GeneratedMessageLite<
                    ArchiveSafeItemKey, ArchiveSafeItemKey.Builder> implements
            ArchiveSafeItemKeyOrBuilder {
        private ArchiveSafeItemKey() {
            id_ = "";
            value_ = ByteString.EMPTY;
        }
        public static final int ID_FIELD_NUMBER = 1;
        private String id_;
        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        @Override
        public String getId() {
            return id_;
        }
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        @Override
        public ByteString
        getIdBytes() {
            return ByteString.copyFromUtf8(id_);
        }
        /**
         * <code>string id = 1;</code>
         * @param value The id to set.
         */
        private void setId(
                String value) {
            value.getClass();

            id_ = value;
        }
        /**
         * <code>string id = 1;</code>
         */
        private void clearId() {

            id_ = getDefaultInstance().getId();
        }
        /**
         * <code>string id = 1;</code>
         * @param value The bytes for id to set.
         */
        private void setIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            id_ = value.toStringUtf8();

        }

        public static final int VALUE_FIELD_NUMBER = 2;
        private ByteString value_;
        /**
         * <code>bytes value = 2;</code>
         * @return The value.
         */
        @Override
        public ByteString getValue() {
            return value_;
        }
        /**
         * <code>bytes value = 2;</code>
         * @param value The value to set.
         */
        private void setValue(ByteString value) {
            value.getClass();

            value_ = value;
        }
        /**
         * <code>bytes value = 2;</code>
         */
        private void clearValue() {

            value_ = getDefaultInstance().getValue();
        }

        public static ArchiveSafeItemKey parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItemKey parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItemKey parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItemKey parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItemKey parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItemKey parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItemKey parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItemKey parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveSafeItemKey parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItemKey parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveSafeItemKey parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItemKey parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ArchiveSafeItemKey prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code ArchiveSafeItemKey}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ArchiveSafeItemKey, Builder> implements
                ArchiveSafeItemKeyOrBuilder {
            // Construct using OSExportProto.ArchiveSafeItemKey.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string id = 1;</code>
             * @return The id.
             */
            @Override
            public String getId() {
                return instance.getId();
            }
            /**
             * <code>string id = 1;</code>
             * @return The bytes for id.
             */
            @Override
            public ByteString
            getIdBytes() {
                return instance.getIdBytes();
            }
            /**
             * <code>string id = 1;</code>
             * @param value The id to set.
             * @return This builder for chaining.
             */
            public Builder setId(
                    String value) {
                copyOnWrite();
                instance.setId(value);
                return this;
            }
            /**
             * <code>string id = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearId() {
                copyOnWrite();
                instance.clearId();
                return this;
            }
            /**
             * <code>string id = 1;</code>
             * @param value The bytes for id to set.
             * @return This builder for chaining.
             */
            public Builder setIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setIdBytes(value);
                return this;
            }

            /**
             * <code>bytes value = 2;</code>
             * @return The value.
             */
            @Override
            public ByteString getValue() {
                return instance.getValue();
            }
            /**
             * <code>bytes value = 2;</code>
             * @param value The value to set.
             * @return This builder for chaining.
             */
            public Builder setValue(ByteString value) {
                copyOnWrite();
                instance.setValue(value);
                return this;
            }
            /**
             * <code>bytes value = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearValue() {
                copyOnWrite();
                instance.clearValue();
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
                    return new ArchiveSafeItemKey();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "id_",
                            "value_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                                    "\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ArchiveSafeItemKey> parser = PARSER;
                    if (parser == null) {
                        synchronized (ArchiveSafeItemKey.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final ArchiveSafeItemKey DEFAULT_INSTANCE;
        static {
            ArchiveSafeItemKey defaultInstance = new ArchiveSafeItemKey();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ArchiveSafeItemKey.class, defaultInstance);
        }
        public static ArchiveSafeItemKey getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ArchiveSafeItemKey> PARSER;

        public static Parser<ArchiveSafeItemKey> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ArchiveSafeItemOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        String getId();
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        ByteString
                getIdBytes();

        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return Whether the encName field is set.
         */
        boolean hasEncName();
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return The encName.
         */
        ByteString getEncName();

        /**
         * <code>optional bytes enc_color = 3;</code>
         * @return Whether the encColor field is set.
         */
        boolean hasEncColor();
        /**
         * <code>optional bytes enc_color = 3;</code>
         * @return The encColor.
         */
        ByteString getEncColor();

        /**
         * <code>optional string icon_id = 4;</code>
         * @return Whether the iconId field is set.
         */
        boolean hasIconId();
        /**
         * <code>optional string icon_id = 4;</code>
         * @return The iconId.
         */
        String getIconId();
        /**
         * <code>optional string icon_id = 4;</code>
         * @return The bytes for iconId.
         */
        ByteString
                getIconIdBytes();

        /**
         * <code>optional string parent_id = 5;</code>
         * @return Whether the parentId field is set.
         */
        boolean hasParentId();
        /**
         * <code>optional string parent_id = 5;</code>
         * @return The parentId.
         */
        String getParentId();
        /**
         * <code>optional string parent_id = 5;</code>
         * @return The bytes for parentId.
         */
        ByteString
                getParentIdBytes();

        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @return Whether the deletedParentId field is set.
         */
        boolean hasDeletedParentId();
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @return The deletedParentId.
         */
        String getDeletedParentId();
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @return The bytes for deletedParentId.
         */
        ByteString
                getDeletedParentIdBytes();

        /**
         * <code>bool is_favorite = 7;</code>
         * @return The isFavorite.
         */
        boolean getIsFavorite();

        /**
         * <code>string created_at = 8;</code>
         * @return The createdAt.
         */
        String getCreatedAt();
        /**
         * <code>string created_at = 8;</code>
         * @return The bytes for createdAt.
         */
        ByteString
                getCreatedAtBytes();

        /**
         * <code>string updated_at = 9;</code>
         * @return The updatedAt.
         */
        String getUpdatedAt();
        /**
         * <code>string updated_at = 9;</code>
         * @return The bytes for updatedAt.
         */
        ByteString
                getUpdatedAtBytes();

        /**
         * <code>optional string deleted_at = 10;</code>
         * @return Whether the deletedAt field is set.
         */
        boolean hasDeletedAt();
        /**
         * <code>optional string deleted_at = 10;</code>
         * @return The deletedAt.
         */
        String getDeletedAt();
        /**
         * <code>optional string deleted_at = 10;</code>
         * @return The bytes for deletedAt.
         */
        ByteString
                getDeletedAtBytes();

        /**
         * <code>double position = 11;</code>
         * @return The position.
         */
        double getPosition();
    }
    /**
     * Protobuf type {@code ArchiveSafeItem}
     */
    public  static final class ArchiveSafeItem extends
            GeneratedMessageLite<
                    ArchiveSafeItem, ArchiveSafeItem.Builder> implements
            ArchiveSafeItemOrBuilder {
        private ArchiveSafeItem() {
            id_ = "";
            encName_ = ByteString.EMPTY;
            encColor_ = ByteString.EMPTY;
            iconId_ = "";
            parentId_ = "";
            deletedParentId_ = "";
            createdAt_ = "";
            updatedAt_ = "";
            deletedAt_ = "";
        }
        private int bitField0_;
        public static final int ID_FIELD_NUMBER = 1;
        private String id_;
        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        @Override
        public String getId() {
            return id_;
        }
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        @Override
        public ByteString
        getIdBytes() {
            return ByteString.copyFromUtf8(id_);
        }
        /**
         * <code>string id = 1;</code>
         * @param value The id to set.
         */
        private void setId(
                String value) {
            value.getClass();

            id_ = value;
        }
        /**
         * <code>string id = 1;</code>
         */
        private void clearId() {

            id_ = getDefaultInstance().getId();
        }
        /**
         * <code>string id = 1;</code>
         * @param value The bytes for id to set.
         */
        private void setIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            id_ = value.toStringUtf8();

        }

        public static final int ENC_NAME_FIELD_NUMBER = 2;
        private ByteString encName_;
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return Whether the encName field is set.
         */
        @Override
        public boolean hasEncName() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return The encName.
         */
        @Override
        public ByteString getEncName() {
            return encName_;
        }
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @param value The encName to set.
         */
        private void setEncName(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            encName_ = value;
        }
        /**
         * <code>optional bytes enc_name = 2;</code>
         */
        private void clearEncName() {
            bitField0_ = (bitField0_ & ~0x00000001);
            encName_ = getDefaultInstance().getEncName();
        }

        public static final int ENC_COLOR_FIELD_NUMBER = 3;
        private ByteString encColor_;
        /**
         * <code>optional bytes enc_color = 3;</code>
         * @return Whether the encColor field is set.
         */
        @Override
        public boolean hasEncColor() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <code>optional bytes enc_color = 3;</code>
         * @return The encColor.
         */
        @Override
        public ByteString getEncColor() {
            return encColor_;
        }
        /**
         * <code>optional bytes enc_color = 3;</code>
         * @param value The encColor to set.
         */
        private void setEncColor(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            encColor_ = value;
        }
        /**
         * <code>optional bytes enc_color = 3;</code>
         */
        private void clearEncColor() {
            bitField0_ = (bitField0_ & ~0x00000002);
            encColor_ = getDefaultInstance().getEncColor();
        }

        public static final int ICON_ID_FIELD_NUMBER = 4;
        private String iconId_;
        /**
         * <code>optional string icon_id = 4;</code>
         * @return Whether the iconId field is set.
         */
        @Override
        public boolean hasIconId() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <code>optional string icon_id = 4;</code>
         * @return The iconId.
         */
        @Override
        public String getIconId() {
            return iconId_;
        }
        /**
         * <code>optional string icon_id = 4;</code>
         * @return The bytes for iconId.
         */
        @Override
        public ByteString
        getIconIdBytes() {
            return ByteString.copyFromUtf8(iconId_);
        }
        /**
         * <code>optional string icon_id = 4;</code>
         * @param value The iconId to set.
         */
        private void setIconId(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000004;
            iconId_ = value;
        }
        /**
         * <code>optional string icon_id = 4;</code>
         */
        private void clearIconId() {
            bitField0_ = (bitField0_ & ~0x00000004);
            iconId_ = getDefaultInstance().getIconId();
        }
        /**
         * <code>optional string icon_id = 4;</code>
         * @param value The bytes for iconId to set.
         */
        private void setIconIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            iconId_ = value.toStringUtf8();
            bitField0_ |= 0x00000004;
        }

        public static final int PARENT_ID_FIELD_NUMBER = 5;
        private String parentId_;
        /**
         * <code>optional string parent_id = 5;</code>
         * @return Whether the parentId field is set.
         */
        @Override
        public boolean hasParentId() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <code>optional string parent_id = 5;</code>
         * @return The parentId.
         */
        @Override
        public String getParentId() {
            return parentId_;
        }
        /**
         * <code>optional string parent_id = 5;</code>
         * @return The bytes for parentId.
         */
        @Override
        public ByteString
        getParentIdBytes() {
            return ByteString.copyFromUtf8(parentId_);
        }
        /**
         * <code>optional string parent_id = 5;</code>
         * @param value The parentId to set.
         */
        private void setParentId(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000008;
            parentId_ = value;
        }
        /**
         * <code>optional string parent_id = 5;</code>
         */
        private void clearParentId() {
            bitField0_ = (bitField0_ & ~0x00000008);
            parentId_ = getDefaultInstance().getParentId();
        }
        /**
         * <code>optional string parent_id = 5;</code>
         * @param value The bytes for parentId to set.
         */
        private void setParentIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            parentId_ = value.toStringUtf8();
            bitField0_ |= 0x00000008;
        }

        public static final int DELETED_PARENT_ID_FIELD_NUMBER = 6;
        private String deletedParentId_;
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @return Whether the deletedParentId field is set.
         */
        @Override
        public boolean hasDeletedParentId() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @return The deletedParentId.
         */
        @Override
        public String getDeletedParentId() {
            return deletedParentId_;
        }
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @return The bytes for deletedParentId.
         */
        @Override
        public ByteString
        getDeletedParentIdBytes() {
            return ByteString.copyFromUtf8(deletedParentId_);
        }
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @param value The deletedParentId to set.
         */
        private void setDeletedParentId(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000010;
            deletedParentId_ = value;
        }
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         */
        private void clearDeletedParentId() {
            bitField0_ = (bitField0_ & ~0x00000010);
            deletedParentId_ = getDefaultInstance().getDeletedParentId();
        }
        /**
         * <code>optional string deleted_parent_id = 6;</code>
         * @param value The bytes for deletedParentId to set.
         */
        private void setDeletedParentIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            deletedParentId_ = value.toStringUtf8();
            bitField0_ |= 0x00000010;
        }

        public static final int IS_FAVORITE_FIELD_NUMBER = 7;
        private boolean isFavorite_;
        /**
         * <code>bool is_favorite = 7;</code>
         * @return The isFavorite.
         */
        @Override
        public boolean getIsFavorite() {
            return isFavorite_;
        }
        /**
         * <code>bool is_favorite = 7;</code>
         * @param value The isFavorite to set.
         */
        private void setIsFavorite(boolean value) {
            isFavorite_ = value;
        }
        /**
         * <code>bool is_favorite = 7;</code>
         */
        private void clearIsFavorite() {

            isFavorite_ = false;
        }

        public static final int CREATED_AT_FIELD_NUMBER = 8;
        private String createdAt_;
        /**
         * <code>string created_at = 8;</code>
         * @return The createdAt.
         */
        @Override
        public String getCreatedAt() {
            return createdAt_;
        }
        /**
         * <code>string created_at = 8;</code>
         * @return The bytes for createdAt.
         */
        @Override
        public ByteString
        getCreatedAtBytes() {
            return ByteString.copyFromUtf8(createdAt_);
        }
        /**
         * <code>string created_at = 8;</code>
         * @param value The createdAt to set.
         */
        private void setCreatedAt(
                String value) {
            value.getClass();

            createdAt_ = value;
        }
        /**
         * <code>string created_at = 8;</code>
         */
        private void clearCreatedAt() {

            createdAt_ = getDefaultInstance().getCreatedAt();
        }
        /**
         * <code>string created_at = 8;</code>
         * @param value The bytes for createdAt to set.
         */
        private void setCreatedAtBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            createdAt_ = value.toStringUtf8();

        }

        public static final int UPDATED_AT_FIELD_NUMBER = 9;
        private String updatedAt_;
        /**
         * <code>string updated_at = 9;</code>
         * @return The updatedAt.
         */
        @Override
        public String getUpdatedAt() {
            return updatedAt_;
        }
        /**
         * <code>string updated_at = 9;</code>
         * @return The bytes for updatedAt.
         */
        @Override
        public ByteString
        getUpdatedAtBytes() {
            return ByteString.copyFromUtf8(updatedAt_);
        }
        /**
         * <code>string updated_at = 9;</code>
         * @param value The updatedAt to set.
         */
        private void setUpdatedAt(
                String value) {
            value.getClass();

            updatedAt_ = value;
        }
        /**
         * <code>string updated_at = 9;</code>
         */
        private void clearUpdatedAt() {

            updatedAt_ = getDefaultInstance().getUpdatedAt();
        }
        /**
         * <code>string updated_at = 9;</code>
         * @param value The bytes for updatedAt to set.
         */
        private void setUpdatedAtBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            updatedAt_ = value.toStringUtf8();

        }

        public static final int DELETED_AT_FIELD_NUMBER = 10;
        private String deletedAt_;
        /**
         * <code>optional string deleted_at = 10;</code>
         * @return Whether the deletedAt field is set.
         */
        @Override
        public boolean hasDeletedAt() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        /**
         * <code>optional string deleted_at = 10;</code>
         * @return The deletedAt.
         */
        @Override
        public String getDeletedAt() {
            return deletedAt_;
        }
        /**
         * <code>optional string deleted_at = 10;</code>
         * @return The bytes for deletedAt.
         */
        @Override
        public ByteString
        getDeletedAtBytes() {
            return ByteString.copyFromUtf8(deletedAt_);
        }
        /**
         * <code>optional string deleted_at = 10;</code>
         * @param value The deletedAt to set.
         */
        private void setDeletedAt(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000020;
            deletedAt_ = value;
        }
        /**
         * <code>optional string deleted_at = 10;</code>
         */
        private void clearDeletedAt() {
            bitField0_ = (bitField0_ & ~0x00000020);
            deletedAt_ = getDefaultInstance().getDeletedAt();
        }
        /**
         * <code>optional string deleted_at = 10;</code>
         * @param value The bytes for deletedAt to set.
         */
        private void setDeletedAtBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            deletedAt_ = value.toStringUtf8();
            bitField0_ |= 0x00000020;
        }

        public static final int POSITION_FIELD_NUMBER = 11;
        private double position_;
        /**
         * <code>double position = 11;</code>
         * @return The position.
         */
        @Override
        public double getPosition() {
            return position_;
        }
        /**
         * <code>double position = 11;</code>
         * @param value The position to set.
         */
        private void setPosition(double value) {


            position_ = value;
        }
        /**
         * <code>double position = 11;</code>
         */
        private void clearPosition() {

            position_ = 0D;
        }

        public static ArchiveSafeItem parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItem parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItem parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItem parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItem parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItem parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItem parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItem parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveSafeItem parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItem parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveSafeItem parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItem parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ArchiveSafeItem prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code ArchiveSafeItem}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ArchiveSafeItem, Builder> implements
                OSExportProto.ArchiveSafeItemOrBuilder {
            // Construct using OSExportProto.ArchiveSafeItem.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string id = 1;</code>
             * @return The id.
             */
            @Override
            public String getId() {
                return instance.getId();
            }
            /**
             * <code>string id = 1;</code>
             * @return The bytes for id.
             */
            @Override
            public ByteString
            getIdBytes() {
                return instance.getIdBytes();
            }
            /**
             * <code>string id = 1;</code>
             * @param value The id to set.
             * @return This builder for chaining.
             */
            public Builder setId(
                    String value) {
                copyOnWrite();
                instance.setId(value);
                return this;
            }
            /**
             * <code>string id = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearId() {
                copyOnWrite();
                instance.clearId();
                return this;
            }
            /**
             * <code>string id = 1;</code>
             * @param value The bytes for id to set.
             * @return This builder for chaining.
             */
            public Builder setIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setIdBytes(value);
                return this;
            }

            /**
             * <code>optional bytes enc_name = 2;</code>
             * @return Whether the encName field is set.
             */
            @Override
            public boolean hasEncName() {
                return instance.hasEncName();
            }
            /**
             * <code>optional bytes enc_name = 2;</code>
             * @return The encName.
             */
            @Override
            public ByteString getEncName() {
                return instance.getEncName();
            }
            /**
             * <code>optional bytes enc_name = 2;</code>
             * @param value The encName to set.
             * @return This builder for chaining.
             */
            public Builder setEncName(ByteString value) {
                copyOnWrite();
                instance.setEncName(value);
                return this;
            }
            /**
             * <code>optional bytes enc_name = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearEncName() {
                copyOnWrite();
                instance.clearEncName();
                return this;
            }

            /**
             * <code>optional bytes enc_color = 3;</code>
             * @return Whether the encColor field is set.
             */
            @Override
            public boolean hasEncColor() {
                return instance.hasEncColor();
            }
            /**
             * <code>optional bytes enc_color = 3;</code>
             * @return The encColor.
             */
            @Override
            public ByteString getEncColor() {
                return instance.getEncColor();
            }
            /**
             * <code>optional bytes enc_color = 3;</code>
             * @param value The encColor to set.
             * @return This builder for chaining.
             */
            public Builder setEncColor(ByteString value) {
                copyOnWrite();
                instance.setEncColor(value);
                return this;
            }
            /**
             * <code>optional bytes enc_color = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearEncColor() {
                copyOnWrite();
                instance.clearEncColor();
                return this;
            }

            /**
             * <code>optional string icon_id = 4;</code>
             * @return Whether the iconId field is set.
             */
            @Override
            public boolean hasIconId() {
                return instance.hasIconId();
            }
            /**
             * <code>optional string icon_id = 4;</code>
             * @return The iconId.
             */
            @Override
            public String getIconId() {
                return instance.getIconId();
            }
            /**
             * <code>optional string icon_id = 4;</code>
             * @return The bytes for iconId.
             */
            @Override
            public ByteString
            getIconIdBytes() {
                return instance.getIconIdBytes();
            }
            /**
             * <code>optional string icon_id = 4;</code>
             * @param value The iconId to set.
             * @return This builder for chaining.
             */
            public Builder setIconId(
                    String value) {
                copyOnWrite();
                instance.setIconId(value);
                return this;
            }
            /**
             * <code>optional string icon_id = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearIconId() {
                copyOnWrite();
                instance.clearIconId();
                return this;
            }
            /**
             * <code>optional string icon_id = 4;</code>
             * @param value The bytes for iconId to set.
             * @return This builder for chaining.
             */
            public Builder setIconIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setIconIdBytes(value);
                return this;
            }

            /**
             * <code>optional string parent_id = 5;</code>
             * @return Whether the parentId field is set.
             */
            @Override
            public boolean hasParentId() {
                return instance.hasParentId();
            }
            /**
             * <code>optional string parent_id = 5;</code>
             * @return The parentId.
             */
            @Override
            public String getParentId() {
                return instance.getParentId();
            }
            /**
             * <code>optional string parent_id = 5;</code>
             * @return The bytes for parentId.
             */
            @Override
            public ByteString
            getParentIdBytes() {
                return instance.getParentIdBytes();
            }
            /**
             * <code>optional string parent_id = 5;</code>
             * @param value The parentId to set.
             * @return This builder for chaining.
             */
            public Builder setParentId(
                    String value) {
                copyOnWrite();
                instance.setParentId(value);
                return this;
            }
            /**
             * <code>optional string parent_id = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearParentId() {
                copyOnWrite();
                instance.clearParentId();
                return this;
            }
            /**
             * <code>optional string parent_id = 5;</code>
             * @param value The bytes for parentId to set.
             * @return This builder for chaining.
             */
            public Builder setParentIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setParentIdBytes(value);
                return this;
            }

            /**
             * <code>optional string deleted_parent_id = 6;</code>
             * @return Whether the deletedParentId field is set.
             */
            @Override
            public boolean hasDeletedParentId() {
                return instance.hasDeletedParentId();
            }
            /**
             * <code>optional string deleted_parent_id = 6;</code>
             * @return The deletedParentId.
             */
            @Override
            public String getDeletedParentId() {
                return instance.getDeletedParentId();
            }
            /**
             * <code>optional string deleted_parent_id = 6;</code>
             * @return The bytes for deletedParentId.
             */
            @Override
            public ByteString
            getDeletedParentIdBytes() {
                return instance.getDeletedParentIdBytes();
            }
            /**
             * <code>optional string deleted_parent_id = 6;</code>
             * @param value The deletedParentId to set.
             * @return This builder for chaining.
             */
            public Builder setDeletedParentId(
                    String value) {
                copyOnWrite();
                instance.setDeletedParentId(value);
                return this;
            }
            /**
             * <code>optional string deleted_parent_id = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearDeletedParentId() {
                copyOnWrite();
                instance.clearDeletedParentId();
                return this;
            }
            /**
             * <code>optional string deleted_parent_id = 6;</code>
             * @param value The bytes for deletedParentId to set.
             * @return This builder for chaining.
             */
            public Builder setDeletedParentIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setDeletedParentIdBytes(value);
                return this;
            }

            /**
             * <code>bool is_favorite = 7;</code>
             * @return The isFavorite.
             */
            @Override
            public boolean getIsFavorite() {
                return instance.getIsFavorite();
            }
            /**
             * <code>bool is_favorite = 7;</code>
             * @param value The isFavorite to set.
             * @return This builder for chaining.
             */
            public Builder setIsFavorite(boolean value) {
                copyOnWrite();
                instance.setIsFavorite(value);
                return this;
            }
            /**
             * <code>bool is_favorite = 7;</code>
             * @return This builder for chaining.
             */
            public Builder clearIsFavorite() {
                copyOnWrite();
                instance.clearIsFavorite();
                return this;
            }

            /**
             * <code>string created_at = 8;</code>
             * @return The createdAt.
             */
            @Override
            public String getCreatedAt() {
                return instance.getCreatedAt();
            }
            /**
             * <code>string created_at = 8;</code>
             * @return The bytes for createdAt.
             */
            @Override
            public ByteString
            getCreatedAtBytes() {
                return instance.getCreatedAtBytes();
            }
            /**
             * <code>string created_at = 8;</code>
             * @param value The createdAt to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedAt(
                    String value) {
                copyOnWrite();
                instance.setCreatedAt(value);
                return this;
            }
            /**
             * <code>string created_at = 8;</code>
             * @return This builder for chaining.
             */
            public Builder clearCreatedAt() {
                copyOnWrite();
                instance.clearCreatedAt();
                return this;
            }
            /**
             * <code>string created_at = 8;</code>
             * @param value The bytes for createdAt to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedAtBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setCreatedAtBytes(value);
                return this;
            }

            /**
             * <code>string updated_at = 9;</code>
             * @return The updatedAt.
             */
            @Override
            public String getUpdatedAt() {
                return instance.getUpdatedAt();
            }
            /**
             * <code>string updated_at = 9;</code>
             * @return The bytes for updatedAt.
             */
            @Override
            public ByteString
            getUpdatedAtBytes() {
                return instance.getUpdatedAtBytes();
            }
            /**
             * <code>string updated_at = 9;</code>
             * @param value The updatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setUpdatedAt(
                    String value) {
                copyOnWrite();
                instance.setUpdatedAt(value);
                return this;
            }
            /**
             * <code>string updated_at = 9;</code>
             * @return This builder for chaining.
             */
            public Builder clearUpdatedAt() {
                copyOnWrite();
                instance.clearUpdatedAt();
                return this;
            }
            /**
             * <code>string updated_at = 9;</code>
             * @param value The bytes for updatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setUpdatedAtBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUpdatedAtBytes(value);
                return this;
            }

            /**
             * <code>optional string deleted_at = 10;</code>
             * @return Whether the deletedAt field is set.
             */
            @Override
            public boolean hasDeletedAt() {
                return instance.hasDeletedAt();
            }
            /**
             * <code>optional string deleted_at = 10;</code>
             * @return The deletedAt.
             */
            @Override
            public String getDeletedAt() {
                return instance.getDeletedAt();
            }
            /**
             * <code>optional string deleted_at = 10;</code>
             * @return The bytes for deletedAt.
             */
            @Override
            public ByteString
            getDeletedAtBytes() {
                return instance.getDeletedAtBytes();
            }
            /**
             * <code>optional string deleted_at = 10;</code>
             * @param value The deletedAt to set.
             * @return This builder for chaining.
             */
            public Builder setDeletedAt(
                    String value) {
                copyOnWrite();
                instance.setDeletedAt(value);
                return this;
            }
            /**
             * <code>optional string deleted_at = 10;</code>
             * @return This builder for chaining.
             */
            public Builder clearDeletedAt() {
                copyOnWrite();
                instance.clearDeletedAt();
                return this;
            }
            /**
             * <code>optional string deleted_at = 10;</code>
             * @param value The bytes for deletedAt to set.
             * @return This builder for chaining.
             */
            public Builder setDeletedAtBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setDeletedAtBytes(value);
                return this;
            }

            /**
             * <code>double position = 11;</code>
             * @return The position.
             */
            @Override
            public double getPosition() {
                return instance.getPosition();
            }
            /**
             * <code>double position = 11;</code>
             * @param value The position to set.
             * @return This builder for chaining.
             */
            public Builder setPosition(double value) {
                copyOnWrite();
                instance.setPosition(value);
                return this;
            }
            /**
             * <code>double position = 11;</code>
             * @return This builder for chaining.
             */
            public Builder clearPosition() {
                copyOnWrite();
                instance.clearPosition();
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
                    return new ArchiveSafeItem();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "id_",
                            "encName_",
                            "encColor_",
                            "iconId_",
                            "parentId_",
                            "deletedParentId_",
                            "isFavorite_",
                            "createdAt_",
                            "updatedAt_",
                            "deletedAt_",
                            "position_",
                    };
                    String info =
                            "\u0000\u000b\u0000\u0001\u0001\u000b\u000b\u0000\u0000\u0000\u0001\u0208\u0002" +
                                    "\u100a\u0000\u0003\u100a\u0001\u0004\u1208\u0002\u0005\u1208\u0003\u0006\u1208" +
                                    "\u0004\u0007\u0007\b\u0208\t\u0208\n\u1208\u0005\u000b\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ArchiveSafeItem> parser = PARSER;
                    if (parser == null) {
                        synchronized (ArchiveSafeItem.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final ArchiveSafeItem DEFAULT_INSTANCE;
        static {
            ArchiveSafeItem defaultInstance = new ArchiveSafeItem();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ArchiveSafeItem.class, defaultInstance);
        }
        public static ArchiveSafeItem getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ArchiveSafeItem> PARSER;

        public static Parser<ArchiveSafeItem> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ArchiveSafeItemFieldOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        String getId();
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        ByteString
                getIdBytes();

        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return Whether the encName field is set.
         */
        boolean hasEncName();
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return The encName.
         */
        ByteString getEncName();

        /**
         * <code>double position = 3;</code>
         * @return The position.
         */
        double getPosition();

        /**
         * <code>string item_id = 4;</code>
         * @return The itemId.
         */
        String getItemId();
        /**
         * <code>string item_id = 4;</code>
         * @return The bytes for itemId.
         */
        ByteString
                getItemIdBytes();

        /**
         * <code>optional bytes enc_placeholder = 5;</code>
         * @return Whether the encPlaceholder field is set.
         */
        boolean hasEncPlaceholder();
        /**
         * <code>optional bytes enc_placeholder = 5;</code>
         * @return The encPlaceholder.
         */
        ByteString getEncPlaceholder();

        /**
         * <code>optional bytes enc_value = 6;</code>
         * @return Whether the encValue field is set.
         */
        boolean hasEncValue();
        /**
         * <code>optional bytes enc_value = 6;</code>
         * @return The encValue.
         */
        ByteString getEncValue();

        /**
         * <code>optional bytes enc_kind = 7;</code>
         * @return Whether the encKind field is set.
         */
        boolean hasEncKind();
        /**
         * <code>optional bytes enc_kind = 7;</code>
         * @return The encKind.
         */
        ByteString getEncKind();

        /**
         * <code>bool show_prediction = 8;</code>
         * @return The showPrediction.
         */
        boolean getShowPrediction();

        /**
         * <code>string created_at = 9;</code>
         * @return The createdAt.
         */
        String getCreatedAt();
        /**
         * <code>string created_at = 9;</code>
         * @return The bytes for createdAt.
         */
        ByteString
                getCreatedAtBytes();

        /**
         * <code>string updated_at = 10;</code>
         * @return The updatedAt.
         */
        String getUpdatedAt();
        /**
         * <code>string updated_at = 10;</code>
         * @return The bytes for updatedAt.
         */
        ByteString
                getUpdatedAtBytes();

        /**
         * <code>bool is_item_identifier = 11;</code>
         * @return The isItemIdentifier.
         */
        boolean getIsItemIdentifier();

        /**
         * <code>optional bytes formatting_mask = 12;</code>
         * @return Whether the formattingMask field is set.
         */
        boolean hasFormattingMask();
        /**
         * <code>optional bytes formatting_mask = 12;</code>
         * @return The formattingMask.
         */
        ByteString getFormattingMask();

        /**
         * <code>optional bytes secure_display_mask = 13;</code>
         * @return Whether the secureDisplayMask field is set.
         */
        boolean hasSecureDisplayMask();
        /**
         * <code>optional bytes secure_display_mask = 13;</code>
         * @return The secureDisplayMask.
         */
        ByteString getSecureDisplayMask();

        /**
         * <code>bool is_secured = 14;</code>
         * @return The isSecured.
         */
        boolean getIsSecured();
    }
    /**
     * Protobuf type {@code ArchiveSafeItemField}
     */
    public  static final class ArchiveSafeItemField extends
            GeneratedMessageLite<
                    ArchiveSafeItemField, ArchiveSafeItemField.Builder> implements
            OSExportProto.ArchiveSafeItemFieldOrBuilder {
        private ArchiveSafeItemField() {
            id_ = "";
            encName_ = ByteString.EMPTY;
            itemId_ = "";
            encPlaceholder_ = ByteString.EMPTY;
            encValue_ = ByteString.EMPTY;
            encKind_ = ByteString.EMPTY;
            createdAt_ = "";
            updatedAt_ = "";
            formattingMask_ = ByteString.EMPTY;
            secureDisplayMask_ = ByteString.EMPTY;
        }
        private int bitField0_;
        public static final int ID_FIELD_NUMBER = 1;
        private String id_;
        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        @Override
        public String getId() {
            return id_;
        }
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        @Override
        public ByteString
        getIdBytes() {
            return ByteString.copyFromUtf8(id_);
        }
        /**
         * <code>string id = 1;</code>
         * @param value The id to set.
         */
        private void setId(
                String value) {
            value.getClass();

            id_ = value;
        }
        /**
         * <code>string id = 1;</code>
         */
        private void clearId() {

            id_ = getDefaultInstance().getId();
        }
        /**
         * <code>string id = 1;</code>
         * @param value The bytes for id to set.
         */
        private void setIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            id_ = value.toStringUtf8();

        }

        public static final int ENC_NAME_FIELD_NUMBER = 2;
        private ByteString encName_;
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return Whether the encName field is set.
         */
        @Override
        public boolean hasEncName() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @return The encName.
         */
        @Override
        public ByteString getEncName() {
            return encName_;
        }
        /**
         * <code>optional bytes enc_name = 2;</code>
         * @param value The encName to set.
         */
        private void setEncName(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            encName_ = value;
        }
        /**
         * <code>optional bytes enc_name = 2;</code>
         */
        private void clearEncName() {
            bitField0_ = (bitField0_ & ~0x00000001);
            encName_ = getDefaultInstance().getEncName();
        }

        public static final int POSITION_FIELD_NUMBER = 3;
        private double position_;
        /**
         * <code>double position = 3;</code>
         * @return The position.
         */
        @Override
        public double getPosition() {
            return position_;
        }
        /**
         * <code>double position = 3;</code>
         * @param value The position to set.
         */
        private void setPosition(double value) {


            position_ = value;
        }
        /**
         * <code>double position = 3;</code>
         */
        private void clearPosition() {

            position_ = 0D;
        }

        public static final int ITEM_ID_FIELD_NUMBER = 4;
        private String itemId_;
        /**
         * <code>string item_id = 4;</code>
         * @return The itemId.
         */
        @Override
        public String getItemId() {
            return itemId_;
        }
        /**
         * <code>string item_id = 4;</code>
         * @return The bytes for itemId.
         */
        @Override
        public ByteString
        getItemIdBytes() {
            return ByteString.copyFromUtf8(itemId_);
        }
        /**
         * <code>string item_id = 4;</code>
         * @param value The itemId to set.
         */
        private void setItemId(
                String value) {
            value.getClass();

            itemId_ = value;
        }
        /**
         * <code>string item_id = 4;</code>
         */
        private void clearItemId() {

            itemId_ = getDefaultInstance().getItemId();
        }
        /**
         * <code>string item_id = 4;</code>
         * @param value The bytes for itemId to set.
         */
        private void setItemIdBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            itemId_ = value.toStringUtf8();

        }

        public static final int ENC_PLACEHOLDER_FIELD_NUMBER = 5;
        private ByteString encPlaceholder_;
        /**
         * <code>optional bytes enc_placeholder = 5;</code>
         * @return Whether the encPlaceholder field is set.
         */
        @Override
        public boolean hasEncPlaceholder() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <code>optional bytes enc_placeholder = 5;</code>
         * @return The encPlaceholder.
         */
        @Override
        public ByteString getEncPlaceholder() {
            return encPlaceholder_;
        }
        /**
         * <code>optional bytes enc_placeholder = 5;</code>
         * @param value The encPlaceholder to set.
         */
        private void setEncPlaceholder(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            encPlaceholder_ = value;
        }
        /**
         * <code>optional bytes enc_placeholder = 5;</code>
         */
        private void clearEncPlaceholder() {
            bitField0_ = (bitField0_ & ~0x00000002);
            encPlaceholder_ = getDefaultInstance().getEncPlaceholder();
        }

        public static final int ENC_VALUE_FIELD_NUMBER = 6;
        private ByteString encValue_;
        /**
         * <code>optional bytes enc_value = 6;</code>
         * @return Whether the encValue field is set.
         */
        @Override
        public boolean hasEncValue() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <code>optional bytes enc_value = 6;</code>
         * @return The encValue.
         */
        @Override
        public ByteString getEncValue() {
            return encValue_;
        }
        /**
         * <code>optional bytes enc_value = 6;</code>
         * @param value The encValue to set.
         */
        private void setEncValue(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000004;
            encValue_ = value;
        }
        /**
         * <code>optional bytes enc_value = 6;</code>
         */
        private void clearEncValue() {
            bitField0_ = (bitField0_ & ~0x00000004);
            encValue_ = getDefaultInstance().getEncValue();
        }

        public static final int ENC_KIND_FIELD_NUMBER = 7;
        private ByteString encKind_;
        /**
         * <code>optional bytes enc_kind = 7;</code>
         * @return Whether the encKind field is set.
         */
        @Override
        public boolean hasEncKind() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <code>optional bytes enc_kind = 7;</code>
         * @return The encKind.
         */
        @Override
        public ByteString getEncKind() {
            return encKind_;
        }
        /**
         * <code>optional bytes enc_kind = 7;</code>
         * @param value The encKind to set.
         */
        private void setEncKind(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000008;
            encKind_ = value;
        }
        /**
         * <code>optional bytes enc_kind = 7;</code>
         */
        private void clearEncKind() {
            bitField0_ = (bitField0_ & ~0x00000008);
            encKind_ = getDefaultInstance().getEncKind();
        }

        public static final int SHOW_PREDICTION_FIELD_NUMBER = 8;
        private boolean showPrediction_;
        /**
         * <code>bool show_prediction = 8;</code>
         * @return The showPrediction.
         */
        @Override
        public boolean getShowPrediction() {
            return showPrediction_;
        }
        /**
         * <code>bool show_prediction = 8;</code>
         * @param value The showPrediction to set.
         */
        private void setShowPrediction(boolean value) {

            showPrediction_ = value;
        }
        /**
         * <code>bool show_prediction = 8;</code>
         */
        private void clearShowPrediction() {

            showPrediction_ = false;
        }

        public static final int CREATED_AT_FIELD_NUMBER = 9;
        private String createdAt_;
        /**
         * <code>string created_at = 9;</code>
         * @return The createdAt.
         */
        @Override
        public String getCreatedAt() {
            return createdAt_;
        }
        /**
         * <code>string created_at = 9;</code>
         * @return The bytes for createdAt.
         */
        @Override
        public ByteString
        getCreatedAtBytes() {
            return ByteString.copyFromUtf8(createdAt_);
        }
        /**
         * <code>string created_at = 9;</code>
         * @param value The createdAt to set.
         */
        private void setCreatedAt(
                String value) {
            value.getClass();

            createdAt_ = value;
        }
        /**
         * <code>string created_at = 9;</code>
         */
        private void clearCreatedAt() {

            createdAt_ = getDefaultInstance().getCreatedAt();
        }
        /**
         * <code>string created_at = 9;</code>
         * @param value The bytes for createdAt to set.
         */
        private void setCreatedAtBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            createdAt_ = value.toStringUtf8();

        }

        public static final int UPDATED_AT_FIELD_NUMBER = 10;
        private String updatedAt_;
        /**
         * <code>string updated_at = 10;</code>
         * @return The updatedAt.
         */
        @Override
        public String getUpdatedAt() {
            return updatedAt_;
        }
        /**
         * <code>string updated_at = 10;</code>
         * @return The bytes for updatedAt.
         */
        @Override
        public ByteString
        getUpdatedAtBytes() {
            return ByteString.copyFromUtf8(updatedAt_);
        }
        /**
         * <code>string updated_at = 10;</code>
         * @param value The updatedAt to set.
         */
        private void setUpdatedAt(
                String value) {
            value.getClass();

            updatedAt_ = value;
        }
        /**
         * <code>string updated_at = 10;</code>
         */
        private void clearUpdatedAt() {

            updatedAt_ = getDefaultInstance().getUpdatedAt();
        }
        /**
         * <code>string updated_at = 10;</code>
         * @param value The bytes for updatedAt to set.
         */
        private void setUpdatedAtBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            updatedAt_ = value.toStringUtf8();

        }

        public static final int IS_ITEM_IDENTIFIER_FIELD_NUMBER = 11;
        private boolean isItemIdentifier_;
        /**
         * <code>bool is_item_identifier = 11;</code>
         * @return The isItemIdentifier.
         */
        @Override
        public boolean getIsItemIdentifier() {
            return isItemIdentifier_;
        }
        /**
         * <code>bool is_item_identifier = 11;</code>
         * @param value The isItemIdentifier to set.
         */
        private void setIsItemIdentifier(boolean value) {

            isItemIdentifier_ = value;
        }
        /**
         * <code>bool is_item_identifier = 11;</code>
         */
        private void clearIsItemIdentifier() {

            isItemIdentifier_ = false;
        }

        public static final int FORMATTING_MASK_FIELD_NUMBER = 12;
        private ByteString formattingMask_;
        /**
         * <code>optional bytes formatting_mask = 12;</code>
         * @return Whether the formattingMask field is set.
         */
        @Override
        public boolean hasFormattingMask() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <code>optional bytes formatting_mask = 12;</code>
         * @return The formattingMask.
         */
        @Override
        public ByteString getFormattingMask() {
            return formattingMask_;
        }
        /**
         * <code>optional bytes formatting_mask = 12;</code>
         * @param value The formattingMask to set.
         */
        private void setFormattingMask(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000010;
            formattingMask_ = value;
        }
        /**
         * <code>optional bytes formatting_mask = 12;</code>
         */
        private void clearFormattingMask() {
            bitField0_ = (bitField0_ & ~0x00000010);
            formattingMask_ = getDefaultInstance().getFormattingMask();
        }

        public static final int SECURE_DISPLAY_MASK_FIELD_NUMBER = 13;
        private ByteString secureDisplayMask_;
        /**
         * <code>optional bytes secure_display_mask = 13;</code>
         * @return Whether the secureDisplayMask field is set.
         */
        @Override
        public boolean hasSecureDisplayMask() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        /**
         * <code>optional bytes secure_display_mask = 13;</code>
         * @return The secureDisplayMask.
         */
        @Override
        public ByteString getSecureDisplayMask() {
            return secureDisplayMask_;
        }
        /**
         * <code>optional bytes secure_display_mask = 13;</code>
         * @param value The secureDisplayMask to set.
         */
        private void setSecureDisplayMask(
                ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000020;
            secureDisplayMask_ = value;
        }
        /**
         * <code>optional bytes secure_display_mask = 13;</code>
         */
        private void clearSecureDisplayMask() {
            bitField0_ = (bitField0_ & ~0x00000020);
            secureDisplayMask_ = getDefaultInstance().getSecureDisplayMask();
        }

        public static final int IS_SECURED_FIELD_NUMBER = 14;
        private boolean isSecured_;
        /**
         * <code>bool is_secured = 14;</code>
         * @return The isSecured.
         */
        @Override
        public boolean getIsSecured() {
            return isSecured_;
        }
        /**
         * <code>bool is_secured = 14;</code>
         * @param value The isSecured to set.
         */
        private void setIsSecured(boolean value) {

            isSecured_ = value;
        }
        /**
         * <code>bool is_secured = 14;</code>
         */
        private void clearIsSecured() {

            isSecured_ = false;
        }

        public static ArchiveSafeItemField parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItemField parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItemField parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItemField parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItemField parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveSafeItemField parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveSafeItemField parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItemField parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveSafeItemField parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItemField parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveSafeItemField parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveSafeItemField parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ArchiveSafeItemField prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code ArchiveSafeItemField}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ArchiveSafeItemField, Builder> implements
                OSExportProto.ArchiveSafeItemFieldOrBuilder {
            // Construct using OSExportProto.ArchiveSafeItemField.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string id = 1;</code>
             * @return The id.
             */
            @Override
            public String getId() {
                return instance.getId();
            }
            /**
             * <code>string id = 1;</code>
             * @return The bytes for id.
             */
            @Override
            public ByteString
            getIdBytes() {
                return instance.getIdBytes();
            }
            /**
             * <code>string id = 1;</code>
             * @param value The id to set.
             * @return This builder for chaining.
             */
            public Builder setId(
                    String value) {
                copyOnWrite();
                instance.setId(value);
                return this;
            }
            /**
             * <code>string id = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearId() {
                copyOnWrite();
                instance.clearId();
                return this;
            }
            /**
             * <code>string id = 1;</code>
             * @param value The bytes for id to set.
             * @return This builder for chaining.
             */
            public Builder setIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setIdBytes(value);
                return this;
            }

            /**
             * <code>optional bytes enc_name = 2;</code>
             * @return Whether the encName field is set.
             */
            @Override
            public boolean hasEncName() {
                return instance.hasEncName();
            }
            /**
             * <code>optional bytes enc_name = 2;</code>
             * @return The encName.
             */
            @Override
            public ByteString getEncName() {
                return instance.getEncName();
            }
            /**
             * <code>optional bytes enc_name = 2;</code>
             * @param value The encName to set.
             * @return This builder for chaining.
             */
            public Builder setEncName(ByteString value) {
                copyOnWrite();
                instance.setEncName(value);
                return this;
            }
            /**
             * <code>optional bytes enc_name = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearEncName() {
                copyOnWrite();
                instance.clearEncName();
                return this;
            }

            /**
             * <code>double position = 3;</code>
             * @return The position.
             */
            @Override
            public double getPosition() {
                return instance.getPosition();
            }
            /**
             * <code>double position = 3;</code>
             * @param value The position to set.
             * @return This builder for chaining.
             */
            public Builder setPosition(double value) {
                copyOnWrite();
                instance.setPosition(value);
                return this;
            }
            /**
             * <code>double position = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearPosition() {
                copyOnWrite();
                instance.clearPosition();
                return this;
            }

            /**
             * <code>string item_id = 4;</code>
             * @return The itemId.
             */
            @Override
            public String getItemId() {
                return instance.getItemId();
            }
            /**
             * <code>string item_id = 4;</code>
             * @return The bytes for itemId.
             */
            @Override
            public ByteString
            getItemIdBytes() {
                return instance.getItemIdBytes();
            }
            /**
             * <code>string item_id = 4;</code>
             * @param value The itemId to set.
             * @return This builder for chaining.
             */
            public Builder setItemId(
                    String value) {
                copyOnWrite();
                instance.setItemId(value);
                return this;
            }
            /**
             * <code>string item_id = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearItemId() {
                copyOnWrite();
                instance.clearItemId();
                return this;
            }
            /**
             * <code>string item_id = 4;</code>
             * @param value The bytes for itemId to set.
             * @return This builder for chaining.
             */
            public Builder setItemIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setItemIdBytes(value);
                return this;
            }

            /**
             * <code>optional bytes enc_placeholder = 5;</code>
             * @return Whether the encPlaceholder field is set.
             */
            @Override
            public boolean hasEncPlaceholder() {
                return instance.hasEncPlaceholder();
            }
            /**
             * <code>optional bytes enc_placeholder = 5;</code>
             * @return The encPlaceholder.
             */
            @Override
            public ByteString getEncPlaceholder() {
                return instance.getEncPlaceholder();
            }
            /**
             * <code>optional bytes enc_placeholder = 5;</code>
             * @param value The encPlaceholder to set.
             * @return This builder for chaining.
             */
            public Builder setEncPlaceholder(ByteString value) {
                copyOnWrite();
                instance.setEncPlaceholder(value);
                return this;
            }
            /**
             * <code>optional bytes enc_placeholder = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearEncPlaceholder() {
                copyOnWrite();
                instance.clearEncPlaceholder();
                return this;
            }

            /**
             * <code>optional bytes enc_value = 6;</code>
             * @return Whether the encValue field is set.
             */
            @Override
            public boolean hasEncValue() {
                return instance.hasEncValue();
            }
            /**
             * <code>optional bytes enc_value = 6;</code>
             * @return The encValue.
             */
            @Override
            public ByteString getEncValue() {
                return instance.getEncValue();
            }
            /**
             * <code>optional bytes enc_value = 6;</code>
             * @param value The encValue to set.
             * @return This builder for chaining.
             */
            public Builder setEncValue(ByteString value) {
                copyOnWrite();
                instance.setEncValue(value);
                return this;
            }
            /**
             * <code>optional bytes enc_value = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearEncValue() {
                copyOnWrite();
                instance.clearEncValue();
                return this;
            }

            /**
             * <code>optional bytes enc_kind = 7;</code>
             * @return Whether the encKind field is set.
             */
            @Override
            public boolean hasEncKind() {
                return instance.hasEncKind();
            }
            /**
             * <code>optional bytes enc_kind = 7;</code>
             * @return The encKind.
             */
            @Override
            public ByteString getEncKind() {
                return instance.getEncKind();
            }
            /**
             * <code>optional bytes enc_kind = 7;</code>
             * @param value The encKind to set.
             * @return This builder for chaining.
             */
            public Builder setEncKind(ByteString value) {
                copyOnWrite();
                instance.setEncKind(value);
                return this;
            }
            /**
             * <code>optional bytes enc_kind = 7;</code>
             * @return This builder for chaining.
             */
            public Builder clearEncKind() {
                copyOnWrite();
                instance.clearEncKind();
                return this;
            }

            /**
             * <code>bool show_prediction = 8;</code>
             * @return The showPrediction.
             */
            @Override
            public boolean getShowPrediction() {
                return instance.getShowPrediction();
            }
            /**
             * <code>bool show_prediction = 8;</code>
             * @param value The showPrediction to set.
             * @return This builder for chaining.
             */
            public Builder setShowPrediction(boolean value) {
                copyOnWrite();
                instance.setShowPrediction(value);
                return this;
            }
            /**
             * <code>bool show_prediction = 8;</code>
             * @return This builder for chaining.
             */
            public Builder clearShowPrediction() {
                copyOnWrite();
                instance.clearShowPrediction();
                return this;
            }

            /**
             * <code>string created_at = 9;</code>
             * @return The createdAt.
             */
            @Override
            public String getCreatedAt() {
                return instance.getCreatedAt();
            }
            /**
             * <code>string created_at = 9;</code>
             * @return The bytes for createdAt.
             */
            @Override
            public ByteString
            getCreatedAtBytes() {
                return instance.getCreatedAtBytes();
            }
            /**
             * <code>string created_at = 9;</code>
             * @param value The createdAt to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedAt(
                    String value) {
                copyOnWrite();
                instance.setCreatedAt(value);
                return this;
            }
            /**
             * <code>string created_at = 9;</code>
             * @return This builder for chaining.
             */
            public Builder clearCreatedAt() {
                copyOnWrite();
                instance.clearCreatedAt();
                return this;
            }
            /**
             * <code>string created_at = 9;</code>
             * @param value The bytes for createdAt to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedAtBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setCreatedAtBytes(value);
                return this;
            }

            /**
             * <code>string updated_at = 10;</code>
             * @return The updatedAt.
             */
            @Override
            public String getUpdatedAt() {
                return instance.getUpdatedAt();
            }
            /**
             * <code>string updated_at = 10;</code>
             * @return The bytes for updatedAt.
             */
            @Override
            public ByteString
            getUpdatedAtBytes() {
                return instance.getUpdatedAtBytes();
            }
            /**
             * <code>string updated_at = 10;</code>
             * @param value The updatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setUpdatedAt(
                    String value) {
                copyOnWrite();
                instance.setUpdatedAt(value);
                return this;
            }
            /**
             * <code>string updated_at = 10;</code>
             * @return This builder for chaining.
             */
            public Builder clearUpdatedAt() {
                copyOnWrite();
                instance.clearUpdatedAt();
                return this;
            }
            /**
             * <code>string updated_at = 10;</code>
             * @param value The bytes for updatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setUpdatedAtBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUpdatedAtBytes(value);
                return this;
            }

            /**
             * <code>bool is_item_identifier = 11;</code>
             * @return The isItemIdentifier.
             */
            @Override
            public boolean getIsItemIdentifier() {
                return instance.getIsItemIdentifier();
            }
            /**
             * <code>bool is_item_identifier = 11;</code>
             * @param value The isItemIdentifier to set.
             * @return This builder for chaining.
             */
            public Builder setIsItemIdentifier(boolean value) {
                copyOnWrite();
                instance.setIsItemIdentifier(value);
                return this;
            }
            /**
             * <code>bool is_item_identifier = 11;</code>
             * @return This builder for chaining.
             */
            public Builder clearIsItemIdentifier() {
                copyOnWrite();
                instance.clearIsItemIdentifier();
                return this;
            }

            /**
             * <code>optional bytes formatting_mask = 12;</code>
             * @return Whether the formattingMask field is set.
             */
            @Override
            public boolean hasFormattingMask() {
                return instance.hasFormattingMask();
            }
            /**
             * <code>optional bytes formatting_mask = 12;</code>
             * @return The formattingMask.
             */
            @Override
            public ByteString getFormattingMask() {
                return instance.getFormattingMask();
            }
            /**
             * <code>optional bytes formatting_mask = 12;</code>
             * @param value The formattingMask to set.
             * @return This builder for chaining.
             */
            public Builder setFormattingMask(ByteString value) {
                copyOnWrite();
                instance.setFormattingMask(value);
                return this;
            }
            /**
             * <code>optional bytes formatting_mask = 12;</code>
             * @return This builder for chaining.
             */
            public Builder clearFormattingMask() {
                copyOnWrite();
                instance.clearFormattingMask();
                return this;
            }

            /**
             * <code>optional bytes secure_display_mask = 13;</code>
             * @return Whether the secureDisplayMask field is set.
             */
            @Override
            public boolean hasSecureDisplayMask() {
                return instance.hasSecureDisplayMask();
            }
            /**
             * <code>optional bytes secure_display_mask = 13;</code>
             * @return The secureDisplayMask.
             */
            @Override
            public ByteString getSecureDisplayMask() {
                return instance.getSecureDisplayMask();
            }
            /**
             * <code>optional bytes secure_display_mask = 13;</code>
             * @param value The secureDisplayMask to set.
             * @return This builder for chaining.
             */
            public Builder setSecureDisplayMask(ByteString value) {
                copyOnWrite();
                instance.setSecureDisplayMask(value);
                return this;
            }
            /**
             * <code>optional bytes secure_display_mask = 13;</code>
             * @return This builder for chaining.
             */
            public Builder clearSecureDisplayMask() {
                copyOnWrite();
                instance.clearSecureDisplayMask();
                return this;
            }

            /**
             * <code>bool is_secured = 14;</code>
             * @return The isSecured.
             */
            @Override
            public boolean getIsSecured() {
                return instance.getIsSecured();
            }
            /**
             * <code>bool is_secured = 14;</code>
             * @param value The isSecured to set.
             * @return This builder for chaining.
             */
            public Builder setIsSecured(boolean value) {
                copyOnWrite();
                instance.setIsSecured(value);
                return this;
            }
            /**
             * <code>bool is_secured = 14;</code>
             * @return This builder for chaining.
             */
            public Builder clearIsSecured() {
                copyOnWrite();
                instance.clearIsSecured();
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
                    return new ArchiveSafeItemField();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "id_",
                            "encName_",
                            "position_",
                            "itemId_",
                            "encPlaceholder_",
                            "encValue_",
                            "encKind_",
                            "showPrediction_",
                            "createdAt_",
                            "updatedAt_",
                            "isItemIdentifier_",
                            "formattingMask_",
                            "secureDisplayMask_",
                            "isSecured_",
                    };
                    String info =
                            "\u0000\u000e\u0000\u0001\u0001\u000e\u000e\u0000\u0000\u0000\u0001\u0208\u0002" +
                                    "\u100a\u0000\u0003\u0000\u0004\u0208\u0005\u100a\u0001\u0006\u100a\u0002\u0007" +
                                    "\u100a\u0003\b\u0007\t\u0208\n\u0208\u000b\u0007\f\u100a\u0004\r\u100a" +
                                    "\u0005\u000e\u0007";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ArchiveSafeItemField> parser = PARSER;
                    if (parser == null) {
                        synchronized (ArchiveSafeItemField.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final ArchiveSafeItemField DEFAULT_INSTANCE;
        static {
            ArchiveSafeItemField defaultInstance = new ArchiveSafeItemField();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ArchiveSafeItemField.class, defaultInstance);
        }
        public static ArchiveSafeItemField getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ArchiveSafeItemField> PARSER;

        public static Parser<ArchiveSafeItemField> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ArchiveMetadataOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>bool is_from_one_safe_plus = 2;</code>
         * @return The isFromOneSafePlus.
         */
        boolean getIsFromOneSafePlus();

        /**
         * <code>int32 archive_version = 3;</code>
         * @return The archiveVersion.
         */
        int getArchiveVersion();

        /**
         * <code>string from_platform = 4;</code>
         * @return The fromPlatform.
         */
        String getFromPlatform();
        /**
         * <code>string from_platform = 4;</code>
         * @return The bytes for fromPlatform.
         */
        ByteString
                getFromPlatformBytes();

        /**
         * <code>string created_at = 5;</code>
         * @return The createdAt.
         */
        String getCreatedAt();
        /**
         * <code>string created_at = 5;</code>
         * @return The bytes for createdAt.
         */
        ByteString
                getCreatedAtBytes();

        /**
         * <code>int32 items_count = 6;</code>
         * @return The itemsCount.
         */
        int getItemsCount();

        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         * @return The enum numeric value on the wire for archiveKind.
         */
        int getArchiveKindValue();
        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         * @return The archiveKind.
         */
        ArchiveMetadata.ArchiveKind getArchiveKind();
    }
    /**
     * Protobuf type {@code ArchiveMetadata}
     */
    public  static final class ArchiveMetadata extends
            GeneratedMessageLite<
                    ArchiveMetadata, ArchiveMetadata.Builder> implements
            OSExportProto.ArchiveMetadataOrBuilder {
        private ArchiveMetadata() {
            fromPlatform_ = "";
            createdAt_ = "";
        }
        /**
         * Protobuf enum {@code ArchiveMetadata.ArchiveKind}
         */
        public enum ArchiveKind
                implements Internal.EnumLite {
            /**
             * <code>UNSPECIFIED = 0;</code>
             */
            UNSPECIFIED(0),
            /**
             * <code>BACKUP = 1;</code>
             */
            BACKUP(1),
            /**
             * <code>SHARING = 2;</code>
             */
            SHARING(2),
            UNRECOGNIZED(-1),
            ;

            /**
             * <code>UNSPECIFIED = 0;</code>
             */
            public static final int UNSPECIFIED_VALUE = 0;
            /**
             * <code>BACKUP = 1;</code>
             */
            public static final int BACKUP_VALUE = 1;
            /**
             * <code>SHARING = 2;</code>
             */
            public static final int SHARING_VALUE = 2;


            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            /**
             * @param value The number of the enum to look for.
             * @return The enum associated with the given number.
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static ArchiveKind valueOf(int value) {
                return forNumber(value);
            }

            public static ArchiveKind forNumber(int value) {
                switch (value) {
                    case 0: return UNSPECIFIED;
                    case 1: return BACKUP;
                    case 2: return SHARING;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<ArchiveKind>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final Internal.EnumLiteMap<
                    ArchiveKind> internalValueMap =
                    new Internal.EnumLiteMap<ArchiveKind>() {
                        @Override
                        public ArchiveKind findValueByNumber(int number) {
                            return ArchiveKind.forNumber(number);
                        }
                    };

            public static Internal.EnumVerifier
            internalGetVerifier() {
                return ArchiveKindVerifier.INSTANCE;
            }

            private static final class ArchiveKindVerifier implements
                    Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ArchiveKindVerifier();
                @Override
                public boolean isInRange(int number) {
                    return ArchiveKind.forNumber(number) != null;
                }
            };

            private final int value;

            private ArchiveKind(int value) {
                this.value = value;
            }

        }

        public static final int IS_FROM_ONE_SAFE_PLUS_FIELD_NUMBER = 2;
        private boolean isFromOneSafePlus_;
        /**
         * <code>bool is_from_one_safe_plus = 2;</code>
         * @return The isFromOneSafePlus.
         */
        @Override
        public boolean getIsFromOneSafePlus() {
            return isFromOneSafePlus_;
        }
        /**
         * <code>bool is_from_one_safe_plus = 2;</code>
         * @param value The isFromOneSafePlus to set.
         */
        private void setIsFromOneSafePlus(boolean value) {

            isFromOneSafePlus_ = value;
        }
        /**
         * <code>bool is_from_one_safe_plus = 2;</code>
         */
        private void clearIsFromOneSafePlus() {

            isFromOneSafePlus_ = false;
        }

        public static final int ARCHIVE_VERSION_FIELD_NUMBER = 3;
        private int archiveVersion_;
        /**
         * <code>int32 archive_version = 3;</code>
         * @return The archiveVersion.
         */
        @Override
        public int getArchiveVersion() {
            return archiveVersion_;
        }
        /**
         * <code>int32 archive_version = 3;</code>
         * @param value The archiveVersion to set.
         */
        private void setArchiveVersion(int value) {

            archiveVersion_ = value;
        }
        /**
         * <code>int32 archive_version = 3;</code>
         */
        private void clearArchiveVersion() {

            archiveVersion_ = 0;
        }

        public static final int FROM_PLATFORM_FIELD_NUMBER = 4;
        private String fromPlatform_;
        /**
         * <code>string from_platform = 4;</code>
         * @return The fromPlatform.
         */
        @Override
        public String getFromPlatform() {
            return fromPlatform_;
        }
        /**
         * <code>string from_platform = 4;</code>
         * @return The bytes for fromPlatform.
         */
        @Override
        public ByteString
        getFromPlatformBytes() {
            return ByteString.copyFromUtf8(fromPlatform_);
        }
        /**
         * <code>string from_platform = 4;</code>
         * @param value The fromPlatform to set.
         */
        private void setFromPlatform(
                String value) {
            value.getClass();

            fromPlatform_ = value;
        }
        /**
         * <code>string from_platform = 4;</code>
         */
        private void clearFromPlatform() {

            fromPlatform_ = getDefaultInstance().getFromPlatform();
        }
        /**
         * <code>string from_platform = 4;</code>
         * @param value The bytes for fromPlatform to set.
         */
        private void setFromPlatformBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            fromPlatform_ = value.toStringUtf8();

        }

        public static final int CREATED_AT_FIELD_NUMBER = 5;
        private String createdAt_;
        /**
         * <code>string created_at = 5;</code>
         * @return The createdAt.
         */
        @Override
        public String getCreatedAt() {
            return createdAt_;
        }
        /**
         * <code>string created_at = 5;</code>
         * @return The bytes for createdAt.
         */
        @Override
        public ByteString
        getCreatedAtBytes() {
            return ByteString.copyFromUtf8(createdAt_);
        }
        /**
         * <code>string created_at = 5;</code>
         * @param value The createdAt to set.
         */
        private void setCreatedAt(
                String value) {
            value.getClass();

            createdAt_ = value;
        }
        /**
         * <code>string created_at = 5;</code>
         */
        private void clearCreatedAt() {

            createdAt_ = getDefaultInstance().getCreatedAt();
        }
        /**
         * <code>string created_at = 5;</code>
         * @param value The bytes for createdAt to set.
         */
        private void setCreatedAtBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            createdAt_ = value.toStringUtf8();

        }

        public static final int ITEMS_COUNT_FIELD_NUMBER = 6;
        private int itemsCount_;
        /**
         * <code>int32 items_count = 6;</code>
         * @return The itemsCount.
         */
        @Override
        public int getItemsCount() {
            return itemsCount_;
        }
        /**
         * <code>int32 items_count = 6;</code>
         * @param value The itemsCount to set.
         */
        private void setItemsCount(int value) {

            itemsCount_ = value;
        }
        /**
         * <code>int32 items_count = 6;</code>
         */
        private void clearItemsCount() {

            itemsCount_ = 0;
        }

        public static final int ARCHIVE_KIND_FIELD_NUMBER = 7;
        private int archiveKind_;
        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         * @return The enum numeric value on the wire for archiveKind.
         */
        @Override
        public int getArchiveKindValue() {
            return archiveKind_;
        }
        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         * @return The archiveKind.
         */
        @Override
        public ArchiveKind getArchiveKind() {
            ArchiveKind result = ArchiveKind.forNumber(archiveKind_);
            return result == null ? ArchiveKind.UNRECOGNIZED : result;
        }
        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         * @param value The enum numeric value on the wire for archiveKind to set.
         */
        private void setArchiveKindValue(int value) {
            archiveKind_ = value;
        }
        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         * @param value The archiveKind to set.
         */
        private void setArchiveKind(ArchiveKind value) {
            archiveKind_ = value.getNumber();

        }
        /**
         * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
         */
        private void clearArchiveKind() {

            archiveKind_ = 0;
        }

        public static ArchiveMetadata parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveMetadata parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveMetadata parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveMetadata parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveMetadata parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ArchiveMetadata parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ArchiveMetadata parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveMetadata parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveMetadata parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ArchiveMetadata parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ArchiveMetadata parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ArchiveMetadata parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ArchiveMetadata prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code ArchiveMetadata}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ArchiveMetadata, Builder> implements
                OSExportProto.ArchiveMetadataOrBuilder {
            // Construct using OSExportProto.ArchiveMetadata.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>bool is_from_one_safe_plus = 2;</code>
             * @return The isFromOneSafePlus.
             */
            @Override
            public boolean getIsFromOneSafePlus() {
                return instance.getIsFromOneSafePlus();
            }
            /**
             * <code>bool is_from_one_safe_plus = 2;</code>
             * @param value The isFromOneSafePlus to set.
             * @return This builder for chaining.
             */
            public Builder setIsFromOneSafePlus(boolean value) {
                copyOnWrite();
                instance.setIsFromOneSafePlus(value);
                return this;
            }
            /**
             * <code>bool is_from_one_safe_plus = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearIsFromOneSafePlus() {
                copyOnWrite();
                instance.clearIsFromOneSafePlus();
                return this;
            }

            /**
             * <code>int32 archive_version = 3;</code>
             * @return The archiveVersion.
             */
            @Override
            public int getArchiveVersion() {
                return instance.getArchiveVersion();
            }
            /**
             * <code>int32 archive_version = 3;</code>
             * @param value The archiveVersion to set.
             * @return This builder for chaining.
             */
            public Builder setArchiveVersion(int value) {
                copyOnWrite();
                instance.setArchiveVersion(value);
                return this;
            }
            /**
             * <code>int32 archive_version = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearArchiveVersion() {
                copyOnWrite();
                instance.clearArchiveVersion();
                return this;
            }

            /**
             * <code>string from_platform = 4;</code>
             * @return The fromPlatform.
             */
            @Override
            public String getFromPlatform() {
                return instance.getFromPlatform();
            }
            /**
             * <code>string from_platform = 4;</code>
             * @return The bytes for fromPlatform.
             */
            @Override
            public ByteString
            getFromPlatformBytes() {
                return instance.getFromPlatformBytes();
            }
            /**
             * <code>string from_platform = 4;</code>
             * @param value The fromPlatform to set.
             * @return This builder for chaining.
             */
            public Builder setFromPlatform(
                    String value) {
                copyOnWrite();
                instance.setFromPlatform(value);
                return this;
            }
            /**
             * <code>string from_platform = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearFromPlatform() {
                copyOnWrite();
                instance.clearFromPlatform();
                return this;
            }
            /**
             * <code>string from_platform = 4;</code>
             * @param value The bytes for fromPlatform to set.
             * @return This builder for chaining.
             */
            public Builder setFromPlatformBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setFromPlatformBytes(value);
                return this;
            }

            /**
             * <code>string created_at = 5;</code>
             * @return The createdAt.
             */
            @Override
            public String getCreatedAt() {
                return instance.getCreatedAt();
            }
            /**
             * <code>string created_at = 5;</code>
             * @return The bytes for createdAt.
             */
            @Override
            public ByteString
            getCreatedAtBytes() {
                return instance.getCreatedAtBytes();
            }
            /**
             * <code>string created_at = 5;</code>
             * @param value The createdAt to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedAt(
                    String value) {
                copyOnWrite();
                instance.setCreatedAt(value);
                return this;
            }
            /**
             * <code>string created_at = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearCreatedAt() {
                copyOnWrite();
                instance.clearCreatedAt();
                return this;
            }
            /**
             * <code>string created_at = 5;</code>
             * @param value The bytes for createdAt to set.
             * @return This builder for chaining.
             */
            public Builder setCreatedAtBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setCreatedAtBytes(value);
                return this;
            }

            /**
             * <code>int32 items_count = 6;</code>
             * @return The itemsCount.
             */
            @Override
            public int getItemsCount() {
                return instance.getItemsCount();
            }
            /**
             * <code>int32 items_count = 6;</code>
             * @param value The itemsCount to set.
             * @return This builder for chaining.
             */
            public Builder setItemsCount(int value) {
                copyOnWrite();
                instance.setItemsCount(value);
                return this;
            }
            /**
             * <code>int32 items_count = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearItemsCount() {
                copyOnWrite();
                instance.clearItemsCount();
                return this;
            }

            /**
             * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
             * @return The enum numeric value on the wire for archiveKind.
             */
            @Override
            public int getArchiveKindValue() {
                return instance.getArchiveKindValue();
            }
            /**
             * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
             * @param value The enum numeric value on the wire for archiveKind to set.
             * @return This builder for chaining.
             */
            public Builder setArchiveKindValue(int value) {
                copyOnWrite();
                instance.setArchiveKindValue(value);
                return this;
            }
            /**
             * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
             * @return The archiveKind.
             */
            @Override
            public ArchiveKind getArchiveKind() {
                return instance.getArchiveKind();
            }
            /**
             * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
             * @param value The archiveKind to set.
             * @return This builder for chaining.
             */
            public Builder setArchiveKind(ArchiveKind value) {
                copyOnWrite();
                instance.setArchiveKind(value);
                return this;
            }
            /**
             * <code>ArchiveMetadata.ArchiveKind archive_kind = 7;</code>
             * @return This builder for chaining.
             */
            public Builder clearArchiveKind() {
                copyOnWrite();
                instance.clearArchiveKind();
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
                    return new ArchiveMetadata();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "isFromOneSafePlus_",
                            "archiveVersion_",
                            "fromPlatform_",
                            "createdAt_",
                            "itemsCount_",
                            "archiveKind_",
                    };
                    String info =
                            "\u0000\u0006\u0000\u0000\u0002\u0007\u0006\u0000\u0000\u0000\u0002\u0007\u0003" +
                                    "\u0004\u0004\u0208\u0005\u0208\u0006\u0004\u0007\f";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ArchiveMetadata> parser = PARSER;
                    if (parser == null) {
                        synchronized (ArchiveMetadata.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final ArchiveMetadata DEFAULT_INSTANCE;
        static {
            ArchiveMetadata defaultInstance = new ArchiveMetadata();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ArchiveMetadata.class, defaultInstance);
        }
        public static ArchiveMetadata getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ArchiveMetadata> PARSER;

        public static Parser<ArchiveMetadata> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ArchiveOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>bytes salt = 1;</code>
         * @return The salt.
         */
        ByteString getSalt();

        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        List<ArchiveSafeItem>
        getItemsList();
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        ArchiveSafeItem getItems(int index);
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        int getItemsCount();

        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        List<ArchiveSafeItemField>
        getFieldsList();
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        ArchiveSafeItemField getFields(int index);
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        int getFieldsCount();

        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        List<ArchiveSafeItemKey>
        getKeysList();
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        ArchiveSafeItemKey getKeys(int index);
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        int getKeysCount();
    }
    /**
     * Protobuf type {@code Archive}
     */
    public  static final class Archive extends
            GeneratedMessageLite<
                    Archive, Archive.Builder> implements
            ArchiveOrBuilder {
        private Archive() {
            salt_ = ByteString.EMPTY;
            items_ = emptyProtobufList();
            fields_ = emptyProtobufList();
            keys_ = emptyProtobufList();
        }
        public static final int SALT_FIELD_NUMBER = 1;
        private ByteString salt_;
        /**
         * <code>bytes salt = 1;</code>
         * @return The salt.
         */
        @Override
        public ByteString getSalt() {
            return salt_;
        }
        /**
         * <code>bytes salt = 1;</code>
         * @param value The salt to set.
         */
        private void setSalt(ByteString value) {
            value.getClass();

            salt_ = value;
        }
        /**
         * <code>bytes salt = 1;</code>
         */
        private void clearSalt() {

            salt_ = getDefaultInstance().getSalt();
        }

        public static final int ITEMS_FIELD_NUMBER = 2;
        private Internal.ProtobufList<ArchiveSafeItem> items_;
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        @Override
        public List<ArchiveSafeItem> getItemsList() {
            return items_;
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        public List<? extends ArchiveSafeItemOrBuilder>
        getItemsOrBuilderList() {
            return items_;
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        @Override
        public int getItemsCount() {
            return items_.size();
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        @Override
        public ArchiveSafeItem getItems(int index) {
            return items_.get(index);
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        public ArchiveSafeItemOrBuilder getItemsOrBuilder(
                int index) {
            return items_.get(index);
        }
        private void ensureItemsIsMutable() {
            Internal.ProtobufList<ArchiveSafeItem> tmp = items_;
            if (!tmp.isModifiable()) {
                items_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        private void setItems(
                int index, ArchiveSafeItem value) {
            value.getClass();
            ensureItemsIsMutable();
            items_.set(index, value);
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        private void addItems(ArchiveSafeItem value) {
            value.getClass();
            ensureItemsIsMutable();
            items_.add(value);
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        private void addItems(
                int index, ArchiveSafeItem value) {
            value.getClass();
            ensureItemsIsMutable();
            items_.add(index, value);
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        private void addAllItems(
                Iterable<? extends ArchiveSafeItem> values) {
            ensureItemsIsMutable();
            AbstractMessageLite.addAll(
                    values, items_);
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        private void clearItems() {
            items_ = emptyProtobufList();
        }
        /**
         * <code>repeated ArchiveSafeItem items = 2;</code>
         */
        private void removeItems(int index) {
            ensureItemsIsMutable();
            items_.remove(index);
        }

        public static final int FIELDS_FIELD_NUMBER = 3;
        private Internal.ProtobufList<ArchiveSafeItemField> fields_;
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        @Override
        public List<ArchiveSafeItemField> getFieldsList() {
            return fields_;
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        public List<? extends ArchiveSafeItemFieldOrBuilder>
        getFieldsOrBuilderList() {
            return fields_;
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        @Override
        public int getFieldsCount() {
            return fields_.size();
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        @Override
        public ArchiveSafeItemField getFields(int index) {
            return fields_.get(index);
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        public ArchiveSafeItemFieldOrBuilder getFieldsOrBuilder(
                int index) {
            return fields_.get(index);
        }
        private void ensureFieldsIsMutable() {
            Internal.ProtobufList<ArchiveSafeItemField> tmp = fields_;
            if (!tmp.isModifiable()) {
                fields_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        private void setFields(
                int index, ArchiveSafeItemField value) {
            value.getClass();
            ensureFieldsIsMutable();
            fields_.set(index, value);
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        private void addFields(ArchiveSafeItemField value) {
            value.getClass();
            ensureFieldsIsMutable();
            fields_.add(value);
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        private void addFields(
                int index, ArchiveSafeItemField value) {
            value.getClass();
            ensureFieldsIsMutable();
            fields_.add(index, value);
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        private void addAllFields(
                Iterable<? extends ArchiveSafeItemField> values) {
            ensureFieldsIsMutable();
            AbstractMessageLite.addAll(
                    values, fields_);
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        private void clearFields() {
            fields_ = emptyProtobufList();
        }
        /**
         * <code>repeated ArchiveSafeItemField fields = 3;</code>
         */
        private void removeFields(int index) {
            ensureFieldsIsMutable();
            fields_.remove(index);
        }

        public static final int KEYS_FIELD_NUMBER = 4;
        private Internal.ProtobufList<ArchiveSafeItemKey> keys_;
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        @Override
        public List<ArchiveSafeItemKey> getKeysList() {
            return keys_;
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        public List<? extends ArchiveSafeItemKeyOrBuilder>
        getKeysOrBuilderList() {
            return keys_;
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        @Override
        public int getKeysCount() {
            return keys_.size();
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        @Override
        public ArchiveSafeItemKey getKeys(int index) {
            return keys_.get(index);
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        public ArchiveSafeItemKeyOrBuilder getKeysOrBuilder(
                int index) {
            return keys_.get(index);
        }
        private void ensureKeysIsMutable() {
            Internal.ProtobufList<ArchiveSafeItemKey> tmp = keys_;
            if (!tmp.isModifiable()) {
                keys_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        private void setKeys(
                int index, ArchiveSafeItemKey value) {
            value.getClass();
            ensureKeysIsMutable();
            keys_.set(index, value);
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        private void addKeys(ArchiveSafeItemKey value) {
            value.getClass();
            ensureKeysIsMutable();
            keys_.add(value);
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        private void addKeys(
                int index, ArchiveSafeItemKey value) {
            value.getClass();
            ensureKeysIsMutable();
            keys_.add(index, value);
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        private void addAllKeys(
                Iterable<? extends ArchiveSafeItemKey> values) {
            ensureKeysIsMutable();
            AbstractMessageLite.addAll(
                    values, keys_);
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        private void clearKeys() {
            keys_ = emptyProtobufList();
        }
        /**
         * <code>repeated ArchiveSafeItemKey keys = 4;</code>
         */
        private void removeKeys(int index) {
            ensureKeysIsMutable();
            keys_.remove(index);
        }

        public static Archive parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Archive parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Archive parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Archive parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Archive parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Archive parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Archive parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Archive parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Archive parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Archive parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Archive parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Archive parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Archive prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code Archive}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Archive, Builder> implements
                ArchiveOrBuilder {
            // Construct using OSExportProto.Archive.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>bytes salt = 1;</code>
             * @return The salt.
             */
            @Override
            public ByteString getSalt() {
                return instance.getSalt();
            }
            /**
             * <code>bytes salt = 1;</code>
             * @param value The salt to set.
             * @return This builder for chaining.
             */
            public Builder setSalt(ByteString value) {
                copyOnWrite();
                instance.setSalt(value);
                return this;
            }
            /**
             * <code>bytes salt = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearSalt() {
                copyOnWrite();
                instance.clearSalt();
                return this;
            }

            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            @Override
            public List<ArchiveSafeItem> getItemsList() {
                return Collections.unmodifiableList(
                        instance.getItemsList());
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            @Override
            public int getItemsCount() {
                return instance.getItemsCount();
            }/**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            @Override
            public ArchiveSafeItem getItems(int index) {
                return instance.getItems(index);
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder setItems(
                    int index, ArchiveSafeItem value) {
                copyOnWrite();
                instance.setItems(index, value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder setItems(
                    int index, ArchiveSafeItem.Builder builderForValue) {
                copyOnWrite();
                instance.setItems(index,
                        builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder addItems(ArchiveSafeItem value) {
                copyOnWrite();
                instance.addItems(value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder addItems(
                    int index, ArchiveSafeItem value) {
                copyOnWrite();
                instance.addItems(index, value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder addItems(
                    ArchiveSafeItem.Builder builderForValue) {
                copyOnWrite();
                instance.addItems(builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder addItems(
                    int index, ArchiveSafeItem.Builder builderForValue) {
                copyOnWrite();
                instance.addItems(index,
                        builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder addAllItems(
                    Iterable<? extends ArchiveSafeItem> values) {
                copyOnWrite();
                instance.addAllItems(values);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder clearItems() {
                copyOnWrite();
                instance.clearItems();
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItem items = 2;</code>
             */
            public Builder removeItems(int index) {
                copyOnWrite();
                instance.removeItems(index);
                return this;
            }

            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            @Override
            public List<ArchiveSafeItemField> getFieldsList() {
                return Collections.unmodifiableList(
                        instance.getFieldsList());
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            @Override
            public int getFieldsCount() {
                return instance.getFieldsCount();
            }/**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            @Override
            public ArchiveSafeItemField getFields(int index) {
                return instance.getFields(index);
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder setFields(
                    int index, ArchiveSafeItemField value) {
                copyOnWrite();
                instance.setFields(index, value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder setFields(
                    int index, ArchiveSafeItemField.Builder builderForValue) {
                copyOnWrite();
                instance.setFields(index,
                        builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder addFields(ArchiveSafeItemField value) {
                copyOnWrite();
                instance.addFields(value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder addFields(
                    int index, ArchiveSafeItemField value) {
                copyOnWrite();
                instance.addFields(index, value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder addFields(
                    ArchiveSafeItemField.Builder builderForValue) {
                copyOnWrite();
                instance.addFields(builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder addFields(
                    int index, ArchiveSafeItemField.Builder builderForValue) {
                copyOnWrite();
                instance.addFields(index,
                        builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder addAllFields(
                    Iterable<? extends ArchiveSafeItemField> values) {
                copyOnWrite();
                instance.addAllFields(values);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder clearFields() {
                copyOnWrite();
                instance.clearFields();
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemField fields = 3;</code>
             */
            public Builder removeFields(int index) {
                copyOnWrite();
                instance.removeFields(index);
                return this;
            }

            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            @Override
            public List<ArchiveSafeItemKey> getKeysList() {
                return Collections.unmodifiableList(
                        instance.getKeysList());
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            @Override
            public int getKeysCount() {
                return instance.getKeysCount();
            }/**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            @Override
            public ArchiveSafeItemKey getKeys(int index) {
                return instance.getKeys(index);
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder setKeys(
                    int index, ArchiveSafeItemKey value) {
                copyOnWrite();
                instance.setKeys(index, value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder setKeys(
                    int index, ArchiveSafeItemKey.Builder builderForValue) {
                copyOnWrite();
                instance.setKeys(index,
                        builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder addKeys(ArchiveSafeItemKey value) {
                copyOnWrite();
                instance.addKeys(value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder addKeys(
                    int index, ArchiveSafeItemKey value) {
                copyOnWrite();
                instance.addKeys(index, value);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder addKeys(
                    ArchiveSafeItemKey.Builder builderForValue) {
                copyOnWrite();
                instance.addKeys(builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder addKeys(
                    int index, ArchiveSafeItemKey.Builder builderForValue) {
                copyOnWrite();
                instance.addKeys(index,
                        builderForValue.build());
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder addAllKeys(
                    Iterable<? extends ArchiveSafeItemKey> values) {
                copyOnWrite();
                instance.addAllKeys(values);
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder clearKeys() {
                copyOnWrite();
                instance.clearKeys();
                return this;
            }
            /**
             * <code>repeated ArchiveSafeItemKey keys = 4;</code>
             */
            public Builder removeKeys(int index) {
                copyOnWrite();
                instance.removeKeys(index);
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
                    return new Archive();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "salt_",
                            "items_",
                            ArchiveSafeItem.class,
                            "fields_",
                            ArchiveSafeItemField.class,
                            "keys_",
                            ArchiveSafeItemKey.class,
                    };
                    String info =
                            "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0003\u0000\u0001\n\u0002\u001b" +
                                    "\u0003\u001b\u0004\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Archive> parser = PARSER;
                    if (parser == null) {
                        synchronized (Archive.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final Archive DEFAULT_INSTANCE;
        static {
            Archive defaultInstance = new Archive();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    Archive.class, defaultInstance);
        }
        public static Archive getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Archive> PARSER;

        public static Parser<Archive> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
