/*
 * Serves a fixed in-memory contact list through a listener-style call. The only instance is
 * created lazily by getInstance, and its constructor runs init once to fill the static list with
 * five entries whose picture URLs are empty. getContactList then hands that same list to the
 * caller's listener at once, with no background work.
 */
package com.baidu.liteduapp.video.manager;

import android.content.Context;

import com.baidu.liteduapp.video.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {
	/**
	 * Static, so entries added by init belong to the class rather than to an instance; each
	 * further init call would append five more entries.
	 */
	private static List<Contact> contactList = new ArrayList<Contact>();

	private static ContactManager instance = null;

	private Context mContext;

	private ContactManager(Context context) {
		this.mContext = context;
		init();
	}

	/**
	 * The Context from the first call is the one kept; later arguments are ignored once the
	 * instance exists.
	 */
	public static synchronized ContactManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ContactManager.class) {
				if (instance == null) {
					instance = new ContactManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Calls back on the caller's thread with the shared list itself, so changes a listener makes
	 * are seen by later callers; onGetContactError is not called here.
	 */
	public void getContactList(OnContactListener listener) {

		listener.onGetContactResult(contactList);
	}

	public void init() {
		Contact contact = null;

		contact = new Contact();
		contact.setName("王五");
		contact.setPicUrl("");
		contactList.add(contact);

		contact = new Contact();
		contact.setName("李四");
		contact.setPicUrl("");
		contactList.add(contact);

		contact = new Contact();
		contact.setName("周庄");
		contact.setPicUrl("");
		contactList.add(contact);

		contact = new Contact();
		contact.setName("古玉");
		contact.setPicUrl("");
		contactList.add(contact);

		contact = new Contact();
		contact.setName("乔峰");
		contact.setPicUrl("");
		contactList.add(contact);
	}

	public interface OnContactListener {
		public void onGetContactResult(List<Contact> list);

		public void onGetContactError(String error);
	}

}
