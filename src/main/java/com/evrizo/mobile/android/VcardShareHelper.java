/*
 * Builds a vCard 3.0 text for one contact from a device contact, a VcardDTO and an optional photo,
 * saves it as a .vcf file through FileCache, and offers it to other apps through a share chooser.
 * loadContactAndShare loads ContactDetails on an io thread, keeps the last emitted value and calls
 * shareVCard on the main thread when the stream completes. shareVCard first collects fields into a
 * VcardData holder, copies the non-empty ones into an ez-vcard VCard, writes it and exposes the
 * file through a FileProvider URI. createShareIntent builds the chooser from one explicit intent
 * per matching activity outside the excluded packages, sorted by label. The single instance keeps
 * the Context from its first creation, and later getInstance calls ignore their argument.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VcardShareHelper {
    /**
     * Set by the first getInstance call. Its context is used to save the file, build the
     * FileProvider URI, load the chooser title and start the chooser.
     */
    private static VcardShareHelper instance;
    private Context context;

    /**
     * Pairs a number with its raw type string; toTelephoneType maps the type only when the card is
     * built.
     */
    private class Telephone2 {
        String number;
        String type;

        public Telephone2(String number, String type) {
            this.number = number;
            this.type = type;
        }
    }


    /**
     * Holder filled from the DTOs; fields left null or empty are skipped when the VCard is put
     * together. uid holds an email address, nickname holds the organization unit and note holds
     * the display name.
     */
    private class VcardData{
        byte[] photoBytes;
        String familyName;
        String givenName;
        String organization;
        String nickname;
        String note;
        String uid;

        List<Telephone2> phones;

        public VcardData(){
            phones = new ArrayList<Telephone2>();
        }
    }

    private VcardShareHelper(Context context){
        this.context = context;
    }


    /**
     * Finds activities that accept listenerIntent's action and MIME type, skips packages in
     * excludeList and returns a chooser. For example, with matches labelled A, B and C and none
     * excluded, C's intent becomes the chooser's base intent and A and B go into
     * EXTRA_INITIAL_INTENTS. With no match, or with every match excluded, it falls back to a plain
     * chooser for listenerIntent.
     */
    private Intent createShareIntent(Context context, Intent listenerIntent, String[] excludeList) {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
        final Intent chooserIntent;


        // Only the action and type are copied, so the extras and flags of listenerIntent do not
        // change which activities are found.
        Intent dummy = new Intent(listenerIntent.getAction());
        dummy.setType(listenerIntent.getType());

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(dummy,0);

        if(!resInfo.isEmpty()){
            for(ResolveInfo resolveInfo : resInfo){
                // Entries without activity info are skipped. excludeList must not be null, because
                // Arrays.asList is called on it for each entry.
                if (resolveInfo.activityInfo == null || Arrays.asList(excludeList).contains(resolveInfo.activityInfo.packageName))
                    continue;

                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                // The user-visible label is the sort key below.
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
                intentMetaInfo.add(info);
            }

            if (!intentMetaInfo.isEmpty()) {
                // sorting for nice readability
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        // String.compareTo is case-sensitive, so labels starting with an uppercase
                        // letter sort before lowercase ones.
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    // Each target is a clone of listenerIntent with an explicit package and class,
                    // so it keeps the stream extra and the read-URI grant flag.
                    Intent targetedShareIntent = (Intent) listenerIntent.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                // The last intent in sorted order is taken out of the list and becomes the
                // chooser's base intent; the rest are offered first through EXTRA_INITIAL_INTENTS.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1),
                        context.getString(R.string.share_contact));
                // After the removal the list holds one entry fewer, so the array leaves out the
                // base intent.
                Parcelable[] input = new Parcelable[targetedShareIntents.size()];
                input = targetedShareIntents.toArray(input);

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, input);
                return chooserIntent;
            }
        }

        // Reached when nothing matched or every match was excluded.
        return Intent.createChooser(listenerIntent, context.getString(R.string.share_contact));
    }

    /**
     * The context argument is used only when the instance is first created.
     */
    public static VcardShareHelper getInstance(Context context){
        if(instance == null){
            instance = new VcardShareHelper(context);
        }
        return instance;
    }


    /**
     * Maps a free-form type string to an ez-vcard type by case-insensitive substring tests, in
     * order. If the string contains "voice": "work" with "cell" gives CELL, any other "work" gives
     * WORK, "cell" gives CELL, "pref" gives WORK, "home" gives HOME, and anything else gives WORK.
     * So "VOICE,HOME" yields HOME and "voice,cell,home" yields CELL. Without "voice", only strings
     * holding both "work" and "fax" give FAX; every other string, and null, gives null.
     */
    public static TelephoneType toTelephoneType(String type){
        if(type != null) {
            type = type.toLowerCase();

            if(type.contains("voice")){
                if(type.contains("work") && type.contains("cell"))
                    return TelephoneType.CELL;
                else if(type.contains("work") && type.contains("pager"))
                    return TelephoneType.WORK;
                else if(type.contains("work") && type.contains("pref"))
                    return TelephoneType.WORK;
                else if(type.contains("work"))
                    return TelephoneType.WORK;
                else if(type.contains("cell"))
                    return TelephoneType.CELL;
                else if(type.contains("pref"))
                    return TelephoneType.WORK;
                else if(type.contains("home"))
                    return TelephoneType.HOME;
                else
                    return TelephoneType.WORK;
            }else if(type.contains("work") && type.contains("fax")){
                return TelephoneType.FAX;
            }
        }
        return null;
    }

    public void shareVCard(ContactDTO deviceContact, VcardDTO vcard, Bitmap photo){
        // Both must be present. vcard.getDescription() and its getTels() are then used without
        // null checks, so they must be non-null too.
        if(deviceContact == null || vcard == null)
            return;

        VcardData data = new VcardData();
        if(photo != null){
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            // JPEG at quality 100, which matches the JPEG image type given to the Photo property
            // below.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
            data.photoBytes = byteArrayOS.toByteArray();
            try {
                byteArrayOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        data.givenName = deviceContact.getFirstname();
        data.familyName = deviceContact.getLastname();
        // The display name goes into the card's note, not its formatted name.
        data.note = deviceContact.getDisplayName();

        // The email becomes data.uid, which is later written as the card's email; the address
        // block is read only when an email exists.
        if(vcard.getDescription().getEmail() != null){
            data.uid = vcard.getDescription().getEmail().getAddress();
            if(vcard.getDescription().getAdr() != null) {
                String street = vcard.getDescription().getAdr().getStreet();
                String building = vcard.getDescription().getAdr().getPostalCode();
                String city = vcard.getDescription().getAdr().getLocality();
                String country = vcard.getDescription().getAdr().getCountry();

                // the label is built but not added to the card
                String addressLabel = "";
                if(!TextUtils.isEmpty(street)){
                    addressLabel += street + "\n";
                }
                if(!TextUtils.isEmpty(building)){
                    addressLabel += building + "\n";
                }
                if(!TextUtils.isEmpty(city)){
                    addressLabel += city + "\n";
                }
                if(!TextUtils.isEmpty(country)){
                    addressLabel += country + "\n";
                }
            }
        }

        if(vcard.getDescription().getOrg() != null){
            String organ = vcard.getDescription().getOrg().getOrgName();
            // The organization unit is kept in the nickname field and later written as the second
            // organization value.
            String nickname = vcard.getDescription().getOrg().getOrgUnit();
            if(!TextUtils.isEmpty(nickname)){
                data.nickname = nickname;
            }
            if(!TextUtils.isEmpty(organ)){
                data.organization = organ;
            }
        }

        // Each Tel keeps its raw type string until the card is built.
        for (VcardDTO.Description.Tel number : vcard.getDescription().getTels()) {
            data.phones.add(new Telephone2(number.getValue(), number.getTypeString()));
        }

        VCard vcardRef = new VCard();

        StructuredName n = new StructuredName();

        // Encoding and charset parameters are attached to the name property and written with it.
        n.getParameters().setEncoding(ezvcard.parameter.Encoding.QUOTED_PRINTABLE);
        n.getParameters().setCharset("UTF-8");

        if(!TextUtils.isEmpty(data.familyName)){
            n.setFamily(data.familyName);
        }
        if(!TextUtils.isEmpty(data.givenName)) {
            n.setGiven(data.givenName);
        }


        vcardRef.setStructuredName(n);

        if(!TextUtils.isEmpty(data.note)) {
            vcardRef.addNote(data.note);
        }

        // Both values give name then unit; if only one is present it is the single value, so a
        // unit of "Sales" with no name gives an organization of just "Sales".
        if(!TextUtils.isEmpty(data.organization) && !TextUtils.isEmpty(data.nickname)){
            vcardRef.setOrganization(data.organization, data.nickname);
        }else if(!TextUtils.isEmpty(data.organization)) {
            vcardRef.setOrganization(data.organization);
        }else if(!TextUtils.isEmpty(data.nickname)) {
            vcardRef.setOrganization(data.nickname);
        }


        // Every phone is added, so none is dropped for an unknown type.
        for(Telephone2 tel : data.phones) {

            TelephoneType type = toTelephoneType(tel.type);
            if(type != null) {
                // Types that do not map fall back to TelephoneType.WORK.
                vcardRef.addTelephoneNumber(tel.number, type);
            }else {
                vcardRef.addTelephoneNumber(tel.number, TelephoneType.WORK);
            }
        }

        if(!TextUtils.isEmpty(data.uid)) {
            vcardRef.addEmail(data.uid);
        }

        if(data.photoBytes != null) {
            vcardRef.addPhoto(new Photo(data.photoBytes, ezvcard.parameter.ImageType.JPEG));
        }

        // Writes version 3.0 text without a PRODID property. versionStrict(true) leaves out
        // properties that version does not support.
        ezvcard.io.chain.ChainingTextWriter w = ezvcard.Ezvcard.write(vcardRef);

        w.prodId(false);
        w.versionStrict(true);
        w.version(VCardVersion.V3_0);

        String result = w.go();

        if(!TextUtils.isEmpty(result)){
            try {
            	
            	// Given "A" and family "B" give "A B.vcf". A family name alone is not used, so
            	// with no given name the file is "vCard.vcf".
            	String filename = data.givenName;
            	if(!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(data.familyName)){
            		filename = filename + " " + data.familyName;
            	}
            	if(TextUtils.isEmpty(filename)){
            		filename = "vCard";
            	}
            	if(!filename.endsWith(".vcf")) {
                    filename += ".vcf";
                }

            	// saveFile can throw FileNotFoundException, which is caught below and ends the
            	// share without starting any activity.
            	File file = FileCache.getInstance(context).saveFile(filename, result);
            	
            	// The authority must match a FileProvider declared for the app, and the file must
            	// lie under one of its configured paths, or getUriForFile throws
            	// IllegalArgumentException.
            	Uri uriToFile = FileProvider.getUriForFile(context, "com.evrizo.mobile.android.efftel.fileprovider", file);

                // Packages listed here are left out of the chooser targets.
                String [] exlude = {"com.evrizo.mobile.android.efftel"};
                String mimeType = "text/x-vcard";

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType(mimeType);
                // Gives the receiving app temporary read access to the content URI; the cloned
                // per-app intents keep this flag.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uriToFile);
                                
            	context.startActivity(createShareIntent(context, share, exlude));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadContactAndShare(String contactId){
        // Loads on the io scheduler and observes on the main thread, so shareVCard and its
        // startActivity run on the main thread. onError and onSubscribe do nothing, and the
        // subscription is not kept.
        ContactsLoader.loadContactDetails(context, contactId, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ContactDetails>() {
                    // Holds the latest emission. onComplete reads it, so the stream must emit at
                    // least once before it completes.
                    private ContactDetails contactDetails;

                    @Override
                    public void onComplete() {
                        // Only the last value emitted before completion is shared.
                        shareVCard(contactDetails.contact, contactDetails.vcard, contactDetails.photo);
                    }

                    @Override
                    public void onNext(ContactDetails value) {
                        contactDetails = value;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }
                });
    }


}
