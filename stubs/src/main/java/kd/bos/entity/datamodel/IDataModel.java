/* Stand-in of the host platform's data model of a page: header values and entry rows. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String field);

    void setValue(String field, Object value);

    void setValue(String field, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    void deleteEntryData(String entry);

    void batchCreateNewEntryRow(String entry, int count);
}
