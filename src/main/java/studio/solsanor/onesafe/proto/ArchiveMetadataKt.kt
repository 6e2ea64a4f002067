/*
 * Provides a Kotlin builder DSL for the ArchiveMetadata message, following the same flow as the
 * Archive DSL: a block runs against a Dsl wrapper over one builder, then _build produces the
 * message. Every field here is a single value with a getter, a setter and a clear function, all
 * reading or writing the builder directly. archive_kind is exposed twice, once as the enum and
 * once as its raw number, both backed by the same field.
 */
package studio.solsanor.onesafe.proto

/**
 * Like archive { }, this starts from a new builder, so an empty block leaves every field at its
 * proto3 default.
 */
@kotlin.jvm.JvmName("-initializearchiveMetadata")
public inline fun archiveMetadata(block: studio.solsanor.onesafe.proto.ArchiveMetadataKt.Dsl.() -> Unit): OSExportProto.ArchiveMetadata =
  studio.solsanor.onesafe.proto.ArchiveMetadataKt.Dsl._create(OSExportProto.ArchiveMetadata.newBuilder()).apply { block() }._build()
public object ArchiveMetadataKt {
  @OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: OSExportProto.ArchiveMetadata.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: OSExportProto.ArchiveMetadata.Builder): Dsl = Dsl(builder)
    }

    /**
     * Called once by archiveMetadata and copy after the block has run, to produce the returned
     * message.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): OSExportProto.ArchiveMetadata = _builder.build()

    /**
     * <code>bool is_from_one_safe_plus;</code>
     */
    public var isFromOneSafePlus: kotlin.Boolean
      @JvmName("getIsFromOneSafePlus")
      get() = _builder.getIsFromOneSafePlus()
      @JvmName("setIsFromOneSafePlus")
      set(value) {
        // A proto3 bool: false is its default, and clearing resets it to false.
        _builder.setIsFromOneSafePlus(value)
      }
    /**
     * <code>bool is_from_one_safe_plus;</code>
     */
    public fun clearIsFromOneSafePlus() {
      _builder.clearIsFromOneSafePlus()
    }

    /**
     * <code>int32 archive_version;</code>
     */
    public var archiveVersion: kotlin.Int
      @JvmName("getArchiveVersion")
      get() = _builder.getArchiveVersion()
      @JvmName("setArchiveVersion")
      set(value) {
        // Any Int is stored as given; nothing here checks it against a known range.
        _builder.setArchiveVersion(value)
      }
    /**
     * <code>int32 archive_version;</code>
     */
    public fun clearArchiveVersion() {
      _builder.clearArchiveVersion()
    }

    /**
     * <code>string from_platform;</code>
     */
    public var fromPlatform: kotlin.String
      @JvmName("getFromPlatform")
      get() = _builder.getFromPlatform()
      @JvmName("setFromPlatform")
      set(value) {
        // The string is stored exactly as passed; no format is checked or normalized.
        _builder.setFromPlatform(value)
      }
    /**
     * <code>string from_platform;</code>
     */
    public fun clearFromPlatform() {
      _builder.clearFromPlatform()
    }

    /**
     * <code>string created_at;</code>
     */
    public var createdAt: kotlin.String
      @JvmName("getCreatedAt")
      get() = _builder.getCreatedAt()
      @JvmName("setCreatedAt")
      set(value) {
        // Like fromPlatform, this is a plain string, so any format rule for the value has to be
        // applied by the caller.
        _builder.setCreatedAt(value)
      }
    /**
     * <code>string created_at;</code>
     */
    public fun clearCreatedAt() {
      _builder.clearCreatedAt()
    }

    /**
     * <code>int32 items_count;</code>
     */
    public var itemsCount: kotlin.Int
      @JvmName("getItemsCount")
      get() = _builder.getItemsCount()
      @JvmName("setItemsCount")
      set(value) {
        // Stored as given. Nothing here derives it from or keeps it in step with the items of an
        // Archive message.
        _builder.setItemsCount(value)
      }
    /**
     * <code>int32 items_count;</code>
     */
    public fun clearItemsCount() {
      _builder.clearItemsCount()
    }

    /**
     * <code>.ArchiveMetadata.ArchiveKind archive_kind;</code>
     */
    public var archiveKind: studio.solsanor.onesafe.proto.OSExportProto.ArchiveMetadata.ArchiveKind
      @JvmName("getArchiveKind")
      get() = _builder.getArchiveKind()
      @JvmName("setArchiveKind")
      set(value) {
        // Sets the enum field. Passing UNRECOGNIZED makes the protobuf builder throw, because that
        // constant has no number.
        _builder.setArchiveKind(value)
      }
    /**
     * <code>.ArchiveMetadata.ArchiveKind archive_kind;</code>
     */
    public var archiveKindValue: kotlin.Int
      /**
       * Raw numeric view of archive_kind. It can hold numbers with no matching enum constant, in
       * which case archiveKind reads back as UNRECOGNIZED.
       */
      @JvmName("getArchiveKindValue")
      get() = _builder.getArchiveKindValue()
      @JvmName("setArchiveKindValue")
      set(value) {
        _builder.setArchiveKindValue(value)
      }
    /**
     * <code>.ArchiveMetadata.ArchiveKind archive_kind;</code>
     */
    public fun clearArchiveKind() {
      // Resets archive_kind to number 0, which both archiveKind and archiveKindValue then report.
      _builder.clearArchiveKind()
    }
  }
}
/**
 * Builds a new ArchiveMetadata from this message's values plus the block's changes. The receiver
 * itself stays unchanged.
 */
@kotlin.jvm.JvmSynthetic
public inline fun OSExportProto.ArchiveMetadata.copy(block: studio.solsanor.onesafe.proto.ArchiveMetadataKt.Dsl.() -> Unit): OSExportProto.ArchiveMetadata =
  studio.solsanor.onesafe.proto.ArchiveMetadataKt.Dsl._create(this.toBuilder()).apply { block() }._build()
