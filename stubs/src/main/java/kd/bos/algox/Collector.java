// Stand-in for the platform's Collector: receives the rows a GroupReduceFunction emits.
package kd.bos.algox;

public interface Collector {
    void collect(RowX row);
}
