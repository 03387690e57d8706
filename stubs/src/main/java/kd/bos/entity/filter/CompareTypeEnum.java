// Stand-in for the platform's CompareTypeEnum: the comparisons of a filter row; getId() is what a row stores.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("="), NOTEQUAL("!="), GREATER(">"), GREATEROREQUAL(">="), LESS("<"), LESSOREQUAL("<="), IN("in"),
    ISNULL("is null"), ISNOTNULL("is not null"), ITEMCLASSEQUALS("="), ITEMCLASSISNULL("is null"),
    COMBOBOXISNULL("is null"), CHECKBOXEQUAL("=");

    private final String cp;

    CompareTypeEnum(String cp) {
        this.cp = cp;
    }

    public String getId() {
        return name();
    }

    /** Stand-in extra: the QFilter operator of the comparison. */
    public String getCp() {
        return cp;
    }
}
