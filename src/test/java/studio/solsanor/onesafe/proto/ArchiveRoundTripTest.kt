/*
 * The migration archive is built with the Kotlin DSL over the proto classes and read back from
 * its bytes, as the receiving app reads it.
 */
package studio.solsanor.onesafe.proto

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ArchiveRoundTripTest {

    @Test
    fun archiveBuiltWithTheDslRoundTripsThroughBytes() {
        val item = archiveSafeItem {
            id = "item-1"
            encName = ByteString.copyFromUtf8("name")
            isFavorite = true
            position = 2.0
        }
        val built = archive {
            salt = ByteString.copyFrom(byteArrayOf(1, 2, 3))
            items += item
            items += item.copy { id = "item-2"; clearEncName() }
            fields += archiveSafeItemField { id = "field-1"; itemId = "item-1"; encValue = ByteString.copyFromUtf8("v") }
            keys += archiveSafeItemKey { id = "key-1" }
        }

        val read = OSExportProto.Archive.parseFrom(built.toByteArray())

        assertEquals(built, read)
        assertEquals(listOf("item-1", "item-2"), read.itemsList.map { it.id })
        assertFalse(read.getItems(1).hasEncName())
        assertEquals("item-1", read.getFields(0).itemId)
        assertEquals(ByteString.copyFrom(byteArrayOf(1, 2, 3)), read.salt)
    }
}
