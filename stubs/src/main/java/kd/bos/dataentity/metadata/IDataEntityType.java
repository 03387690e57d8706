// Stand-in for the platform's IDataEntityType: the type of a data entity (main entity or entry).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();
}
