package com.belrazo.binder.ui.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The device contacts read for the signed-in user; dropped when the user signs out.
 */
public class MobileContactsDataMgr {
    private static final MobileContactsDataMgr INSTANCE = new MobileContactsDataMgr();

    private final List<Object> contacts = new ArrayList<>();

    private MobileContactsDataMgr() {
    }

    public static MobileContactsDataMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        contacts.clear();
    }
}
