package com.gallavio.common.codec.model.contact;

import com.gallavio.common.codec.model.common.Property;

import java.util.ArrayList;
import java.util.List;

/** A contact's work data: the company and the job titles. */
public class BusinessDetail {
    private final Property company = new Property();
    private final List<Property> titles = new ArrayList<Property>();
    public Property getCompany() { return company; }
    public List<Property> getTitles() { return titles; }
}
