/*
 * Zips a folder (the written archive content) into an output stream, entries named by their path
 * inside the folder. The stream is closed once the zip is complete.
 */
package studio.solsanor.onesafe.importexport.usecase

import com.solsanor.lbcore.model.LBFlowResult
import java.io.File
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ArchiveZipUseCase(
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Zips dataDir into outputStream: emits Loading, then Success or the Failure that stopped it.
     */
    operator fun invoke(dataDir: File, outputStream: OutputStream): Flow<LBFlowResult<Unit>> = flow<LBFlowResult<Unit>> {
        emit(LBFlowResult.Loading())
        ZipOutputStream(outputStream).use { zip ->
            dataDir.walkTopDown().filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(dataDir).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        emit(LBFlowResult.Success(Unit))
    }
        .catch { emit(LBFlowResult.Failure(it)) }
        .flowOn(ioDispatcher)
}
