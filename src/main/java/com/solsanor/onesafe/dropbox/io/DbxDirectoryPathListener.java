/*
 * Mirrors a changed remote directory locally by creating the matching directory from getLocalFile;
 * the mkdir result is ignored, so an already existing directory causes no error.
 */
package com.solsanor.onesafe.dropbox.io;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;

public class DbxDirectoryPathListener extends DbxPathListener{

    public DbxDirectoryPathListener(DbxClientV2 client, PersistenceContext context) {
        super(client, context);
    }

    @Override
    public void processOnPathChange(Metadata metadata) {
        OSLog.d(LOG_TAG, "processOnPathChange begin - path: [" + metadata.toString() + "]");
        File file = getLocalFile(metadata);
        file.mkdir();
    }
}
