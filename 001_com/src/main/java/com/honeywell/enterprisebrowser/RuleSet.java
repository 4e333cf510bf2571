/*
 * Plain holder for one named rule: its allowed network types and its URL, day and time sets.
 */
package com.honeywell.enterprisebrowser;

import java.util.Set;

public class RuleSet {
    public String name = "";
    public boolean wifi = true;
    public boolean mobileData = true;
    public Set<String> urls;
    public Set<String> days;
    public Set<String> times;
}
