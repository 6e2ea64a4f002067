/*
 * The migration flow after unlock. A safe with a film too large to migrate opens on the
 * information screen, Continue leads to the migration screen with one switch per kind of data,
 * Migrate builds the encrypted archive of the chosen items, categories and files in the cache
 * folder, and the hand-off stops at the receiving app check (no such app here).
 */
package com.solsanor.onesafe.migration

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.solsanor.onesafe.OneSafe
import com.solsanor.onesafe.R
import com.solsanor.onesafe.core.settings.ApplicationPreferences
import com.solsanor.onesafe.crypto.DefaultPasswordManager
import com.solsanor.onesafe.crypto.PasswordType
import com.solsanor.onesafe.persistence.Attachment
import com.solsanor.onesafe.persistence.Category
import com.solsanor.onesafe.persistence.FieldType
import com.solsanor.onesafe.persistence.Item
import com.solsanor.onesafe.persistence.PersistenceManager
import com.solsanor.onesafe.ui.ICItem
import java.io.ByteArrayInputStream
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import studio.solsanor.onesafe.domain.model.safeitem.SafeItemFieldKind
import studio.solsanor.onesafe.importexport.BackupExportEngineImpl
import studio.solsanor.onesafe.proto.OSExportProto

@RunWith(RobolectricTestRunner::class)
class MigrationFlowTest {

    @Test
    fun theFlowShowsItsScreensBuildsTheArchiveAndStopsAtTheReceiverCheck() {
        // An unlocked safe: a login with a password, a small document and a film of 50 MiB
        DefaultPasswordManager.getInstance().setPassword(PasswordType.FourDigitController, "1234")
        DefaultPasswordManager.getInstance().authenticate("1234")
        OneSafe.INSTANCE.login()
        val category = PersistenceManager.getDefaultInstance().loadAllCategories().first { it.isEditable }
        newItem(category, LOGINS, "My bank") { item ->
            val password = PersistenceManager.getConfigInstance().loadItemFieldsForTemplateItemName(item.templateItemName)
                .first { FieldType.valueOf(it) == FieldType.Password }
            item.createFieldValue(password.fieldName, false).stringContent = "s3cret"
        }
        document(category, "minutes.txt")
        val film = document(category, "film.mp4")
        RandomAccessFile(film.loadAttachment1().inputFile, "rw").use { it.setLength(MigrationDataUseCase.MAX_FILE_SIZE) }

        val activity = Robolectric.buildActivity(MigrationActivity::class.java).setup().get()
        settle()
        val viewModel = ViewModelProvider(activity)[MigrationViewModel::class.java]
        assertEquals(MigrationUiState.MigrationDataState.Partial, viewModel.uiState.value.migrationDataState)
        assertTrue(texts(activity).contains(activity.resources.getQuantityString(R.plurals.migration_information_warningLargeFile, 1, 1, 50)))
        click(activity, activity.getString(R.string.migration_common_continue))

        // Nothing is chosen at first when the safe holds several kinds of data
        val migrate = activity.getString(R.string.migration_dialog_migrateButton)
        assertFalse(node(activity, migrate).isEnabled())
        click(activity, activity.getString(R.string.migration_configurationCard_passwordAndData))
        click(activity, activity.getString(R.string.migration_configurationCard_files))
        assertTrue(texts(activity).any { it.startsWith(activity.getString(R.string.migration_configurationCard_emptyCategories)) })
        click(activity, migrate)
        for (i in 0 until 300) {
            if (viewModel.dialogState.value != null) break
            Thread.sleep(50)
            settle()
        }
        // No receiving app on this machine: the hand-off ends with the check's error
        assertTrue(viewModel.dialogState.value is MigrationErrorDialog)
        assertEquals(activity.getString(R.string.migration_permission_error_unverifiedCaller), viewModel.dialogState.value!!.message!!.resolve(activity))
        assertEquals(MigrationUiState.ScreenState.Idle, viewModel.uiState.value.screenState)

        val (metadata, archive) = ZipFile(File(activity.cacheDir, "migration")).use { zip ->
            OSExportProto.ArchiveMetadata.parseFrom(zip.getInputStream(zip.getEntry(BackupExportEngineImpl.METADATA_FILE))) to
                OSExportProto.Archive.parseFrom(zip.getInputStream(zip.getEntry(BackupExportEngineImpl.ARCHIVE_FILE)))
        }
        // the login, the document and their category; the film stays out
        assertEquals(3, metadata.itemsCount)
        assertEquals(3, archive.keysCount)
        val categoryEntry = archive.itemsList.single { !it.hasParentId() }
        assertTrue(archive.itemsList.filter { it.hasParentId() }.all { it.parentId == categoryEntry.id })
        // the password and the document's file are fields of their items, encrypted
        val itemIds = archive.itemsList.filter { it.hasParentId() }.map { it.id }.toSet()
        assertEquals(itemIds, archive.fieldsList.filter { it.hasEncValue() }.map { it.itemId }.toSet())
        assertTrue(archive.fieldsList.none { it.encValue.toStringUtf8().contains("s3cret") })
        ZipFile(File(activity.cacheDir, "migration")).use { zip ->
            assertEquals(1, zip.entries().toList().count { it.name.startsWith(BackupExportEngineImpl.FILES_FOLDER + "/") })
        }
        assertFalse(MigrationUtils.hasNewOneSafe(activity))
    }

    @Test
    fun aBankAccountsIbanMigratesAsAnIban() {
        DefaultPasswordManager.getInstance().setPassword(PasswordType.FourDigitController, "1234")
        DefaultPasswordManager.getInstance().authenticate("1234")
        OneSafe.INSTANCE.login()
        val category = PersistenceManager.getDefaultInstance().loadAllCategories().first { it.isEditable }
        val account = newItem(category, WALLET, "My account", BANK_ACCOUNTS) { item ->
            item.createFieldValue("IBAN", false).stringContent = "FR7630006000011234567890189"
            item.createFieldValue("BIC", false).stringContent = "AGRIFRPP"
        }
        val mapField = MigrationMapFieldUseCase(PersistenceManager.getConfigInstance())
        assertEquals(SafeItemFieldKind.Iban, mapField(account.getFieldValueByFieldName("IBAN"), account)!!.kind)
        assertEquals(SafeItemFieldKind.Text, mapField(account.getFieldValueByFieldName("BIC"), account)!!.kind)
    }

    /**
     * A new item made as the item screen makes it: of the first template of the given preview set
     * (the first unless told) of the given type section of the catalogue, named, filled in by fill,
     * saved in the category.
     */
    private fun newItem(category: Category, typeSection: Int, name: String, previewSet: Int = 0, fill: (ICItem) -> Unit): Item {
        val config = PersistenceManager.getConfigInstance()
        val set = config.loadPreviewSetsForTypeSection(config.loadAllPreviewTypes()[typeSection])[previewSet]
        val template = config.findItemsForPreviewSet(set.id, ApplicationPreferences.getListTemplateCountry())[0]
        val item = ICItem(category.callback.persistenceContext)
        item.setPreview(template.id)
        item.category = category
        item.itemName = name
        fill(item)
        item.save()
        return PersistenceManager.getDefaultInstance().loadItem(item.id)
    }

    /** A document holding a small file under the given name, stored as the document screen does. */
    private fun document(category: Category, fileName: String): Item = newItem(category, DOCUMENTS, fileName) { item ->
        item.fileName = fileName
        Attachment().apply { setInputStream(ByteArrayInputStream("content of $fileName".toByteArray())) }.saveAsAttachment1(item, 4)
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    private fun SemanticsNode.isEnabled() = config.getOrNull(SemanticsProperties.Disabled) == null

    private fun texts(activity: Activity) = nodes(activity).mapNotNull { it.text() }

    /** The clickable node showing the text (a row or button merges its texts). */
    private fun node(activity: Activity, text: String) =
        nodes(activity).first { SemanticsActions.OnClick in it.config && it.text()?.contains(text) == true }

    private fun click(activity: Activity, text: String) {
        node(activity, text).config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private companion object {
        const val DOCUMENTS = 1
        const val LOGINS = 2
        const val WALLET = 3
        const val BANK_ACCOUNTS = 1
    }
}
