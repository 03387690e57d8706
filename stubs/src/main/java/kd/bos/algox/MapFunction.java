// Stand-in for the platform's MapFunction: turns each row of a DataSetX into one row of the result meta.
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public abstract class MapFunction implements Serializable {
    public abstract RowX map(RowX row);

    public abstract RowMeta getResultRowMeta();
}
