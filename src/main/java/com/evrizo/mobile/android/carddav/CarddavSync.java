package com.evrizo.mobile.android.carddav;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.carddav.storage.CarddavContactsStorage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Pulls one CardDAV address book into the account's contacts: an addressbook-query REPORT asks
 * for every vCard with its ETag, new and changed ones are written, and contacts gone from the
 * server are deleted. The user's ticket is the password.
 */
public class CarddavSync {

    private static final String DAV = "DAV:";
    private static final String CARDDAV = "urn:ietf:params:xml:ns:carddav";
    private static final String QUERY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<C:addressbook-query xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\">"
            + "<D:prop><D:getetag/><C:address-data/></D:prop></C:addressbook-query>";

    private final Account account;
    private final CarddavContactsStorage storage;
    private final SyncResult syncResult;

    public CarddavSync(Context context, Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        this.account = account;
        this.storage = new CarddavContactsStorage(account, provider);
        this.syncResult = syncResult;
    }

    public void performSync() {
        try {
            String baseUrl = storage.getBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CardDavURL, null);
            }
            HttpUrl url = baseUrl == null ? null : HttpUrl.parse(baseUrl);
            if (url == null) {
                return;
            }
            Document multistatus = query(url);
            Map<String, String[]> local = storage.getContacts();
            Set<String> seen = new HashSet<String>();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            NodeList responses = multistatus.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                String href = text(response, DAV, "href");
                String etag = text(response, DAV, "getetag");
                String data = text(response, CARDDAV, "address-data");
                if (href == null || data == null) {
                    continue;
                }
                VCard vcard = Ezvcard.parse(data).first();
                if (vcard == null) {
                    syncResult.stats.numParseExceptions++;
                    continue;
                }
                seen.add(href);
                String[] stored = local.get(href);
                if (stored == null) {
                    storage.add(operations, href, etag, vcard);
                    syncResult.stats.numInserts++;
                } else if (!TextUtils.equals(stored[1], etag)) {
                    storage.update(operations, Long.parseLong(stored[0]), etag, vcard);
                    syncResult.stats.numUpdates++;
                }
                if (!operations.isEmpty()) {
                    storage.apply(operations);
                    operations.clear();
                }
            }
            for (Map.Entry<String, String[]> entry : local.entrySet()) {
                if (!seen.contains(entry.getKey())) {
                    storage.delete(operations, Long.parseLong(entry.getValue()[0]));
                    syncResult.stats.numDeletes++;
                    storage.apply(operations);
                    operations.clear();
                }
            }
        } catch (IOException e) {
            syncResult.stats.numIoExceptions++;
        } catch (ContactsStorageException e) {
            syncResult.databaseError = true;
        }
    }

    private Document query(HttpUrl url) throws IOException {
        PreferenceStore prefs = PreferenceStore.getInstance();
        String user = prefs.getString(PreferenceStore.PreferenceKey.UserName, "") + "@" + prefs.getString(PreferenceStore.PreferenceKey.UserDomain, "");
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", Credentials.basic(user, prefs.getString(PreferenceStore.PreferenceKey.Ticket, "")))
                .header("Depth", "1")
                .method("REPORT", RequestBody.create(QUERY, MediaType.get("application/xml; charset=utf-8")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.code() != 207) {
                throw new IOException("CardDAV query of " + account.name + " failed: " + response.code());
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.body().bytes()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable CardDAV answer", e);
        }
    }

    private static String text(Element parent, String namespace, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
