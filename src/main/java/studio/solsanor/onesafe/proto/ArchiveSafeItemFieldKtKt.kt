package studio.solsanor.onesafe.proto
