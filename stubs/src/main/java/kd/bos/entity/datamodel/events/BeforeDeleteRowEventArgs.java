// Stand-in for the platform's BeforeDeleteRowEventArgs: the user is about to delete entry rows.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class BeforeDeleteRowEventArgs extends EntryRowEventArgs {
    public BeforeDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
        super(entryProp, rowIndexs);
    }
}
