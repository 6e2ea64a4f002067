/*
 * Provides a Kotlin builder DSL for the Archive message: archive { } starts from a new builder and
 * copy { } from an existing message's builder, and both run the block against a Dsl wrapper and
 * then build the message. The Dsl holds only the builder it is given, and every property and list
 * operation reads or writes that builder directly. Changes are therefore applied in call order and
 * become a message only when _build runs. The salt field is a single value, while items, fields
 * and keys are repeated fields edited through list extensions typed per field.
 */
package studio.solsanor.onesafe.proto

/**
 * The JVM name begins with a hyphen, which Java source cannot call, so this entry point serves
 * Kotlin callers. An empty block yields a message with salt at its default and all three lists
 * empty.
 */
@kotlin.jvm.JvmName("-initializearchive")
public inline fun archive(block: studio.solsanor.onesafe.proto.ArchiveKt.Dsl.() -> Unit): OSExportProto.Archive =
  studio.solsanor.onesafe.proto.ArchiveKt.Dsl._create(OSExportProto.Archive.newBuilder()).apply { block() }._build()
public object ArchiveKt {
  // The private constructor means a Dsl can only be obtained through _create, so a wrapper always
  // sits on a builder supplied by archive or copy. ProtoDslMarker keeps an outer Dsl receiver from
  // being used implicitly inside a nested message block.
  @OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: OSExportProto.Archive.Builder
  ) {
    public companion object {
      /**
       * _create and _build are internal but PublishedApi so that the public inline functions,
       * whose bodies are inlined into callers, can still reference them. JvmSynthetic hides them
       * from Java.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: OSExportProto.Archive.Builder): Dsl = Dsl(builder)
    }

    /**
     * Turns the builder's current state into the returned message. archive and copy call it only
     * after the block has finished.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): OSExportProto.Archive = _builder.build()

    /**
     * <code>bytes salt;</code>
     */
    public var salt: com.google.protobuf.ByteString
      /**
       * Reads the builder's current value, so inside copy it starts as the source message's salt,
       * and inside archive as the field's default.
       */
      @JvmName("getSalt")
      get() = _builder.getSalt()
      @JvmName("setSalt")
      set(value) {
        // Replaces the bytes held by the builder. ByteString is immutable, so the caller's
        // reference cannot change the stored salt afterwards.
        _builder.setSalt(value)
      }
    /**
     * <code>bytes salt;</code>
     */
    public fun clearSalt() {
      // Resets salt to the field's default, which matters mainly in copy, where the source
      // message's salt would otherwise be kept.
      _builder.clearSalt()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    public class ItemsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     */
     public val items: com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>
      /**
       * Each read wraps the builder's current items list in a DslList. The second type parameter,
       * ItemsProxy, tags it as the items list, so only the items extensions below apply to it.
       * Writes go through those extensions, not through the list itself.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getItemsList()
      )
    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     * @param value The items to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addItems")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>.add(value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem) {
      /**
       * Appends one item after any already present. In copy, for example, that means after the
       * source message's items.
       */
      _builder.addItems(value)
    }
    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     * @param value The items to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignItems")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>.plusAssign(value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem) {
      // items += item resolves here and forwards to add, so both spellings append in the same way.
      add(value)
    }
    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     * @param values The items to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllItems")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>.addAll(values: Iterable<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem>) {
      // Appends every element of the iterable in iteration order. An empty iterable leaves the
      // list unchanged.
      _builder.addAllItems(values)
    }
    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     * @param values The items to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllItems")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>.plusAssign(values: Iterable<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem>) {
      // items += someList forwards to addAll, so it appends to the existing items rather than
      // replacing them.
      addAll(values)
    }
    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     * @param index The index to set the value at.
     * @param value The items to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setItems")
    public operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>.set(index: Int, value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem) {
      // items[i] = item replaces the element at i in the builder, so i must lie between 0 and size
      // minus one. It never grows the list; use add for that.
      _builder.setItems(index, value)
    }    /**
     * <code>repeated .ArchiveSafeItem items;</code>
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearItems")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItem, ItemsProxy>.clear() {
      // Removes every item. With three items present, clear followed by one add leaves exactly
      // one.
      _builder.clearItems()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    public class FieldsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     */
     public val fields: com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>
      /**
       * Same wrapping as items, but tagged with FieldsProxy. Because the proxy type differs, an
       * items extension cannot be applied to the fields list by mistake, even though both are
       * DslList.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getFieldsList()
      )
    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     * @param value The fields to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addFields")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>.add(value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField) {
      /**
       * Appends one field entry after any already in the builder. Its position in the list is the
       * order in which add calls were made.
       */
      _builder.addFields(value)
    }
    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     * @param value The fields to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignFields")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>.plusAssign(value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField) {
      // fields += field forwards to add, so it appends a single entry.
      add(value)
    }
    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     * @param values The fields to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllFields")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>.addAll(values: Iterable<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField>) {
      // Copies the iterable's elements into the builder in iteration order. Later changes to the
      // caller's collection do not alter what was added through this call.
      _builder.addAllFields(values)
    }
    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     * @param values The fields to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllFields")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>.plusAssign(values: Iterable<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField>) {
      // fields += collection forwards to addAll and keeps the existing entries in front.
      addAll(values)
    }
    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     * @param index The index to set the value at.
     * @param value The fields to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setFields")
    public operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>.set(index: Int, value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField) {
      // Overwrites the entry at index. With two fields, indexes 0 and 1 are valid, and index 2 is
      // out of range rather than an append.
      _builder.setFields(index, value)
    }    /**
     * <code>repeated .ArchiveSafeItemField fields;</code>
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearFields")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemField, FieldsProxy>.clear() {
      // Empties the fields list only; items and keys are untouched.
      _builder.clearFields()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    public class KeysProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     */
     public val keys: com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>
      /**
       * Keys get the same DslList view, tagged with KeysProxy, so key operations resolve only to
       * the extensions below.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getKeysList()
      )
    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     * @param value The keys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addKeys")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>.add(value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey) {
      /**
       * Appends one key entry after any already present in the builder.
       */
      _builder.addKeys(value)
    }
    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     * @param value The keys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignKeys")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>.plusAssign(value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey) {
      // keys += key forwards to add.
      add(value)
    }
    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     * @param values The keys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllKeys")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>.addAll(values: Iterable<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey>) {
      // Appends the iterable's keys in order. Passing the same key twice stores it twice, since
      // repeated fields keep duplicates.
      _builder.addAllKeys(values)
    }
    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     * @param values The keys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllKeys")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>.plusAssign(values: Iterable<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey>) {
      // keys += collection forwards to addAll.
      addAll(values)
    }
    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     * @param index The index to set the value at.
     * @param value The keys to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setKeys")
    public operator fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>.set(index: Int, value: studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey) {
      // Replaces the key at an existing index. The list size stays the same.
      _builder.setKeys(index, value)
    }    /**
     * <code>repeated .ArchiveSafeItemKey keys;</code>
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearKeys")
    public fun com.google.protobuf.kotlin.DslList<studio.solsanor.onesafe.proto.OSExportProto.ArchiveSafeItemKey, KeysProxy>.clear() {
      // Removes every key from the builder. Inside copy, this drops all keys inherited from the
      // source message.
      _builder.clearKeys()
    }

  }
}
/**
 * Starts from this message's toBuilder, so fields the block leaves alone keep their current
 * values. The receiver is not modified; a new Archive is built and returned.
 */
@kotlin.jvm.JvmSynthetic
public inline fun studio.solsanor.onesafe.proto.OSExportProto.Archive.copy(block: studio.solsanor.onesafe.proto.ArchiveKt.Dsl.() -> Unit): studio.solsanor.onesafe.proto.OSExportProto.Archive =
  studio.solsanor.onesafe.proto.ArchiveKt.Dsl._create(this.toBuilder()).apply { block() }._build()
