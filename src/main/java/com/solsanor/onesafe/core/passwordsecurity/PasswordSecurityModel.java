/*
 * Carries a password's precomputed security display values (texts, resource ids and entries for
 * reusing items) between Android components as a Parcelable. Values are set by a constructor and
 * afterwards only read through getters. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them: five strings, then four ints, then the Item array. Reordering
 * either side misaligns every field after the change. Item applies the same paired read and write
 * scheme to each reusing entry.
 */
package com.solsanor.onesafe.core.passwordsecurity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

public class PasswordSecurityModel implements Parcelable {

    private int themeRes;
    private String password;
    private String securityHeaderString;

    private String timeToCrackString;
    private int timeToCrackColorInt;

    private String ageString;
    private int ageColorInt;

    private String reUsedString;
    private int reUsedColorInt;

    /**
     * Entries for the items sharing the password; may be null, which writeTypedArray and
     * createTypedArray carry through a parcel as null.
     */
    private Item[] itemsArray;

    public PasswordSecurityModel(int themeRes, String password, String securityHeaderString, String timeToCrackString,
                                 int timeToCrackColorInt, String ageString, int ageColorInt, String reUsedString, int reUsedColorInt,
                                 Item[] itemsArray) {
        this.themeRes = themeRes;
        this.password = password;
        this.securityHeaderString = securityHeaderString;
        this.timeToCrackString = timeToCrackString;
        this.timeToCrackColorInt = timeToCrackColorInt;
        this.ageString = ageString;
        this.ageColorInt = ageColorInt;
        this.reUsedString = reUsedString;
        this.reUsedColorInt = reUsedColorInt;
        this.itemsArray = itemsArray;
    }

    /**
     * The order of these reads must mirror writeToParcel.
     */
    protected PasswordSecurityModel(Parcel in) {
        password = in.readString();
        securityHeaderString = in.readString();
        timeToCrackString = in.readString();
        ageString = in.readString();
        reUsedString = in.readString();
        themeRes = in.readInt();
        timeToCrackColorInt = in.readInt();
        ageColorInt = in.readInt();
        reUsedColorInt = in.readInt();
        // Item.CREATOR rebuilds each element that writeTypedArray wrote.
        itemsArray = in.createTypedArray(Item.CREATOR);
    }

    /**
     * Used by the framework to rebuild instances from a Parcel; the class loader argument is not
     * used.
     */
    public static final Creator<PasswordSecurityModel> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PasswordSecurityModel>() {
        @Override
        public PasswordSecurityModel createFromParcel(Parcel in, ClassLoader loader) {
            return new PasswordSecurityModel(in);
        }

        @Override
        public PasswordSecurityModel[] newArray(int size) {
            return new PasswordSecurityModel[size];
        }
    });

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeString(securityHeaderString);
        dest.writeString(timeToCrackString);
        dest.writeString(ageString);
        dest.writeString(reUsedString);
        dest.writeInt(themeRes);
        dest.writeInt(timeToCrackColorInt);
        dest.writeInt(ageColorInt);
        dest.writeInt(reUsedColorInt);
        // Passes no write flags to each Item's writeToParcel.
        dest.writeTypedArray(itemsArray, 0);
    }

    public int getThemeRes() {
        return themeRes;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurityHeaderString() {
        return securityHeaderString;
    }

    public String getTimeToCrackString() {
        return timeToCrackString;
    }

    public int getTimeToCrackColorInt() {
        return timeToCrackColorInt;
    }

    public String getAgeString() {
        return ageString;
    }

    public int getAgeColorInt() {
        return ageColorInt;
    }

    public String getReUsedString() {
        return reUsedString;
    }

    public int getReUsedColorInt() {
        return reUsedColorInt;
    }

    public PasswordSecurityModel.Item[] getItemsArray() {
        return itemsArray;
    }

    public static class Item implements Parcelable {
        String title;
        String username;
        /**
         * Logo bytes, which getReUsedItems fills with PNG data or leaves null.
         */
        byte[] image;
        boolean masterProtected;

        public Item(String title, String username, byte[] image, boolean masterProtected){
            this.title = title;
            this.username = username;
            this.image = image;
            this.masterProtected = masterProtected;
        }

        public Item(Parcel in) {
            title = in.readString();
            username = in.readString();
            // The explicit length sizes the array first; readByteArray then checks the length that
            // writeByteArray stores against this size.
            image = new byte[in.readInt()];
            in.readByteArray(image);
            // The boolean travels as one byte: 1 for true, 0 for false.
            masterProtected = in.readByte() != 0;
        }

        public static final Creator<PasswordSecurityModel.Item> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PasswordSecurityModel.Item>() {
            @Override
            public PasswordSecurityModel.Item createFromParcel(Parcel source, ClassLoader loader) {
                return new PasswordSecurityModel.Item(source);
            }

            @Override
            public PasswordSecurityModel.Item[] newArray(int size) {
                return new PasswordSecurityModel.Item[size];
            }
        });

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(username);
            // A null image is replaced in the field itself with an empty array, so afterwards this
            // object and any copy read back from the parcel return an empty array from getImage
            // instead of null.
            if(image == null) {
                image = new byte[0];
            }
            // This length is read first by the Parcel constructor to size the target array.
            dest.writeInt(image.length);
            dest.writeByteArray(image);
            dest.writeByte((byte) (masterProtected ? 1 : 0));
        }

        public String getTitle(){
            return title;
        }

        public String getUsername(){
            return username;
        }

        public byte[] getImage(){
            return image;
        }

        public boolean isMasterProtected(){
            return masterProtected;
        }
    }
}
