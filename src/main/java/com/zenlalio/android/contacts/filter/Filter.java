package com.zenlalio.android.contacts.filter;

/**
 * A condition of a contact search: its type and key (a FilterChain holds one filter per type and key).
 */
public interface Filter {

	boolean validate();

	int getType();

	long getFilterKey();
}
