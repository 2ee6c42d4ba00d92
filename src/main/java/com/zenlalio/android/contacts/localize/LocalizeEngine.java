package com.zenlalio.android.contacts.localize;

/**
 * The contact search engine: set up before a search, released afterwards.
 */
public interface LocalizeEngine {

	void initialize(String language) throws LocalizeException;

	void unInitialize() throws LocalizeException;
}
