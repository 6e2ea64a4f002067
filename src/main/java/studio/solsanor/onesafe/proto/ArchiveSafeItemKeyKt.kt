/*
 * Builds and copies ArchiveSafeItemKey protobuf messages through a Kotlin DSL. The DSL wraps one
 * builder, runs the caller's block and then builds, and the copy path starts from the existing
 * message's values.
 */
package studio.solsanor.onesafe.proto

@kotlin.jvm.JvmName("-initializearchiveSafeItemKey")
public inline fun archiveSafeItemKey(block: studio.solsanor.onesafe.proto.ArchiveSafeItemKeyKt.Dsl.() -> kotlin.Unit): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey =
  studio.solsanor.onesafe.proto.ArchiveSafeItemKeyKt.Dsl._create(studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey.newBuilder()).apply { block() }._build()
/**
 * Only fields the block assigns or clears differ from the receiver. The receiver itself stays
 * unchanged.
 */
@kotlin.jvm.JvmSynthetic
public inline fun studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey.copy(block: studio.solsanor.onesafe.proto.ArchiveSafeItemKeyKt.Dsl.() -> kotlin.Unit): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey =
  studio.solsanor.onesafe.proto.ArchiveSafeItemKeyKt.Dsl._create(this.toBuilder()).apply { block() }._build()
@com.google.protobuf.kotlin.ProtoDslMarker
public object ArchiveSafeItemKeyKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey.Builder
  ) {
    /**
     * _create and _build are the only way the inline entry points construct a Dsl and finish it.
     */
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey = _builder.build()

    /**
     * A plain string with no presence. clearId restores the default.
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

    /**
     * Inside this setter, value refers to the parameter, so the builder receives the caller's
     * bytes. There is no hasValue, so after clearValue the getter gives an empty ByteString, the
     * same as if the field were never set.
     */
    public var value: com.google.protobuf.ByteString
      @JvmName("getValue")
      get() = _builder.value
      @JvmName("setValue")
      set(value) {
        _builder.value = value
      }
    public fun clearValue() {
      _builder.clearValue()
    }
  }
}
