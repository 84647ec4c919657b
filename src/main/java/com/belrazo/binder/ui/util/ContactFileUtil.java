/*
 * Builds .vcf files in the app's temp folder from device contacts. getContactFilePath reads the
 * contact's vCard export from the contacts provider, parses it with ez-vcard, shrinks a large
 * first photo and writes the card to a file named after its formatted name. If any step throws, it
 * falls back to writeContactToFile, which assembles a vCard itself from separate provider queries
 * keyed by the same cursor row. saveContact writes a given VCard to the same kind of path and
 * hands it to a viewer through an ACTION_VIEW intent.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.parameter.VCardParameter;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.Address;
import ezvcard.property.BinaryProperty;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactFileUtil {

    private static String TAG = ContactFileUtil.class.getCanonicalName();

    /**
     * getName keeps only the last path segment, so the file always lands directly in the temp
     * folder; "Ann Lee" gives "Ann Lee.vcf", "a/b" gives "b.vcf", and a null name gives
     * "null.vcf".
     */
    private static String toFileName(String name) {
        return new File(name + ".vcf").getName();
    }

    /**
     * Returns null when the query yields no row; otherwise the path of the written file. Only the
     * first row of the cursor is used.
     */
    public static String getContactFilePath(Context context, Uri contactUri) {
        ContentResolver cr = context.getContentResolver();
        Cursor person_contact_cursor = cr.query(contactUri, null, null, null, null);
        String contactFilePath = null;

        if (person_contact_cursor.moveToFirst()) {
            // The lookup key appended to CONTENT_VCARD_URI selects the provider's vCard export for
            // just this contact.
            String selectedContactId = person_contact_cursor.getString(person_contact_cursor
                    .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_VCARD_URI, selectedContactId);
            AssetFileDescriptor fd;
            String vCard;

            try {
                fd = cr.openAssetFileDescriptor(lookupUri, "r");
                FileInputStream fis = fd.createInputStream();
                // The stream is read until its end, so the whole vCard is kept whatever length
                // the descriptor declares.
                vCard = new String (IOUtils.toByteArray(fis));

                // If the export holds no card or no formatted name, the dereference below throws
                // and the catch block takes over.
                VCard vcard = Ezvcard.parse(vCard).first();
                String fileName =  toFileName(vcard.getFormattedName().getValue());
                // Two contacts with the same formatted name share this path, and the later write
                // replaces the earlier file.
                contactFilePath = (ApplicationDelegate.getTempFolder()+ File.separator+ fileName);
                List<Photo> photos = vcard.getPhotos();
                if (photos != null && !photos.isEmpty()) {
                    BinaryProperty<ImageType> photo = photos.get(0);
                    ImageType imageType = photo.getContentType();
                    byte[] imageBytes = photo.getData();
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // Only photos wider or taller than 360 px are resized: 720x480 is resized,
                    // 360x200 keeps its original bytes. The replacement keeps the original content
                    // type.
                    if (bmp.getWidth() > 360 || bmp.getHeight() > 360) {
                        Bitmap compress = ImageUtil.zoomImage(bmp, 360, 360);
                        photo.setData(ImageUtil.bitmap2Bytes(compress), imageType);
                        if (compress != null)
                            compress.recycle();
                    }

                    if (bmp != null)
                        bmp.recycle();
                }
                // Opened with append false, so an existing file at this path is truncated first.
                FileOutputStream out = new FileOutputStream(contactFilePath, false);
                vcard.write(out);
                out.close();
                Log.d(TAG, vCard);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Upload contact error:", e);
                // The cursor is still on its first row here, which is the row writeContactToFile
                // reads the id and name from.
                contactFilePath = writeContactToFile(context, person_contact_cursor);
            }
        }
        if(person_contact_cursor != null)
            person_contact_cursor.close();
        return contactFilePath;
    }

    /**
     * Does nothing for a null card. A failed write is only printed, and the viewer is still
     * started for the path.
     */
    public static void saveContact(Activity activity,VCard vCard) {

        if (vCard == null)
            return;

        String fileName =  toFileName(vCard.getFormattedName().getValue());
        String contactFilePath = (ApplicationDelegate.getTempFolder()+ File.separator+ fileName);
        File file = new File(contactFilePath);

        try {
            vCard.write(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(contactFilePath == null)
            return;

        Intent vCardIntent = new Intent(Intent.ACTION_VIEW);
        // The "text/x-vcard" type lets the system pick an app that handles contact cards.
        vCardIntent.setDataAndType(FileUriParser.fileToUri(activity,file), "text/x-vcard");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API level 24 (N) the flags grant the receiving app read and write access to the
            // shared URI.
            vCardIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(vCardIntent);
    }

    /**
     * Reads _ID and DISPLAY_NAME from the cursor's current row, so the caller must position it
     * first. Column indices are looked up only when the cursor has rows; otherwise index 0 is
     * used.
     */
    public static String writeContactToFile(Context context, Cursor cur) {
        ContentResolver cr = context.getContentResolver();

        int idIndex = 0;
        int displayNameIndex = 0;
        if (cur.getCount() > 0) {
            idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
            displayNameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        }
        // new vcard card
        VCard vCard = new VCard();
        // The id serves as a selection argument for the photo and organization queries and is
        // concatenated into the phone, email and postal selections.
        String contactId = cur.getString(idIndex);
        String contactDisplayName = cur.getString(displayNameIndex);

        StructuredName structuredName = new StructuredName();
        // The whole display name goes into the given-name field and also becomes the formatted
        // name, which decides the file name.
        structuredName.setGiven(contactDisplayName);
        vCard.setStructuredName(structuredName);
        vCard.setFormattedName(new FormattedName(contactDisplayName));

        // Put file name "displayName".vcf
        String fileName =  toFileName(contactDisplayName);
        String contactFilePath = (ApplicationDelegate.getTempFolder()+ File.separator+ fileName);

        // image
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
                ContactsContract.Data.CONTACT_ID + "=?" + " AND "
                        + ContactsContract.CommonDataKinds.Photo.MIMETYPE	+ "='"	// Filter image item
                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                new String[]{ String.valueOf(contactId) }, null);
        // Only the first photo row is used, and its blob is tagged as JPEG without inspecting the
        // bytes.
        if (cursor != null) {
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                byte[] data = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                Photo photo = new Photo(data, ImageType.JPEG);
                vCard.addPhoto(photo);
            }

            cursor.close();
        }

        cursor = cr.query(ContactsContract.Data.CONTENT_URI,null,
                ContactsContract.Data.CONTACT_ID + " = ?"+" AND "
                + ContactsContract.Data.MIMETYPE + " = ?", new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},null);
        //organization
        if (cursor.moveToFirst()) {
            // Only the first organization row is used: the company becomes the single organization
            // value and the title becomes a role.
            String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
            String title = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            Organization organization = new Organization();
            organization.getValues().add(company);
            vCard.setOrganization(organization);
            vCard.addRole(new Role(title));
        }
        cursor.close();

        // phone numbers of the contact
        cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=" + contactId,
                null, null);

        idIndex = 0;
        int phoneTypeIndex = 0;
        // Column indices are resolved only when rows exist; the loop then starts before the first
        // row, so moveToNext visits every row.
        if (cursor.getCount() > 0) {
            idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        }

        while (cursor.moveToNext()) {
            String phoneNumber = cursor.getString(idIndex);
            int phoneType = cursor.getInt(phoneTypeIndex);
            // TYPE_HOME maps to HOME, TYPE_WORK to WORK, and TYPE_MOBILE and every other type,
            // custom ones included, to CELL.
            VCardParameter type = TelephoneType.CELL;
            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                type = TelephoneType.HOME;
            else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                type = TelephoneType.CELL;
            else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                type = TelephoneType.WORK;

            VCardParameters parameters = new VCardParameters();
            // The TYPE parameter is set from the enum's string value rather than the enum itself.
            parameters.setType(type.getValue());
            Telephone telephone = new Telephone(phoneNumber);
            telephone.setParameters(parameters);

            vCard.addTelephoneNumber(telephone);
        }
        cursor.close();

        cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,ContactsContract.CommonDataKinds.Email.CONTACT_ID +"=" + contactId,
                null, null);

        idIndex = 0;
        int emailTypeIndex = 0;
        if (cursor.getCount() > 0) {
            idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            emailTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
        }
        while (cursor.moveToNext()) {
            String email = cursor.getString(idIndex);
            int emailType = cursor.getInt(emailTypeIndex);
            // Only TYPE_HOME becomes HOME; every other email type is written as WORK.
            EmailType type = EmailType.WORK;
            if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                type = EmailType.HOME;

            vCard.addEmail(email, type);
        }
        cursor.close();

        cursor = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID +"=" + contactId,
                null, null);

        idIndex = 0;
        int addressTypeIndex = 0;
        if (cursor.getCount() > 0) {
            idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
            addressTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
        }
        while (cursor.moveToNext()) {
            // The provider's DATA column for a postal row is stored whole in the street-address
            // field rather than split into parts.
            String address = cursor.getString(idIndex);
            int addressType = cursor.getInt(addressTypeIndex);
            // As with emails, only TYPE_HOME maps to HOME and every other address type to WORK.
            AddressType type = AddressType.WORK;
            if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                type = AddressType.HOME;

            VCardParameters parameters = new VCardParameters();
            parameters.setType(type.getValue());
            Address vCardAddress = new Address();
            vCardAddress.setParameters(parameters);
            vCardAddress.setStreetAddress(address);

            vCard.addAddress(vCardAddress);
        }
        cursor.close();

        // Write errors are only printed, and the path is returned either way, so the caller may
        // receive a path to a missing or partial file.
        try {
            FileOutputStream out = new FileOutputStream(contactFilePath, false);
            vCard.write(out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contactFilePath;
    }
}
