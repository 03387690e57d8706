// Stand-in for the platform's FilterFunction: keeps the rows of a DataSetX for which test is true.
package kd.bos.algox;

import java.io.Serializable;

public abstract class FilterFunction implements Serializable {
    public abstract boolean test(RowX row);
}
