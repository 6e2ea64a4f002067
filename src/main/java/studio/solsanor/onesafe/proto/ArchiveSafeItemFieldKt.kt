/*
 * Builds and edits immutable ArchiveSafeItemField protobuf messages through a Kotlin lambda DSL.
 * The top-level function and the copy extension both wrap a protobuf builder in a Dsl, run the
 * caller's block against it, and then build the message. That builder is fresh for a new message
 * and seeded from an existing message for a copy. Every property and clear or has method in Dsl
 * reads or writes that one builder, so the order of assignments inside a block matters only when
 * the same field is set or cleared more than once.
 */
package studio.solsanor.onesafe.proto

/**
 * The message starts with every field at its protobuf default, and the block runs with Dsl as
 * receiver before build is called. The JVM name begins with a hyphen, which Java source cannot
 * reference, so Java callers use newBuilder directly.
 */
@kotlin.jvm.JvmName("-initializearchiveSafeItemField")
public inline fun archiveSafeItemField(block: studio.solsanor.onesafe.proto.ArchiveSafeItemFieldKt.Dsl.() -> kotlin.Unit): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField =
  studio.solsanor.onesafe.proto.ArchiveSafeItemFieldKt.Dsl._create(studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField.newBuilder()).apply { block() }._build()
/**
 * This starts from toBuilder, so fields the block leaves alone keep the receiver's values. For
 * example, f.copy { position = 2.5 } returns a new message equal to f except that position is 2.5.
 * The receiver is an immutable message and is not changed.
 */
@kotlin.jvm.JvmSynthetic
public inline fun studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField.copy(block: studio.solsanor.onesafe.proto.ArchiveSafeItemFieldKt.Dsl.() -> kotlin.Unit): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField =
  studio.solsanor.onesafe.proto.ArchiveSafeItemFieldKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * As a DslMarker, this stops a nested proto DSL block from implicitly reaching the outer block's
 * receiver, so an unqualified property name resolves only to the innermost Dsl.
 */
@com.google.protobuf.kotlin.ProtoDslMarker
public object ArchiveSafeItemFieldKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField = _builder.build()

    /**
     * Fields without a has method, such as this one, track no presence. Clearing resets the field
     * to its default, and that result looks the same as explicitly setting the default.
     */
    public var id: kotlin.String
      @JvmName("getId")
      get() = _builder.id
      @JvmName("setId")
      set(value) {
        _builder.id = value
      }
    public fun clearId() {
      _builder.clearId()
    }

    public var encName: com.google.protobuf.ByteString
      @JvmName("getEncName")
      get() = _builder.encName
      @JvmName("setEncName")
      set(value) {
        _builder.encName = value
      }
    public fun clearEncName() {
      _builder.clearEncName()
     }
    /**
     * @return Whether the encName field is set.
     */
    public fun hasEncName(): kotlin.Boolean {
      return  _builder.hasEncName()
    }

    /**
     * A double with no presence tracking. After clearPosition, reading position gives 0.0.
     */
    public var position: kotlin.Double
      @JvmName("getPosition")
      get() = _builder.position
      @JvmName("setPosition")
      set(value) {
        _builder.position = value
      }
    public fun clearPosition() {
      _builder.clearPosition()
    }

    public var itemId: kotlin.String
      @JvmName("getItemId")
      get() = _builder.itemId
      @JvmName("setItemId")
      set(value) {
        _builder.itemId = value
      }
    public fun clearItemId() {
      _builder.clearItemId()
    }

    public var encPlaceholder: com.google.protobuf.ByteString
      @JvmName("getEncPlaceholder")
      get() = _builder.encPlaceholder
      @JvmName("setEncPlaceholder")
      set(value) {
        _builder.encPlaceholder = value
      }
    public fun clearEncPlaceholder() {
      _builder.clearEncPlaceholder()
     }
    /**
     * @return Whether the encPlaceholder field is set.
     */
    public fun hasEncPlaceholder(): kotlin.Boolean {
      return  _builder.hasEncPlaceholder()
    }

    public var encValue: com.google.protobuf.ByteString
      @JvmName("getEncValue")
      get() = _builder.encValue
      @JvmName("setEncValue")
      set(value) {
        _builder.encValue = value
      }
    public fun clearEncValue() {
      _builder.clearEncValue()
     }
    /**
     * @return Whether the encValue field is set.
     */
    public fun hasEncValue(): kotlin.Boolean {
      return  _builder.hasEncValue()
    }

    public var encKind: com.google.protobuf.ByteString
      @JvmName("getEncKind")
      get() = _builder.encKind
      @JvmName("setEncKind")
      set(value) {
        _builder.encKind = value
      }
    public fun clearEncKind() {
      _builder.clearEncKind()
     }
    /**
     * @return Whether the encKind field is set.
     */
    public fun hasEncKind(): kotlin.Boolean {
      return  _builder.hasEncKind()
    }

    /**
     * A plain boolean. Reading it after a clear, or when it was never set, gives false.
     */
    public var showPrediction: kotlin.Boolean
      @JvmName("getShowPrediction")
      get() = _builder.showPrediction
      @JvmName("setShowPrediction")
      set(value) {
        _builder.showPrediction = value
      }
    public fun clearShowPrediction() {
      _builder.clearShowPrediction()
    }

    /**
     * createdAt and updatedAt are plain strings, stored as given with no parsing or format check
     * in this DSL.
     */
    public var createdAt: kotlin.String
      @JvmName("getCreatedAt")
      get() = _builder.createdAt
      @JvmName("setCreatedAt")
      set(value) {
        _builder.createdAt = value
      }
    public fun clearCreatedAt() {
      _builder.clearCreatedAt()
    }

    public var updatedAt: kotlin.String
      @JvmName("getUpdatedAt")
      get() = _builder.updatedAt
      @JvmName("setUpdatedAt")
      set(value) {
        _builder.updatedAt = value
      }
    public fun clearUpdatedAt() {
      _builder.clearUpdatedAt()
    }

    public var isItemIdentifier: kotlin.Boolean
      @JvmName("getIsItemIdentifier")
      get() = _builder.isItemIdentifier
      @JvmName("setIsItemIdentifier")
      set(value) {
        _builder.isItemIdentifier = value
      }
    public fun clearIsItemIdentifier() {
      _builder.clearIsItemIdentifier()
    }

    public var formattingMask: com.google.protobuf.ByteString
      @JvmName("getFormattingMask")
      get() = _builder.formattingMask
      @JvmName("setFormattingMask")
      set(value) {
        _builder.formattingMask = value
      }
    public fun clearFormattingMask() {
      _builder.clearFormattingMask()
     }
    /**
     * @return Whether the formattingMask field is set.
     */
    public fun hasFormattingMask(): kotlin.Boolean {
      return  _builder.hasFormattingMask()
    }

    public var secureDisplayMask: com.google.protobuf.ByteString
      @JvmName("getSecureDisplayMask")
      get() = _builder.secureDisplayMask
      @JvmName("setSecureDisplayMask")
      set(value) {
        _builder.secureDisplayMask = value
      }
    public fun clearSecureDisplayMask() {
      _builder.clearSecureDisplayMask()
     }
    /**
     * @return Whether the secureDisplayMask field is set.
     */
    public fun hasSecureDisplayMask(): kotlin.Boolean {
      return  _builder.hasSecureDisplayMask()
    }

    /**
     * A plain boolean with no has method. A caller cannot tell false from never set.
     */
    public var isSecured: kotlin.Boolean
      @JvmName("getIsSecured")
      get() = _builder.isSecured
      @JvmName("setIsSecured")
      set(value) {
        _builder.isSecured = value
      }
    public fun clearIsSecured() {
      _builder.clearIsSecured()
    }
  }
}
