package com.selvilor.specialtyrx;

import java.util.ArrayList;

/**
 * The US states offered by the state pickers, in list order: an index into getStateNames() is an
 * index into this list. UNKNOWN stands for a name, code or index that matches no state.
 */
public enum StateRepository {
    AL("AL", "Alabama"), AK("AK", "Alaska"), AZ("AZ", "Arizona"), AR("AR", "Arkansas"),
    CA("CA", "California"), CO("CO", "Colorado"), CT("CT", "Connecticut"), DE("DE", "Delaware"),
    DC("DC", "District of Columbia"), FL("FL", "Florida"), GA("GA", "Georgia"), HI("HI", "Hawaii"),
    ID("ID", "Idaho"), IL("IL", "Illinois"), IN("IN", "Indiana"), IA("IA", "Iowa"),
    KS("KS", "Kansas"), KY("KY", "Kentucky"), LA("LA", "Louisiana"), ME("ME", "Maine"),
    MD("MD", "Maryland"), MA("MA", "Massachusetts"), MI("MI", "Michigan"), MN("MN", "Minnesota"),
    MS("MS", "Mississippi"), MO("MO", "Missouri"), MT("MT", "Montana"), NE("NE", "Nebraska"),
    NV("NV", "Nevada"), NH("NH", "New Hampshire"), NJ("NJ", "New Jersey"), NM("NM", "New Mexico"),
    NY("NY", "New York"), NC("NC", "North Carolina"), ND("ND", "North Dakota"), OH("OH", "Ohio"),
    OK("OK", "Oklahoma"), OR("OR", "Oregon"), PA("PA", "Pennsylvania"), RI("RI", "Rhode Island"),
    SC("SC", "South Carolina"), SD("SD", "South Dakota"), TN("TN", "Tennessee"), TX("TX", "Texas"),
    UT("UT", "Utah"), VT("VT", "Vermont"), VA("VA", "Virginia"), WA("WA", "Washington"),
    WV("WV", "West Virginia"), WI("WI", "Wisconsin"), WY("WY", "Wyoming"), PR("PR", "Puerto Rico"),
    UNKNOWN("", "");

    private final String code;
    private final String name;

    StateRepository(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /** The names in picker order (UNKNOWN left out). */
    public static ArrayList<String> getStateNames() {
        ArrayList<String> names = new ArrayList<>();
        for (StateRepository state : values()) {
            if (state != UNKNOWN) {
                names.add(state.name);
            }
        }
        return names;
    }

    public static StateRepository fromIndex(int index) {
        return index < 0 || index >= UNKNOWN.ordinal() ? UNKNOWN : values()[index];
    }

    public static StateRepository getState(int index) {
        return fromIndex(index);
    }

    public static StateRepository fromName(String name) {
        for (StateRepository state : values()) {
            if (state != UNKNOWN && state.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return state;
            }
        }
        return UNKNOWN;
    }

    public static StateRepository fromAbbreviation(String code) {
        for (StateRepository state : values()) {
            if (state != UNKNOWN && state.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
