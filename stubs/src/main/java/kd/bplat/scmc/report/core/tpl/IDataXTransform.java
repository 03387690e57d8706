// Stand-in for the platform's IDataXTransform: one step of the report pipeline over a DataSetX.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algox.DataSetX;

public interface IDataXTransform {
    DataSetX doTransform(DataSetX srcData);
}
