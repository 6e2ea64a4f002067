package com.solsanor.onesafe.fragments;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.ui.ICItem;

/**
 * Factory in charge of creating a specified {@link ItemFragment}.
 */

public class ItemFragmentFactory {

    private ItemFragmentFactory() {

    }

    /**
     * Factory method that handle creation of specified  ItemFragment according-to
     * item document type
     *
     * @param item the item to show and that will use this fragment
     * @param documentType type of document to choose the appropriate fragment.
     *                      If null use the document type of the item.
     * @return {@link ItemFragment} for the given type
     */
    public static ItemFragment createItemFragment(ICItem item, Item.DocumentType documentType) throws CryptoException {
        if (documentType == null) {
            documentType = item.getDocumentType();
        }

        ItemFragment itemFragment;

        switch (documentType) {
            /** Case of scanned images */
            case ScanImage:
            case ScanDoubleImage:
                itemFragment = new ScanCardItemFragment();
                break;
            /** Case of extern images like jpg/png */
            case Image:
                itemFragment = new ImageItemFragment();
                break;
            /** Specific case for document item */
            case Other:
            case PDF:
            case Video:
                itemFragment = new DocumentItemFragment();
                break;
            /** Default case for standard item type */
            default:
                itemFragment = new StandardItemFragment();
                break;
        }
        return  itemFragment;
    }


}
