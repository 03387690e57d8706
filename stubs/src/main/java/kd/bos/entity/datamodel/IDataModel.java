// Stand-in for the platform's IDataModel: the data of an open page (header fields and entry rows), firing model events.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    /** A header field, or an entry field of the entry's first row. */
    Object getValue(String key);

    Object getValue(String key, int row);

    /** Base data may be given as an id or a row; multi base data as a collection or array of them. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entry);

    int getEntryRowCount(String entry);

    int createNewEntryRow(String entry);

    int[] batchCreateNewEntryRow(String entry, int count);

    /** Removes all rows of the entry (no row events). */
    void deleteEntryData(String entry);

    /** Until endInit, setValue and new rows fire no events. */
    void beginInit();

    void endInit();

    MainEntityType getDataEntityType();
}
