/*
 * Shares one item: it stores the item as the application's item list, opens ShareItemsActivity,
 * then on a background task writes each attachment the item has into the decrypted docs directory
 * and finally opens a chooser carrying the item's formatted text and those file URIs. Every file
 * path is recorded before it is written, so a failed write, or a later logout received through the
 * lifecycle listener, can delete what was produced. The hosting activity must forward
 * onActivityResult here, because that is where the sharing flag set just before the chooser is
 * cleared again.
 */
package com.solsanor.onesafe.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The class used to create a Fa item/attachment share object.<br/>
 *
 */
public class ShareItem implements OneSafe.ApplicationLifecycleListener {

	private static final String LOG_TAG = "ShareItem";

	private Item item;
	private Activity activity;
	private View waitingView;

	/**
	 * Keeps track of all the files used to share Fa attachements in order to be
	 * able to delete them before an application logout.
	 */
	private List<File> filesForDecryptedAttachments;

	/**
	 * The waiting view may be null; the file list starts empty and only grows as attachments are
	 * written.
	 */
	public ShareItem(Item item, Activity activity, View waitingView) {
		this.item = item;
		this.activity = activity;
		this.waitingView = waitingView;
		
		filesForDecryptedAttachments = new LinkedList<File>();

	}
	
	public void share() {
		List<Item> list = new ArrayList<Item>();
    	list.add(item);
        ((OneSafe)activity.getApplication()).setListItem(list);
        
        Intent sendIntent = new Intent(activity, ShareItemsActivity.class);
        activity.startActivity(sendIntent);

		// The view is shown here and hidden in onPostExecute, whether the background work
		// succeeded or not.
		if (waitingView != null) {
			//will show the waitingview unti the async task is done
			waitingView.setVisibility(View.VISIBLE);
		}

		// Returns the URIs of the written files, or null when any step failed; null tells
		// onPostExecute to skip the chooser.
		new AsyncTask<Void, Void, ArrayList<Uri>>() {

			@Override
			protected ArrayList<Uri> doInBackground(Void... params) {
				ArrayList<Uri> fileUris = new ArrayList<Uri>();

				try {
					// if needed we decrypt the first attachment
					Attachment attachment1 = item.loadAttachment1();
					// A missing attachment is simply skipped, so the result can hold zero, one or
					// two URIs.
					if (attachment1 != null) {
						File decryptedAttachment = getFileForDecrypedAttachment(AttachmentType.ATTACHMENT1);
						FileOutputStream fos = new FileOutputStream(decryptedAttachment);

						attachment1.setMode((byte) 8);
						attachment1.setOutputStream(fos);
						attachment1.marshal();

						Uri uri = Uri.fromFile(decryptedAttachment);
						fileUris.add(uri);
					}

					// if needed we decrypt the second attachment
					Attachment attachment2 = item.loadAttachment2();
					if (attachment2 != null) {
						File decryptedAttachment = getFileForDecrypedAttachment(AttachmentType.ATTACHMENT2);
						FileOutputStream fos = new FileOutputStream(decryptedAttachment);

						attachment2.setMode((byte) 8);
						attachment2.setOutputStream(fos);
						attachment2.marshal();

						Uri uri = Uri.fromFile(decryptedAttachment);
						fileUris.add(uri);
					}
					
				} catch (Exception e) {
					// Any exception, including one from the second attachment, deletes every file
					// recorded so far, also the first attachment already written.
					OSLog.e(LOG_TAG, "error while trying to decrypt Attachment", e);
					deleteDecryptedFiles();
					return null;
				}

				return fileUris;
			}

			@Override
			protected void onPostExecute(ArrayList<Uri> decryptedAttachmentFiles) {
				// we hide the waiting view
				if (waitingView != null) {
					waitingView.setVisibility(View.INVISIBLE);
				}

				// Failure path: the waiting view is already hidden, but no listener is registered
				// and no chooser is shown.
				if (decryptedAttachmentFiles == null) {
					return;
				}

				// we register a listener to remove the decrypted attachment files before OneSafe closes
				OneSafe.INSTANCE.addApplicationLifecycleListener(ShareItem.this);

				// Set true before the chooser opens; onActivityResult resets it when request 1095
				// returns.
				ApplicationPreferences.setSharingData(true);

				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					// The text is always sent, and the type stays text/plain even when file
					// streams are attached.
					sendIntent.putExtra(Intent.EXTRA_TEXT, item.toFormattedString());
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.setType("text/plain");

					// Two URIs switch the action to ACTION_SEND_MULTIPLE with a list extra;
					// exactly one uses ACTION_SEND with a single stream; none sends the text
					// alone.
					if (decryptedAttachmentFiles.size() > 1) {
						sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
						sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, decryptedAttachmentFiles);
					} else if (decryptedAttachmentFiles.size() > 0) {
						Uri parcel = decryptedAttachmentFiles.get(0);
						sendIntent.putExtra(Intent.EXTRA_STREAM, parcel);
					}

					// The request code 1095 must match the one checked in onActivityResult, or the
					// sharing flag is never cleared.
					activity.startActivityForResult(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.send_mail_to)), 1095);
				} catch (Exception e) {
					OSLog.e(LOG_TAG, "error while trying to format FaItem to String", e);
				}
			}
		}.execute();
	}

	/**
	 * Only the share request code is handled; results for other codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1095) {
			ApplicationPreferences.setSharingData(false);
		}
	}

	/**
	 * Builds the file in onesafe's decrypted docs folder and stores its reference in {@linkplain #filesForDecryptedAttachments}
	 * 
	 * @param attachmentType the type of attachment to grab
	 * @return the decrypedDocument file
	 * @throws CryptoException 
	 */
	private File getFileForDecrypedAttachment(AttachmentType attachmentType) throws CryptoException {
		File decrypedAttachmentFile;
        String fileName = item.getFileName();

        // The prefix keeps both attachments apart in one directory, e.g. item file name report.pdf
        // gives attachment1-report.pdf and attachment2-report.pdf.
        decrypedAttachmentFile = new File(ExternalStorage.getDecryptedDocsDir(activity), attachmentType.fileNamePrefix + fileName);

		// Recorded before the stream is opened, so even a partly written file is covered by
		// deleteDecryptedFiles.
		filesForDecryptedAttachments.add(decrypedAttachmentFile);

		return decrypedAttachmentFile;
	}

	/**
	 * Deletes only files that still exist; the list is not cleared, so later calls just skip files
	 * already gone.
	 */
	private void deleteDecryptedFiles() {
		if (item != null) {
			for (File decryptedFile : filesForDecryptedAttachments) {
				if (decryptedFile.exists()) {
					decryptedFile.delete();
				}
			}
		}
	}

	/**
	 * Called on application logout so decrypted copies do not outlive the session.
	 */
	@Override
	public void logout(Context context) {
		deleteDecryptedFiles();
	}

	private enum AttachmentType {
		ATTACHMENT1("attachment1-"), ATTACHMENT2("attachment2-");

		private AttachmentType(String fileNamePrefix) {
			this.fileNamePrefix = fileNamePrefix;
		}

		private String fileNamePrefix;
	}

	/**
	 * Maps the URI's file extension to a MIME type through the platform table; an unknown
	 * extension yields null.
	 */
	@SuppressWarnings("unused")
	private String getMimeTypeForUri(Uri uri) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		type = mime.getMimeTypeFromExtension(extension);
		return type;
	}

}
