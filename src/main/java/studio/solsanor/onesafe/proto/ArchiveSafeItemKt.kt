/*
 * Builds and edits immutable ArchiveSafeItem protobuf messages through a Kotlin lambda DSL. The
 * top-level factory starts from an empty builder and the copy extension starts from toBuilder of
 * an existing message. Either way a Dsl wraps that builder, the caller's block runs against it,
 * and build produces the result. Some fields expose a has method that separates unset from
 * set-to-default, while the others expose only get, set and clear.
 */
package studio.solsanor.onesafe.proto

/**
 * Fields that the block never assigns come out as protobuf defaults, and the presence-tracked ones
 * report false from their has methods.
 */
@kotlin.jvm.JvmName("-initializearchiveSafeItem")
public inline fun archiveSafeItem(block: studio.solsanor.onesafe.proto.ArchiveSafeItemKt.Dsl.() -> kotlin.Unit): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem =
  studio.solsanor.onesafe.proto.ArchiveSafeItemKt.Dsl._create(studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem.newBuilder()).apply { block() }._build()
/**
 * Example: item.copy { isFavorite = true; clearDeletedAt() } returns a new message with isFavorite
 * set to true and hasDeletedAt false, and every other field matches item.
 */
@kotlin.jvm.JvmSynthetic
public inline fun studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem.copy(block: studio.solsanor.onesafe.proto.ArchiveSafeItemKt.Dsl.() -> kotlin.Unit): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem =
  studio.solsanor.onesafe.proto.ArchiveSafeItemKt.Dsl._create(this.toBuilder()).apply { block() }._build()
@com.google.protobuf.kotlin.ProtoDslMarker
public object ArchiveSafeItemKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem = _builder.build()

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

    public var encColor: com.google.protobuf.ByteString
      @JvmName("getEncColor")
      get() = _builder.encColor
      @JvmName("setEncColor")
      set(value) {
        _builder.encColor = value
      }
    public fun clearEncColor() {
      _builder.clearEncColor()
     }
    /**
     * @return Whether the encColor field is set.
     */
    public fun hasEncColor(): kotlin.Boolean {
      return  _builder.hasEncColor()
    }

    /**
     * iconId is a string with presence. Reading it when unset gives the default, so check
     * hasIconId before treating the value as real.
     */
    public var iconId: kotlin.String
      @JvmName("getIconId")
      get() = _builder.iconId
      @JvmName("setIconId")
      set(value) {
        _builder.iconId = value
      }
    public fun clearIconId() {
      _builder.clearIconId()
     }
    /**
     * @return Whether the iconId field is set.
     */
    public fun hasIconId(): kotlin.Boolean {
      return  _builder.hasIconId()
    }

    /**
     * parentId, deletedParentId and deletedAt track presence. A has check is therefore the only
     * way to tell an absent value from one that was set to the default.
     */
    public var parentId: kotlin.String
      @JvmName("getParentId")
      get() = _builder.parentId
      @JvmName("setParentId")
      set(value) {
        _builder.parentId = value
      }
    public fun clearParentId() {
      _builder.clearParentId()
     }
    /**
     * @return Whether the parentId field is set.
     */
    public fun hasParentId(): kotlin.Boolean {
      return  _builder.hasParentId()
    }

    public var deletedParentId: kotlin.String
      @JvmName("getDeletedParentId")
      get() = _builder.deletedParentId
      @JvmName("setDeletedParentId")
      set(value) {
        _builder.deletedParentId = value
      }
    public fun clearDeletedParentId() {
      _builder.clearDeletedParentId()
     }
    /**
     * @return Whether the deletedParentId field is set.
     */
    public fun hasDeletedParentId(): kotlin.Boolean {
      return  _builder.hasDeletedParentId()
    }

    /**
     * A boolean with no presence. Cleared and never set both read as false.
     */
    public var isFavorite: kotlin.Boolean
      @JvmName("getIsFavorite")
      get() = _builder.isFavorite
      @JvmName("setIsFavorite")
      set(value) {
        _builder.isFavorite = value
      }
    public fun clearIsFavorite() {
      _builder.clearIsFavorite()
    }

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

    public var deletedAt: kotlin.String
      @JvmName("getDeletedAt")
      get() = _builder.deletedAt
      @JvmName("setDeletedAt")
      set(value) {
        _builder.deletedAt = value
      }
    public fun clearDeletedAt() {
      _builder.clearDeletedAt()
     }
    /**
     * @return Whether the deletedAt field is set.
     */
    public fun hasDeletedAt(): kotlin.Boolean {
      return  _builder.hasDeletedAt()
    }

    /**
     * A double with no presence. clearPosition makes it read 0.0, which looks the same as an
     * explicit 0.0.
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
  }
}
