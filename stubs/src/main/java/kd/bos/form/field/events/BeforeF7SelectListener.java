// Stand-in for the platform's BeforeF7SelectListener: receives BeforeF7SelectEvent of the editors it is registered on.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
