// Stand-in for the platform's BeforeFilterF7SelectListener: receives the F7 events of a filter grid.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent e);
}
