/*
 * Syncs contacts stored on phone cards with a server. Outgoing items are read from the card
 * through CardManagerEx on API 18 and later, or through CardManager before that. Incoming new
 * items arrive as JSON with a quoted-printable name and number and become device contacts through
 * ContactManager. Incoming adds take one of two paths: one by one through applyChanges, which
 * opens a transaction, stages each item with addItem and then assigns the committed keys, or in
 * batches through addItems.
 */
package com.gallavio.android.source.pim.cardcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.android.source.pim.PIMSyncSource;
import com.gallavio.android.source.pim.contact.Contact;
import com.gallavio.android.source.pim.contact.ContactManager;
import com.gallavio.android.source.pim.contactgroup.ContactGroupManager;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.common.pim.model.common.Property;
import com.gallavio.common.pim.model.contact.Name;
import com.gallavio.common.pim.model.contact.Phone;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncAnchor;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;
import com.gallavio.util.QuotedPrintable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class CardContactSyncSource extends PIMSyncSource<CardContactBean> {

    private static final String TAG = "CardContactSyncSource";
    /**
     * Device contact store: initData runs in every beginSync, and applyChanges brackets its
     * addItem calls with beginTransaction and commit.
     */
    private ContactManager cm;
    /**
     * Only one of dm and dmEx is non-null, chosen by API level in the constructor, and every
     * method repeats the same version test before using one.
     */
    private CardManager dm;
    private CardManagerEx dmEx;

    public CardContactSyncSource(SourceConfig config, ChangesTracker changesTracker, Context context,
            Configuration configuration, AppSyncSource appSource) {
        super(config, changesTracker, context, configuration, appSource, new ContactGroupManager(
                context));
        cm = new ContactManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dmEx = new CardManagerEx(context);
        } else {
            dm = new CardManager(context);
        }
    }

    @Override
    public void beginSync(int syncMode, boolean resuming) throws SyncException {
        super.beginSync(syncMode, resuming);

        // The anchor is reset only after super.beginSync has run, and contact data is reloaded
        // with initData in every mode.
        if (syncMode == 203) {
            SyncAnchor anchor = getConfig().getSyncAnchor();
            anchor.reset();
        }
        cm.initData();

    }

    @Override
    public void endSync() throws SyncException {
        super.endSync();

        // On API 14 and later a recovery-end broadcast goes out; syncFailed sends the same
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent syncover = new Intent();
            syncover.setFlags(32);
            syncover.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
            context.sendBroadcast(syncover);
        }
        // Mode 205 resets the anchor after the sync, whereas mode 203 resets it at the start in
        // beginSync.
        if (syncMode == 205) {
            SyncAnchor anchor = getConfig().getSyncAnchor();
            anchor.reset();
        }
    }

    @Override
    public void syncFailed() throws SyncException {
        // Unlike endSync, this does not call the parent method, and it skips the broadcast when
        // context is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.context != null) {
            Intent syncover = new Intent();
            syncover.setFlags(32);
            syncover.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
            context.sendBroadcast(syncover);
        }
    }

    @Override
    public int addItem(SyncItem item) {
        Log.info(TAG, "New item " + item.getKey() + " from server.");
        byte[] data = item.getContent();
        int retval = 200;
        // In modes 203 and 202 the item is refused with 500 and its content is never parsed.
        if (syncMode == 203 || syncMode == 202) {
            Log.error(TAG,
                    "Server is trying to update items for a one way sync! (syncMode: " + syncMode
                            + ")");
            retval = 500;
        } else {
            try {
                Contact c = new Contact();
                // The content must be a JSON object with string fields name and number, each
                // quoted-printable encoded and decoded as UTF-8. Bad JSON or a missing field ends
                // in the catch below.
                JSONObject jobject = new JSONObject(new String(data));
                String name = jobject.getString("name");
                String number = jobject.getString("number");
                name = QuotedPrintable.decode(name.getBytes(), "UTF-8");
                number = QuotedPrintable.decode(number.getBytes(), "UTF-8");

                // The whole decoded name becomes both the first and the display name, with empty
                // middle and last names, and the number is stored as one mobile phone.
                Name c_name = new Name();
                Property firstname = new Property(name);
                c_name.setFirstName(firstname);
                Property middlename = new Property("");
                c_name.setMiddleName(middlename);
                Property lastname = new Property("");
                c_name.setLastName(lastname);
                Property displayname = new Property(name);
                c_name.setDisplayName(displayname);
                c.setName(c_name);

                Phone phone = new Phone(number);
                phone.setPhoneType("MobileTelephoneNumber");
                c.getPersonalDetail().addPhone(phone);

                cm.add(c);
            } catch (Throwable t) {
                t.printStackTrace();
                Log.error(TAG, "Cannot save contact", t);
                throw new SyncException(400, "Cannot save contact");
            }
        }

        return retval;
    }

    @Override
    public int updateItem(SyncItem item) {
        Log.info(TAG, "Updated item " + item.getKey() + " from server.");
        // The result is 200 only when the mode is neither 202 nor 203 and the key parses as a
        // long. For example, key 42 gives 200 and key ab gives 500. No contact data is read or
        // written.
        int retval = 500;
        if (syncMode == 203 || syncMode == 202) {
            Log.error(TAG,
                    "Server is trying to update items for a one way sync! (syncMode: " + syncMode
                            + ")");
        } else {
            try {
                try {
                    Long.parseLong(item.getKey());
                    retval = 200;
                } catch (Exception e) {
                    Log.error(TAG, "Invalid contact id " + item.getKey(), e);
                    retval = 500;
                    return retval;
                }
            } catch (Throwable t) {
                Log.error(TAG, "Cannot update contact ", t);
                retval = 500;
                // Do not throw the exception, so we can continue with the next
                // update.
            }
        }
        return retval;
    }

    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        try {
            // The key is split on dashes. The first part goes to getPhoneIdFrommICCID and the
            // second must parse as an int, so key A-12 gives luid A and iccid 12. A one-part key
            // or a non-numeric second part throws, and the catch turns that into SyncException
            // 400. String.split drops trailing empty parts, so a key ending in a dash still splits
            // cleanly.
            String[] ids = item.getKey().split("-");
            String luid;
            int iccid;
            int cardid;
            String cardstring;
            CardContactBean cc;
            luid = ids[0];
            iccid = Integer.valueOf(ids[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                cardid = dmEx.getPhoneIdFrommICCID(luid);
                cc = dmEx.getCardContact(cardid, iccid);
            } else {
                cardid = dm.getPhoneIdFrommICCID(luid);
                cc = dm.getCardContact(cardid, iccid);
            }
            cardstring = CardManager.cardContactBean2QP(cc, luid);
            // The returned item is a new SyncItem built from the original, with its content
            // replaced by the card text as bytes in the platform default charset.
            SyncItem res = new SyncItem(item);
            res.setContent(cardstring.getBytes());
            return res;
        } catch (Throwable t) {
            Log.error(TAG, "Cannot get cardcontact content for " + item.getKey(), t);
            throw new SyncException(400, "Cannot get cardcontact content");
        }

    }

    @Override
    public void setItemStatus(String key, int status) throws SyncException {
        super.setItemStatus(key, status);
    }

    @Override
    public Enumeration getAllItemsKeys() throws SyncException {
        Log.info(TAG, "getAllItemsKeys");
        try {
            Enumeration result;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = dmEx.getAllKeys();
            } else {
                result = dm.getAllKeys();

            }
            return result;
        } catch (IOException ioe) {
            Log.error(TAG, "Cannot get all keys", ioe);
            throw new SyncException(400, "Cannot get all keys");
        }
    }

    @Override
    public int getAllItemsCount() {
        int count;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The count is the sum of getCardContactNum for arguments 1 and 2.
            count = dmEx.getCardContactNum(1) + dmEx.getCardContactNum(2);
        } else {
            count = dm.getCardContactNum(1) + dm.getCardContactNum(2);

        }
        return count;
    }

    @Override
    public void applyChanges(java.util.Vector items) throws SyncException {
        // Only items in state N are handled; other items keep their status and key. cancelIfNeeded
        // is checked before each item.
        cm.beginTransaction();
        SyncItem item;
        for (int i = 0; i < items.size(); ++i) {
            cancelIfNeeded();
            item = (SyncItem) items.elementAt(i);
            if (item.getState() == 'N') {
                try {
                    int status;

                    status = addItem(item);
                    item.setSyncStatus(status);

                } catch (Exception e) {
                    Log.error(TAG, "Cannot add item", e);
                    item.setSyncStatus(1);
                }
            }
        }
        try {
            // The loop below assumes that commit returns the keys in the order the items were
            // staged. A null result leaves every item's key unchanged.
            Vector newContactKeys = cm.commit();
            if (newContactKeys != null) {
                if (Log.isLoggable(2)) {
                    Log.info(TAG, "newContactKeys size :" + newContactKeys.size());
                }
                int cKeysIdx = 0;
                List<String> deleteList = new ArrayList<String>();
                // Example: three N items with statuses 200, 1 and 200 and keys [7, 8] give key 7
                // to the first item and key 8 to the third, while the second keeps its old key.
                for (int i = 0; i < items.size(); i++) {
                    item = (SyncItem) items.elementAt(i);
                    // Each new item staged with status 200 takes the next key. If commit returned
                    // fewer keys, the mismatch is rethrown as "Cannot commit changes".
                    if (item.getSyncStatus() == 200
                            && item.getState() == 'N' && newContactKeys != null) {
                        if (cKeysIdx >= newContactKeys.size()) {
                            Log.error(TAG, "Items mismatch while setting contact keys");
                            throw new SyncException(400, "Items mismatch");
                        } else {
                            String key = (String) newContactKeys.elementAt(cKeysIdx);
                            // An empty key marks the item failed with status 1, yet the key is
                            // still assigned to it and still uses up a slot.
                            if (key.length() == 0) {
                                item.setSyncStatus(1);
                            }
                            ++cKeysIdx;

                            item.setKey(key);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure here, including the mismatch above, becomes one SyncException 400, and
            // keys assigned before the failure stay on their items.
            Log.error(TAG, "Cannot commit all changes", e);
            throw new SyncException(400, "Cannot commit changes");
        }
    }

    /**
     * Works like a batch form of addItem. All items are parsed first, each getting its key on the
     * way, and then all contacts are written in one addCard call on a fresh ContactManager rather
     * than cm. Besides name and number, the JSON must hold luid and cardinfo strings, which are
     * used without decoding.
     */
    public int addItems(List<SyncItem> items) throws SyncException {
        ArrayList<Contact> addContacts = new ArrayList<Contact>();
        try {
            ContactManager cDm = new ContactManager(context);
            for (int i = 0; i < items.size(); i++) {
                Contact c = new Contact();
                byte[] data = items.get(i).getContent();
                JSONObject jobject = new JSONObject(new String(data));

                String name = jobject.getString("name");
                String number = jobject.getString("number");

                name = QuotedPrintable.decode(name.getBytes(), "UTF-8");
                number = QuotedPrintable.decode(number.getBytes(), "UTF-8");

                Name c_name = new Name();
                Property firstname = new Property(name);
                c_name.setFirstName(firstname);
                Property middlename = new Property("");
                c_name.setMiddleName(middlename);
                Property lastname = new Property("");
                c_name.setLastName(lastname);
                Property displayname = new Property(name);
                c_name.setDisplayName(displayname);
                c.setName(c_name);

                Phone phone = new Phone(number);
                phone.setPhoneType("MobileTelephoneNumber");
                c.getPersonalDetail().addPhone(phone);

                addContacts.add(c);

                String luid = jobject.getString("luid");
                String iccid = jobject.getString("cardinfo");

                // Key format: <ICCID>-<luid>-<Base64 of the name, if any>
                if (TextUtils.isEmpty(name)) {
                    // With an empty decoded name the key ends in a bare dash; for example,
                    // cardinfo 89 and luid 5 give 89-5-.
                    items.get(i).setKey(iccid + "-" + luid + "-");
                } else {
                    // The name is turned into bytes in the platform default charset before Base64
                    // encoding.
                    String key = iccid + "-" + luid + "-" + new String(Base64.encode(name.getBytes()));
                    items.get(i).setKey(key);
                }

            }

            // Keys are already set on the items before this write, so if addCard throws they stay
            // set while the whole batch fails with SyncException 400.
            cDm.addCard(addContacts);
            if (addContacts != null) {
                for (Contact contact : addContacts) {

                }

                addContacts.clear();
                addContacts = null;
            }
            // Success is reported as a single 200 for the whole batch, not per item.
            return 200;
        } catch (Throwable t) {
            t.printStackTrace();
            Log.error(TAG, "Cannot save card contact", t);
            if (addContacts != null) {
                addContacts.clear();
            }

            throw new SyncException(400, "Cannot create card contact in db");
        }

    }

    /**
     * This hook, insertMapping and the data, mapping and delete methods below do nothing;
     * createDataFile and getC2SMapping return null.
     */
    @Override
    public void slowSyncEnd() throws SyncException {

    }

    @Override
    public void insertMapping(Map<String, String> mapping) {

    }

    @Override
    public String createDataFile(int dataCount, String sence) {
        return null;
    }

    @Override
    public void insertData(int flag, String type, List<String> datas, int totalCount,
            String sence, SlowSyncReport syncStatus) {

    }

    @Override
    public void updateData(int flag, String type, List<String> datas, int totalCount,
            String sence, SlowSyncReport syncStatus) {

    }

    @Override
    public String getC2SMapping(SlowSyncReport syncStatus) {
        return null;
    }

    @Override
    public void deleteAll() throws IOException {

    }

    @Override
    public void deleteMappings() throws IOException {

    }

    /**
     * Add batches hold at most 100 items, while deletes and updates report a limit of 0.
     */
    public int getMaxBatchAdds() {
        return 100;
    }

    public int getMaxBatchDels() {
        return 0;
    }

    public int getMaxBatchUpdates() {
        return 0;
    }

    public boolean isSourceBatchEnable() {
        return true;
    }

    // Batch deletes are not supported
    public int deleteItems(List<String> keys) throws SyncException {
        return 0;
    }

    // Batch updates are not supported
    public int updateItems(List<SyncItem> items) throws SyncException {
        return 0;
    }

    public boolean isBatchSetItemStatus() {
        return true;
    }

}
