// Stand-in host: what the platform's entry-row events share (the entry and the rows).
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public abstract class EntryRowEventArgs {
    private final EntryProp entryProp;
    private final int[] rowIndexs;

    protected EntryRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
