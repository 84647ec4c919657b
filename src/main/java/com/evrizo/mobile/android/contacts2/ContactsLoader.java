/*
 * Assembles contact data for the UI by chaining ContactsRepository calls. Each loader first
 * obtains the contact DTO, then fetches the vcard and/or image keyed by the version numbers that
 * DTO carries, and combines the results. Vcard and image failures are replaced by an empty
 * VcardDTO or a shared placeholder bitmap, which the combining functions turn into null. Callers
 * therefore receive a ContactDetails or ContactVcardPair with missing parts instead of an error,
 * while a failure fetching the contact itself still errors the stream. loadContactPhoto differs by
 * forcing a refresh and returning the raw bitmap, including the placeholder on failure.
 */
package com.evrizo.mobile.android.contacts2;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactVcardPair;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.List;

public class ContactsLoader {

    /**
     * A single 1x1 bitmap used as a sentinel: it is compared by identity (==), so a downloaded
     * image never matches it, and it must stay the same object.
     */
    private static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    static Bitmap getPlaceholderBitmap() {
        return placeholderBitmap;
    }
    /**
     * download all contact details:
     * 1 - load contact info
     * 2 - load vcard
     * 3 - load image
     * returns a single object which contains all necessary data
     */
    public static Observable<ContactDetails> loadContactDetails(final Context context, final String id, final boolean forceRefresh) {
        // fetchContact can emit a cached contact and later a refreshed one, and flatMap runs the
        // vcard/image fetch for each, so one call can yield two ContactDetails.
        return ContactsRepository.getInstance(context).fetchContact(id, forceRefresh)
                .flatMap(new Function<ContactDTO, ObservableSource<ContactDetails>>() {
                    @Override
                    public ObservableSource<ContactDetails> apply(final ContactDTO contact) throws Exception {
                        // zip pairs the first vcard with the only bitmap fetchContactImage emits,
                        // so each contact emission produces at most one ContactDetails.
                        return Observable.zip(
                                ContactsRepository.getInstance(context).
                                        fetchVcard(id, "" + contact.getVcard()).onErrorReturnItem(new VcardDTO()),
                                ContactsRepository.getInstance(context).fetchContactImage(id, "" + contact.getImage()).onErrorReturnItem(getPlaceholderBitmap()),
                                new BiFunction<VcardDTO, Bitmap, ContactDetails>() {

                                    @Override
                                    public ContactDetails apply(VcardDTO vcard, Bitmap image) throws Exception {
                                        // A vcard without a description is passed on as null, so
                                        // consumers see no vcard rather than an empty one.
                                        if (vcard.getDescription() == null) {
                                            vcard = null;
                                        }
                                        // The image is dropped when the contact reports no image
                                        // version (for example getImage() == 0), even if a bitmap
                                        // was returned, and also when the placeholder came back
                                        // from an error.
                                        if( contact.getImage() <= 0 || image == getPlaceholderBitmap()){
                                            image = null;
                                        }
                                        return new ContactDetails(contact, vcard, image);
                                    }
                                });
                    }
                });
    }

    /**
     * loads contact info, vcard and image for every contact of a list
     */
    public static Observable<ContactDetails> loadContactDetailsList(final Context context, final String listId, final boolean forceRefresh) {
        // Each list emission is flattened into single contacts whose fetches run concurrently;
        // flatMap delivers results in completion order, not list order.
        return ContactsRemoteManager.getInstance(context).getContactList(listId, forceRefresh)
                .flatMap(new Function<List<ContactDTO>, ObservableSource<ContactDTO>>() {
                    @Override
                    public ObservableSource<ContactDTO> apply(List<ContactDTO> contactDTOS) throws Exception {
                        return Observable.fromIterable(contactDTOS);
                    }
                })
                .flatMap(new Function<ContactDTO, ObservableSource<ContactDetails>>() {
                    @Override
                    public ObservableSource<ContactDetails> apply(final ContactDTO contact) throws Exception {
                        return Observable.zip(
                                ContactsRepository.getInstance(context).
                                        fetchVcard(contact.getId(), "" + contact.getVcard()).onErrorReturnItem(new VcardDTO()),
                                ContactsRepository.getInstance(context).fetchContactImage(contact.getId(), "" + contact.getImage()).onErrorReturnItem(getPlaceholderBitmap()),
                                new BiFunction<VcardDTO, Bitmap, ContactDetails>() {

                                    @Override
                                    public ContactDetails apply(VcardDTO vcard, Bitmap image) throws Exception {
                                        if (vcard.getDescription() == null) {
                                            vcard = null;
                                        }

                                        // Unlike loadContactDetails, only the placeholder is
                                        // dropped here, so a bitmap is kept even when the
                                        // contact's image version is not positive.
                                        if( image == getPlaceholderBitmap()){
                                            image = null;
                                        }
                                        return new ContactDetails(contact, vcard, image);
                                    }
                                });
                    }
                });
    }

    /**
     * loads the contact and its vcard, without the image
     */
    public static Observable<ContactVcardPair> loadContactSummary(final Context context, final String id, final boolean forceRefresh) {
        return ContactsRepository.getInstance(context).fetchContact(id, forceRefresh)
                .flatMap(new Function<ContactDTO, ObservableSource<ContactVcardPair>>() {
                    @Override
                    public ObservableSource<ContactVcardPair> apply(final ContactDTO contact) throws Exception {
                        // Observable.just emits once, so zip yields at most one pair per contact
                        // even if fetchVcard emits twice.
                        return Observable.zip(
                                Observable.just(contact),
                                ContactsRepository.getInstance(context).fetchVcard(id, "" + contact.getVcard())
                                                .onErrorReturnItem(new VcardDTO()),
                                new BiFunction<ContactDTO, VcardDTO, ContactVcardPair>() {
                                    @Override
                                    public ContactVcardPair apply(ContactDTO contactDTO, VcardDTO vcardDTO) throws Exception {
                                        if (vcardDTO.getDescription() == null) {
                                            vcardDTO = null;
                                        }
                                        return new ContactVcardPair(contactDTO, vcardDTO);
                                    }
                                });
                    }

                });
    }

    public static Observable<Bitmap> loadContactPhoto(final Context context, final String id) {
        // Always passes forceRefresh = true, so the contact's cache entry is invalidated before
        // fetching.
        return ContactsRepository.getInstance(context).fetchContact(id, true)
                .flatMap(new Function<ContactDTO, ObservableSource<Bitmap>>() {
                    @Override
                    public ObservableSource<Bitmap> apply(final ContactDTO dto) throws Exception {

                        // An image is requested only for a positive version; otherwise the stream
                        // fails with a plain Throwable.
                        if (dto.getImage() > 0) {
                            // On image failure the placeholder bitmap itself is emitted, not null,
                            // so callers must compare against getPlaceholderBitmap() to detect it.
                            return Observable.combineLatest(
                                    Observable.just(dto),
                                    ContactsRepository.getInstance(context).fetchContactImage(id, "" + dto.getImage())
                                            .onErrorReturnItem(getPlaceholderBitmap()),
                                    new BiFunction<ContactDTO, Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap apply(ContactDTO contactDTO, Bitmap bitmap) throws Exception {
                                            return bitmap;
                                        }
                                    });
                        } else {

                            return Observable.error(new Throwable(""));
                        }

                    }
                });
    }

}
