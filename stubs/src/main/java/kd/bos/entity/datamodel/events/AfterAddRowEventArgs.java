// Stand-in for the platform's AfterAddRowEventArgs: rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs extends EntryRowEventArgs {
    public AfterAddRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
        super(entryProp, rowIndexs);
    }
}
