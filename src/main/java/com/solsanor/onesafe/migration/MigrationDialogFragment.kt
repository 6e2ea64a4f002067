/*
 * Offers the migration to the new app, shown after unlock when the new app asked for it and the
 * safe holds data to migrate. Migrate opens the migration flow; Not now closes the dialog.
 */
package com.solsanor.onesafe.migration

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.solsanor.onesafe.R

class MigrationDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.migration_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.migrationDialogMigrateButton)?.setOnClickListener {
            startActivity(Intent(requireContext(), MigrationActivity::class.java))
            dismiss()
        }
        view.findViewById<Button>(R.id.migrationDialogNotNowButton)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The layout draws its own rounded background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
